/*
 * Base for a mobile page that lists the sub-entry rows under one entry row of a bill held in page
 * cache, and writes every edit back to that cached bill. The bill rows are reached through
 * getPcEntryName, getEntryRowIndex and getPcSubEntryName, and getRelationship maps each mobile
 * field to a bill sub-entry field. Mobile row i mirrors bill sub-entry row i, so adds, deletes and
 * edits are applied at the same index. After each change the bill is saved to the storage view's
 * page cache, with registered handlers running before that save.
 */
package kd.qmc.mobqc.business.qmctpl;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.qmc.mobqc.business.helper.SubBillHelper;
import kd.qmc.mobqc.formplugin.handler.AbstractQmcEntryRowAddedHandler;
import kd.qmc.mobqc.formplugin.handler.AbstractQmcEntryRowDeletedHandler;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.IMobilePage;
import kd.scmc.msmob.business.helper.change.context.RowAddedContext;
import kd.scmc.msmob.business.helper.change.context.RowDeletedContext;

/**
 * 子单据列表页基础插件：显示缓存单据一行分录下的子分录行（getRelationship 映射手机字段与子分录字段）
 */
public abstract class MobQmcBillSubEntryPlugin extends AbstractMobFormPlugin
        implements IMobilePage, IMobSubRowPage, BeforeF7SelectListener {

    /** 手机页面的子分录标识 */
    public static final String SUB_ENTRY = "subentryentity";

    /**
     * Run in registration order for each added row.
     */
    private final List<AbstractQmcEntryRowAddedHandler> rowAddedHandlers = new ArrayList<>();

    private final List<AbstractQmcEntryRowDeletedHandler> rowDeletedHandlers = new ArrayList<>();

    public void registerEntryRowAddedHandler(AbstractQmcEntryRowAddedHandler handler) {
        rowAddedHandlers.add(handler);
    }

    public void registerEntryRowDeletedHandler(AbstractQmcEntryRowDeletedHandler handler) {
        rowDeletedHandlers.add(handler);
    }

    @Override
    public IFormView getPcEntityStorageView() {
        // The storage view is found through the parent page's cache, and every save in this class
        // writes to it.
        return SubBillHelper.getPcEntityStorageViewByParentCache(this);
    }

    public int getEntryRowIndex() {
        return SubBillHelper.getEntryRowIndex(this);
    }

    /**
     * 单据主分录标识：访问路径的第一级
     */
    public String getPcEntryName() {
        // Index 0 of the visiting path names the main entry; the row page reads index 1 for the
        // sub-entry row.
        return getVisitingContext().getEntryMappingIndices().get(0).getPcEntryName();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Status is copied from the parent before any rows are bound.
        SubBillHelper.setBillStatusByParent(this);
        bindSubEntry();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // Only the refresh callback rebinds; other closed pages leave the rows as they are.
        if (SubBillHelper.REFRESH_CALLBACK.equals(e.getActionId())) {
            bindSubEntry();
        }
    }

    /**
     * 子分录行字段改变写到单据
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String pcKey = getRelationship().get(e.getProperty().getName());
        // Mobile fields with no mapping are not written to the bill.
        if (pcKey == null) {
            return;
        }
        // Only the first change is applied. Its row index is used directly as the bill sub-entry
        // index, which relies on bindSubEntry keeping both lists in the same order.
        ChangeData change = e.getChangeSet()[0];
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
        getPcSubEntry(bill).get(change.getRowIndex()).set(pcKey, change.getNewValue());
        // The edited bill is written back to the storage view's page cache after every mapped
        // change.
        EntityCacheHelper.savePcEntityToPageCache(getPcEntityStorageView(), bill);
    }

    /**
     * 新增子分录行：单据子分录加行，执行新增行处理
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
        DynamicObjectCollection pcRows = getPcSubEntry(bill);
        // The bill row is appended at the end, matching the row the mobile grid just appended. seq
        // is the size after adding, so with 2 existing rows the new row gets 3.
        DynamicObject newRow = pcRows.addNew();
        newRow.set("seq", pcRows.size());
        // Handlers run before the save, so values they set on the new row are saved with it; each
        // handler gets its own context.
        rowAddedHandlers.forEach(h -> h.onEntryRowAdded(new RowAddedContext(bill, getPcSubEntryName(), newRow, getVisitingContext())));
        EntityCacheHelper.savePcEntityToPageCache(getPcEntityStorageView(), bill);
    }

    /**
     * 删除子分录行：删除行处理在单据子分录行删除前执行（还能按行号取到行），再删单据子分录行
     */
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
        rowDeletedHandlers.forEach(h -> h.onEntryRowDeleted(new RowDeletedContext(bill, getVisitingContext(), e.getRowIndex())));
        // Removing at the mobile row index keeps both lists aligned.
        getPcSubEntry(bill).remove(e.getRowIndex());
        EntityCacheHelper.savePcEntityToPageCache(getPcEntityStorageView(), bill);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
    }

    private DynamicObjectCollection getPcSubEntry(DynamicObject bill) {
        // The path runs from the bill to the main entry, then to the row at getEntryRowIndex, then
        // to that row's sub-entry.
        return bill.getDynamicObjectCollection(getPcEntryName()).get(getEntryRowIndex())
                .getDynamicObjectCollection(getPcSubEntryName());
    }

    /**
     * 按缓存的单据刷新子分录行
     */
    private void bindSubEntry() {
        DynamicObjectCollection mobRows = getModel().getEntryEntity(SUB_ENTRY);
        // Rows are cleared first so that binding again after a refresh callback does not duplicate
        // them.
        mobRows.clear();
        for (DynamicObject pcSubRow : getPcSubEntry(EntityCacheHelper.getPcEntityFromCache(this))) {
            DynamicObject mobRow = mobRows.addNew();
            // Each mapped pair copies one bill field to the mobile row.
            getRelationship().forEach((mobKey, pcKey) -> mobRow.set(mobKey, pcSubRow.get(pcKey)));
        }
    }
}
