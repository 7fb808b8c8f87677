/*
 * When a sub-entry row is deleted, drops the measured data tied to it through
 * InspectServiceHelper.deleteSubMeasures, on the calculated bill data the context supplies.
 */
package kd.qmc.mobqc.formplugin.handler.inspect.measureval;

import kd.bos.dataentity.entity.DynamicObject;
import kd.qmc.mobqc.formplugin.handler.AbstractQmcEntryRowDeletedHandler;
import kd.qmc.qcbd.business.commonmodel.helper.inspect.InspectServiceHelper;
import kd.scmc.msmob.business.helper.change.EntryMappingIndex;
import kd.scmc.msmob.business.helper.change.context.RowDeletedContext;

public class InspDetailEntryRowDeletedHandler extends AbstractQmcEntryRowDeletedHandler {

    @Override
    public void onEntryRowDeleted(RowDeletedContext context) {
        DynamicObject billObj = context.getCalculatedResult();
        // The first mapping index is the outer entry row that holds the deleted sub-row, and the
        // deleted row index locates the row inside that sub-entry.
        int matRowIndex = context.getVisitingContext().getEntryMappingIndices().get(0).getEntryIndex(); // 物料分录行
        int inspRowIndex = context.getDeletedRowIndex();
        InspectServiceHelper.deleteSubMeasures(billObj, matRowIndex, inspRowIndex);
    }
}
