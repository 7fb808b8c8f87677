/*
 * Handles the mobile page that edits one inspection-item sub-row of the desktop inspection bill
 * held in a storage view's page cache. The page registers a property-change handler at initialize
 * and limits the matchflag lookup list. After new data is created, it copies the inspection-item
 * edit flag from the bill's transaction type and isedit from the show parameters. Before field
 * postbacks it checks quantities and spec or limit values, mostly showing tip notifications.
 * getRelationship pairs mobile fields with desktop sub-row properties, and getPcDataEntity loads
 * the bill by the "pcentitykey" custom parameter.
 */
package kd.qmc.mobqc.formplugin.measureval;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.qmc.mobqc.business.qmctpl.MobQmcBillSubRowPlugin;
import kd.qmc.mobqc.formplugin.handler.inspect.measureval.InspectItemChangedHandler;
import kd.qmc.qcbd.business.commonmodel.helper.InspectStdHelper;
import kd.qmc.qcbd.common.constant.basedata.inspectstd.InspectstdConst;
import kd.qmc.qcbd.common.util.BigDecimalUtil;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.EntryMappingIndex;

public class MobInspectInspitemSubRowPlugin extends MobQmcBillSubRowPlugin implements IMobInspectItemSubRowPage, BeforeF7SelectListener {

    @Override
    public void initialize() {
        super.initialize();

        // Registered at initialize, so property changes on this page are routed to
        // InspectItemChangedHandler.
        registerPropertyChangedHandler(new InspectItemChangedHandler(getView()));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        BasedataEdit matchflag = this.getView().getControl("matchflag");
        // The matchflag control may be absent from the layout; the listener is attached only when
        // it exists.
        if (matchflag != null) {
            matchflag.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = this.getModel();
        DynamicObject mobDataEntity = model.getDataEntity(true);

        DynamicObject pcDataEntity = getPcDataEntity();

        DynamicObject transactype = pcDataEntity.getDynamicObject("transactype");
        // Reads inspitemmodflg from the bill's transaction type with no null check, so the bill
        // must carry a transaction type.
        mobDataEntity.set("inspitemmodflg", transactype.getBoolean("inspitemmodflg"));

        this.setPageEdit(mobDataEntity);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();

        switch (key) {
            case "matchflag":
                matchFlagBeforeF7(e);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        super.beforeFieldPostBack(e);

        List<EntryMappingIndex> entryMappingIndices = this.getVisitingContext().getEntryMappingIndices();
        // Needs at least two mapping levels, the material row first. With fewer, none of the
        // checks below run.
        if (entryMappingIndices.size() < 2) return;
        
        DynamicObject pcDataEntity = this.getPcDataEntity();
        int pcEntryIndex = entryMappingIndices.get(0).getEntryIndex();
        String key = e.getKey();
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        switch (key) {
            // Both quantity fields share one check against the item's sample quantity.
            case "projqualifiyqty":
            case "projunqualifiyqty":
                projQtyBeforeFieldPostback(e);
                break;
            case "specvalue":
                InspectStdHelper.validSpecValue(model, view, e, "specvalue");
                break;
            case "topvalue":
                DynamicObject matchflagObjTop = DynamicObjDataUtil.getDataModelDynamicObjectData(model, "matchflag");
                // Passes the match flag, lower limit and current upper limit to InspectStdHelper
                // along with the event that carries the new value.
                InspectStdHelper.topValueChange(model, view, e, matchflagObjTop,
                        DynamicObjDataUtil.getDataModelBigDecimalData(model, "downvalue"),
                        DynamicObjDataUtil.getDataModelBigDecimalData(model, "topvalue"));
                break;
            case "downvalue":
                DynamicObject matchflagObjDown = DynamicObjDataUtil.getDataModelDynamicObjectData(model, "matchflag");
                InspectStdHelper.downValueChange(model, view, e, matchflagObjDown,
                        DynamicObjDataUtil.getDataModelBigDecimalData(model, "topvalue"),
                        DynamicObjDataUtil.getDataModelBigDecimalData(model, "downvalue"));
                break;
            // Uses the material row found from the first mapping level to compare against its
            // sample quantity.
            case "projsampqty":
                projSampQtyBeforeFieldPostback(e, pcDataEntity, pcEntryIndex);
                break;
        }
    }

    /**
     * Keys are mobile field names and values are desktop sub-row properties; inspsubentryid maps
     * to the sub-row's id.
     */
    public Map<String, String> getRelationship() {
        Map<String, String> reflexmap = new HashMap<>(16);
        reflexmap.put("inspsubentryid", "id");
        reflexmap.put("inspectionitem", "inspectionitem");
        reflexmap.put("inspectioncontent", "inspectioncontent");
        reflexmap.put("isjoininspect", "isjoininspect");
        reflexmap.put("normtype", "normtype");
        reflexmap.put("matchflag", "matchflag");
        reflexmap.put("specvalue", "specvalue");
        reflexmap.put("topvalue", "topvalue");
        reflexmap.put("downvalue", "downvalue");
        reflexmap.put("projsamp", "projsamp");
        reflexmap.put("projsampqty", "projsampqty");
        reflexmap.put("inspecunitid", "inspecunitid");
        reflexmap.put("projacceptqty", "projacceptqty");
        reflexmap.put("projqualifiyqty", "projqualifiyqty");
        reflexmap.put("projunqualifiyqty", "projunqualifiyqty");
        reflexmap.put("joininspectstatus", "joininspectstatus");
        return reflexmap;
    }

    protected DynamicObject getPcDataEntity() {
        return EntityCacheHelper.getPcEntityFromCache(getPcEntityStorageView(),
                (String) getView().getFormShowParameter().getCustomParam("pcentitykey"));
    }

    @Override
    public int getSubEntryRowIndex() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // A "subEntryRowIndex" custom parameter overrides the inherited index; the cast expects an
        // Integer value.
        if (customParams.containsKey("subEntryRowIndex")) {
            return (int) customParams.get("subEntryRowIndex");
        }
        return super.getSubEntryRowIndex();
    }

    protected void setPageEdit(DynamicObject mobDataEntity) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Object isEdit = parameter.getCustomParam("isedit");
        // isedit is set only when the caller passed it; otherwise the entity keeps its default.
        if (null != isEdit) {
            mobDataEntity.set("isedit", isEdit);
        }
    }

