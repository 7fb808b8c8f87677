/*
 * Binds the base change handler to BaddealCaleFiedMap, so changes on that map's entry trigger its
 * recalculations.
 */
package kd.qmc.mobqc.formplugin.handler.baddeal;

import kd.qmc.mobqc.business.design.icalefield.BaddealCaleFiedMap;
import kd.qmc.mobqc.formplugin.handler.AbstractQmcBillChangedHandler;

/**
 * 不良品处理单监听字段值改变处理类：数量、计量单位变化时按单位换算重算基本数量
 */
public class BaddealBillChangedHandler extends AbstractQmcBillChangedHandler {

    public BaddealBillChangedHandler() {
        initChangedHandler(new BaddealCaleFiedMap());
    }
}
