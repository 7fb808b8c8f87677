// Stand-in for the quality base-data module's CkSampleCaleResModel: sample size and acceptance number from a
// sampling scheme (null when no scheme row applies).
package kd.qmc.qcbd.common.model.inspbill.project;

import java.math.BigDecimal;

public class CkSampleCaleResModel {
    private final BigDecimal rinsQty;
    private final BigDecimal acQty;

    public CkSampleCaleResModel(BigDecimal rinsQty, BigDecimal acQty) {
        this.rinsQty = rinsQty;
        this.acQty = acQty;
    }

    public BigDecimal getRinsQty() {
        return rinsQty;
    }

    public BigDecimal getAcQty() {
        return acQty;
    }
}
