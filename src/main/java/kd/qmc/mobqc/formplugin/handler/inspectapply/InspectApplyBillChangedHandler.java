/*
 * Reacts to field edits on an inspection apply bill by changing the calculated bill object from
 * the context in place. For every edit it first runs any calculation registered for the field. If
 * the edited field is an entry field that serves as a project-matching dimension, it then
 * re-matches that row. Last, it hands off by field name to handlers that recompute base quantity,
 * re-match rows, clear department or inspector values that no longer fit, or rebuild the project
 * sub-entries from an inspection standard.
 */
package kd.qmc.mobqc.formplugin.handler.inspectapply;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.qmc.mobqc.business.design.factory.BillCalcFactory;
import kd.qmc.mobqc.business.design.factory.ClacManager;
import kd.qmc.mobqc.business.design.icalefield.ApplyCaleFiedMap;
import kd.qmc.mobqc.formplugin.handler.AbstractQmcBillChangedHandler;
import kd.qmc.qcbd.business.commonmodel.helper.InspectProMatchServiceHelper;
import kd.qmc.qcbd.business.commonmodel.helper.InspectStdHelper;
import kd.qmc.qcbd.business.commonmodel.helper.basedata.TransacTypeHelper;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProDimenHelper;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProMatchHelper;
import kd.qmc.qcbd.common.enums.InspectApplyEnum;
import kd.qmc.qcbd.common.model.InspectProjModel;
import kd.qmc.qcbd.common.util.BaseUnitQtyConVertUtil;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;

public class InspectApplyBillChangedHandler extends AbstractQmcBillChangedHandler {
    @Override
    public void onPropertyChanged(PropertyChangedContext context) {
        super.onPropertyChanged(context);
        String pcFieldName = context.getPcFieldName();
        int rowIndex = context.getRowIndex();
        String pcEntryKey = context.getPcEntryName();
        DynamicObject pcEntityData = context.getCalculatedResult();
        // The calc manager is looked up by the edited field name against the apply-bill field map;
        // a null result means no calculation is registered for that field, so this step is skipped
        // and only the steps below run.
        ClacManager propChangedCalcManager = BillCalcFactory.createPropChangedCalcManager(context.getPcFieldName(), new ApplyCaleFiedMap());
        if (propChangedCalcManager != null) {
            propChangedCalcManager.calculate(pcEntityData, rowIndex);
        }
        // For header-level edits this stays a fresh object not taken from the bill, so the
        // entry-level handlers below then receive an empty row rather than a bill row.
        DynamicObject entryData = new DynamicObject();
        if (StringUtils.isNotBlank(pcEntryKey)) {
            DynamicObjectCollection entryDatas = pcEntityData.getDynamicObjectCollection(context.getPcEntryName());
            // rowIndex is used as an index into the edited entry collection, so it must lie within
            // that collection's size.
            entryData = entryDatas.get(rowIndex);
            // re-match inspection projects when a matching-dimension field of the row changes
            if (InspectProDimenHelper.getBillFieldByType(context.getPcEntityName(), pcEntityData.getDynamicObject("transactype")).contains(pcFieldName) && !StringUtils.equals("biztype", pcFieldName)) {
                Set<Integer> rowIndexSet = new HashSet<>(1);
                rowIndexSet.add(rowIndex);
                InspectProMatchServiceHelper.matchBillPro("apply", pcEntityData, rowIndexSet);
            }
        }
        // The switch runs after the calculation and any re-matching above, so each handler sees
        // the bill with those changes already applied.
        switch (pcFieldName) {
            case "unit":
                unitChange(entryData);
                return;
            case "transactype":
                transacTypeChanged(context, pcEntityData);
                return;
            case "inspecorg":
                inspecorgChanged(context, pcEntityData);
                return;
            case "materialcfg":
                changeMaterialcfg(context, pcEntityData, entryData);
                return;
            case "inspectstd":
                inspectStdChange(context, entryData);
                return;
            default:
                return;
        }
    }

    /**
     * Re-matches every material row, but only when the helper reports a dimension change between
     * the old and new transaction type; for a bill with 3 rows it passes {0,1,2}, or makes no call
     * at all.
     */
    private void transacTypeChanged(PropertyChangedContext context, DynamicObject pcEntityData) {
        DynamicObjectCollection matEntrys = pcEntityData.getDynamicObjectCollection("materialentry");
        int size = matEntrys.size();
        Set<Integer> rowIndexSet = new HashSet<>(size);
        for (int i = 0; i < size; i++) {
            rowIndexSet.add(i);
        }
        if (TransacTypeHelper.isChangeDimenOfTransacType((DynamicObject) context.getOldValue(), (DynamicObject) context.getNewValue())) {
            InspectProMatchServiceHelper.matchBillPro("apply", pcEntityData, rowIndexSet);
        }
    }

