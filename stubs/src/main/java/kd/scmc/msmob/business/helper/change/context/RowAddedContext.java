// Stand-in for the mobile template's row added context: the bill, the entry and the new row.
package kd.scmc.msmob.business.helper.change.context;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.msmob.business.helper.change.VisitingContext;

public class RowAddedContext {
    private final DynamicObject calculatedResult;
    private final String pcEntryKey;
    private final DynamicObject newEntryRowData;
    private final VisitingContext visitingContext;

    public RowAddedContext(DynamicObject calculatedResult, String pcEntryKey, DynamicObject newEntryRowData,
            VisitingContext visitingContext) {
        this.calculatedResult = calculatedResult;
        this.pcEntryKey = pcEntryKey;
        this.newEntryRowData = newEntryRowData;
        this.visitingContext = visitingContext;
    }

    public DynamicObject getCalculatedResult() {
        return calculatedResult;
    }

    public String getPcEntryKey() {
        return pcEntryKey;
    }

    public DynamicObject getNewEntryRowData() {
        return newEntryRowData;
    }

    public VisitingContext getVisitingContext() {
        return visitingContext;
    }
}
