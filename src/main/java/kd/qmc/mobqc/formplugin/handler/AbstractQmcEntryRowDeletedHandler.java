/*
 * Contract for code that runs when a row is deleted from a bill entry.
 */
package kd.qmc.mobqc.formplugin.handler;

import kd.scmc.msmob.business.helper.change.context.RowDeletedContext;

/**
 * 分录删除行处理类
 */
public abstract class AbstractQmcEntryRowDeletedHandler {

    public abstract void onEntryRowDeleted(RowDeletedContext context);
}
