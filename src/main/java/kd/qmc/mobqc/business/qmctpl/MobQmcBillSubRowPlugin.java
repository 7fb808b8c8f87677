/*
 * Base for a mobile page that edits a single sub-entry row of a bill held in page cache. The
 * visiting path gives the entry row (through SubBillHelper) and the sub-entry row (its second
 * mapping index), and getPcSubRow walks from the bill through both to reach that row. Each mapped
 * field change is written to that row and passed to the registered handlers. The bill is then
 * saved to the storage view's cache and the whole page is rebound from the row.
 */
package kd.qmc.mobqc.business.qmctpl;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.qmc.mobqc.business.helper.SubBillHelper;
import kd.qmc.mobqc.formplugin.handler.AbstractQmcBillSubChangedHandler;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.IMobilePage;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;

/**
 * 子分录行页面基础插件：显示缓存单据的一行子分录（访问路径给出分录行号、子分录行号），字段改变写到子分录行
 */
public abstract class MobQmcBillSubRowPlugin extends AbstractMobFormPlugin implements IMobilePage, IMobSubRowPage {

    /**
     * Handlers run in registration order on every mapped field change.
     */
    private final List<AbstractQmcBillSubChangedHandler> changedHandlers = new ArrayList<>();

    public void registerPropertyChangedHandler(AbstractQmcBillSubChangedHandler handler) {
        changedHandlers.add(handler);
    }

    public void cancelRegisterPropertyChangedHandler(Class<?> handlerClass) {
        // Removes only handlers of exactly this class; instances of its subclasses stay
        // registered.
        changedHandlers.removeIf(handler -> handler.getClass() == handlerClass);
    }

    @Override
    public IFormView getPcEntityStorageView() {
        return SubBillHelper.getPcEntityStorageViewByParentCache(this);
    }

    public int getEntryRowIndex() {
        return SubBillHelper.getEntryRowIndex(this);
    }

    public int getSubEntryRowIndex() {
        // Second element of the visiting path; the first names the main entry.
        return getVisitingContext().getEntryMappingIndices().get(1).getEntryIndex();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        SubBillHelper.setBillStatusByParent(this);
        bindSubRow();
    }

    /**
     * 手机字段改变：写到单据子分录行，执行值改变处理后刷新页面
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String pcKey = getRelationship().get(e.getProperty().getName());
        if (pcKey == null) {
            return;
        }
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
        DynamicObject pcSubRow = getPcSubRow(bill);
        // The old value is read before the row is set, so handlers see both values, although the
        // row already holds the new value when they run.
        PropertyChangedContext context = new PropertyChangedContext(bill, getVisitingContext());
        context.setPcEntryName(getPcSubEntryName());
        context.setRowIndex(getSubEntryRowIndex());
        context.setPcFieldName(pcKey);
        context.setOldValue(pcSubRow.get(pcKey));
        context.setNewValue(e.getChangeSet()[0].getNewValue());
        pcSubRow.set(pcKey, context.getNewValue());
        // Handlers may change other fields of the bill; the save and rebind below carry those
        // changes to the cache and the page.
        changedHandlers.forEach(handler -> handler.onPropertyChanged(context));
        EntityCacheHelper.savePcEntityToPageCache(getPcEntityStorageView(), bill);
        // Rebinding reads every mapped field again, so values changed by handlers show up on the
        // page.
        bindSubRow();
    }

    /**
     * 确定、关闭行页面
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Both keys only close the page, since edits were already saved on each change.
        if ("okrowpage".equals(operateKey) || "closerowpage".equals(operateKey)) {
            getView().close();
        }
    }

    private DynamicObject getPcSubRow(DynamicObject bill) {
        String pcEntryName = getVisitingContext().getEntryMappingIndices().get(0).getPcEntryName();
        return bill.getDynamicObjectCollection(pcEntryName).get(getEntryRowIndex())
                .getDynamicObjectCollection(getPcSubEntryName()).get(getSubEntryRowIndex());
    }

    private void bindSubRow() {
        DynamicObject pcSubRow = getPcSubRow(EntityCacheHelper.getPcEntityFromCache(this));
        IDataModel model = getModel();
        // beginInit and endInit wrap the assignments so setting the mapped fields does not raise
        // propertyChanged again and loop back into the write path above.
        model.beginInit();
        getRelationship().forEach((mobKey, pcKey) -> model.setValue(mobKey, pcSubRow.get(pcKey)));
        model.endInit();
    }
}
