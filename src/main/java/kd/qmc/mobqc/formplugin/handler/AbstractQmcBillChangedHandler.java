package kd.qmc.mobqc.formplugin.handler;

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

    public void onPropertyChanged(PropertyChangedContext context) {
    }
}
