/*
 * Decides which fixed menu entries of the quality app are visible. The menu set depends on whether
 * the view's form is the home form. Each menu is visible only when a permission record exists for
 * the current user, the org selected on the page and the entity bound to that menu's form.
 */
package kd.qmc.mobqc.business.qmctpl.home.region;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.qmc.mobqc.business.helper.OrgHelper;

/**
 * 质检应用菜单区域：首页菜单为单据列表，更多应用菜单为下推列表
 */
public class MobQmcMenuRegion {

    private static final String[] HOME_MENUS = {"mobqc_applyqcp_list", "mobqc_inspectqcp_list",
            "mobqc_joininspqcp_list", "mobqc_baddealqcp_list"};

    private static final String[] MORE_MENUS = {"mobqc_inspectqcp_botp", "mobqc_purrecinsp_botp",
            "mobqc_applyqcp_botp", "mobqc_applyjoinqcp_botp"};

    /**
     * Compared with the view's form id to choose between the two menu lists.
     */
    private final String homeFormId;

    private final IFormView view;

    public MobQmcMenuRegion(String menuAp, String flexAp, String homeFormId, String moreFormId, IFormView view) {
        this.homeFormId = homeFormId;
        this.view = view;
    }

    /**
     * 各菜单是否可见：用户在当前组织有菜单所对应单据的权限
     */
    public Map<String, Boolean> checkPermission() {
        // When no org is selected, every menu is reported hidden.
        DynamicObject org = (DynamicObject) view.getModel().getValue("org");
        long userId = RequestContext.get().getCurrUserId();
        // The home form gets the list menus; any other form gets the push menus.
        String[] menus = homeFormId.equals(view.getFormId()) ? HOME_MENUS : MORE_MENUS;
        // LinkedHashMap keeps the menus in array order.
        Map<String, Boolean> result = new LinkedHashMap<>(menus.length);
        for (String menu : menus) {
            FormConfig config = FormMetadataCache.getFormConfig(menu);
            // A menu whose form has no config is hidden rather than failing; otherwise one exists
            // query checks user, org and entity together.
            boolean perm = org != null && config != null && QueryServiceHelper.exists(OrgHelper.PERM_ENTITY, new QFilter[]{
                    new QFilter("user", "=", userId), new QFilter("org", "=", org.getPkValue()),
                    new QFilter("entity", "=", config.getEntityTypeId())});
            result.put(menu, perm);
        }
        return result;
    }
}
