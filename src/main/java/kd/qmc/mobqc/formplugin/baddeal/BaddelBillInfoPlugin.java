/*
 * Plugin for the detail page of the defect-handling bill. It registers change and new-row handlers
 * and locks the transaction type on bills drawn by conversion. It also runs row splitting: after
 * the entryrowsplitop operation it opens a modal mobile form that carries that operation's
 * configured parameters. When that form closes, entryRowSplitCallBack splits the current
 * entryentity row through PcEntryRowOpHelper and passes the resulting rows to the new-row handler.
 * A split is refused when the selected row has no material.
 */
package kd.qmc.mobqc.formplugin.baddeal;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.qmc.mobqc.business.design.factory.ICaleFiedMap;
import kd.qmc.mobqc.business.design.icalefield.BaddealCaleFiedMap;
import kd.qmc.mobqc.business.helper.change.QmcDataChangedHandlerHelper;
import kd.qmc.mobqc.business.helper.entryrow.PcEntryRowOpHelper;
import kd.qmc.mobqc.business.qmctpl.MobQmcBillInfoPlugin;
import kd.qmc.mobqc.formplugin.handler.baddeal.BaddealBillChangedHandler;
import kd.qmc.mobqc.formplugin.handler.baddeal.BaddealBillNewEntryHandler;

/**
 * description: 不良品处理单 详情页插件类
 */
public class BaddelBillInfoPlugin extends MobQmcBillInfoPlugin {

    public BaddelBillInfoPlugin() {
        super();
        // The handlers are registered at construction, so they exist before the form raises any
        // change or row-added event.
        registerPropertyChangedHandler(new BaddealBillChangedHandler());
        registerEntryRowAddedHandler(new BaddealBillNewEntryHandler());
    }

    /**
     * 获取计算字段映射
     * @return
     */
    protected ICaleFiedMap getCaleFieldMap() {
        return new BaddealCaleFiedMap();
    }

    /**
     * 返回不良品处理单 详情页标识
     * @return
     */
    public String getViewFormId() {
        return getBillViewFormKey();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A bill drawn by a conversion rule has its transaction type disabled, so the value set by
        // the rule stays.
        boolean isDraw = this.isDrawByBotp();
        if (isDraw){
            //通过转换规则生成 单据类型不要让用户修改
            this.getView().setEnable(Boolean.FALSE, "transactype");
        }
    }

    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        final String operateKey = args.getOperateKey();
        // Only entryrowsplitop opens a follow-up form; any other operation key needs nothing
        // beyond the base handling.
        switch (operateKey) {
            case "entryrowsplitop":
                this.showSplitForm();
                break;
        }
    }

    /**
     * 显示拆分分录表单
     */
    private void showSplitForm() {
        final IFormView view = this.getView();
        final MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("mobqc_entryrowopparam");
        final OpenStyle openStyle = parameter.getOpenStyle();
        // The form opens as a centred modal, so the user must finish with it before returning to
        // the bill.
        openStyle.setShowType(ShowType.Modal);
        final Map<String, String> openCustParam = new HashMap<String, String>(1);
        openCustParam.put("position", "center");
        openStyle.setCustParam(openCustParam);
        // The split settings come from the metadata of the entryrowsplitop operation on
        // qcp_baddeal, not from constants here.
        final Map<String, Object> mapParam = this.getMapParam(EntityMetadataCache.getDataEntityOperate("qcp_baddeal", "entryrowsplitop"));
        parameter.setCustomParam("param", mapParam);
        // This callback id must match the case in closedCallBack, or the returned split data is
        // never applied.
        parameter.setCloseCallBack(new CloseCallBack(this.getClass().getName(), "entryrowsplit_callback"));
        view.showForm(parameter);
    }

    /**
     * 获取操作参数参数
     * @param operate
     * @return
     */
    private Map<String, Object> getMapParam(Map<String, Object> operate) {
        // Reads the JSON string held at operate.parameter.parameter and expects both nested
        // entries to be present. For example, {"a":1} becomes a map with key a.
        final Map< String, Object> custParamObj = (Map<String, Object>) operate.get("parameter");
        final String paramValue = custParamObj.get("parameter").toString();
        Map<String, Object> mapParam;
        if (StringUtils.isBlank(paramValue)) {
            // A blank or whitespace-only value gives an empty mutable map.
            mapParam = new HashMap<>(16);
        }
        else {
            mapParam = (Map<String, Object>)SerializationUtils.fromJsonString(paramValue, Map.class);
        }
        return mapParam;
    }

    /**
     * 返回参数
     * @param e
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        final String actionId = e.getActionId();
        IFormView mainView = this.getView();
        // The return data may be null; entryRowSplitCallBack handles that case.
        final Map< String, Object> returnData = (Map<String, Object>) e.getReturnData();
        switch (actionId) {
            case "entryrowsplit_callback":
                this.entryRowSplitCallBack(mainView, returnData);
                break;
        }
    }

    /**
     * 分录拆分返回
     * @param mainView
     * @param returnData
     */
    private void entryRowSplitCallBack(final IFormView mainView, Map< String, Object> returnData) {
        // With no return data nothing is split, and the view is only refreshed.
        if (!Objects.nonNull(returnData)) {
            mainView.updateView();
            return;
        }
        // The split acts on the entryentity row that currently has focus.
        int selectRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        Object material = mainView.getModel().getValue("material", selectRowIndex);
        // A row without material is rejected with a tip, and no rows change.
        if (material == null) {
            mainView.showTipNotification(ResManager.loadKDString("选择的分录没有物料信息，不允许操作行。",
                    "BaddelBillPlugin_0", "qmc-mobqc-formplugin", new Object[0]));
            return;
        }
        // The callback id is added to the same map that PcEntryRowOpHelper receives.
        returnData.put("actionid","entryrowsplit_callback");
        List<Integer> newEntryIndexs = PcEntryRowOpHelper.executeEntryRowOp(this, returnData, this.getPcEntityKey(),
                "entryentity", selectRowIndex);
        // The row-added handler registered in the constructor runs once, as a batch, over the
        // indexes the split returned.
        QmcDataChangedHandlerHelper.afterBatchPcEntryAddedOperation(this, this.getEntryRowAddedHandler(),
                "entryentity", newEntryIndexs, null);
    }
}
