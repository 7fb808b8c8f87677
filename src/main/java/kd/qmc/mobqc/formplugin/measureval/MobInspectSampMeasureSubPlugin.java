/*
 * Builds the mobile measured-value list for one sample of one material row from the cached PC
 * entity. For each inspection item of that row it adds one mobile row. When a measurement row
 * matching the sample id and the item uuid exists, its values are copied; otherwise a placeholder
 * measurement row is appended to the PC entity. Placeholders then receive ids fetched in one batch
 * and sequence numbers, and the PC entity is written back to the page cache. Editing is limited by
 * bill status and by whether a row was brought in by sampling. Batch fill targets later rows of
 * the same norm type.
 */
package kd.qmc.mobqc.formplugin.measureval;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.util.StringUtils;
import kd.qmc.mobqc.business.batchfill.BatchFillModel;
import kd.qmc.qcbd.business.commonmodel.helper.inspect.InspectServiceHelper;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.scmc.msmob.business.helper.EntityCacheHelper;

public abstract class MobInspectSampMeasureSubPlugin extends MobInspectBaseMeasureSubPlugin
        implements HyperLinkClickListener, IMobInspectSampMeasure {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        refreshMobModel(false);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        super.hyperLinkClick(event);
        String fieldName = event.getFieldName();
        switch (fieldName) {
            case "contentlink":
                linkInspContentPage(event);
                break;
            default:
                break;
        }
    }

    @Override
    protected String getSubEntryName() {
        return "subsampleresentity";
    }

    @Override
    protected void refreshMobModel(boolean updateView) {
        IFormView mobView = this.getView();
        IDataModel mobModel = this.getModel();
        // 当前行
        DynamicObject pcDataEntity = getPcDataEntity();
        DynamicObject pcMatRow = pcDataEntity.getDynamicObjectCollection("matintoentity").get(getRowIndex());
        DynamicObjectCollection pcSubSamples = pcMatRow.getDynamicObjectCollection("subsampleresentity");
        DynamicObject pcSubSampleRow = pcSubSamples.get(getPcSubRowIndex());
        long sampleNumId = pcSubSampleRow.getLong("samplenumid");

        // refresh title
        Label label = mobView.getControl("labtitle");
        label.setText(pcSubSampleRow.getString("samplenum"));

        // 测量值
        DynamicObjectCollection pcSubMeasureEntry = pcMatRow.getDynamicObjectCollection("submeasuredvalentity");
        // Keeps only the measurement rows of this sample, that is, those whose exmapleid equals
        // the sample's samplenumid.
        Set<DynamicObject> measureRowSet = pcSubMeasureEntry.stream().filter(x -> x.getLong("exmapleid") == sampleNumId).collect(Collectors.toSet());
        List<Integer> newEntryIndexList = new LinkedList<>();
        // 抽检项
        DynamicObjectCollection pcInspSubEntry = pcMatRow.getDynamicObjectCollection("inspsubentity");
        DynamicObjectCollection mobSubMeasureEntry = mobModel.getDataEntity().getDynamicObjectCollection("submeasuredvalentity");
        int pcInspSubSize = pcInspSubEntry.size();
        for (int i = 0; i < pcInspSubSize; i++) {
            DynamicObject pcInspSubRow = pcInspSubEntry.get(i);
            // mobSubMeasureRow
            DynamicObject mobSubMeasureRow = mobSubMeasureEntry.addNew();

            String uqUuid = pcInspSubRow.getString("uquuid");
            // pcSubMeasureRow
            Optional<DynamicObject> optional = measureRowSet.stream().filter(x -> x.getString("projuuid").equals(uqUuid)).findFirst();
            DynamicObject pcSubMeasureRow = null;
            if (optional.isPresent()) {
                pcSubMeasureRow = optional.get();
                // 从后台数据取值
                mobSubMeasureRow.set("measureentryid", pcSubMeasureRow.get("id"));
                mobSubMeasureRow.set("measuredval_deter", pcSubMeasureRow.get("measuredval_deter"));
                String measureRatStr = pcSubMeasureRow.getString("measuredval_rat");
                // The ratio is read as a string and becomes a BigDecimal only when it is
                // non-empty: "12.5" becomes 12.5, and an empty value becomes null.
                mobSubMeasureRow.set("measuredval_rat", StringUtils.isNotEmpty(measureRatStr) ? new BigDecimal(measureRatStr) : null);
                mobSubMeasureRow.set("measuredval_judge", pcSubMeasureRow.get("measuredval_judge"));
                mobSubMeasureRow.set("measure_comment", pcSubMeasureRow.get("measure_comment"));
            } else {
                // With no match, a measurement row is appended to the PC entity with sample id,
                // item uuid and samp_seq -1. The mobile index i is remembered so that the row's id
                // can be filled in after the loop.
                pcSubMeasureRow = pcSubMeasureEntry.addNew();
                pcSubMeasureRow.set("exmapleid", sampleNumId);
                pcSubMeasureRow.set("projuuid", uqUuid);
                pcSubMeasureRow.set("samp_seq", -1);
                newEntryIndexList.add(i);
            }

            mobSubMeasureRow.set("inspectionitem", pcInspSubRow.get("inspectionitem"));
            mobSubMeasureRow.set("normtype", pcInspSubRow.get("normtype"));
            mobSubMeasureRow.set("isjoininspect", pcInspSubRow.get("isjoininspect"));
            mobSubMeasureRow.set("joininspectstatus", pcInspSubRow.get("joininspectstatus"));
            mobSubMeasureRow.set("commentlink", ResManager.loadKDString("备注", "MobSampleMeasureSubPlugin_0", "qmc-mobqc-formplugin", new Object[0]));
            mobSubMeasureRow.set("contentlink", ResManager.loadKDString("项目内容", "MobSampleMeasureSubPlugin_1", "qmc-mobqc-formplugin", new Object[0]));
        }
        int newEntrySize = newEntryIndexList.size();
        if (newEntrySize > 0) {
            // Ids for all new rows are requested in a single call, keyed by the PC entity type
            // name.
            long[] longIds = InspectServiceHelper.getSampIds(pcDataEntity.getDataEntityType().getName(), newEntrySize);
            // New PC rows were appended at the end in the same order as newEntryIndexList, so they
            // fill the last newEntrySize slots. For example, 4 existing rows plus 2 new give size
            // 6 and begin index 4. Rows 4 and 5 then get longIds[0] and longIds[1] with seq 5 and
            // 6, and the mobile rows at the recorded indexes get the same ids as measureentryid.
            int pcBeginIndex = pcSubMeasureEntry.size() - newEntrySize;
            for (int i = 0; i < newEntrySize; i++) {
                int mobEntryIndex = newEntryIndexList.get(i);
                int pcEntryIndex = pcBeginIndex + i;
                long entryId = longIds[i];
                mobSubMeasureEntry.get(mobEntryIndex).set("measureentryid", entryId);
                DynamicObject pcEntryRow = pcSubMeasureEntry.get(pcEntryIndex);
                pcEntryRow.set("id", entryId);
                pcEntryRow.set("seq", pcEntryIndex + 1);
            }
        }
        // The cache is saved even when no new rows were added.
        EntityCacheHelper.savePcEntityToPageCache(getPcEntityStorageView(), pcDataEntity);
        if (updateView) {
            mobModel.updateEntryCache(mobSubMeasureEntry);
            mobView.updateView("submeasuredvalentity");
        }
    }

    /**
     * Editable only when billstatus is "A" and the current row is not both flagged isjoininspect
     * and carrying a non-empty joininspectstatus. For example, isjoininspect true with an empty
     * status still allows editing.
     */
    @Override
    protected boolean getPageEnable() {
        IDataModel model = this.getModel();
        // 单据状态
        String billStatus = DynamicObjDataUtil.getDataModelStringData(model, "billstatus");
        // 当前行
        int rowIndex = model.getEntryCurrentRowIndex("submeasuredvalentity");
        // 参与抽检cell
        Boolean isjoininspect = DynamicObjDataUtil.getDataModelBooleanData(model, "isjoininspect", rowIndex);
        // 抽检状态cell
        String joinInspectStatus = DynamicObjDataUtil.getDataModelStringData(model, "joininspectstatus", rowIndex);
        // 页面可编辑：单据状态为暂存 && 非抽检引入行
        return "A".equals(billStatus) && (!isjoininspect || !StringUtils.isNotEmpty(joinInspectStatus));
    }

    /**
     * Opens the content form for the clicked sub-entry row and passes isedit false so the content
     * is shown read-only.
     */
    private void linkInspContentPage(HyperLinkClickEvent event) {
        // 设置自定义参数
        Map<String, Object> customParams = new HashMap<>(16);
        // 从表选中行
        customParams.put("subEntryRowIndex", event.getRowIndex());

        // 从表内容只读
        customParams.put("isedit", false);
        // The two trailing arguments are passed as null.
        this.showSubRowPageForm(getContentFormKey(), customParams, null, null);
    }

    @Override
    public BatchFillModel buildBatchFillModel() {
        IFormView formView = this.getView();
        IDataModel model = this.getModel();
        String entryEntity = "submeasuredvalentity";
        // 当前行
        int fieldRowIndex = model.getEntryCurrentRowIndex(entryEntity);
        // 当前测量值判定类型
        String normType = DynamicObjDataUtil.getDataModelStringData(model, "normtype", fieldRowIndex);
        // 比率值/偏差值
        String fieldKey = "A".equalsIgnoreCase(normType) ? "measuredval_rat" : "measuredval_deter";

        // 批量填充范围
        int size = model.getEntryRowCount(entryEntity);
        List<Integer> rowIndexList = new LinkedList<>();
        // Only rows after the current one are candidates. For example, with the current row 1 of 5
        // and norm type "A", a row 3 with a different norm type is skipped, and rows 2 and 4 are
        // kept if they are not sampling-imported.
        for (int i = fieldRowIndex + 1; i < size; i++) {
            // Cell测量值判定类型
            String rowNormType = DynamicObjDataUtil.getDataModelStringData(model, "normtype", i);
            // 参与抽检cell
            Boolean isjoininspect = DynamicObjDataUtil.getDataModelBooleanData(model, "isjoininspect", i);
            // 抽检状态cell
            String joinInspectStatus = DynamicObjDataUtil.getDataModelStringData(model, "joininspectstatus", i);
            // 批量填充数据
            // 如果测量值判定类型不同
            // 或者是抽检引入行
            boolean ignoreBatchfill = (isjoininspect && StringUtils.isNotEmpty(joinInspectStatus)) || !normType.equalsIgnoreCase(rowNormType);
            if (ignoreBatchfill) {
                continue;
            }
            rowIndexList.add(i);
        }
        return new BatchFillModel(formView, entryEntity, fieldKey, fieldRowIndex, rowIndexList, false);
    }
}
