/*
 * Recomputes one entry row's base quantity in place. It first copies the material's base unit onto
 * the row, then converts the row quantity from the row's unit into that base unit through
 * BaseUnitQtyConVertUtil.
 */
package kd.qmc.mobqc.business.design.factory;

import java.math.BigDecimal;
import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.qmc.qcbd.common.util.BaseUnitQtyConVertUtil;

/**
 * 计算管理器：基本单位取物料的基本单位，按物料的单位换算由数量、计量单位算出基本数量
 */
public class ClacManager {

    /**
     * Supplies the entry key and the field keys used to find the row and its values.
     */
    private final ICaleFiedMap fieldMap;

    public ClacManager(ICaleFiedMap fieldMap) {
        this.fieldMap = fieldMap;
    }

    /**
     * 计算分录行的基本数量
     *
     * @param bill 单据
     * @param rowIndex 分录行号
     */
    public void calculate(DynamicObject bill, int rowIndex) {
        DynamicObject row = bill.getDynamicObjectCollection(fieldMap.getEntryKey()).get(rowIndex);
        DynamicObject material = row.getDynamicObject(fieldMap.getMaterialKey());
        // 基本单位取物料的基本单位
        if (material != null) {
            row.set(fieldMap.getBaseUnitKey(), material.get("baseunit"));
        }
        DynamicObject unit = row.getDynamicObject(fieldMap.getUnitKey());
        // Read back after the set above, so the base unit comes from the material when there is
        // one, and otherwise stays whatever the row already held.
        DynamicObject baseUnit = row.getDynamicObject(fieldMap.getBaseUnitKey());
        BigDecimal baseQty = BigDecimal.ZERO;
        // If the material, unit or base unit is missing, zero is written, so an old base quantity
        // is cleared rather than kept.
        if (material != null && unit != null && baseUnit != null) {
            baseQty = BaseUnitQtyConVertUtil.getQtyConvert(material.getPkValue(), unit.getPkValue(),
                    row.getBigDecimal(fieldMap.getQtyKey()), baseUnit, new HashMap<>(16));
        }
        row.set(fieldMap.getBaseQtyKey(), baseQty);
    }
}
