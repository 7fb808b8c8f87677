/*
 * Handles field changes on a joint-inspection bill and recalculates the affected entry row.
 * onPropertyChanged first lets the base handler run. If the changed field is one of the
 * matching-dimension fields for the bill's transaction type, it re-matches the row's inspection
 * project. It then routes the field name to a specific recalculation. After any project match,
 * afterMatchBillPro re-applies the inspection standard and sampling scheme and then rebalances the
 * qualified and unqualified quantities. That rebalance ends by converting the quantities to the
 * base unit.
 */
package kd.qmc.mobqc.formplugin.handler.joininspect;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.qmc.mobqc.formplugin.handler.AbstractQmcBillChangedHandler;
import kd.qmc.qcbd.business.commonmodel.helper.InspectProMatchServiceHelper;
import kd.qmc.qcbd.business.commonmodel.helper.InspectStdHelper;
import kd.qmc.qcbd.business.commonmodel.helper.SampleSchemServiceHelper;
import kd.qmc.qcbd.business.commonmodel.helper.basedata.TransacTypeHelper;
import kd.qmc.qcbd.business.commonmodel.helper.inspect.InspectServiceHelper;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProDimenHelper;
import kd.qmc.qcbd.common.util.BaseUnitQtyConVertUtil;
import kd.qmc.qcbd.common.util.BigDecimalUtil;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;

/**
 * @Description: 联检单值改变操作事件处理
 */
public class JoinInspBillChangedHandler extends AbstractQmcBillChangedHandler {

