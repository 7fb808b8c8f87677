/*
 * Handles field changes on an inspection bill's entry rows and header, editing the calculated bill
 * object from the context in place. When the changed field is one of the project-matching
 * dimension fields for the bill's transaction type (except biztype), inspection projects are
 * re-matched for that one row. afterMatchBillPro then reapplies the standard, the project and row
 * sampling schemes and the quantity split. The switch then runs field-specific logic. Quantity
 * handling keeps qualiqty plus unqualiqty equal to materialqty, with each clamped to
 * 0..materialqty, and then recomputes the base-unit quantities.
 */
package kd.qmc.mobqc.formplugin.handler.inspect;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.qmc.mobqc.common.util.DynamicObjDataOpUtils;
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
import kd.qmc.qcbd.common.util.MainEntityTypeUtil;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;

/**
 * 检验单监听字段值改变处理类
 */
public class InspectBillChangedHandler extends AbstractQmcBillChangedHandler {

    @Override
    public void onPropertyChanged(PropertyChangedContext context) {

        // The base handler runs first, so everything below sees its result. When there is no entry
        // key, entryData stays an empty DynamicObject rather than null, so the null guards in the
        // helpers do not stop header-level calls.
        super.onPropertyChanged(context);
        String pcFieldName = context.getPcFieldName();
        int rowIndex = context.getRowIndex();
        String pcEntryKey = context.getPcEntryName();
        DynamicObject pcEntityData = context.getCalculatedResult();
        DynamicObject entryData = new DynamicObject();
        boolean srcByApply = false;
        if (StringUtils.isNotBlank(pcEntryKey)) {
            DynamicObjectCollection entryDatas = pcEntityData.getDynamicObjectCollection(context.getPcEntryName());
            // srcByApply is true if any row in the entry, not only the changed one, has a source
            // bill entity among the entity types inheriting from qcp_inspecapplypbill.
            List<String> applyBillEntityNames = MainEntityTypeUtil.getInheritChildNumberLst("qcp_inspecapplypbill");
            srcByApply = entryDatas.stream()
                    .anyMatch(o -> applyBillEntityNames.contains(o.getString("srcbillentity")));
            entryData = entryDatas.get(rowIndex);
            if (InspectProDimenHelper.getBillFieldByType(context.getPcEntityName(), pcEntityData.getDynamicObject("transactype")).contains(pcFieldName)
                    && !StringUtils.equals("biztype", pcFieldName)) {
                // A single-element set limits matching to the changed row.
                Set<Integer> rowIndexSet = new HashSet<>(1);
                rowIndexSet.add(rowIndex);
                InspectProMatchServiceHelper.matchBillPro("inspect",
                        pcEntityData, rowIndexSet);
                //标准、抽样结果处理
                afterMatchBillPro(pcEntityData, entryData, rowIndex, srcByApply);
            }
        }

        // This runs after any re-matching above, so each case sees the freshly matched projects
        // and standard.
        switch (pcFieldName) {
            case "materialcfg":
                changeMaterialcfg(context, pcEntityData, entryData, srcByApply);
                break;
            case "materialqty": //检验量
                changeMaterialQty(context, entryData);
                break;
            case "unitfield": //单位
                unitChange(entryData);
                break;
            case "sampscheme"://抽样方案
                SampleSchemServiceHelper.SampSchemeChange(pcEntityData, entryData);
                break;
            // Both quantities share one path, which validates the input and then derives the other
            // quantity from it.
            case "qualiqty": //合格品量
            case "unqualiqty": //不良品量
                changeJudQty(context, entryData);
                break;
            case "inspectionstd":
                //插入标准
                InspectStdHelper.inspectionstdChange(pcEntityData, null, entryData.get("inspectionstd"), rowIndex);
                break;
            case "rinsqty":
                //应检量发生变化是，自动更新所有明细行的抽样数量和不合格限
                InspectServiceHelper.rinsQtyPropChange(pcEntityData, entryData.get("rinsqty"), rowIndex);
                break;
            // Each setBaseqty call gets a new, empty conversion cache map.
            case "sampqualqty":
                //修改合格品抽样量，自动更新基本单位并且消除数量从0变大的框架总结果
                InspectServiceHelper.setBaseqty("sampqualqty", "basesampqlyqty", entryData, new HashMap<>(16));
                InspectServiceHelper.refreshSamplingResult(entryData);
                break;
            case "samunqualqty":
                //修改不合格品抽样量，自动更新基本单位并且消除数量从0变大的框架总结果
                InspectServiceHelper.setBaseqty("samunqualqty", "basesampuqlyqty", entryData, new HashMap<>(16));
                InspectServiceHelper.refreshSamplingResult(entryData);
                break;
            case "transactype":
                transacTypeChanged(context, pcEntityData);
                break;
            default:
                break;
        }
    }

