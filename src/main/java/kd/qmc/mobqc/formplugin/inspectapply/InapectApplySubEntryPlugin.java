/*
 * Mobile plugin for the inspection-item rows of one material row on an inspection apply bill. It
 * reads the bill from the entity cache and uses the row returned by getEntryRowIndex to pick the
 * matching materialentry row. Both the new-data event and the sub form's refresh callback run
 * dealJoinItems. That method sets a default status on items marked for joint inspection and
 * unlocks their joindept and joininspector fields. The item links open the mobqc_itemapplyqcp_sub
 * form. The joininspector picker is limited to users of the bill's quality organization.
 */
package kd.qmc.mobqc.formplugin.inspectapply;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.qmc.mobqc.business.helper.SubBillHelper;
import kd.qmc.mobqc.business.qmctpl.MobQmcBillSubEntryPlugin;
import kd.qmc.qcbd.common.util.UserUtil;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.DataChangedHandlerHelper;

/**
 * description: 检验申请单材料单条目
 */
public class InapectApplySubEntryPlugin extends MobQmcBillSubEntryPlugin {

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //新增行点击事件
        addClickListeners(new String[]{"itemflexpanellink"});
        //参与人F7过滤
        BasedataEdit joinInspector = getView().getControl("joininspector");
        // The control may be missing from the layout, so the listener is only added when it is
        // found.
        if (joinInspector != null) {
            joinInspector.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Returns an empty list, so getRelationship passes no field keys to the helper and relies on
     * the four pairs it adds itself.
     */
    public List<String> getFieldKeys() {
        return new ArrayList<>(1);
    }

    /**
     * 获取单据中单条目的标识
     */
    public String getEntryEntity(){
        return "entryentity";
    }

    public Map<String, String> getRelationship() {
        // Maps mobile field to bill field; the four identity pairs below are put after the helper
        // call, so they replace any same keys it returned.
        final Map<String, String> relationShip = DataChangedHandlerHelper.getRelationshipByFieldArray(this, this.getFieldKeys());
        relationShip.put("checkitems", "checkitems");
        relationShip.put("joindept","joindept");
        relationShip.put("joininspector","joininspector");
        relationShip.put("joininspectstatus","joininspectstatus");
        return relationShip;
    }

    // 重写获取单据实体view方法
    @Override
    public IFormView getPcEntityStorageView() {
        // The bill storage view is the grandparent of this view, so a different nesting of forms
        // would point this at the wrong view or at a null parent.
        return getView().getParentView().getParentView();
    }


    /**
     * 获取单据中子分录的标识
     */
    public String getPcSubEntryName() {
        return "subprojentry";
    }

    public String getPcEntryName() {
        return "materialentry";
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The cached bill must carry a transaction type, because its flag is read here without a
        // null check.
        DynamicObject pcEntityFromCache = EntityCacheHelper.getPcEntityFromCache(this);
        DynamicObject transactype = pcEntityFromCache.getDynamicObject("transactype");
        boolean inspItemFlg = transactype.getBoolean("inspitemmodflg");
        /**
         * 根据检验项目修改标识控制新增行是否可见
         */
        getView().setVisible(inspItemFlg,new String[]{"cardnewentry"});
        getModel().setValue("inspitemmodflg",inspItemFlg); // 同步检验项目修改标识
        // Runs after the flag is copied, applying the joint-inspection rules to every item row of
        // the current material row.
        dealJoinItems(pcEntityFromCache);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control c = (Control) evt.getSource();
        String key = c.getKey();
        switch (key) {
            //新增
            case "inspitemlink":
            case "itemflexpanellink":
                // Both links open the same sub form, and the current view's custom params are
                // handed on so the sub form gets the same context.
                MobileFormShowParameter param = SubBillHelper.getScrollFormParam(true,"80%");

                Map<String,Object> customParams = getView().getFormShowParameter().getCustomParams();
                param.setCustomParams(customParams);
                SubBillHelper.showSubRowPageForm(this, "mobqc_itemapplyqcp_sub", param);
                break;
            default:
                break;
        }
    }

    public void beforeF7Select(BeforeF7SelectEvent event) {
        String propName = event.getProperty().getName();
        switch (propName) {
            case "joininspector":
                beforeF7Inspector(event, EntityCacheHelper.getPcEntityFromCache(this));
                break;

            default:
                break;
        }
    }

    /**
     * The bill must have an inspection organization; without one the user gets a tip and the
     * selection is cancelled, so no unfiltered list opens. Otherwise the list is filtered to the
     * quality users of that organization's id.
     */
    private void beforeF7Inspector(BeforeF7SelectEvent e, DynamicObject pcEntityData) {
        DynamicObject inspectOrg = pcEntityData.getDynamicObject("inspecorg");
        if (Objects.isNull(inspectOrg)){
            // 请先选择质检组织
            getView().showTipNotification(ResManager.loadKDString("请先选择质检组织。","InapectApplySubEntryPlugin_0","qmc-mobqc-formplugin",new Object[0]));
            e.setCancel(true);
            return;
        }
        long orgId = inspectOrg.getLong("id");
        e.addCustomQFilter(UserUtil.getQualityOrgUserByOrgid(orgId));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionID = closedCallBackEvent.getActionId();
        switch (actionID) {
            // Only the sub form's refresh action id is handled: the join rules are applied again
            // and the entry view is redrawn.
            case "refresh_subform_callbackid":
                // 添加质检项目加载条目
                bindCustData(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "newentry":
                // A new row is the last one, so its index is the row count minus one (with 3 rows,
                // row 2). Its join fields stay locked until dealJoinItems unlocks them.
                getView().setEnable(Boolean.FALSE, getModel().getEntryRowCount("subentryentity") - 1, "joindept","joininspector");
                break;
            default:
                break;
        }
    }

    /**
     * With refreshView false the join rules are applied without redrawing; the only caller here
     * passes true.
     */
    private void bindCustData(boolean refreshView) {
        IFormView view = getView();
        IDataModel model = getModel();
        DynamicObject pcEntityFromCache = EntityCacheHelper.getPcEntityFromCache(this);
        dealJoinItems(pcEntityFromCache);
        if (refreshView) {
            // 重新设置缓存
            model.updateEntryCache(model.getEntryEntity("subentryentity"));
            view.updateView("subentryentity");
        }
    }

    private void dealJoinItems(DynamicObject pcEntityFromCache) {
        // Index i of subprojentry is used directly as the row index in this view's entry, so both
        // lists must keep items in the same order. For example, if item 2 has isjoininspect set
        // and no status, row 2 gets status P and its join fields are enabled; every other item has
        // those fields disabled.
        DynamicObject pcMatRow = pcEntityFromCache.getDynamicObjectCollection("materialentry").get(getEntryRowIndex());
        DynamicObjectCollection projEntrys = pcMatRow.getDynamicObjectCollection("subprojentry");
        for (int i = 0; i < projEntrys.size(); i++ ){
            DynamicObject projEntry = projEntrys.get(i);
            if(projEntry.getBoolean("isjoininspect")){
                if(Objects.isNull(projEntry.get("joininspectstatus"))){
                    getModel().setValue("joininspectstatus","P",i);
                }
                getView().setEnable(Boolean.TRUE,i,"joindept","joininspector");
            }else {
                getView().setEnable(Boolean.FALSE,i,"joindept","joininspector");
            }
        }
    }
}
