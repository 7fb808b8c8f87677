/*
 * Entry-row editing page of a joint inspection bill that reads its parent bill entity from a cache
 * through EntityCacheHelper. Construction registers a property-changed handler built from
 * getCaleFieldMap. Selecting the basic-info tab refills fields from the cached parent row, and
 * selecting the inspection tab opens the inspection-detail sub-form. afterBindData hides the
 * inspection tab unless the transaction type has inspsampprojflag set, and each rinsqty change
 * warns when it exceeds qty.
 */
package kd.qmc.mobqc.formplugin.joininsp;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.qmc.mobqc.business.design.factory.ICaleFiedMap;
import kd.qmc.mobqc.business.design.icalefield.JoinInspCaleFiedMap;
import kd.qmc.mobqc.business.qmctpl.MobQmcBillEntryPlugin;
import kd.qmc.mobqc.common.util.BotpUtils;
import kd.qmc.mobqc.formplugin.handler.joininspect.JoinInspBillChangedHandler;
import kd.qmc.mobqc.formplugin.inspect.IMobInspectSubEntry;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.DataChangedHandlerHelper;

public abstract class JoinInspBillEntryPlugin extends MobQmcBillEntryPlugin
        implements TabSelectListener, IMobInspectSubEntry {

    public JoinInspBillEntryPlugin() {
        super();
        // This runs during construction, so getCaleFieldMap is called before any subclass field
        // initialisers have run; an override must not depend on its own instance fields.
        registerHandler();
    }

    protected final void registerHandler() {
        JoinInspBillChangedHandler handler = new JoinInspBillChangedHandler();
        handler.initChangedHandler(getCaleFieldMap());
        registerPropertyChangedQmcHandler(handler);
    }

    /**
     * These are the extra field keys this page contributes on top of the inherited ones in
     * getFieldKeys.
     */
    private static final String[] INSPECT_FIELD_KEYS = new String[] { "inspectionstd", "rinsqty", "sampqualqty",
            "samunqualqty", "supplier" };

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public List<String> getFieldKeys() {
        // A new list is built on each call, with the inherited keys first and then
        // INSPECT_FIELD_KEYS passed to addFieldKeys.
        List<String> fieldKeys = new LinkedList<>();
        fieldKeys.addAll(super.getFieldKeys());
        addFieldKeys(fieldKeys, INSPECT_FIELD_KEYS);
        return fieldKeys;
    }

    /**
     * A new map is returned on each call; registerHandler uses it once, at construction.
     */
    protected ICaleFiedMap getCaleFieldMap() {
        return new JoinInspCaleFiedMap();
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
        super.tabSelected(evt);
        String tabKey = evt.getTabKey();
        switch (tabKey) {
        case "tabbasicinfo":
            IPageCache pageCache = getPageCache();
            // The first time the basic-info tab is selected, the parent view's current entry row
            // is cached as text. Later selections reuse that value and do not read the parent row
            // again.
            String row = pageCache.get("row");
            if (row == null) {
                int entryEntityIndex = getView().getParentView().getModel().getEntryCurrentRowIndex(getEntryEntity());
                row = String.valueOf(entryEntityIndex);
                pageCache.put("row", row);
            }
            // The cached text is turned back into an index, so "2" becomes row 2, and that row's
            // fields are set on this page from the cache.
            DataChangedHandlerHelper.setEntryPageFieldsFromCache(this, Long.valueOf(row).intValue());
            break;
        case "tabinspinfo":
            DynamicObject pcEntityFromCache =
                    EntityCacheHelper.getPcEntityFromCache(getPcEntityStorageView(), getPcEntityKey());
            // The inspection-detail sub-form opens only when the cached parent has a transaction
            // type. With none set, selecting this tab does nothing more.
            DynamicObject transactype = pcEntityFromCache.getDynamicObject("transactype");
            if (null != transactype) {
                selectTabSubInfo("flexinspinfo", this.getInspectInspDetailFormKey());
            }
            break;
        default:
            break;
        }
    }

    /**
     * isDrawByBotp is overridden below to check the inspsubentity sub-entry of the parent entity
     * found through the storage view.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 根据是否下推设置字段是否可编辑
        BotpUtils.setEnableByBotp(getView(), isDrawByBotp(), new String[] { "unit", "qty", "inspectionstd" });
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 设置是否可见
        DynamicObject transactype = EntityCacheHelper.getPcEntityFromCache(this).getDynamicObject("transactype");
        // The tab is hidden when there is no transaction type or when its inspsampprojflag is
        // false. Nothing in this class makes it visible again.
        if (null == transactype || !transactype.getBoolean("inspsampprojflag")) {
            getView().setVisible(Boolean.FALSE, new String[] { "tabinspinfo" });
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        ChangeData[] changeSet = e.getChangeSet();
        // The name comes from the event rather than from each ChangeData. A change set of three
        // rows for rinsqty therefore runs the check three times against the current model values.
        for (ChangeData changeData : changeSet) {
            String name = e.getProperty().getName();
            switch (name) {
            case "rinsqty":
                rinsQtyChange();
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
    }

    /*
     * 判断单据是否由下推生成
     */
    @Override
    protected boolean isDrawByBotp() {
        // Unlike the info page, which checks its own view, this looks up the parent entity through
        // getPcEntityStorageView and its entity key.
        IFormView storageView = getPcEntityStorageView();
        String pcEntityKey = getPcEntityKey();
        return BotpUtils.isDrawByBotpBySubEntry(storageView, pcEntityKey, "inspsubentity");
    }

    /*
     * 样本数量变化时校验是否大于物料数量
     */
    private void rinsQtyChange() {
        BigDecimal rinsQty = DynamicObjDataUtil.getDataModelBigDecimalData(getModel(), "rinsqty");
        BigDecimal qty = DynamicObjDataUtil.getDataModelBigDecimalData(getModel(), "qty");
        // Both values are read from this page's model. For example, rinsqty 12 against qty 10
        // compares greater and shows the tip, while equal values pass silently.
        if (rinsQty.compareTo(qty) > 0) {
            getView()
                    .showTipNotification(ResManager.loadKDString("样本数量大于物料数量。", "InspectBillEntryPlugin_0",
                            "qmc-qcbd-mobqc", new Object[0]));
        }
    }

}
