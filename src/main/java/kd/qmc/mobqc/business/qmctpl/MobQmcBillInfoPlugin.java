/*
 * Base plugin for a mobile bill detail page that owns the cached bill for itself and its child
 * pages. On creation it loads the bill by id, takes a pushed-down conversion result, or creates a
 * new bill, then caches it in its own view. Every edit, row add and row delete changes the cached
 * bill first, runs the registered handlers, saves the bill back, and rebuilds the page through
 * bindPcEntity, which copies the head values and entry rows from the bill. Row clicks and scanned
 * codes open the row page with an extended visiting path, and save or submit writes the bill to
 * the database.
 */
package kd.qmc.mobqc.business.qmctpl;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.mobqc.business.design.factory.ICaleFiedMap;
import kd.qmc.mobqc.business.helper.change.QmcDataChangedHandlerHelper;
import kd.qmc.mobqc.business.qmctpl.handler.QmcBeforeF7SelectHandler;
import kd.qmc.mobqc.business.qmctpl.handler.QmcBillNewEntryHandler;
import kd.qmc.mobqc.common.util.BotpUtils;
import kd.qmc.mobqc.formplugin.handler.AbstractQmcBillChangedHandler;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.IMobilePage;
import kd.scmc.msmob.business.helper.change.VisitingContext;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;
import kd.scmc.msmob.business.helper.change.context.RowAddedContext;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin;

/**
 * 单据详情页（查看、编辑）基础插件：单据缓存在本页面，按单据ID加载、由下推转换生成或新建；
 * 表头及分录行显示到手机页面，保存、提交时写入单据
 */
