/*
 * Base plugin for a mobile page that shows and edits one entry row of a bill cached on an ancestor
 * page. The row index comes from the first level of the visiting path, and the storage view is
 * found by walking up through parent views. On creation the page takes the status and edit flag
 * from its parent and fills its fields from the cached row. Each later field change is mapped to a
 * bill field, written into the cached bill, passed to the registered change handlers, saved back
 * to the storage view, and reloaded into the page. Subclasses supply the field map and register
 * the handlers.
 */
package kd.qmc.mobqc.business.qmctpl;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.qmc.mobqc.business.design.factory.ICaleFiedMap;
import kd.qmc.mobqc.business.helper.SubBillHelper;
import kd.qmc.mobqc.business.helper.change.QmcDataChangedHandlerHelper;
import kd.qmc.mobqc.business.qmctpl.handler.QmcBeforeF7SelectHandler;
import kd.qmc.mobqc.common.util.BotpUtils;
import kd.qmc.mobqc.formplugin.handler.AbstractQmcBillChangedHandler;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.DataChangedHandlerHelper;
import kd.scmc.msmob.business.helper.change.IMobilePage;
import kd.scmc.msmob.business.helper.change.VisitingContext;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;

/**
 * 单据行详情页基础插件：显示缓存单据的一行分录（访问路径 entrypath 给出分录及行号），
 * 字段改变写到单据分录行
 */
public abstract class MobQmcBillEntryPlugin extends AbstractMobFormPlugin
        implements IMobilePage, BeforeF7SelectListener, TabSelectListener {

    /**
     * These run in registration order after each mapped field change has been written to the bill.
     */
    private final List<AbstractQmcBillChangedHandler> changedHandlers = new ArrayList<>();
    /**
     * These run in registration order before each F7 selection on this page.
     */
    private final List<QmcBeforeF7SelectHandler> f7Handlers = new ArrayList<>();

    public void registerPropertyChangedQmcHandler(AbstractQmcBillChangedHandler handler) {
        changedHandlers.add(handler);
    }

    public void registerBeforeF7SelectHandler(QmcBeforeF7SelectHandler handler) {
        f7Handlers.add(handler);
    }

    protected abstract ICaleFiedMap getCaleFieldMap();

    /**
     * 手机页面字段：计算字段（物料、数量、单位、基本数量、基本单位）
     */
    public List<String> getFieldKeys() {
        // Returns a new list in the map's insertion order, so subclasses can extend it through
        // addFieldKeys without touching the field map.
        return new ArrayList<>(getCaleFieldMap().getRelationship().keySet());
    }

    protected void addFieldKeys(List<String> fieldKeys, String... keys) {
        for (String key : keys) {
            // Keys already present are skipped, so a key listed twice, or one already in the
            // calculated set, appears once at its first position.
            if (!fieldKeys.contains(key)) {
                fieldKeys.add(key);
            }
        }
    }

    /**
     * 手机字段 -> 单据字段：同名，计算字段按计算字段映射
     */
    @Override
    public Map<String, String> getRelationship() {
        // The calculated-field pairs are put last, so they override any same-named pair from the
        // field list. For example, on the inspection bill the mobile field qty maps to materialqty
        // rather than to qty.
        Map<String, String> relationship = DataChangedHandlerHelper.getRelationshipByFieldArray(this, getFieldKeys());
        relationship.putAll(getCaleFieldMap().getRelationship());
        return relationship;
    }

    /**
     * 单据详情页的分录标识
     */
    public String getEntryEntity() {
        return "entryentity";
    }

    /**
     * 单据主分录标识
     */
    public String getPcEntryName() {
        return getCaleFieldMap().getEntryKey();
    }

    @Override
    public IFormView getPcEntityStorageView() {
        return SubBillHelper.getPcEntityStorageViewByParentCache(this);
    }

    protected boolean isDrawByBotp() {
        return BotpUtils.isDrawByBotp(EntityCacheHelper.getPcEntityFromCache(this), getPcEntryName());
    }

    protected int getEntryRowIndex() {
        return SubBillHelper.getEntryRowIndex(this);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The tab control is optional. A page without a tabap control simply gets no tab listener.
        Tab tab = getView().getControl("tabap");
        if (tab != null) {
            tab.addTabSelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        SubBillHelper.setBillStatusByParent(this);
        // The row index taken from the visiting path is kept as text in the page cache under the
        // key row.
        getPageCache().put("row", String.valueOf(getEntryRowIndex()));
        DataChangedHandlerHelper.setEntryPageFieldsFromCache(this, getEntryRowIndex());
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
    }

    /**
     * 页签下显示子表单：带上单据缓存标识、访问路径及分录行号
     */
    protected void selectTabSubInfo(String flexKey, String formId) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().getCustParam().put("targetkey", flexKey);
        // The child page receives the same path as this page, so it addresses the same entry row
        // rather than a sub-row.
        parameter.setCustomParam("pcentitykey", getPcEntityKey());
        parameter.setCustomParam(VisitingContext.PATH_PARAM, getVisitingContext().toString());
        parameter.setCustomParam("cache_row", getEntryRowIndex());
        getView().showForm(parameter);
    }

    /**
     * 手机字段改变：写到单据分录行（行上没有的写表头），执行值改变处理后刷新页面
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String pcKey = getRelationship().get(e.getProperty().getName());
        // A field with no mapping exists only on the page, so it is not written to the bill and no
        // handler runs.
        if (pcKey == null) {
            return;
        }
        int rowIndex = getEntryRowIndex();
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
        PropertyChangedContext context = QmcDataChangedHandlerHelper.setPcValue(bill, getVisitingContext(),
                getPcEntryName(), rowIndex, pcKey, e.getChangeSet()[0].getNewValue());
        changedHandlers.forEach(handler -> handler.onPropertyChanged(context));
        // The bill is saved to the ancestor's cache so that other pages, and the reload on the
        // next line, see this change along with any values the handlers set.
        EntityCacheHelper.savePcEntityToPageCache(getPcEntityStorageView(), bill);
        DataChangedHandlerHelper.setEntryPageFieldsFromCache(this, rowIndex);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        QmcDataChangedHandlerHelper.beforeF7Select(this, f7Handlers, evt);
    }
}
