/*
 * Sets defaults on each newly added inspection bill entry row after the base handler runs:
 * scsystem becomes "qmc" and showtype becomes "0".
 */
package kd.qmc.mobqc.formplugin.handler.inspect;

import kd.bos.dataentity.entity.DynamicObject;
import kd.qmc.mobqc.business.qmctpl.handler.QmcBillNewEntryHandler;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.scmc.msmob.business.helper.change.context.RowAddedContext;

/**
 * 检验单新增分录行
 */
public class InspectBillNewEntryHandler extends QmcBillNewEntryHandler {

    @Override
    public void onEntryRowAdded(RowAddedContext context) {
        // Defaults are set after the base handler, so they take effect last for these two fields.
        super.onEntryRowAdded(context);
        DynamicObject pcEntity = context.getCalculatedResult();
        DynamicObject newEntryRowData = context.getNewEntryRowData();

        initNewEntry(pcEntity, newEntryRowData);
    }

    /**
     * 初始化默认值
     *
     * @param pcEntity
     * @param entryData
     */
    private void initNewEntry(DynamicObject pcEntity, DynamicObject entryData) {
        DynamicObjDataUtil.setPropValue(entryData, "scsystem", "qmc");
        DynamicObjDataUtil.setPropValue(entryData, "showtype", "0");
    }

}
