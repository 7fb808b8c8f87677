/*
 * Drives a mobile measure sub-page that mirrors one measure collection of a PC bill kept in the
 * page cache. A comment or measured value edit, single or batch, is written to the mobile row and
 * also to the PC measure row with the matching id. Changed measured values are then judged against
 * the norm of their inspection item. Property changes, batch fills and the row-page refresh each
 * save the PC entity back to the page cache, so the edits reach later requests. Prev and next
 * operations move a circular sub-row index, and closing the row page recomputes sample and
 * inspection results when the page is editable.
 */
package kd.qmc.mobqc.formplugin.measureval;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.util.StringUtils;
import kd.qmc.mobqc.business.batchfill.BatchFillModel;
import kd.qmc.mobqc.common.util.QmcPageUtils;
import kd.qmc.mobqc.formplugin.inspect.MobInspectBaseSubPlugin;
import kd.qmc.qcbd.business.commonmodel.helper.inspect.InspectServiceHelper;
import kd.qmc.qcbd.common.model.inspbill.project.CheckProjectCaleModel;
import kd.scmc.msmob.business.helper.EntityCacheHelper;

/**
 * Abstract base class. Subclasses decide which PC sub-entry is navigated, how the mobile model is
 * refreshed, how a batch fill is built and whether the page is editable.
 */
public abstract class MobInspectBaseMeasureSubPlugin extends MobInspectBaseSubPlugin implements HyperLinkClickListener, IMobInspectBaseMeasure {
	
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this listener, clicks on comment links in the measure grid never reach
        // hyperLinkClick.
        EntryGrid entryGrid = getView().getControl("submeasuredvalentity");
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Each ChangeData is handled separately, so a change to several rows updates and judges
        // the rows one at a time.
        ChangeData[] changeSet = e.getChangeSet();
        DynamicObject pcDataEntity = getPcDataEntity();
        for (ChangeData changeData : changeSet) {
            switch (name) {
                case "measure_comment":
                    // Comments are only copied to both models and play no part in the judged
                    // result.
                    measureEntryFieldChange(pcDataEntity, getModel().getDataEntity(true), Collections.singletonList(changeData.getRowIndex()),
                        name, changeData.getNewValue());
                    break;
                case "measuredval_deter":
                case "measuredval_rat":
                    DynamicObject mobDataEntity = getModel().getDataEntity(true);
                    Map<Integer, DynamicObject> measureMap = measureEntryFieldChange(pcDataEntity, mobDataEntity, Collections.singletonList(changeData.getRowIndex()),
                        name, changeData.getNewValue());
                    // Only rows that found a matching PC measure row are in measureMap, so only
                    // those rows are judged.
                    judgeMeasureValRes(pcDataEntity, mobDataEntity, measureMap);
                    break;
                default:
                    break;
            }
        }
        // The save runs after every property change, including unhandled fields, so the edited PC
        // entity persists past this request.
        EntityCacheHelper.savePcEntityToPageCache(getPcEntityStorageView(), pcDataEntity);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String fieldName = event.getFieldName();
        switch (fieldName) {
            case "commentlink":
                linkCommentPage(event);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "prev":
                prevStep();
                break;
            case "next":
                nextStep();
                break;
            // Both confirming and closing the row page trigger the recomputation of sample and
            // inspection results.
            case "okrowpage":
            case "closerowpage":
                refreshSampAndInsp();
                break;
            case "batchfill":
                // The model gives the source row, the field key and the target rows that receive
                // the source row's value.
                BatchFillModel batchFillModel = buildBatchFillModel();
                batchFillMeasureVal(batchFillModel);
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        // Matches the callback id that linkCommentPage sets, ignoring case.
        if ("refreshCommentCallbackid".equalsIgnoreCase(actionId)) {
            Object returnData = event.getReturnData();
            // Only a String return value is applied; a null or non-String return leaves the
            // comment unchanged.
            if (returnData instanceof String) {
                // The returned comment is written to the current row of the measure grid, not to a
                // row carried in the event.
                getModel().setValue("measure_comment", returnData, getModel().getEntryCurrentRowIndex("submeasuredvalentity"));
            }
        }
    }
    
    /**
     * Names the PC sub-entry collection under the material row whose size bounds prev and next
     * navigation.
     */
    protected abstract String getSubEntryName();

    /**
     * prevStep and nextStep call this with true after they change the PC sub-row index.
     */
    protected abstract void refreshMobModel(boolean updateView);
    
    /**
     * Supplies the source row, field key and target rows that batchFillMeasureVal uses.
     */
    public abstract BatchFillModel buildBatchFillModel();

