/*
 * Supports sub-entry pages opened beneath a bill entry row. These pages find the shared cached
 * bill by walking up through parent views, read their entry row from the first level of the
 * visiting path, and take the bill status and edit flag from their parent page. Every showSub
 * method ends in showSubPage, which adds the sub-entry row to the visiting path, passes the cache
 * key and row indexes to the new page, and registers the refresh callback on the opener.
 */
package kd.qmc.mobqc.business.helper;

import java.util.LinkedHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.util.StringUtils;
import kd.qmc.mobqc.business.qmctpl.MobQmcBillSubEntryPlugin;
import kd.scmc.msmob.business.helper.change.IMobilePage;
import kd.scmc.msmob.business.helper.change.VisitingContext;

/**
 * 子单据页面（分录行下的子分录页面）工具类
 */
public class SubBillHelper {

    /** 子分录行页面关闭后刷新子分录的回调标识 */
    public static final String REFRESH_CALLBACK = "refresh_subform_callbackid";

    /**
     * 沿父页面向上，找到缓存了单据的页面
     */
    public static IFormView getPcEntityStorageViewByParentCache(IMobilePage page) {
        String pcEntityKey = page.getPcEntityKey();
        // The search begins at the parent rather than the page itself. It stops at the first
        // ancestor whose page cache holds a value under the page's bill cache key.
        IFormView view = page.getView().getParentView();
        while (view.getPageCache().get(pcEntityKey) == null) {
            view = view.getParentView();
        }
        return view;
    }

    /**
     * 弹出小页的参数：是否滚动及高度
     */
    public static MobileFormShowParameter getScrollFormParam(boolean scroll, String height) {
        MobileFormShowParameter param = new MobileFormShowParameter();
        // Opens as a floating page. The scroll flag is passed as the text true or false, and
        // height is added only when it is non-empty.
        param.getOpenStyle().setShowType(ShowType.Floating);
        param.getOpenStyle().getCustParam().put("scroll", String.valueOf(scroll));
        if (StringUtils.isNotEmpty(height)) {
            param.getOpenStyle().getCustParam().put("height", height);
        }
        return param;
    }

    public static void showSubRowPageForm(MobQmcBillSubEntryPlugin page, String formKey, MobileFormShowParameter param) {
        showSubPage(page, formKey, param);
    }

    public static void showSubMeasurePageForm(MobQmcBillSubEntryPlugin page, String formKey) {
        showSubPage(page, formKey, new MobileFormShowParameter());
    }

    public static void showSubMeasurePageForm(MobQmcBillSubEntryPlugin page, String formKey, MobileFormShowParameter param) {
        showSubPage(page, formKey, param);
    }

    /**
     * 单据分录行号：访问路径的第一级
     */
    public static int getEntryRowIndex(IMobilePage page) {
        // Index 0 is the top level of the path, which is the row in the bill's main entry. Deeper
        // levels belong to sub-entries.
        return page.getVisitingContext().getEntryMappingIndices().get(0).getEntryIndex();
    }

    /**
     * 单据状态、是否可编辑取自父页面
     */
    public static void setBillStatusByParent(IMobilePage page) {
        IDataModel parentModel = page.getView().getParentView().getModel();
        // Both values are copied onto this page's own data entity, so the page shows the same
        // status and edit flag as its parent.
        DynamicObject dataEntity = page.getView().getModel().getDataEntity(true);
        dataEntity.set("billstatus", parentModel.getValue("billstatus"));
        dataEntity.set("isedit", parentModel.getValue("isedit"));
    }

    /**
     * 打开子分录当前行的页面：带上单据缓存标识、访问路径、分录行号及子分录行号
     */
    private static void showSubPage(MobQmcBillSubEntryPlugin page, String formKey, MobileFormShowParameter param) {
        int subRowIndex = page.getModel().getEntryCurrentRowIndex(MobQmcBillSubEntryPlugin.SUB_ENTRY);
        // The new path adds the sub-entry and its current row as a further level below this page's
        // path, so the opened page addresses that sub-row.
        VisitingContext visitingContext = page.getVisitingContext().then(page.getPcSubEntryName(), subRowIndex);
        // The custom parameters are copied into a new LinkedHashMap before any are added, so the
        // caller's existing parameters carry over and the map can be written to.
        param.setCustomParams(new LinkedHashMap<>(param.getCustomParams()));
        param.setFormId(formKey);
        param.setCustomParam("pcentitykey", page.getPcEntityKey());
        param.setCustomParam(VisitingContext.PATH_PARAM, visitingContext.toString());
        // The opened page receives both the main entry row taken from the path and the sub-row, so
        // it knows both levels of its position.
        param.setCustomParam("cache_row", getEntryRowIndex(page));
        param.setCustomParam("cache_subrow", subRowIndex);
        // The callback is raised on the opening plugin under REFRESH_CALLBACK, the id that
        // constant sets aside for refreshing the sub-entry after the child page closes.
        param.setCloseCallBack(new CloseCallBack(page, REFRESH_CALLBACK));
        page.getView().showForm(param);
    }
}
