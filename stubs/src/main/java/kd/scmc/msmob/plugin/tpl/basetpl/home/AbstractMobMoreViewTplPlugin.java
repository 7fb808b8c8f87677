// Stand-in for the mobile template's "more apps" page: it takes the org from the custom param orgid, shows the
// menus the user may use, starts the client's scanner, and when a page it opened comes back with a saved bill
// (billno, billid, viewbill, orgid) keeps it and asks whether to view it (confirm callback "save").
package kd.scmc.msmob.plugin.tpl.basetpl.home;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;

public abstract class AbstractMobMoreViewTplPlugin extends AbstractMobFormPlugin {
    public abstract void initEntityPermItem();

    public abstract Map<String, Boolean> checkPermission(Long orgId);

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("scan");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        initEntityPermItem();
        Long orgId = getView().getFormShowParameter().getCustomParam("orgid");
        getModel().setValue("org", orgId);
        getPageCache().put("orgId", String.valueOf(orgId == null ? 0L : orgId));
        checkPermission(orgId);
    }

    @Override
    public void click(EventObject evt) {
        if ("scan".equals(((Control) evt.getSource()).getKey())) {
            AbstractMobAppHomeBaseTplPlugin.startScan(getView());
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        if (!(e.getReturnData() instanceof Map)) {
            return;
        }
        Map<?, ?> bill = (Map<?, ?>) e.getReturnData();
        bill.forEach((key, value) -> {
            if (value != null) {
                getPageCache().put(key.toString(), value.toString());
            }
        });
        getView().showConfirm("单据已保存，是否查看？", MessageBoxOptions.YesNo,
                new ConfirmCallBackListener("save", this));
    }
}