    /**
     * Works on the calculated result taken from the context, so every helper below reads and
     * writes the same bill object. The row index and entry name are only used when the change
     * happened inside an entry.
     */
    @Override
    public void onPropertyChanged(PropertyChangedContext context) {

        super.onPropertyChanged(context);
        String pcFieldName = context.getPcFieldName();
        int rowIndex = context.getRowIndex();
        String pcEntryKey = context.getPcEntryName();
        DynamicObject pcEntityData = context.getCalculatedResult();
        // Stands in for a header-level change so that the switch below always gets a non-null
        // entry object, even when no entry name is given.
        DynamicObject entryData = new DynamicObject();
        if (StringUtils.isNotBlank(pcEntryKey)) {
            DynamicObjectCollection entryDatas = pcEntityData.getDynamicObjectCollection(context.getPcEntryName());
            entryData = entryDatas.get(rowIndex);

            // Only fields returned for this entity and its current transaction type trigger
            // project matching. biztype is left out even when it is in that set.
            if (InspectProDimenHelper.getBillFieldByType(context.getPcEntityName(), pcEntityData
                .getDynamicObject("transactype")
            ).contains(pcFieldName) && !StringUtils.equals("biztype", pcFieldName)) {
                // Matching is limited to the single edited row, so other rows keep their projects.
                Set<Integer> rowIndexSet = new HashSet<>(1);
                rowIndexSet.add(rowIndex);
                InspectProMatchServiceHelper.matchBillPro("joininsp", pcEntityData, rowIndexSet);
                afterMatchBillPro(pcEntityData, entryData,rowIndex);
            }
        }

        // Runs after any dimension matching above, so for a field that is both a dimension and a
        // case here, matching can happen before the case runs.
        switch (pcFieldName) {
            case "materialcfg":
                changeMaterialcfg(context, pcEntityData, entryData);
                break;
            case "materialqty":
                changeMaterialQty(context,entryData);
                break;
            case "unitfield":
                unitChange(entryData);
                break;
            case "inspectionstd":
                InspectStdHelper.inspectionstdChange(pcEntityData, null, entryData.get("inspectionstd"), rowIndex, true);
                break;
            case "rinsqty":
                InspectServiceHelper.rinsQtyPropChange(pcEntityData, entryData.get("rinsqty"), rowIndex);
                break;
            case "transactype":
                transacTypeChanged(context,pcEntityData);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the index set of every row of matintoentity. With three rows it holds {0, 1, 2}. A
     * transaction-type change may affect all rows at once.
     */
    private void transacTypeChanged(PropertyChangedContext context, DynamicObject pcEntityData) {
        DynamicObjectCollection matEntrys = pcEntityData.getDynamicObjectCollection("matintoentity");
        int size = matEntrys.size();
        Set<Integer> rowIndexSet = new HashSet<>(size);
        for (int i = 0; i < size; i++) {
            rowIndexSet.add(i);
        }



        // Rows are re-matched only when the helper reports that the old and new types differ in
        // their matching dimensions. Otherwise nothing is recalculated.
        if (TransacTypeHelper.isChangeDimenOfTransacType((DynamicObject) context.getOldValue(), (DynamicObject) context.getNewValue())) {
            InspectProMatchServiceHelper.matchBillPro("joininsp", pcEntityData, rowIndexSet);
            for (int i = 0; i < size; i++) {
                afterMatchBillPro(pcEntityData, matEntrys.get(i),i);
            }
        }
    }

    /**
     * A new material configuration makes the row's sample quantity, standard and supplier out of
     * date. They are cleared before the row is re-matched, so the match fills them fresh.
     */
    private void changeMaterialcfg(PropertyChangedContext context, DynamicObject pcEntityData, DynamicObject entryData) {
        int rowIndex = context.getRowIndex();
        if (entryData == null) {
            return;
        }
        //清空
        clearChangeMaterialVal(entryData);
        Set<Integer> rowIndexSet = new HashSet<>(1);
        rowIndexSet.add(rowIndex);
        InspectProMatchServiceHelper.matchBillPro("joininsp", pcEntityData, rowIndexSet);
        afterMatchBillPro(pcEntityData, entryData,rowIndex);
    }

    /**
     * The order matters: the standard is applied first, then the sampling scheme, and the
     * judgement quantities are rebalanced last. Each step works on values the step before it has
     * set. The row index is passed so the standard lands on the right row.
     */
    private void afterMatchBillPro(DynamicObject pcEntityData, DynamicObject entryData,int row)  {
        InspectStdHelper.inspectionstdChange(pcEntityData, null, entryData.get("inspectionstd"),row,true);
        SampleSchemServiceHelper.SampSchemeChange(pcEntityData, entryData);
        caleJudQty(entryData, "qualiqty");
    }

    /**
     * Re-derives the sampling scheme for the new quantity, then uses the row's resulting rinsqty
     * as the upper bound when updating the sample and project sample quantities.
     */
    private void changeMaterialQty(PropertyChangedContext context, DynamicObject entryData) {
        if (entryData == null) {
            return;
        }
        //抽样方案改变
        DynamicObject pcEntityData = context.getCalculatedResult();
        SampleSchemServiceHelper.SampSchemeChange(pcEntityData, entryData);
        int matRowIndex = context.getRowIndex();
        // Reads the row back from matintoentity by index after the scheme change, so it sees the
        // sample quantity the helper just set.
        BigDecimal maxSampQty = pcEntityData.getDynamicObjectCollection("matintoentity").get(matRowIndex).
                getBigDecimal("rinsqty");
        InspectServiceHelper.updateSampAndProjSampQtyCommon(matRowIndex,pcEntityData,maxSampQty,Boolean.TRUE);
    }

    /**
     * Keeps qualiqty and unqualiqty summing to materialqty. The named field is clamped to the
     * range 0 to materialqty, and the other field becomes the remainder. Nothing happens unless
     * material, unit and base unit are all set.
     */
    private void caleJudQty(DynamicObject entryData, String fieldName) {
        if (entryData == null) {
            return;
        }
        DynamicObject materialidObj = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entryData, "materialid");
        DynamicObject unitfieldObj = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entryData, "unitfield");
        DynamicObject baseunitObj = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entryData, "baseunit");
        BigDecimal materialQty = DynamicObjDataUtil.getDynamicObjectBigDecimalData(entryData, "materialqty");
        if(materialidObj==null || unitfieldObj==null || baseunitObj==null){
            return;
        }

