// Stand-in for the quality base-data module's kd.qmc.qcbd.common.util.BigDecimalUtil: number conversion.
package kd.qmc.qcbd.common.util;

import java.math.BigDecimal;

public class BigDecimalUtil {
    public static BigDecimal toBigDecimal(Object value) {
        BigDecimal v = toBigDecimalNull(value);
        return v == null ? BigDecimal.ZERO : v;
    }

    public static BigDecimal toBigDecimalNull(Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
    }
}
