/*
 * Gives each newly added entry row its defaults once the base handler has run: the finish time is
 * set to the current moment and the inspection status to "A".
 */
package kd.qmc.mobqc.formplugin.handler.inspectapply;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.qmc.mobqc.business.qmctpl.handler.QmcBillNewEntryHandler;
import kd.scmc.msmob.business.helper.change.context.RowAddedContext;

public class InspectApplyBillNewEntryHandler extends QmcBillNewEntryHandler {
    @Override
    public void onEntryRowAdded(RowAddedContext context) {
        super.onEntryRowAdded(context);
        DynamicObject pcEntity = context.getCalculatedResult();
        DynamicObject newEntryRowData = context.getNewEntryRowData();
        initNewEntry(pcEntity, newEntryRowData);
    }

    private void initNewEntry(DynamicObject pcEntity, DynamicObject entryData) {
        entryData.set("finishtime", new Date());
        entryData.set("inspectstatus", "A");
    }
}
