/*
 * Numbers a newly added entry row by its position in the bill's entry.
 */
package kd.qmc.mobqc.business.qmctpl.handler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.msmob.business.helper.change.context.RowAddedContext;

/**
 * 单据新增分录行处理类
 */
public class QmcBillNewEntryHandler {

    /**
     * 新增行：行号取新行在分录中的位置
     */
    public void onEntryRowAdded(RowAddedContext context) {
        DynamicObject newRow = context.getNewEntryRowData();
        // seq is the new row's index in the calculated bill's entry plus one, so a row at index 4
        // gets 5; if the row is not in that collection, indexOf gives -1 and seq becomes 0.
        newRow.set("seq", context.getCalculatedResult().getDynamicObjectCollection(context.getPcEntryKey()).indexOf(newRow) + 1);
    }
}
