/*
 * Base for handlers that recompute entry rows after a mobile field change has been written to the
 * bill. A subclass gives the field map through initChangedHandler. Each change on that map's entry
 * then gets a calculation manager from BillCalcFactory for the changed field, which runs on the
 * changed row.
 */
package kd.qmc.mobqc.formplugin.handler;

import kd.qmc.mobqc.business.design.factory.BillCalcFactory;
import kd.qmc.mobqc.business.design.factory.ClacManager;
import kd.qmc.mobqc.business.design.factory.ICaleFiedMap;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;

/**
 * 单据字段值改变处理类：手机页面字段改变写到单据后执行
 */
public abstract class AbstractQmcBillChangedHandler {

    /** 计算字段映射 */
    protected ICaleFiedMap caleFiedMap;

    public void initChangedHandler(ICaleFiedMap caleFiedMap) {
        this.caleFiedMap = caleFiedMap;
    }

    /**
     * 数量、计量单位变化时按计算字段映射重算分录行的基本数量
     */
    public void onPropertyChanged(PropertyChangedContext context) {
        if (caleFiedMap == null || !caleFiedMap.getEntryKey().equals(context.getPcEntryName())) {
            return;
        }
        ClacManager calcManager = BillCalcFactory.createPropChangedCalcManager(context.getPcFieldName(), caleFiedMap);
        if (calcManager != null) {
            calcManager.calculate(context.getCalculatedResult(), context.getRowIndex());
        }
    }
}