    /**
     * 交易类型值改变后处理
     *
     * @param context
     * @param pcEntityData
     */
    private void transacTypeChanged(PropertyChangedContext context, DynamicObject pcEntityData) {
        // All rows of matintoentity are collected, because a transaction type change affects every
        // row.
        DynamicObjectCollection matEntrys = pcEntityData.getDynamicObjectCollection("matintoentity");
        int size = matEntrys.size();
        Set<Integer> rowIndexSet = new HashSet<>(size);
        for (int i = 0; i < size; i++) {
            rowIndexSet.add(i);
        }
        // Projects are re-matched only when the old and new transaction types differ in their
        // matching dimensions; the values are cast from the context's old and new values.
        if (TransacTypeHelper.isChangeDimenOfTransacType((DynamicObject) context.getOldValue(), (DynamicObject) context
                .getNewValue())) {
            InspectProMatchServiceHelper.matchBillPro("inspect", pcEntityData, rowIndexSet);
            List<String> applyBillEntityNames = MainEntityTypeUtil.getInheritChildNumberLst("qcp_inspecapplypbill");
            // As in onPropertyChanged, one row sourced from an apply bill makes srcByApply true
            // for all rows.
            boolean srcByApply = matEntrys.stream()
                    .anyMatch(o -> applyBillEntityNames.contains(o.getString("srcbillentity")));
            for (Integer rowIndex : rowIndexSet) {
                //匹配单据后处理
                afterMatchBillPro(pcEntityData, matEntrys.get(rowIndex), rowIndex, srcByApply);
            }
        }
        // The sampling scheme is refreshed for every row even when the dimensions did not change.
        for (Integer matRowIndex : rowIndexSet) {
            //抽样方案维度变化时处理抽样方案
            SampleSchemServiceHelper.SampSchemeChange(pcEntityData, matEntrys.get(matRowIndex));
        }
    }

    /**
     * 物料属性改变
     *
     * @param context
     * @param pcEntityData
     * @param entryData
     * @param srcByApply
     */
    private void changeMaterialcfg(PropertyChangedContext context, DynamicObject pcEntityData, DynamicObject entryData,
                                   boolean srcByApply) {
        int rowIndex = context.getRowIndex();

        // Without an entry row there is nothing to clear or match.
        if (entryData == null) {
            return;
        }

        //清空 检验结果
        clearChangeMaterialVal(entryData);

        // Results are cleared before matching so that quantities, the sampling result and the
        // standard from the old material configuration do not survive into the new match.
        Set<Integer> rowIndexSet = new HashSet<>(1);
        rowIndexSet.add(rowIndex);

        InspectProMatchServiceHelper.matchBillPro("inspect", pcEntityData, rowIndexSet);

        afterMatchBillPro(pcEntityData, entryData, rowIndex, srcByApply);
    }

    /**
     * 匹配单据后处理
     *
     * @param pcEntityData
     * @param entryData
     * @param rowIndex
     * @param srcByApply
     */
    private void afterMatchBillPro(DynamicObject pcEntityData, DynamicObject entryData, int rowIndex,
                                   boolean srcByApply) {
        //来源申请单
        if (!srcByApply || !pcEntityData.getBoolean("joininspectflag")) {
            //插入标准
            InspectStdHelper.inspectionstdChange(pcEntityData, null, entryData.get("inspectionstd"),
                    rowIndex);
        }

        // The standard was just reinserted unless the bill is sourced from an apply bill and
        // joininspectflag is set. Each project row in inspsubentity is then updated by its index,
        // together with the material row index.
        DynamicObjectCollection projEntrys = entryData.getDynamicObjectCollection("inspsubentity");
        for (int i = 0; i < projEntrys.size(); i++) {
            //抽样方案
            SampleSchemServiceHelper.updateProjSamp(rowIndex, i, pcEntityData);
        }
        //抽样方案
        SampleSchemServiceHelper.SampSchemeChange(pcEntityData, entryData);
        // Passing qualiqty makes unqualiqty equal materialqty minus qualiqty and refreshes the
        // base quantities.
        caleJudQty(entryData, "qualiqty");
    }

