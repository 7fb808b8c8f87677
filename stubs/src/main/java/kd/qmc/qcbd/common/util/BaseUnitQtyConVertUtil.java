// Stand-in for the quality base-data module's unit conversion: converts a quantity into the base unit by the
// conversion rows (bd_measureunitconv: material (empty = any), srcunit, desunit, numerator, denominator).
package kd.qmc.qcbd.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseUnitQtyConVertUtil {
    public static BigDecimal getQtyConvert(Object materialId, Object unitId, BigDecimal qty, DynamicObject baseUnit,
            Map<String, DynamicObject> cache) {
        if (qty == null || baseUnit == null || unitId == null || unitId.equals(baseUnit.getPkValue())) {
            return qty;
        }
        DynamicObject conv = cache.computeIfAbsent(materialId + "_" + unitId + "_" + baseUnit.getPkValue(),
                k -> findConv(materialId, unitId, baseUnit.getPkValue()));
        if (conv == null) {
            return BigDecimal.ZERO;
        }
        return qty.multiply(conv.getBigDecimal("numerator"))
                .divide(conv.getBigDecimal("denominator"), baseUnit.getInt("precision"), RoundingMode.HALF_UP);
    }

    // 物料专用换算优先，其次通用换算
    private static DynamicObject findConv(Object materialId, Object unitId, Object baseUnitId) {
        for (QFilter mat : new QFilter[] {new QFilter("material", "=", materialId), new QFilter("material", "is null", null)}) {
            DynamicObjectCollection rows = QueryServiceHelper.query("bd_measureunitconv", "numerator,denominator",
                    new QFilter[] {new QFilter("srcunit", "=", unitId), new QFilter("desunit", "=", baseUnitId), mat}, null);
            if (!rows.isEmpty()) {
                return rows.get(0);
            }
        }
        return null;
    }
}
