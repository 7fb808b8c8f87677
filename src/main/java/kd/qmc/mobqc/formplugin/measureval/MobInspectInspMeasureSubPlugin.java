/*
 * Binds the measured-value subform for one inspection item of an inspection bill's material row on
 * mobile, using the desktop bill entity held in a storage view's page cache. On new data,
 * refreshMobModel creates any missing samples on the cached entity and copies the item's header
 * fields from its inspection sub-row. It then generates desktop measure rows for samples that lack
 * one and rebuilds the mobile measure entry from them. The "choosesamp" operation opens the
 * sample-selection page, and closing that page runs the same refresh with a view update. The
 * cached entity is written back only when samples or measure rows were generated.
 */
package kd.qmc.mobqc.formplugin.measureval;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.util.StringUtils;
import kd.qmc.mobqc.business.batchfill.BatchFillModel;
import kd.qmc.mobqc.business.batchfill.BatchFillServiceHelper;
import kd.qmc.mobqc.business.helper.change.QmcDataChangedHandlerHelper;
import kd.qmc.qcbd.business.commonmodel.helper.inspect.InspectServiceHelper;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.scmc.msmob.business.helper.EntityCacheHelper;

/**
 * 移动设备【检验单】物料项-测量值动态表单插件
 */
public abstract class MobInspectInspMeasureSubPlugin extends MobInspectBaseMeasureSubPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Passes false so no entry cache or view refresh happens here; a view refresh is requested
        // only from closedCallBack.
        refreshMobModel(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate op = (FormOperate) args.getSource();
        String operateKey = op.getOperateKey();
        switch (operateKey) {
            // Opens the sample-selection page before the operation runs; other operation keys are
            // ignored here.
            case "choosesamp":
                beforeChooseSamp();
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionID = event.getActionId();
        switch (actionID) {
            // Matches the callback id passed in beforeChooseSamp, so closing the selection page
            // re-binds the entries and refreshes the view.
            case "refresh_subform_callbackid":
                refreshMobModel(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected String getSubEntryName() {
        return "inspsubentity";
    }

    @Override
    protected void refreshMobModel(boolean updateView) {
        QmcDataChangedHandlerHelper.setFocus(this, "submeasuredvalentity");
        DynamicObject pcDataEntity = getPcDataEntity();
        // Records whether createSample generated samples; together with bindMeasureSubData's
        // result it decides whether the cached entity is saved back.
        boolean create = InspectServiceHelper.createSample(pcDataEntity, getRowIndex());

        // The sample map built next uses Collectors.toMap, which throws IllegalStateException if
        // two samples share a samplenumid.
        DynamicObject pcMatRow = pcDataEntity.getDynamicObjectCollection("matintoentity").get(getRowIndex());
        DynamicObjectCollection pcSubSamples = pcMatRow.getDynamicObjectCollection("subsampleresentity");
        // 样本ID与样本编号的映射
        Map<Long, String> sampleNumReflex = pcSubSamples.stream()
                .collect(Collectors.toMap(k -> k.getLong("samplenumid"), v -> v.getString("samplenum")));
        // Must run before bindMeasureSubData, which reads uquuid, isjoininspect and
        // joininspectstatus from the mobile entity that this call fills.
        this.bindInspSubData(pcMatRow);
        boolean pcObjChange = this.bindMeasureSubData(pcDataEntity, sampleNumReflex, updateView);
        if (create || pcObjChange) {
            // 生成了新的样本或测量结果分录数据,需要回写到页面缓存
            EntityCacheHelper.savePcEntityToPageCache(getPcEntityStorageView(), pcDataEntity);
        }
    }

    @Override
    protected boolean getPageEnable() {
        IDataModel model = getModel();
        String billStatus = DynamicObjDataUtil.getDataModelStringData(model, "billstatus");
        Boolean isEdit = DynamicObjDataUtil.getDataModelBooleanData(model, "isedit");
        Boolean isjoininspect = DynamicObjDataUtil.getDataModelBooleanData(model, "isjoininspect");
        String joinInspectStatus = DynamicObjDataUtil.getDataModelStringData(model, "joininspectstatus");

        // Example: isedit true, billstatus "A" and isjoininspect false gives true; the same with
        // isjoininspect true and a non-empty joininspectstatus gives false.
        return isEdit && "A".equals(billStatus) && !(isjoininspect && StringUtils.isNotEmpty(joinInspectStatus));
    }

    /**
     * Returns true only when new desktop measure rows were generated, which signals
     * refreshMobModel to save the cached entity.
     */
    private boolean bindMeasureSubData(DynamicObject pcDataEntity, Map<Long, String> sampleNumReflex, boolean updateView) {
        DynamicObject pcMatRow = pcDataEntity.getDynamicObjectCollection("matintoentity").get(getRowIndex());
        IDataModel mobModel = getModel();
        DynamicObject mobDataEntity = mobModel.getDataEntity();
        String uquuid = mobDataEntity.getString("uquuid");
        boolean isjoininspect = mobDataEntity.getBoolean("isjoininspect");
        String joinInspectStatus = mobDataEntity.getString("joininspectstatus");
        DynamicObjectCollection pcMeasureEntry = pcMatRow.getDynamicObjectCollection("submeasuredvalentity");
        // An item's measure rows are those whose projuuid equals the item's uquuid. This is a
        // separate list, so sorting it later leaves the desktop entry's order unchanged.
        List<DynamicObject> pcProjMeasureValList = pcMeasureEntry.stream()
                .filter(x -> uquuid.equals(x.getString("projuuid")))
                .collect(Collectors.toList());

        // The "takesamp" page-cache flag marks partial sampling; any value other than "true" in
        // any letter case counts as full sampling.
        boolean takeSamp = "true".equalsIgnoreCase(this.getPageCache().get("takesamp"));
        // Example: no join inspection and no existing rows generates rows for all samples. Join
        // inspection with a non-empty status never generates rows, even when the list is empty or
        // takeSamp is set.
        boolean needNewPcMeasure = !(isjoininspect && StringUtils.isNotEmpty(joinInspectStatus))
                && (takeSamp || pcProjMeasureValList.isEmpty());
        // 部分取样或无分录数据时，生成测量结果
        if (needNewPcMeasure) {
            // 生成实体的测量结果
            newPcMeasureRow(pcDataEntity, pcMatRow, uquuid, pcMeasureEntry, pcProjMeasureValList);
        }
        // 做个排序
        pcProjMeasureValList.sort(Comparator.comparingLong(o -> o.getLong("id")));

        // 生成移动端对象的测量结果
        DynamicObjectCollection mobMeasureEntry = mobDataEntity.getDynamicObjectCollection("submeasuredvalentity");
        // Sorting by id first makes the mobile rows follow desktop row id order, including rows
        // just generated.
        copyMeasureRow(sampleNumReflex, mobMeasureEntry, pcProjMeasureValList);

        // The entry cache and control are refreshed only on request, which happens after the
        // selection page closes.
        if (updateView) {
            mobModel.updateEntryCache(mobMeasureEntry);
            getView().updateView("submeasuredvalentity");
        }
        return needNewPcMeasure;
    }

    private void bindInspSubData(DynamicObject pcMatRow) {
        IFormView mobView = getView();
        IDataModel model = getModel();
        DynamicObject mobDataEntity = model.getDataEntity(true);
        int pcInspSubIndex = this.getPcSubRowIndex();
        // getPcSubRowIndex picks which inspection sub-row of the material row this page edits.
        DynamicObject pcInspSubRow = pcMatRow.getDynamicObjectCollection("inspsubentity").get(pcInspSubIndex);
        mobDataEntity.set("normtype", pcInspSubRow.get("normtype"));
        DynamicObject inspectionItem = pcInspSubRow.getDynamicObject("inspectionitem");
        mobDataEntity.set("inspectionitem", inspectionItem);
        mobDataEntity.set("uquuid", pcInspSubRow.getString("uquuid"));
        // joininspectstatus is copied only when the desktop row has that property; otherwise the
        // mobile field keeps its earlier value.
        model.setValue("isjoininspect", pcInspSubRow.getBoolean("isjoininspect"));
        if (pcInspSubRow.containsProperty("joininspectstatus")) {
            model.setValue("joininspectstatus", pcInspSubRow.getString("joininspectstatus"));
        }
        Label label = mobView.getControl("labtitle");
        // The title label is blank when the sub-row has no inspection item.
        String text = null == inspectionItem ? "" : inspectionItem.getLocaleString("name").getLocaleValue();
        label.setText(text);

    }

    private void beforeChooseSamp() {
        Map<String, Object> custParams = new HashMap<>(16);
        DynamicObject matRow = getPcDataEntity().getDynamicObjectCollection("matintoentity").get(getRowIndex());
        String uquuid = getModel().getDataEntity(true).getString("uquuid");

        DynamicObjectCollection measureEntry = matRow.getDynamicObjectCollection("submeasuredvalentity");
        // Collects the sample ids (exmapleid) that already have measure rows for this item, to
        // pass with uquuid as custom parameters.
        List<Long> sampidList = measureEntry.stream().filter(x -> uquuid.equals(x.get("projuuid")))
                .map(x -> x.getLong("exmapleid")).collect(Collectors.toList());
        custParams.put("uquuid", uquuid);
        custParams.put("sampidList", sampidList);
        // The callback id ties this page's closing to the refresh in closedCallBack.
        this.showSubRowPageForm("mobqc_sampselect_sub", custParams, "refresh_subform_callbackid", null);
    }

    private void newPcMeasureRow(DynamicObject pcDataEntity, DynamicObject pcMatRow, String uquuid,
            DynamicObjectCollection pcMeasureEntry, List<DynamicObject> pcProjMeasureValList) {
        IPageCache pageCache = this.getView().getPageCache();
        boolean takeSamp = "true".equalsIgnoreCase(pageCache.get("takesamp"));
        List<DynamicObject> samples = new LinkedList<>();
        // 是否部分取样
        if (takeSamp) {
            // 获取部分取样的ID列表
            String takeSampidListStr = pageCache.get("takeSampIdList");
            // The selected ids come from page-cache JSON. The removeAll below mutates this parsed
            // list. Example: selected [1,2,3] with sample 2 already measured leaves [1,3].
            List<Long> sampIdList = JSON.parseObject(takeSampidListStr, List.class);
            // 获取已经有测量结果的样本ID列表
            Set<Long> sampIdSet = pcProjMeasureValList.stream().map(x -> x.getLong("exmapleid"))
                    .collect(Collectors.toSet());
            // 将已有的剔除，得到需要生成测量结果的样本ID列表
            sampIdList.removeAll(sampIdSet);
            // 需要生成测量结果的样本
            samples = pcMatRow.getDynamicObjectCollection("subsampleresentity")
                    .stream()
                    .filter(x -> sampIdList.contains(x.getLong("samplenumid")))
                    .collect(Collectors.toList());
        } else {
            // 全部取样，则直接生成全部的样本
            samples = pcMatRow.getDynamicObjectCollection("subsampleresentity");
        }

        int pcSubSampSize = samples.size();
        // Allocates one id per sample by entity type name; the loop indexes this array with the
        // same count.
        long[] longIds = InspectServiceHelper.getSampIds(pcDataEntity.getDataEntityType().getName(), pcSubSampSize);
        // Sequence numbers continue after the existing rows. Example: 4 existing rows and 2 new
        // samples get seq 5 and 6.
        int beginSeq = pcMeasureEntry.size() + 1;
        for (int i = 0; i < pcSubSampSize; i++) {
            DynamicObject pcMeasureNewRow = pcMeasureEntry.addNew();
            pcMeasureNewRow.set("id", longIds[i]);
            pcMeasureNewRow.set("exmapleid", samples.get(i).get("samplenumid"));
            pcMeasureNewRow.set("projuuid", uquuid);
            // samp_seq keeps the sample's own sequence, while seq is the row's position in the
            // measure entry.
            pcMeasureNewRow.set("samp_seq", samples.get(i).get("seq"));
            pcMeasureNewRow.set("seq", beginSeq + i);
            // 添加到当前检验项的测量结果列表中
            pcProjMeasureValList.add(pcMeasureNewRow);
        }
    }

    private void copyMeasureRow(Map<Long, String> sampleNumReflex,
            DynamicObjectCollection mobMeasureEntry, List<DynamicObject> pcProjMeasureValList) {
        // Clearing first makes the mobile entry mirror exactly the item's desktop rows, with no
        // leftovers from an earlier bind.
        mobMeasureEntry.clear();
        for (DynamicObject pcMeasureRow : pcProjMeasureValList) {
            DynamicObject measureRow = mobMeasureEntry.addNew();
            // Links each mobile row to its desktop measure row by primary key.
            measureRow.set("measureentryid", pcMeasureRow.getPkValue());
            // The sample number is looked up by exmapleid; it is null when the sample is not in
            // the map.
            measureRow.set("samplenum", sampleNumReflex.get(pcMeasureRow.get("exmapleid")));
            measureRow.set("measuredval_deter", pcMeasureRow.get("measuredval_deter"));
            String measureRatStr = pcMeasureRow.getString("measuredval_rat");
            // A null or empty string becomes null. Any other value is parsed with new BigDecimal,
            // which throws NumberFormatException on non-numeric text.
            measureRow.set("measuredval_rat", StringUtils.isNotEmpty(measureRatStr) ? new BigDecimal(measureRatStr) : null);
            measureRow.set("measuredval_judge", pcMeasureRow.get("measuredval_judge"));
            measureRow.set("measure_comment", pcMeasureRow.get("measure_comment"));
            // Every row gets the same localized "备注" text as its comment link label.
            measureRow.set("commentlink", ResManager.loadKDString("备注", "MobInspectInspMeasureSubPlugin_0", "qmc-mobqc-formplugin"));
        }
    }

    @Override
    public BatchFillModel buildBatchFillModel() {
        // normtype "A" batch-fills measuredval_rat; any other type fills measuredval_deter.
        String field = "A".equals(getModel().getValue("normtype")) ? "measuredval_rat" : "measuredval_deter";
        return BatchFillServiceHelper.getDefaultBatchFillModel(this.getView(), "submeasuredvalentity", field, true);
    }

}
