/*
 * Contract for code that runs when a row is added to a bill entry.
 */
package kd.qmc.mobqc.formplugin.handler;

import kd.scmc.msmob.business.helper.change.context.RowAddedContext;

/**
 * 分录新增行处理类
 */
public abstract class AbstractQmcEntryRowAddedHandler {

    public abstract void onEntryRowAdded(RowAddedContext context);
}
