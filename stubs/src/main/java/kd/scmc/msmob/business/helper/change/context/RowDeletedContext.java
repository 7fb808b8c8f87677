// Stand-in for the mobile template's row deleted context: the bill, the path to the entry and the deleted row.
package kd.scmc.msmob.business.helper.change.context;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.msmob.business.helper.change.VisitingContext;

public class RowDeletedContext {
    private final DynamicObject calculatedResult;
    private final VisitingContext visitingContext;
    private final int deletedRowIndex;

    public RowDeletedContext(DynamicObject calculatedResult, VisitingContext visitingContext, int deletedRowIndex) {
        this.calculatedResult = calculatedResult;
        this.visitingContext = visitingContext;
        this.deletedRowIndex = deletedRowIndex;
    }

    public DynamicObject getCalculatedResult() {
        return calculatedResult;
    }

    public VisitingContext getVisitingContext() {
        return visitingContext;
    }

    public int getDeletedRowIndex() {
        return deletedRowIndex;
    }
}
