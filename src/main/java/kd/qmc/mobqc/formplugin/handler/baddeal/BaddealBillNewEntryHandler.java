/*
 * Extends the template row-added handling for the defect handling bill. After the base handler
 * runs, it finds the new row's index in the bill's entry and reruns the BaddealCaleFiedMap
 * calculations for that row, filling base unit and base quantity.
 */
package kd.qmc.mobqc.formplugin.handler.baddeal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.qmc.mobqc.business.design.factory.ClacManager;
import kd.qmc.mobqc.business.design.icalefield.BaddealCaleFiedMap;
import kd.qmc.mobqc.business.qmctpl.handler.QmcBillNewEntryHandler;
import kd.scmc.msmob.business.helper.change.context.RowAddedContext;

/**
 * 不良品处理单新增分录行（含拆分生成的行）
 */
public class BaddealBillNewEntryHandler extends QmcBillNewEntryHandler {

    @Override
    public void onEntryRowAdded(RowAddedContext context) {
        super.onEntryRowAdded(context);
        DynamicObject pcEntity = context.getCalculatedResult();
        DynamicObject newEntryRowData = context.getNewEntryRowData();
        // 按新行的物料、数量、计量单位算出基本单位、基本数量
        int rowIndex = pcEntity.getDynamicObjectCollection(context.getPcEntryKey()).indexOf(newEntryRowData);
        new ClacManager(new BaddealCaleFiedMap()).calculate(pcEntity, rowIndex);
    }
}