    /**
     * For each listed mobile row of submeasuredvalentity, finds the PC measure row under the
     * material row at getRowIndex() whose id equals the mobile row's measureentryid and sets
     * newValue on both rows. Returns a map from mobile row index to PC row for matched rows only.
     * For example, with indexList [0, 2] and a match only for row 2, the result is {2: pcRow}, and
     * row 0 stays unchanged in both models.
     */
    protected Map<Integer, DynamicObject> measureEntryFieldChange(DynamicObject pcDataEntity, DynamicObject mobDataEntity, List<Integer> indexList, String fieldKey, Object newValue) {
        DynamicObjectCollection mobSubEntry = mobDataEntity.getDynamicObjectCollection("submeasuredvalentity");
        Map<Integer, DynamicObject> measureRowMap = new HashMap<>(16);
        for (int rowIndex : indexList) {
            DynamicObject mobSubRow = mobSubEntry.get(rowIndex);
            Object measureEntryId = mobSubRow.get("measureentryid");
            DynamicObject matRow = pcDataEntity.getDynamicObjectCollection("matintoentity").get(getRowIndex());
            DynamicObjectCollection subMeasures = matRow.getDynamicObjectCollection("submeasuredvalentity");
            // Only the first PC row with that id is updated.
            Optional<DynamicObject> optional = subMeasures.stream().filter(x -> measureEntryId.equals(x.getLong("id")))
                .findFirst();
            if (optional.isPresent()) {
                DynamicObject measureRow = optional.get();
                // Both rows are set so that the mobile view and the cached PC entity hold the same
                // value.
                measureRow.set(fieldKey, newValue);
                mobSubRow.set(fieldKey, newValue);
                measureRowMap.put(rowIndex, measureRow);
            }
        }
        return measureRowMap;
    }

    /**
     * Judges each changed measure row against its inspection item and writes measuredval_judge to
     * the mobile row and to the PC measure row.
     */
    private void judgeMeasureValRes(DynamicObject pcDataEntity, DynamicObject mobDataEntity, Map<Integer, DynamicObject> measureMap) {
        DynamicObject matRow = pcDataEntity.getDynamicObjectCollection("matintoentity").get(getRowIndex());
        DynamicObjectCollection inspSubEntry = matRow.getDynamicObjectCollection("inspsubentity");
        DynamicObjectCollection subMeasureEntry = matRow.getDynamicObjectCollection("submeasuredvalentity");
        DynamicObjectCollection mobSubMeasureEntry = mobDataEntity.getDynamicObjectCollection("submeasuredvalentity");
        Set<Map.Entry<Integer, DynamicObject>> entrySet = measureMap.entrySet();
        for (Map.Entry<Integer, DynamicObject> entry : entrySet) {
            Integer rowIndex = entry.getKey();
            DynamicObject measureRowValue = entry.getValue();
            // A measure row belongs to the inspection item whose uquuid equals the measure row's
            // projuuid.
            String projUuId = measureRowValue.getString("projuuid");
            // 根据过滤检验项项次过滤出一组
            Optional<DynamicObject> projOptional = inspSubEntry.stream()
                .filter(x -> projUuId.equals(x.getString("uquuid"))).findFirst();
            // A measure row without a matching inspection item is not judged.
            if (projOptional.isPresent()) {
                DynamicObject projRow = projOptional.get();
                String normType = projRow.getString("normtype");// 规则类型
                // An inspection item without a match flag passes an empty flag string to the
                // judgment.
                String matchFlag = "";// 符号
                DynamicObject matchFlagObj = projRow.getDynamicObject("matchflag");
                if (null != matchFlagObj) {
                    matchFlag = matchFlagObj.getString("number");
                }
                // Items without a norm type are skipped, so their measure rows keep the earlier
                // measuredval_judge.
                if (StringUtils.isNotEmpty(normType)) {
                    String specValue = projRow.getString("specvalue");
                    BigDecimal topValue = projRow.getBigDecimal("topvalue");
                    BigDecimal downValue = projRow.getBigDecimal("downvalue");
                    // The measured values are read from the mobile row, which
                    // measureEntryFieldChange has already updated.
                    DynamicObject mobSubMeasureRow = mobSubMeasureEntry.get(rowIndex);
                    String measuredValDeter = mobSubMeasureRow.getString("measuredval_deter");// 绝对值
                    BigDecimal measuredValRat = mobSubMeasureEntry.get(rowIndex).getBigDecimal("measuredval_rat");// 百分比
                    CheckProjectCaleModel paramModel = new CheckProjectCaleModel(normType, matchFlag, specValue, topValue, downValue,
                            measuredValDeter, measuredValRat);
                    // InspectServiceHelper computes the result from the norm type, the match flag,
                    // the spec value, the limits and the two measured values.
                    String measureJudgeRes = InspectServiceHelper.judgmentResultMain(matchFlag, normType, paramModel);
                    mobSubMeasureEntry.get(rowIndex).set("measuredval_judge", measureJudgeRes);
                    // The PC measure row is looked up again by primary key equal to the mobile
                    // row's measureentryid.
                    Optional<DynamicObject> optional = subMeasureEntry.stream()
                            .filter(x -> x.getPkValue().equals(mobSubMeasureRow.get("measureentryid"))).findFirst();
                    if (optional.isPresent()) {
                        optional.get().set("measuredval_judge", measureJudgeRes);
                    }
                }
            }
        }
        // Pushes the changed mobile collection into the model's entry cache; afterwards the three
        // measured cells of each changed row are redrawn.
        getModel().updateEntryCache(mobSubMeasureEntry);
        Set<Integer> rowSet = measureMap.keySet();
        for (Integer index : rowSet) {
            getView().updateView("measuredval_deter", index);
            getView().updateView("measuredval_rat", index);
            getView().updateView("measuredval_judge", index);
        }
    }

