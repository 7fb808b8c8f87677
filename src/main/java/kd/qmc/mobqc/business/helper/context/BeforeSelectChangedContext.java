/*
 * Carries the cached bill into each F7 handler, together with the bill field name that the
 * selected mobile field maps to. Both values are fixed at construction.
 */
package kd.qmc.mobqc.business.helper.context;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * F7选择前上下文：单据及所选字段对应的单据字段
 */
public class BeforeSelectChangedContext {

    private final DynamicObject calculatedResult;
    private final String pcFieldName;

    public BeforeSelectChangedContext(DynamicObject calculatedResult, String pcFieldName) {
        this.calculatedResult = calculatedResult;
        this.pcFieldName = pcFieldName;
    }

    public DynamicObject getCalculatedResult() {
        return calculatedResult;
    }

    public String getPcFieldName() {
        return pcFieldName;
    }
}