    private void matchFlagBeforeF7(BeforeF7SelectEvent event) {
        ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
        // The "=" and "≠" filter is built every time but applied only for norm type B. The list is
        // always ordered by createtime.
        QFilter qFilter = new QFilter("name", "in", new Object[] { "=", "≠" });
        int row = event.getRow();
        // 规范类型为B时仅显示=、≠，其余均显示
        if (InspectstdConst.NORMTYPEENUM.B.name().equals(this.getModel().getValue("normtype", row))) {
            showParameter.getListFilterParameter().setFilter(qFilter);
        }
        showParameter.getListFilterParameter().setOrderBy("createtime");
    }

    private void projSampQtyBeforeFieldPostback(BeforeFieldPostBackEvent e, DynamicObject pcDataEntity, int pcEntryIndex) {
        IFormView view = this.getView();
        DynamicObject matRow = pcDataEntity.getDynamicObjectCollection("matintoentity").get(pcEntryIndex);
        BigDecimal rinsqty = matRow.getBigDecimal("rinsqty");
        BigDecimal projSampQtyNew = BigDecimalUtil.toBigDecimal(e.getValue());
        // Example: rinsqty 10 and an entered 12 shows the tip. The event is not cancelled, so the
        // value still posts.
        if (projSampQtyNew.compareTo(rinsqty) > 0) {
            view.showTipNotification(ResManager.loadKDString("“项目样本数量”需小于等于“样本数量”。", "MobInspectInspitemSubRowPlugin_0",
                    "qmc-mobqc-formplugin"));
        }
    }
    private void projQtyBeforeFieldPostback(BeforeFieldPostBackEvent e) {
        IDataModel model = this.getModel();
        BigDecimal projSampQty = DynamicObjDataUtil.getDataModelBigDecimalData(model, "projsampqty");
        String fieldKey = e.getKey();
        BigDecimal fieldValue = BigDecimalUtil.toBigDecimal(e.getValue());
        // Picks the opposite quantity field. Example: projsampqty 10, other quantity 4 and entered
        // 7 gives 11 > 10, so the tip appears without blocking input.
        String othfield = "projqualifiyqty".equals(fieldKey) ? "projunqualifiyqty" : "projqualifiyqty";
        BigDecimal otherQty = DynamicObjDataUtil.getDataModelBigDecimalData(model, othfield);
        if (otherQty.add(fieldValue).compareTo(projSampQty) > 0) {
            this.getView().showTipNotification(ResManager.loadKDString("项目合格数+项目不合格数大于项目样本数量，将不会自动判定项目检验结果。",
                    "MobInspectInspitemSubRowPlugin_1", "qmc-mobqc-formplugin"));
        }
    }

}
