package kd.qmc.mobqc.formplugin.handler.baddeal;

import kd.bos.dataentity.utils.StringUtils;
import kd.qmc.mobqc.business.design.factory.BillCalcFactory;
import kd.qmc.mobqc.business.design.factory.ClacManager;
import kd.qmc.mobqc.business.design.icalefield.BaddealCaleFiedMap;
import kd.qmc.mobqc.formplugin.handler.AbstractQmcBillChangedHandler;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;

/**
 * 不良品处理单监听字段值改变处理类
 */
public class BaddealBillChangedHandler extends AbstractQmcBillChangedHandler {

    @Override
    public void onPropertyChanged(PropertyChangedContext context) {
        super.onPropertyChanged(context);
        if (StringUtils.isBlank(context.getPcEntryName())) {
            return;
        }
        // 数量、计量单位变化：按单位换算重算基本数量
        ClacManager calcManager = BillCalcFactory.createPropChangedCalcManager(context.getPcFieldName(),
                new BaddealCaleFiedMap());
        if (calcManager != null) {
            calcManager.calculate(context.getCalculatedResult(), context.getRowIndex());
        }
    }
}
