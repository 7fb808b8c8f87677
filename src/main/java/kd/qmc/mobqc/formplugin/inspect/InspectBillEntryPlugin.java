/*
 * Abstract base for the mobile inspection-bill entry page. It registers an
 * InspectBillChangedHandler, built from the calculated-field map, that reacts to field changes. It
 * also adds inspection field keys to those the superclass loads. On the basic-info tab it fills
 * fields from the row cached in the page cache. On the inspection tab it loads the inspection or
 * sample detail form chosen by the user's input type. Before the quantity, sample quantity or
 * sampling scheme change, it checks whether the sample count exceeds the material quantity and
 * shows a tip if so.
 */
package kd.qmc.mobqc.formplugin.inspect;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.qmc.mobqc.business.design.factory.ICaleFiedMap;
import kd.qmc.mobqc.business.design.icalefield.InspectCaleFiedMap;
import kd.qmc.mobqc.business.qmctpl.MobQmcBillEntryPlugin;
import kd.qmc.mobqc.common.util.InspectConfigUtils;
import kd.qmc.mobqc.formplugin.handler.inspect.InspectBillChangedHandler;
import kd.qmc.qcbd.business.commonmodel.helper.SampleSchemServiceHelper;
import kd.qmc.qcbd.common.model.inspbill.project.CkSampleCaleResModel;
import kd.qmc.qcbd.common.util.BigDecimalUtil;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.DataChangedHandlerHelper;

/**
 * 检验单 分录信息插件
 */
public abstract class InspectBillEntryPlugin extends MobQmcBillEntryPlugin implements TabSelectListener,IMobInspectSubEntry {

    /**
     * The handler is registered during construction, so a subclass override of getCaleFieldMap
     * runs before that subclass's own fields are initialised.
     */
    public InspectBillEntryPlugin() {
        super();
        registerHandler();
    }

    protected final void registerHandler() {
        // 注册值改变事件处理类
        InspectBillChangedHandler handler = new InspectBillChangedHandler();

        handler.initChangedHandler(getCaleFieldMap());

        this.registerPropertyChangedQmcHandler(handler);
    }

    /**
     * Appended to the superclass keys in getFieldKeys.
     */
    private final static String[] INSPECT_FIELD_KEYS = {"transactype", "qualiqty", "unqualiqty", "samplingresult",
            "inspectionstd", "sampscheme", "rinsqty", "sampqualqty", "samunqualqty","supplier"
    };

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public List<String> getFieldKeys() {
        List<String> fieldKeys = new LinkedList<>();
        fieldKeys.addAll(super.getFieldKeys());

        addFieldKeys(fieldKeys, INSPECT_FIELD_KEYS);

        return fieldKeys;
    }

    protected ICaleFiedMap getCaleFieldMap(){
        return new InspectCaleFiedMap();
    }

