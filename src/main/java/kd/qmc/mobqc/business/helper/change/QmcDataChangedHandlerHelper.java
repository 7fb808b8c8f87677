/*
 * Provides the shared steps that move mobile page edits into the cached bill. setPcValue writes
 * one value to either an entry row or the bill head, and records where it went along with the old
 * and new values for handlers to act on. beforeF7Select and afterBatchPcEntryAddedOperation run
 * registered handlers against the cached bill. afterBatchPcEntryAddedOperation also saves the bill
 * back to the storage view and rebinds the page.
 */
package kd.qmc.mobqc.business.helper.change;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.qmc.mobqc.business.helper.context.BeforeSelectChangedContext;
import kd.qmc.mobqc.business.qmctpl.MobQmcBillInfoPlugin;
import kd.qmc.mobqc.business.qmctpl.handler.QmcBeforeF7SelectHandler;
import kd.qmc.mobqc.business.qmctpl.handler.QmcBillNewEntryHandler;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.IMobilePage;
import kd.scmc.msmob.business.helper.change.VisitingContext;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;
import kd.scmc.msmob.business.helper.change.context.RowAddedContext;

/**
 * 手机页面与单据之间的值改变处理工具类
 */
public class QmcDataChangedHandlerHelper {

    /**
     * 手机字段的新值写到单据：分录行上有该字段（或表头没有）写分录行，否则写表头；返回值改变上下文
     */
    public static PropertyChangedContext setPcValue(DynamicObject bill, VisitingContext visitingContext,
            String pcEntryName, int rowIndex, String pcFieldName, Object newValue) {
        PropertyChangedContext context = new PropertyChangedContext(bill, visitingContext);
        // The head is the default target. With no entry name the value always goes to the head,
        // and the context records no entry or row.
        DynamicObject target = bill;
        if (pcEntryName != null) {
            DynamicObject pcRow = bill.getDynamicObjectCollection(pcEntryName).get(rowIndex);
            // The row is the target when it has the field or when the head lacks it. The head is
            // used only when the row lacks the field and the head has it; for example, billstatus
            // goes to the head when the row has no such property, while qty goes to the row.
            if (pcRow.containsProperty(pcFieldName) || !bill.containsProperty(pcFieldName)) {
                target = pcRow;
                context.setPcEntryName(pcEntryName);
                context.setRowIndex(rowIndex);
            }
        }
        context.setPcFieldName(pcFieldName);
        // The old value is read before the write below, so handlers can compare the old and new
        // values.
        context.setOldValue(target.get(pcFieldName));
        context.setNewValue(newValue);
        context.setMain(true);
        target.set(pcFieldName, newValue);
        return context;
    }

    /**
     * F7选择前：按字段映射取单据字段，依次执行F7处理类
     */
    public static void beforeF7Select(IMobilePage page, List<QmcBeforeF7SelectHandler> handlers, BeforeF7SelectEvent evt) {
        String key = evt.getProperty().getName();
        BeforeSelectChangedContext context = new BeforeSelectChangedContext(
                EntityCacheHelper.getPcEntityFromCache(page), page.getRelationship().getOrDefault(key, key));
        handlers.forEach(handler -> handler.beforeF7Select(page.getView(), evt, context));
    }

    /**
     * 单据批量新增分录行后：逐行执行新增行处理，缓存单据并刷新页面
     */
    public static void afterBatchPcEntryAddedOperation(MobQmcBillInfoPlugin page, QmcBillNewEntryHandler handler,
            String pcEntryKey, List<Integer> rowIndexes, Object extParam) {
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(page);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection(pcEntryKey);
        // Every handler call works on the same bill instance, so later rows see changes made for
        // earlier ones. The bill is saved once, after the loop.
        for (int rowIndex : rowIndexes) {
            handler.onEntryRowAdded(new RowAddedContext(bill, pcEntryKey, rows.get(rowIndex), page.getVisitingContext()));
        }
        // The bill is saved before bindPcEntity because bindPcEntity reads the bill from the
        // cache.
        EntityCacheHelper.savePcEntityToPageCache(page.getPcEntityStorageView(), bill);
        page.bindPcEntity();
    }

    /**
     * 焦点定位到分录首行
     */
    public static void setFocus(IMobilePage page, String entryKey) {
        page.getView().getModel().setEntryCurrentRowIndex(entryKey, 0);
    }
}