public abstract class MobQmcBillInfoPlugin extends AbstractMobFormPlugin
        implements IMobilePage, IMobPagePlugin, BeforeF7SelectListener, RowClickEventListener {

    /** 下推转换生成的单据（自定义参数 convertResult），或按 billid 加载、新建的单据 */
    protected DynamicObject[] curData;

    /**
     * These run in registration order after each edit has been written to the bill.
     */
    private final List<AbstractQmcBillChangedHandler> changedHandlers = new ArrayList<>();
    private final List<QmcBeforeF7SelectHandler> f7Handlers = new ArrayList<>();
    /**
     * Holds a single handler, and registering again replaces it. afterAddRow calls it for every
     * row added on the mobile entry, so it must be registered before rows can be added.
     */
    private QmcBillNewEntryHandler entryRowAddedHandler;

    public void registerPropertyChangedHandler(AbstractQmcBillChangedHandler handler) {
        changedHandlers.add(handler);
    }

    public void registerEntryRowAddedHandler(QmcBillNewEntryHandler handler) {
        entryRowAddedHandler = handler;
    }

    public QmcBillNewEntryHandler getEntryRowAddedHandler() {
        return entryRowAddedHandler;
    }

    public void registerBeforeF7SelectHandler(QmcBeforeF7SelectHandler handler) {
        f7Handlers.add(handler);
    }

    protected abstract ICaleFiedMap getCaleFieldMap();

    /**
     * 手机页面的分录标识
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

    /**
     * 行详情页标识：编辑页打开行编辑页，查看页打开行查看页
     */
    public String getEntryFormKey() {
        // The choice depends only on whether the subclass implements IMobBillEditable. Both keys
        // are built from the mobile entry key.
        return this instanceof IMobBillEditable ? getEntryEditFormKey(getEntryEntity()) : getEntryViewFormKey(getEntryEntity());
    }

    @Override
    public IFormView getPcEntityStorageView() {
        // This page is its own storage view. Child pages reach it by walking up to the first view
        // whose cache holds the bill.
        return getView();
    }

    /**
     * 单据缓存标识：页面绑定的单据实体
     */
    @Override
    public String getPcEntityKey() {
        // The cache key is the entity type bound to this form, so one key names both the cached
        // bill and the type used to load or create it.
        return FormMetadataCache.getFormConfig(getView().getFormId()).getEntityTypeId();
    }

    protected boolean isDrawByBotp() {
        return BotpUtils.isDrawByBotp(EntityCacheHelper.getPcEntityFromCache(this), getPcEntryName());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = getView().getControl(getEntryEntity());
        if (entryGrid != null) {
            entryGrid.addRowClickListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter parameter = getView().getFormShowParameter();
        Object convertResult = parameter.getCustomParam("convertResult");
        Object billId = parameter.getCustomParam("billid");
        // The id is used only when there is no conversion result. A conversion result takes
        // priority over an id, and with neither a new empty bill is created.
        if (convertResult == null && billId != null) {
            curData = new DynamicObject[] {BusinessDataServiceHelper.loadSingle(billId, getPcEntityKey())};
        } else {
            // 下推生成或新建的单据：暂存状态
            curData = new DynamicObject[] {convertResult != null ? (DynamicObject) convertResult : new DynamicObject(getPcEntityKey())};
            // Both new and converted bills start with billstatus A, per the staged-state note
            // above.
            curData[0].set("billstatus", "A");
            if (convertResult != null) {
                // Records that the bill came from a conversion. The value stored is the array
                // length, which is 1.
                getPageCache().put("convertResult", String.valueOf(curData.length));
            }
        }
        cacheBillBaseInfo(getModel(), curData[0]);
        // From here on, the other methods of this page read and save the cached bill.
        EntityCacheHelper.savePcEntityToPageCache(getView(), curData[0]);
    }

    /**
     * 单据表头信息带到手机页面
     */
    public void cacheBillBaseInfo(IDataModel model, DynamicObject bill) {
        setHeadValues(model, bill);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        bindPcEntity();
    }

    /**
     * 按缓存的单据刷新手机页面：表头及分录行
     */
    public void bindPcEntity() {
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
        setHeadValues(getModel(), bill);
        Map<String, String> rowRelationship = getCaleFieldMap().getRelationship();
        DynamicObjectCollection mobRows = getModel().getEntryEntity(getEntryEntity());
        // The mobile rows are cleared and rebuilt on every call, so their order and count always
        // match the bill's main entry.
        mobRows.clear();
        for (DynamicObject pcRow : bill.getDynamicObjectCollection(getPcEntryName())) {
            DynamicObject mobRow = mobRows.addNew();
            pcRow.getValues().forEach((key, value) -> {
                if (!(value instanceof DynamicObjectCollection)) {
                    // Plain values are copied under their bill names first. Nested collections are
                    // skipped.
                    mobRow.set(key, value);
                }
            });
            // The calculated-field pairs then overwrite by mobile name. For example, on the
            // application bill the mobile field qty takes the bill's applyqty.
            rowRelationship.forEach((mobKey, pcKey) -> mobRow.set(mobKey, pcRow.get(pcKey)));
        }
    }

    private void setHeadValues(IDataModel model, DynamicObject bill) {
        DynamicObject dataEntity = model.getDataEntity(true);
        bill.getValues().forEach((key, value) -> {
            if (!(value instanceof DynamicObjectCollection)) {
                dataEntity.set(key, value);
            }
        });
        // isedit comes from the plugin type, not from the bill, so a view page always shows false
        // and an edit page always shows true.
        dataEntity.set("isedit", this instanceof IMobBillEditable);
    }

    /**
     * 手机字段改变：写到单据（表头字段按同名或映射，分录字段按计算字段映射），执行值改变处理后刷新页面
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        ChangeData change = e.getChangeSet()[0];
        // A key present on the page head is treated as a head field. Any other key is taken to be
        // a field of the main entry.
        boolean head = getModel().getDataEntity(true).containsProperty(key);
        // Head fields map through getRelationship, while entry fields map only through the
        // calculated-field map. Unmapped keys keep their own name.
        String pcKey = (head ? getRelationship() : getCaleFieldMap().getRelationship()).getOrDefault(key, key);
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
        PropertyChangedContext context = QmcDataChangedHandlerHelper.setPcValue(bill, getVisitingContext(),
                head ? null : getPcEntryName(), change.getRowIndex(), pcKey, change.getNewValue());
        changedHandlers.forEach(handler -> handler.onPropertyChanged(context));
        EntityCacheHelper.savePcEntityToPageCache(getView(), bill);
        // Rebinding redraws every row, so values the handlers set on other fields or rows also
        // appear.
        bindPcEntity();
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        // Only rows added on the mobile entry are mirrored into the bill. Other entries on the
        // page are left alone.
        if (getEntryEntity().equals(e.getEntryKey())) {
            DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
            // The bill row is always appended at the end, whatever index the page row received.
            // The rebind below then redraws the page rows in bill order.
            DynamicObject newRow = bill.getDynamicObjectCollection(getPcEntryName()).addNew();
            entryRowAddedHandler.onEntryRowAdded(new RowAddedContext(bill, getPcEntryName(), newRow, getVisitingContext()));
            EntityCacheHelper.savePcEntityToPageCache(getView(), bill);
            bindPcEntity();
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        if (getEntryEntity().equals(e.getEntryKey())) {
            DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
            // Rows are removed by the page row index. That index matches the bill index because
            // bindPcEntity builds the page rows one to one in bill order.
            bill.getDynamicObjectCollection(getPcEntryName()).remove(e.getRowIndex());
            EntityCacheHelper.savePcEntityToPageCache(getView(), bill);
            bindPcEntity();
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        QmcDataChangedHandlerHelper.beforeF7Select(this, f7Handlers, evt);
    }

    /**
     * 点击分录行：打开行详情页
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(getEntryFormKey());
        parameter.setCustomParam("pcentitykey", getPcEntityKey());
        // The row page's path is this page's path plus the main entry and the clicked row. The row
        // page reads it back as its entry row index.
        parameter.setCustomParam(VisitingContext.PATH_PARAM, getVisitingContext().then(getPcEntryName(), evt.getRow()).toString());
        // Closing the row page leads to closedCallBack, which rebinds from the cache so that edits
        // made on the row page appear here.
        parameter.setCloseCallBack(new CloseCallBack(this, "entrypage_callback"));
        getView().showForm(parameter);
    }

    public void showForm(String formId, String pageId, CloseCallBack closeCallBack) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(formId);
        parameter.setCloseCallBack(closeCallBack);
        getView().showForm(parameter);
    }

    /**
     * 子页面关闭后按缓存的单据刷新页面
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // Rebinds for every closed child, whatever the callback id, because children write into
        // this page's cached bill.
        bindPcEntity();
    }

    /**
     * 保存、提交：单据写入数据库，单据 id 为本页的返回值
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
            if ("submit".equals(operateKey)) {
                // Submit sets billstatus to B before saving. Save keeps whatever status the bill
                // already has.
                bill.set("billstatus", "B");
            }
            SaveServiceHelper.save(new DynamicObject[] {bill});
            // 关闭时把保存的单据 id 返回给打开本页的页面
            getView().returnDataToParent(bill.getPkValue());
            // The bill is re-cached after the save, so later edits on this page start from the
            // bill as it was saved.
            EntityCacheHelper.savePcEntityToPageCache(getView(), bill);
            bindPcEntity();
            getView().showSuccessNotification("save".equals(operateKey)
                    ? ResManager.loadKDString("保存成功。", "MobQmcBillInfoPlugin_0", "qmc-mobqc-formplugin", new Object[0])
                    : ResManager.loadKDString("提交成功。", "MobQmcBillInfoPlugin_1", "qmc-mobqc-formplugin", new Object[0]));
        }
    }

    /**
     * 扫码：客户端返回的条码交给 handleQrCode
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        if ("callAppMethod".equals(e.getKey()) && "scanQRCode".equals(e.getEventName())) {
            // The event arguments are JSON, and only the qrcode_str value is passed on. That value
            // is null when the key is absent.
            handleQrCode(SerializationUtils.fromJsonString(e.getEventArgs(), Map.class).get("qrcode_str"));
        }
    }

    /**
     * 扫码结果处理：按物料编码定位分录行并打开行详情页
     */
    protected void handleQrCode(Object code) {
        DynamicObjectCollection rows = EntityCacheHelper.getPcEntityFromCache(this).getDynamicObjectCollection(getPcEntryName());
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject material = rows.get(i).getDynamicObject(getCaleFieldMap().getMaterialKey());
            // Rows are checked in order against the scanned text, comparing it with the material
            // number on each row, and the first match wins. If two rows carry a matching material,
            // the one with the lower index opens.
            if (material != null && String.valueOf(code).equals(material.getString("number"))) {
                // This reuses the row-click path, so a scan opens the same row page, with the same
                // callback, as a tap on the row.
                entryRowClick(new RowClickEvent(this, i));
                return;
            }
        }
        // Reached only when no row matched, which includes an empty entry.
        getView().showTipNotification(ResManager.loadKDString("未找到条码对应的分录。", "MobQmcBillInfoPlugin_2",
                "qmc-mobqc-formplugin", new Object[0]));
    }

    @Override
    public void destory() {
        super.destory();
        // Notifies the cache helper that this page, which holds the cached bill, is being
        // destroyed.
        EntityCacheHelper.onPluginDestroyed(this);
    }
}