    /**
     * Recomputes sample and inspection results on the PC material row and saves the entity to the
     * page cache, but only when the page is editable.
     */
    private void refreshSampAndInsp() {
        if (getPageEnable()) {
            DynamicObject pcDataEntity = getPcDataEntity();
            DynamicObject matRow = pcDataEntity.getDynamicObjectCollection("matintoentity").get(getRowIndex());
            InspectServiceHelper.refreshSampAndInsp(matRow, true);
            EntityCacheHelper.savePcEntityToPageCache(getPcEntityStorageView(), pcDataEntity);
            EntityCacheHelper.onPluginDestroyed(this);
        }
    }

    /**
     * Opens the comment page with the clicked row's comment and the page enable flag;
     * closedCallBack checks for the callback id set here.
     */
    protected void linkCommentPage(HyperLinkClickEvent event) {
        IDataModel mobModel = getModel();
        MobileFormShowParameter param = new MobileFormShowParameter();
        param.setCustomParam("comment", mobModel.getValue("measure_comment", event.getRowIndex()));
        param.setCustomParam("enable", getPageEnable());
        QmcPageUtils.showFormPageModelCenter(getView(), getCommentFormKey(), param,
            new CloseCallBack(this.getClass().getName(), "refreshCommentCallbackid"));
    }
    
    /**
     * Tells whether edits are allowed; it gates refreshSampAndInsp and is passed to the comment
     * page as enable.
     */
    protected abstract boolean getPageEnable();

    /**
     * Moves the PC sub-row index forward with wrap-around: with 3 rows, index 2 goes to 0, and any
     * other index goes up by one.
     */
    private void nextStep() {
        int rowIndex = getPcSubRowIndex();
        DynamicObject matRow = getPcDataEntity().getDynamicObjectCollection("matintoentity").get(getRowIndex());
        int rowCount = matRow.getDynamicObjectCollection(getSubEntryName()).size();
        if (rowIndex == rowCount - 1) {
            rowIndex = 0;
        } else {
            rowIndex++;
        }
        setPcSubRowIndex(rowIndex);
        refreshMobModel(true);
    }

    /**
     * Moves the PC sub-row index back with wrap-around: with 3 rows, index 0 goes to 2, and any
     * other index goes down by one.
     */
    protected void prevStep() {
        int rowIndex = getPcSubRowIndex();
        DynamicObject matRow = getPcDataEntity().getDynamicObjectCollection("matintoentity").get(getRowIndex());
        int rowCount = matRow.getDynamicObjectCollection(getSubEntryName()).size();
        if (0 == rowIndex) {
            rowIndex = rowCount - 1;
        } else {
            rowIndex--;
        }
        setPcSubRowIndex(rowIndex);
        refreshMobModel(true);
    }
    
    /**
     * Reads the field value at the source row, copies it to each target row through
     * measureEntryFieldChange, judges the matched rows and saves the PC entity. For example,
     * source row 0 with targets [1, 2, 3] gives rows 1 to 3 the value of row 0.
     */
    private void batchFillMeasureVal(BatchFillModel batchFillModel) {
        int fieldRowIndex = batchFillModel.getFieldRowIndex();
        List<Integer> rowIndexList = batchFillModel.getRowIndexList();
        String fieldkey = batchFillModel.getFieldkey();
        Object fieldValue = getModel().getValue(fieldkey, fieldRowIndex);
        DynamicObject pcDataEntity = getPcDataEntity();
        DynamicObject mobDataEntity = getModel().getDataEntity(true);
        Map<Integer, DynamicObject> measureMap = measureEntryFieldChange(pcDataEntity, mobDataEntity, rowIndexList,
            fieldkey, fieldValue);
        judgeMeasureValRes(pcDataEntity, mobDataEntity, measureMap);
        EntityCacheHelper.savePcEntityToPageCache(getPcEntityStorageView(), pcDataEntity);
    }

}