        BigDecimal changeQty = DynamicObjDataUtil.getDynamicObjectBigDecimalData(entryData, fieldName);
        BigDecimal qtyVal = BigDecimalUtil.toBigDecimal(changeQty);
        // Example: materialqty 100 and qualiqty 120. The field is set to 100, but qtyVal stays
        // 120, so 100 - 120 = -20 is floored to 0 for unqualiqty. A qualiqty of -5 becomes 0 and
        // leaves unqualiqty at 100.
        if (qtyVal.compareTo(materialQty) > 0) {
            changeQty = materialQty;
            entryData.set(fieldName, changeQty);
        } else if (qtyVal.compareTo(BigDecimal.ZERO) < 0) {
            changeQty = qtyVal = BigDecimal.ZERO;
            entryData.set(fieldName, changeQty);
        }
        // Only the two judgement fields have a counterpart. Any other field name is clamped but
        // has no partner field updated.
        switch (fieldName) {
            case "qualiqty":
                //不合格数量 = 物料数量 - 合格数量
                BigDecimal unQuliQtyVal = materialQty.subtract(qtyVal);
                if (unQuliQtyVal.compareTo(BigDecimal.ZERO) < 0) {
                    unQuliQtyVal = BigDecimal.ZERO;
                }
                entryData.set("unqualiqty", unQuliQtyVal);
                break;
            case "unqualiqty":
                //合格数量 = 物料数量 - 不合格数量
                BigDecimal quliQtyVal = materialQty.subtract(qtyVal);
                if (quliQtyVal.compareTo(BigDecimal.ZERO) < 0) {
                    quliQtyVal = BigDecimal.ZERO;
                }
                entryData.set("qualiqty", quliQtyVal);
                break;
          default:
              break;
        }
        // Runs after the clamp and the counterpart update, so the base-unit values reflect the
        // final entry quantities.
        caleBaseQty(entryData);
    }

    /**
     * Converts material, qualified and unqualified quantities from the entry unit to the base
     * unit. If material, unit or base unit is missing, all three base quantities are written as
     * zero rather than left unchanged.
     */
    private void caleBaseQty(DynamicObject entryData) {
        DynamicObject materialidObj = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entryData, "materialid");
        DynamicObject unitfieldObj = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entryData, "unitfield");
        DynamicObject baseunitObj = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entryData, "baseunit");
        BigDecimal baseqty = BigDecimal.ZERO;
        BigDecimal basequaliqty = BigDecimal.ZERO;
        BigDecimal baseunqlyqty = BigDecimal.ZERO;
        // A new map is made on each call and shared by the three conversions below.
        Map<String,DynamicObject> cacheConvertQtyMap = new HashMap<>(16);
        if(materialidObj!=null&&unitfieldObj!=null&&baseunitObj!=null){

            BigDecimal materialQty = DynamicObjDataUtil.getDynamicObjectBigDecimalData(entryData, "materialqty");
            BigDecimal qualiqty = DynamicObjDataUtil.getDynamicObjectBigDecimalData(entryData, "qualiqty");
            BigDecimal unqualiqty = DynamicObjDataUtil.getDynamicObjectBigDecimalData(entryData, "unqualiqty");

            baseqty = BaseUnitQtyConVertUtil.getQtyConvert(DynamicObjDataUtil.getDynamicObjectPK(materialidObj), DynamicObjDataUtil.getDynamicObjectPK(unitfieldObj),
                    materialQty, baseunitObj,cacheConvertQtyMap);
            basequaliqty = BaseUnitQtyConVertUtil.getQtyConvert(DynamicObjDataUtil.getDynamicObjectPK(materialidObj), DynamicObjDataUtil.getDynamicObjectPK(unitfieldObj),
                    qualiqty, baseunitObj,cacheConvertQtyMap);
            baseunqlyqty = BaseUnitQtyConVertUtil.getQtyConvert(DynamicObjDataUtil.getDynamicObjectPK(materialidObj), DynamicObjDataUtil.getDynamicObjectPK(unitfieldObj),
                    unqualiqty, baseunitObj,cacheConvertQtyMap);
        }
        entryData.set("baseqty", baseqty);
        entryData.set("basequaliqty", basequaliqty);
        entryData.set("baseunqlyqty", baseunqlyqty);
    }

    /**
     * rinsqty and inspectionstd are set directly. supplier goes through the guarded clear, so an
     * entry without that property is skipped.
     */
    private void clearChangeMaterialVal(DynamicObject entryData) {
        //样本数量
        entryData.set("rinsqty", null);
        //检验标准
        entryData.set("inspectionstd", null);
        //供应商
        clearPropData(entryData,"supplier");
    }

    /**
     * Sets each named property to null only if the entry declares it, so passing a name the entity
     * lacks is harmless.
     */
    private void clearPropData(DynamicObject entryData, String... propNames) {
        for (String propName : propNames) {
            boolean containsProperty = entryData.containsProperty(propName);
            if (containsProperty) {
                entryData.set(propName, null);
            }
        }
    }

    /**
     * 单位改变 影响实体数量
     */
    private void unitChange(DynamicObject entryData) {
        //计算基本单位数量
        caleBaseQty(entryData);
        //计算样本正品数量和基本计量单位数量
        InspectServiceHelper.setBaseqty("sampqualqty","basesampqlyqty",entryData,new HashMap<>(16));
        //计算样本不良品数量和基本计量单位数量
        InspectServiceHelper.setBaseqty("samunqualqty","basesampuqlyqty",entryData,new HashMap<>(16));
    }
}