    /**
     * On the basic-info tab, the row index is read from the parent view's current entry row only
     * the first time and then kept in the page cache. Later selections reuse the cached row. On
     * the inspection tab, input type "1" selects the inspection detail form, and any other value
     * selects the sample detail form.
     */
    @Override
    public void tabSelected(TabSelectEvent evt) {
        super.tabSelected(evt);

        String tabKey = evt.getTabKey();

        switch (tabKey) {
            case "tabbasicinfo":
                // 基本信息页签
                IPageCache pageCache = this.getPageCache();
                String row = pageCache.get("row");
                if (row == null) {
                    int entryEntityIndex = getView().getParentView().getModel().getEntryCurrentRowIndex(this.getEntryEntity());
                    row = String.valueOf(entryEntityIndex);
                    pageCache.put("row", row);
                }
                DataChangedHandlerHelper.setEntryPageFieldsFromCache(this, Long.valueOf(row).intValue());

                break;
            case "tabinspinfo":
                //检验/抽样信息页签
                //检验/抽样子单据体模板
                String inputType = InspectConfigUtils.getInputType(RequestContext.get().getCurrUserId());
                String formId = "1".equals(inputType) ? getInspectInspDetailFormKey(): getSampDetailFormKey();
                selectTabSubInfo("flexinspinfo",formId);
                break;
                default:
                    break;
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // The inspection tab is hidden when there is no transaction type or its inspsampprojflag
        // is false.
        DynamicObject transactype = DynamicObjDataUtil.getDataModelDynamicObjectData(getModel(), "transactype");
        if (null == transactype || !transactype.getBoolean("inspsampprojflag")) {
            getView().setVisible(Boolean.FALSE, new String[]{"tabinspinfo"});
        }
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
        // On a joint-inspection bill the standard is locked, since it is not edited on the entry
        // page.
        if (bill.getBoolean("joininspectflag")) {
            getView().setEnable(Boolean.FALSE, new String[]{"inspectionstd"});
        }

    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        super.beforeFieldPostBack(e);
        String key = e.getKey();
        switch (key){
            case "qty":
                //数量
                qtyBeforeFieldPostback(e);
                break;
            case "rinsqty":
                //样本数量
                rinsQtyBeforeFieldPostback(e);
                break;
            default:
                break;
        }
    }


    /**
     * After any property change the basic-info tab is made active again.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        Tab tab = this.getView().getControl("tabap");
        tab.activeTab("tabbasicinfo");
    }

    @Override
    public void beforePropertyChanged(PropertyChangedArgs e) {
        super.beforePropertyChanged(e);
        String name = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        // Each change in the set is validated against the new scheme.
        for (ChangeData changeData : changeSet) {
            switch (name){
                case "sampscheme":
                    //抽样方案
                    sampSchemeBeforePropChange(changeData);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
    }

    private void qtyBeforeFieldPostback(BeforeFieldPostBackEvent e) {
        IDataModel model = getModel();
        DynamicObject sampScheme = DynamicObjDataUtil.getDataModelDynamicObjectData(model, "sampscheme");
        BigDecimal qty = BigDecimalUtil.toBigDecimal(e.getValue());
        validSampQty(sampScheme,qty);

    }

    /**
     * A new value that is not a DynamicObject is treated as no scheme. The check uses the model's
     * current qty.
     */
    private void sampSchemeBeforePropChange(ChangeData changeData) {
        IDataModel model = getModel();
        Object newValue = changeData.getNewValue();
        DynamicObject sampScheme = null;
        if (newValue instanceof DynamicObject){
            sampScheme = (DynamicObject)newValue;
        }
        BigDecimal qty = DynamicObjDataUtil.getDataModelBigDecimalData(model, "qty");
        validSampQty(sampScheme,qty);
    }

    /**
     * Computes the sample count the scheme would give for this quantity, unit and the transaction
     * type's sampnumrule. The rule is empty when no type is set. The count is then passed to the
     * same check as a manual sample quantity.
     */
    private void validSampQty(DynamicObject sampScheme,BigDecimal qty) {
        IDataModel model = getModel();
        DynamicObject unit = DynamicObjDataUtil.getDataModelDynamicObjectData(model, "unit");
        DynamicObject transactypeObj = DynamicObjDataUtil.getDataModelDynamicObjectData(model, "transactype");
        String rule = "";
        if (transactypeObj!=null) {
            rule = transactypeObj.getString("sampnumrule");
        }
        CkSampleCaleResModel resModel = SampleSchemServiceHelper.getCkSampleCaleResModel(sampScheme, qty, unit, rule);
        BigDecimal rinsQty = resModel.getRinsQty();
        validRinsQty(rinsQty,qty);
    }

    private void rinsQtyBeforeFieldPostback(BeforeFieldPostBackEvent e) {
        BigDecimal rinsQty = BigDecimalUtil.toBigDecimalNull(e.getValue());
        BigDecimal qty = DynamicObjDataUtil.getDataModelBigDecimalData(getModel(), "qty");
        validRinsQty(rinsQty,qty);
    }

    /**
     * Only shows a tip and does not block the value. Example: a sample quantity of 50 with qty 40
     * shows the tip, while a null sample quantity skips the check.
     */
    private void validRinsQty(BigDecimal rinsQty,BigDecimal qty) {
        if(rinsQty != null && rinsQty.compareTo(qty) >0 ){
            this.getView().showTipNotification(ResManager.loadKDString("样本数量大于物料数量。",
                    "InspectBillEntryPlugin_0",
                    "qmc-mobqc-formplugin",
                    new Object[0]));
        }
    }

}
