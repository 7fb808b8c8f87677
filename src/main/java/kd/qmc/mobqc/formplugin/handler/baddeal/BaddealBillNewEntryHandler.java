package kd.qmc.mobqc.formplugin.handler.baddeal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.qmc.mobqc.business.design.factory.ClacManager;
import kd.qmc.mobqc.business.design.factory.ICaleFiedMap;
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
        ICaleFiedMap fieldMap = new BaddealCaleFiedMap();
        // 带物料的新行：基本单位取物料的基本单位
        DynamicObject material = newEntryRowData.getDynamicObject(fieldMap.getMaterialKey());
        if (material != null && newEntryRowData.get(fieldMap.getBaseUnitKey()) == null) {
            newEntryRowData.set(fieldMap.getBaseUnitKey(), material.get("baseunit"));
        }
        // 按新行的数量、计量单位算出基本数量
        int rowIndex = pcEntity.getDynamicObjectCollection(context.getPcEntryKey()).indexOf(newEntryRowData);
        new ClacManager(fieldMap).calculate(pcEntity, rowIndex);
    }
}
