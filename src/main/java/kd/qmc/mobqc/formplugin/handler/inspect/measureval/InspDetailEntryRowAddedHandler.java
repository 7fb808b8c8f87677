/*
 * When an entry row is added, stamps the new row's uquuid field with a freshly generated Uuid16
 * string, so each added row starts with its own identifier.
 */
package kd.qmc.mobqc.formplugin.handler.inspect.measureval;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.Uuid16;
import kd.qmc.mobqc.formplugin.handler.AbstractQmcEntryRowAddedHandler;
import kd.scmc.msmob.business.helper.change.context.RowAddedContext;

public class InspDetailEntryRowAddedHandler extends AbstractQmcEntryRowAddedHandler {

    @Override
    public void onEntryRowAdded(RowAddedContext context) {
        DynamicObject newEntryRowData = context.getNewEntryRowData();
        newEntryRowData.set("uquuid", Uuid16.create().toString()); // 默认唯一ID行值
    }
}