    /**
     * 检验量变化
     *
     * @param context
     * @param entryData
     */
    private void changeMaterialQty(PropertyChangedContext context, DynamicObject entryData) {

        if (entryData == null) {
            return;
        }
        DynamicObject pcEntityData = context.getCalculatedResult();
        //抽样方案
        SampleSchemServiceHelper.SampSchemeChange(pcEntityData, entryData);

        // The four quantities are cleared first, so the whole new inspection quantity is treated
        // as qualified. For example, materialqty 50 gives qualiqty 50, unqualiqty 0 and matching
        // base-unit values.
        DynamicObjDataOpUtils.setValEmpty(entryData, "qualiqty", "basequaliqty",
                "unqualiqty", "baseunqlyqty");
        //计算合格品量、基本单位合格品量、不良品量、基本单位不良品量
        BigDecimal materialQty = DynamicObjDataUtil.getDynamicObjectBigDecimalData(entryData,
                "materialqty");
        entryData.set("qualiqty", materialQty);

        caleJudQty(entryData, "qualiqty");

        int matRowIndex = context.getRowIndex();
        // The changed row's rinsqty is passed as the maximum sample quantity when sample and
        // project sample quantities are refreshed.
        BigDecimal maxSampQty = pcEntityData.getDynamicObjectCollection("matintoentity")
                .get(matRowIndex).getBigDecimal("rinsqty");
        InspectServiceHelper.updateSampAndProjSampQtyCommon(matRowIndex, pcEntityData, maxSampQty, Boolean.TRUE);
    }

    /**
     * 合格品量、不良品量发生变化
     *
     * @param context
     */
    private void changeJudQty(PropertyChangedContext context, DynamicObject entryData) {
        if (entryData == null) {
            return;
        }

        String pcFieldName = context.getPcFieldName();
        Boolean isReBackVal = Boolean.FALSE;
        // The context values are cast to BigDecimal; oldValue is what gets restored on rejection.
        BigDecimal newValue = (BigDecimal) context.getNewValue();
        BigDecimal oldValue = (BigDecimal) context.getOldValue();

        // A negative entry is rejected.
        if (BigDecimal.ZERO.compareTo(newValue) > 0) {
            isReBackVal = Boolean.TRUE;
        }

        BigDecimal materialQty = DynamicObjDataUtil.getDynamicObjectBigDecimalData(entryData,
                "materialqty");
        // The value stored on the row, not the context's new value, is compared with materialqty.
        BigDecimal changeQty = DynamicObjDataUtil.getDynamicObjectBigDecimalData(entryData, pcFieldName);

        if (changeQty.compareTo(materialQty) > 0) {
            isReBackVal = Boolean.TRUE;
        }

        // On rejection, both the row and the context's new value are reset, so the field shows the
        // old value again. For example, with materialqty 10, entering qualiqty 12 restores the
        // previous qualiqty.
        if (isReBackVal) {
            entryData.set(pcFieldName, oldValue);
            context.setNewValue(oldValue);
            return;
        }

        // Accepted values update the complementary quantity.
        caleJudQty(entryData, pcFieldName);
    }