    /**
     * Keeps each row's inspection department and inspector only if they belong to the new
     * inspection organization, and clears both when the organization was removed; it then
     * re-matches projects for all rows whatever the outcome.
     */
    private void inspecorgChanged(PropertyChangedContext context, DynamicObject pcEntityData) {
        DynamicObject inspectOrg = (DynamicObject) context.getNewValue();
        DynamicObjectCollection entrys = pcEntityData.getDynamicObjectCollection("materialentry");
        Set<Integer> rowIndexSet = new HashSet<>(16);
        // The same map is passed to every isContainDept call in the loop, so anything that helper
        // stores in it is shared across the rows of this one edit.
        Map<Long, List<Long>> deptsOfOrg = new HashMap<>(16);
        for (int i = 0; i < entrys.size(); i++) {
            rowIndexSet.add(i);
            DynamicObject entry = entrys.get(i);
            if (Objects.nonNull(inspectOrg)) {
                DynamicObject dept = entry.getDynamicObject("inspedeptid");
                DynamicObject inspector = entry.getDynamicObject("inspectorid");
                boolean containDept = InspectProMatchHelper.isContainDept(inspectOrg, dept, deptsOfOrg);
                if (!containDept) {
                    entry.set("inspedeptid", null);
                }
                boolean containUser = InspectProMatchHelper.isContainUser(inspectOrg, inspector);
                if (!containUser) {
                    entry.set("inspectorid", null);
                }
            } else {
                entry.set("inspedeptid", null);
                entry.set("inspectorid", null);
            }
        }
        InspectProMatchServiceHelper.matchBillPro("apply", pcEntityData, rowIndexSet);
    }

    /**
     * Clears the row's apply quantity and re-matches projects for that row only; a null row ends
     * the method with no change.
     */
    private void changeMaterialcfg(PropertyChangedContext context, DynamicObject pcEntityData, DynamicObject entryData) {
        int rowIndex = context.getRowIndex();
        if (entryData == null) {
            return;
        }
        entryData.set("applyqty", null);
        Set<Integer> rowIndexSet = new HashSet<>(1);
        rowIndexSet.add(rowIndex);
        InspectProMatchServiceHelper.matchBillPro("apply", pcEntityData, rowIndexSet);
    }

    /**
     * Recomputes baseqty from applyqty by converting from the row's unit to the base unit for the
     * row's material.
     */
    private void unitChange(DynamicObject entryData) {
        DynamicObject materialidObj = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entryData, "materielid");
        DynamicObject unitfieldObj = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entryData, "unit");
        DynamicObject baseunitObj = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entryData, "baseunit");
        // Zero is the fallback: when the material, unit or base unit is missing, baseqty is set to
        // 0 rather than left at its old value.
        BigDecimal baseqty = BigDecimal.ZERO;
        // The conversion map is local to this call, so it holds only the lookups for this single
        // row.
        Map<String, DynamicObject> cacheConvertQtyMap = new HashMap<>(16);
        if (!(materialidObj == null || unitfieldObj == null || baseunitObj == null)) {
            BigDecimal applyQty = DynamicObjDataUtil.getDynamicObjectBigDecimalData(entryData, "applyqty");
            baseqty = BaseUnitQtyConVertUtil.getQtyConvert(DynamicObjDataUtil.getDynamicObjectPK(materialidObj), DynamicObjDataUtil.getDynamicObjectPK(unitfieldObj), applyQty, baseunitObj, cacheConvertQtyMap);
        }
        entryData.set("baseqty", baseqty);
    }

    /**
     * Rebuilds the row's project sub-entries from the newly chosen inspection standard; the
     * existing rows are cleared first so old projects do not mix with the new ones.
     */
    private void inspectStdChange(PropertyChangedContext context, DynamicObject entryData) {
        DynamicObjectCollection projEntrys = entryData.getDynamicObjectCollection("subprojentry");
        DynamicObject inspectionstd = (DynamicObject) context.getNewValue();
        projEntrys.clear();
        InspectProjModel projModel = new InspectProjModel(false);
        projModel.setUnitField("unitid");
        InspectStdHelper.setProjEntryByStd(inspectionstd, projEntrys, projModel, false);
        for (DynamicObject projEntry : projEntrys) {
            // Every rebuilt project starts with no joint department or inspector; projects flagged
            // for joint inspection get status P, and the others keep whatever setProjEntryByStd
            // gave them.
            projEntry.set("joindept", null);
            projEntry.set("joininspector", null);
            if (projEntry.getBoolean("isjoininspect")) {
                projEntry.set("joininspectstatus", InspectApplyEnum.JOININSPECTSTATUS_ENUM.P.name());
            }
        }
    }
}
