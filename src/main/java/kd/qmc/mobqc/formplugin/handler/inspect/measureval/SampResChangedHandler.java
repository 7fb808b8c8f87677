/*
 * Handles edits to the sample result on a sub-entry row by recomputing the owning outer entry row.
 * The outer row is found from the first entry mapping index, and its subsampleresentity collection
 * is passed to InspectServiceHelper.refreshMatRow together with the row.
 */
package kd.qmc.mobqc.formplugin.handler.inspect.measureval;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.qmc.mobqc.formplugin.handler.AbstractQmcBillSubChangedHandler;
import kd.qmc.qcbd.business.commonmodel.helper.inspect.InspectServiceHelper;
import kd.scmc.msmob.business.helper.change.EntryMappingIndex;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;

public class SampResChangedHandler extends AbstractQmcBillSubChangedHandler {

    public SampResChangedHandler(IFormView mobView) {
        super(mobView);
    }

    @Override
    public void onPropertyChanged(PropertyChangedContext context) {
        super.onPropertyChanged(context);
        if (context.isMain())
            return;
        //子分录字段处理
        String pcFieldName = context.getPcFieldName();
        List<EntryMappingIndex> entryMappingIndices = context.getVisitingContext().getEntryMappingIndices();
        // A change without a second mapping level does not come from a sub-entry row, so it is
        // skipped.
        if (entryMappingIndices.size() < 2)
            return;
        DynamicObject pcEntityData = context.getCalculatedResult();
        EntryMappingIndex entryMappingIndex = entryMappingIndices.get(0);
        String pcEntryName = entryMappingIndex.getPcEntryName();
        int pcEntryIndex = entryMappingIndex.getEntryIndex();
        DynamicObjectCollection entryDatas = pcEntityData.getDynamicObjectCollection(pcEntryName);
        DynamicObject pcEntryData = entryDatas.get(pcEntryIndex);
        switch (pcFieldName) {
            // Only sampleres triggers the refresh, and any other sub-entry field falls through
            // with no effect.
            case "sampleres":
                refreshMatRow(pcEntryData);
                break;
        }
    }

    /**
     * The outer row is refreshed from its whole sample-result sub-entry, not only from the edited
     * row.
     */
    private void refreshMatRow(DynamicObject pcMatRow) {
        DynamicObjectCollection subSampEntry = pcMatRow.getDynamicObjectCollection("subsampleresentity");
        InspectServiceHelper.refreshMatRow(pcMatRow, subSampEntry);
    }

}
