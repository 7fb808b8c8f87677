// Stand-in for the mobile template's app home page: on opening it sets the to-do date range, picks the org,
// builds the home page and the to-do card; it starts the client's scanner, opens the "more apps" page and
// hands pull-to-refresh to refreshData(). A change of the org runs what opening runs; the org F7 offers only the
// orgs the plug-in wrote to the page cache (userOrgUnit).
package kd.scmc.msmob.plugin.tpl.basetpl.home;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.scmc.msmob.common.design.homepage.handle.HomePageBuilder;
import kd.scmc.msmob.common.utils.PageUtils;

public abstract class AbstractMobAppHomeBaseTplPlugin extends AbstractMobFormPlugin {
    private static final String SCAN = "scan";
    private static final String MORE = "more";

    protected abstract HomePageBuilder getHomePageBuilder();

    public abstract void initEntityPermItem();

    public abstract void setToDoBusinessCard(Long orgId);

    public abstract void setAgEndBusinessDate();

    public abstract Map<String, Boolean> checkPermission(Long orgId);

    /** 选定组织，orgId 为当前组织（没有时为 0） */
    public abstract Long setOrg(Long orgId);

    public abstract String getShowBillKey();

    public abstract void refreshData();

    public void buildHomePage(Long orgId) {
        getHomePageBuilder().buildHomePage(orgId);
    }

    @Override
    public void registerListener(EventObject e) {
        addClickListeners(SCAN, MORE);
        BasedataEdit org = getControl("org");
        org.addBeforeF7SelectListener(f7 -> f7.addCustomQFilter(
                new QFilter("id", "in", JSON.parseArray(getPageCache().get("userOrgUnit"), Long.class))));
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        initEntityPermItem();
        setAgEndBusinessDate();
        loadOrg();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if ("org".equals(e.getProperty().getName())) {
            loadOrg();
        }
    }

    private void loadOrg() {
        getModel().beginInit();
        Long orgId = setOrg(0L);
        getModel().endInit();
        buildHomePage(orgId);
        setToDoBusinessCard(orgId);
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (SCAN.equals(key)) {
            startScan(getView());
        } else if (MORE.equals(key)) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("orgid", ((DynamicObject) getModel().getValue("org")).getPkValue());
            PageUtils.showFormPage(getView(), getShowBillKey(), params, null);
        }
    }

    @Override
    public void pullRefresh(EventObject e) {
        refreshData();
    }

    /** 调用移动端扫码 */
    static void startScan(IFormView view) {
        Map<String, Object> args = new HashMap<>(2);
        args.put("needResult", 1);
        Map<String, Object> map = new HashMap<>(4);
        map.put("method", "scanQRCode");
        map.put("args", args);
        view.executeClientCommand("callYZJApi", map);
    }
}
