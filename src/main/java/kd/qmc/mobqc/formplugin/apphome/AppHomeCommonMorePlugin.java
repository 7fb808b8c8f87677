/*
 * Plugin for the mobile "more apps" page. It checks menu permissions and hides the menus the user
 * may not use. Button clicks are routed through AppHomeClick once an organisation is chosen.
 * Scanning is a round trip: scanBarCode stores "scan_key" and "orgId" in the page cache and asks
 * the client to scan. The client answers through customEvent, and handleScan parses the code with
 * a "clickScanCallBack" callback. When that callback returns "rescan", closedCallBack restarts the
 * scan. A confirmed "save" message box opens a view-only floating form built from bill details
 * held in the page cache.
 */
package kd.qmc.mobqc.formplugin.apphome;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.qmc.mobqc.business.qmctpl.home.region.MobQmcMenuRegion;
import kd.scmc.msmob.common.utils.ScanResultParseUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.home.AbstractMobMoreViewTplPlugin;

public class AppHomeCommonMorePlugin extends AbstractMobMoreViewTplPlugin {

    @Override
    public void initEntityPermItem() {

    }

    /**
     * Push-down menu keys registered for clicks. Because each ends with "botp", AppHomeClick opens
     * them as pages.
     */
    private String[] button = {"mobqc_inspectqcp_botp", "mobqc_purrecinsp_botp", "mobqc_applyqcp_botp","mobqc_applyjoinqcp_botp"};;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(button);
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // "orgId" is written to the page cache by scanBarCode. This parse expects that value to
        // hold numeric text whenever a popup closes.
        Long orgId = Long.parseLong(this.getPageCache().get("orgId"));
        String actionId = closedCallBackEvent.getActionId();

        //CloseCallBack 弹窗回调 重扫
        if (closedCallBackEvent.getReturnData()!=null && StringUtils.equals(actionId,"rescan")){
            String scanMenu = (String)closedCallBackEvent.getReturnData();
            scanBarCode(orgId,scanMenu);
        }

        //扫码解析回调重扫
        Object returnData = closedCallBackEvent.getReturnData();
        // This is the path for the scan-parse popup. Only the exact string "rescan" restarts
        // scanning, and it does so under the "scan" key.
        boolean isRescan = returnData instanceof String && "clickScanCallBack".equals(actionId) && "rescan".equals(returnData);
        if (isRescan){
            scanBarCode(orgId,"scan");
        }
    }

    /**
     * 判断权限
     */
    public Map<String, Boolean> checkPermission(Long org) {
        // The org argument is not used. The region works out permissions from the menu and form
        // ids alone. Each menu key whose value is false is hidden.
        MobQmcMenuRegion mobqmcMenuRegion = new MobQmcMenuRegion("mblockmenuap", "commappflex","mobqc_homepage", "mobqc_commonapp", this.getView());
        Map<String, Boolean> checkResult = mobqmcMenuRegion.checkPermission();
        checkResult.forEach((key, value) -> this.getView().setVisible(value, new String[]{key}));
        return checkResult;
    }

    @Override
    public void click(EventObject evt){
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        // Every click needs an organisation, because AppHomeClick reads its number and id.
        if(org == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请输入质检组织！","AppHomeCommonMorePlugin_0",
            "qmc-mobqc-formplugin",new Object[0]));
            return;
        }
        IFormView view = this.getView();
        AppHomeClick appHomeClick = new AppHomeClick(view);
        appHomeClick.click(key,org);
    }


    /**
     * 打开扫码
     */
    private void scanBarCode(Long orgId,String scanMenuId){
        //调移动扫码
        HashMap map = new HashMap(8);
        // This is the command payload for the client API. needResult = 1 makes the client send the
        // scan result back as a "scanQRCode" custom event.
        map.put("method", "scanQRCode");
        HashMap args = new HashMap(8);
        args.put("needResult", 1);
        map.put("args", args);
        // Both values are cached before the client command. The callback arrives later as a
        // separate event and reads them from the page cache.
        this.getPageCache().put("scan_key",scanMenuId);
        this.getPageCache().put("orgId",String.valueOf(orgId));
        this.getView().executeClientCommand("callYZJApi", new Object[]{map});
    }


    @SuppressWarnings("unchecked")
	@Override
    public void customEvent(CustomEventArgs e) {
        String eventName = e.getEventName();
        String value = e.getEventArgs();
        String key = e.getKey();
        //扫码
        if ("callAppMethod".equals(key) && "scanQRCode".equals(eventName)) {
            Map<String, Object> result = (Map<String, Object>) SerializationUtils.fromJsonString(value, Map.class);
            Object codeStr = result.get("qrcode_str");
            String scanKey = this.getView().getPageCache().get("scan_key");
            // Results are parsed only when the scan was started under "scan". A scan started with
            // another menu id from the "rescan" path is ignored here.
            if ("scan".equals(scanKey)) {
                handleScan(codeStr);
            }
        }
    }

    /**
     * h5扫码解析
     * @param barCode 条码
     */
    public void handleScan(Object barCode) {
        DynamicObject org = (DynamicObject)this.getModel().getValue("org");
        long orgId = org.getLong("id");
        // The "clickScanCallBack" action id routes the parse popup's result back to
        // closedCallBack, where "rescan" is detected.
        CloseCallBack closeCallBack = new CloseCallBack(this,"clickScanCallBack");
        ScanResultParseUtils.scanResultParseByType(this.getView(),barCode,orgId,closeCallBack);
    }

    /**
     * 确认保存回调
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // billid and orgid are parsed before the emptiness check. The page cache must therefore
        // hold numeric text under both keys whenever the user answers Yes to "save".
        if ("save".equals(callBackId) && messageBoxClosedEvent.getResult().compareTo(MessageBoxResult.Yes) == 0) {
            String billNo = this.getPageCache().get("billno");
            String viewBill = this.getPageCache().get("viewbill");
            Long billId = Long.parseLong(this.getPageCache().get("billid"));
            Long orgId = Long.parseLong(this.getPageCache().get("orgid"));
            if (!StringUtils.isEmpty(billNo) && !StringUtils.isEmpty(viewBill)) {
                MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
                formShowParameter.setCustomParam("billno", billNo);
                formShowParameter.setCustomParam("billid", billId);
                formShowParameter.setCustomParam("orgid", orgId);
                formShowParameter.setCustomParam("permission", "isView");
                formShowParameter.setFormId(viewBill);
                // The bill is opened as a floating form. The "isView" permission parameter marks
                // it as view-only.
                formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
                this.getView().showForm(formShowParameter);
            }
        }
    }



}
