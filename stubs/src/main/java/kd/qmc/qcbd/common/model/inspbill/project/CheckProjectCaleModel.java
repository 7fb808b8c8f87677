// Stand-in for the quality base-data module's CheckProjectCaleModel: an inspection item's spec and one measured value.
package kd.qmc.qcbd.common.model.inspbill.project;

import java.math.BigDecimal;

public class CheckProjectCaleModel {
    private final String specValue;
    private final BigDecimal topValue;
    private final BigDecimal downValue;
    private final String measuredValDeter;
    private final BigDecimal measuredValRat;

    public CheckProjectCaleModel(String normType, String matchFlag, String specValue, BigDecimal topValue,
            BigDecimal downValue, String measuredValDeter, BigDecimal measuredValRat) {
        this.specValue = specValue;
        this.topValue = topValue;
        this.downValue = downValue;
        this.measuredValDeter = measuredValDeter;
        this.measuredValRat = measuredValRat;
    }

    public String getSpecValue() {
        return specValue;
    }

    public BigDecimal getTopValue() {
        return topValue;
    }

    public BigDecimal getDownValue() {
        return downValue;
    }

    public String getMeasuredValDeter() {
        return measuredValDeter;
    }

    public BigDecimal getMeasuredValRat() {
        return measuredValRat;
    }
}