    /**
     * 计算合格品量、基本单位合格品量、不良品量、基本单位不良品量
     *
     * @param entryData
     * @param fieldName
     */
    private void caleJudQty(DynamicObject entryData, String fieldName) {
        if (entryData == null) {
            return;
        }

        DynamicObject materialidObj = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entryData,
                "materialid");
        DynamicObject unitfieldObj = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entryData,
                "unitfield");
        DynamicObject baseunitObj = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entryData,
                "baseunit");
        BigDecimal materialQty = DynamicObjDataUtil.getDynamicObjectBigDecimalData(entryData,
                "materialqty");

        // If material, unit or base unit is missing, nothing is changed, including the
        // complementary quantity and the base quantities.
        if (null == materialidObj || null == unitfieldObj || null == baseunitObj) {
            return;
        }

        BigDecimal changeQty = DynamicObjDataUtil.getDynamicObjectBigDecimalData(entryData, fieldName);
        BigDecimal qtyVal = BigDecimalUtil.toBigDecimal(changeQty);

        // The changed value is clamped into 0..materialqty and written back. For example, with
        // materialqty 10, qualiqty 15 becomes 10 and unqualiqty 0; qualiqty −3 becomes 0 and
        // unqualiqty 10.
        if (qtyVal.compareTo(materialQty) > 0) {
            changeQty = materialQty;
            entryData.set(fieldName, changeQty);
        } else if (qtyVal.compareTo(BigDecimal.ZERO) < 0) {
            changeQty = qtyVal = BigDecimal.ZERO;
            entryData.set(fieldName, changeQty);
        }

        switch (fieldName) {
            case "qualiqty": //合格品量变化，修改不良品量
                // The complement is materialqty minus the clamped value, floored at zero.
                BigDecimal unQuliQtyVal = materialQty.subtract(qtyVal);
                if (unQuliQtyVal.compareTo(BigDecimal.ZERO) < 0) {
                    unQuliQtyVal = BigDecimal.ZERO;
                }
                entryData.set("unqualiqty", unQuliQtyVal);
                break;
            case "unqualiqty": //不良品量变化，修改合格品量
                BigDecimal quliQtyVal = materialQty.subtract(qtyVal);
                if (quliQtyVal.compareTo(BigDecimal.ZERO) < 0) {
                    quliQtyVal = BigDecimal.ZERO;
                }
                entryData.set("qualiqty", quliQtyVal);
                break;
            default:
                break;
        }

        // Base-unit quantities follow the adjusted unit quantities.
        caleBaseQty(entryData);
    }

    /**
     * 计算基本单位合格品量、基本单位不良品量
     *
     * @param entryData
     */
    private void caleBaseQty(DynamicObject entryData) {
        DynamicObject materialidObj = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entryData,
                "materialid");
        DynamicObject unitfieldObj = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entryData,
                "unitfield");
        DynamicObject baseunitObj = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entryData,
                "baseunit");

        // The defaults of zero mean that a row lacking material, unit or base unit gets base
        // quantities of 0, not stale values.
        BigDecimal baseqty = BigDecimal.ZERO;
        BigDecimal basequaliqty = BigDecimal.ZERO;
        BigDecimal baseunqlyqty = BigDecimal.ZERO;

        // One cache is shared by the three conversions, which use the same material and unit.
        Map<String, DynamicObject> cacheConvertQtyMap = new HashMap<>(16);

        if (materialidObj != null && unitfieldObj != null && baseunitObj != null) {

            BigDecimal materialQty = DynamicObjDataUtil.getDynamicObjectBigDecimalData(entryData,
                    "materialqty");
            BigDecimal qualiqty = DynamicObjDataUtil.getDynamicObjectBigDecimalData(entryData,
                    "qualiqty");
            BigDecimal unqualiqty = DynamicObjDataUtil.getDynamicObjectBigDecimalData(entryData,
                    "unqualiqty");
            // Each of materialqty, qualiqty and unqualiqty is converted from the entry unit to the
            // base unit with the same material and unit keys.
            baseqty = BaseUnitQtyConVertUtil.getQtyConvert(DynamicObjDataUtil.getDynamicObjectPK(materialidObj),
                    DynamicObjDataUtil.getDynamicObjectPK(unitfieldObj), materialQty, baseunitObj, cacheConvertQtyMap);
            basequaliqty = BaseUnitQtyConVertUtil.getQtyConvert(DynamicObjDataUtil.getDynamicObjectPK(materialidObj),
                    DynamicObjDataUtil.getDynamicObjectPK(unitfieldObj), qualiqty, baseunitObj, cacheConvertQtyMap);
            baseunqlyqty = BaseUnitQtyConVertUtil.getQtyConvert(DynamicObjDataUtil.getDynamicObjectPK(materialidObj),
                    DynamicObjDataUtil.getDynamicObjectPK(unitfieldObj), unqualiqty, baseunitObj, cacheConvertQtyMap);
        }

        entryData.set("baseqty", baseqty);
        entryData.set("basequaliqty", basequaliqty);
        entryData.set("baseunqlyqty", baseunqlyqty);
    }

    /**
     * 清空 检验结果
     *
     * @param entryData
     */
    private void clearChangeMaterialVal(DynamicObject entryData) {
        entryData.set("rinsqty", null); //应检量
        entryData.set("qualiqty", null); //合格品量
        entryData.set("basequaliqty", null); //基本单位合格品量
        entryData.set("unqualiqty", null); //不良品量
        entryData.set("baseunqlyqty", null); //基本单位不良品量
        entryData.set("samplingresult", null); //抽样结果
        entryData.set("inspectionstd", null); //检验标准
        // supplier is cleared through clearPropData, which sets it only if the entry row has that
        // property.
        clearPropData(entryData, "supplier");
    }

    /**
     * 清空字段值
     *
     * @param entryData
     * @param propNames
     */
    private void clearPropData(DynamicObject entryData, String... propNames) {
        for (String propName : propNames) {
            // Names that the row lacks are skipped, so a call can list fields that only some entry
            // types have.
            boolean containsProperty = entryData.containsProperty(propName);
            if (containsProperty) {
                entryData.set(propName, null);
            }
        }
    }

    /**
     * 单位改变
     *
     * @param entryData
     */
    private void unitChange(DynamicObject entryData) {
        //自动更新基本单位数量
        caleBaseQty(entryData);
        //自动更新基本单位的抽样数量和不合格限
        InspectServiceHelper.setBaseqty("sampqualqty", "basesampqlyqty", entryData, new HashMap<>(16));
        // Base quantities are recomputed for the row, and then the sample quantities are converted
        // to the base unit, each conversion with its own cache.
        InspectServiceHelper.setBaseqty("samunqualqty", "basesampuqlyqty", entryData, new HashMap<>(16));
    }

}
