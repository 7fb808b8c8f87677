/*
 * Mobile source-bill picker for pushing. It reuses the list template to show audited bills from
 * the last month, either one row per bill or, with showentrybox on, one row per source entry row
 * of the conversion to the target entity. Row clicks toggle selected instead of opening a bill. On
 * btnok the selected rows become source entry ids, which are pushed through the conversion
 * service, and the generated target bill opens in its mobile edit page. When that page returns a
 * saved bill id, its number, id, view page key and org are handed to the page that opened the
 * picker.
 */
package kd.qmc.mobqc.business.qmctpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.qmc.mobqc.business.qmctpl.args.QmcBillListEventArgs;
import kd.scmc.msmob.common.utils.PageUtils;
import kd.scmc.msmob.pojo.FilterCondition;

/**
 * 移动端下推选单模板：列出可下推的源单（列表表单所绑定的单据），勾选 showentrybox 时按分录行列出；
 * 点击行选中/取消（selected），确定（btnok）后按转换规则由选中行生成目标单，打开目标单编辑页
 */
public abstract class MobQmcBotpSrcBillPlugin extends MobQmcBillListPlugin {

    private static final String BTN_OK = "btnok";

    /**
     * Boolean field on each list row that records the user's pick.
     */
    private static final String SELECTED = "selected";

    /**
     * 目标单主分录
     */
    protected abstract String getMainEntryKeyOfTarget();

    /**
     * 子类重写时，返回目标单据的移动端编辑页标识
     */
    public String getTargetMobFormKey() {
        // Returns null here; getTargetEntity, push and the close callback all need a subclass to
        // return a form key.
        return null;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Adds the confirm button listener alongside the row click listener that the parent
        // registers.
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Defaults are set inside beginInit and endInit so they do not fire propertyChanged and
        // trigger a reload before binding.
        getModel().beginInit();
        getModel().setValue("showentrybox", false);
        setDefaultDate();
        getModel().endInit();
    }

    /**
     * 默认查询近一个月的单据
     */
    public void setDefaultDate() {
        Calendar calendar = Calendar.getInstance();
        Date endDate = calendar.getTime();
        // Calendar clamps the day, so when run on the 31st of March the start becomes the last day
        // of February.
        calendar.add(Calendar.MONTH, -1);
        getModel().setValue("daterangefield_startdate", calendar.getTime());
        getModel().setValue("daterangefield_enddate", endDate);
    }

    @Override
    public QmcBillListEventArgs getBillListArg() {
        QmcBillListEventArgs args = super.getBillListArg();
        // Toggling between bill rows and entry rows rebuilds the list, in addition to the date
        // fields the parent watches.
        args.getUpdateDataProp().add("showentrybox");
        return args;
    }

    /**
     * 只有已审核的源单可以下推
     */
    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = super.getFilters();
        filters.add(new FilterCondition("billstatus", "=", "C"));
        return filters;
    }

    /**
     * 不按分录列出时每张单据一行，否则源单分录每行一行（entryid 为分录行 id）
     */
    @Override
    public void setModelValue() {
        // The parent loads the bills and fills one row per bill; in entry mode those rows are
        // discarded and rebuilt from the same bills.
        super.setModelValue();
        if (!getModel().getDataEntity(true).getBoolean("showentrybox")) {
            return;
        }
        DynamicObjectCollection rows = getModel().getEntryEntity(LIST_ENTRY);
        rows.clear();
        // The source entry is the one that the conversion from the list entity to the target
        // entity reads from.
        String srcEntry = ConvertServiceHelper.getSourceEntryKey(getListEntity(), getTargetEntity());
        for (DynamicObject bill : bills) {
            for (DynamicObject entryRow : bill.getDynamicObjectCollection(srcEntry)) {
                DynamicObject row = rows.addNew();
                fillRow(row, bill, srcEntry, entryRow);
                // entryid is set only in entry mode; in bill mode it stays 0, which push uses to
                // tell the two modes apart.
                row.set("entryid", entryRow.getPkValue());
            }
        }
    }

    private String getTargetEntity() {
        // Needs getTargetMobFormKey to return a form key.
        return FormMetadataCache.getFormConfig(getTargetMobFormKey()).getEntityTypeId();
    }

    /**
     * 点击行选中或取消选中
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        DynamicObject row = getModel().getEntryEntity(LIST_ENTRY).get(evt.getRow());
        // Selection lives in the grid rows, so any reload clears it.
        row.set(SELECTED, !row.getBoolean(SELECTED));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (BTN_OK.equals(((Control) evt.getSource()).getKey())) {
            push();
        }
    }

    /**
     * 选中行下推生成目标单，打开目标单编辑页（自定义参数 convertResult 为生成的目标单）
     */
    private void push() {
        String srcEntry = ConvertServiceHelper.getSourceEntryKey(getListEntity(), getTargetEntity());
        List<Long> entryIds = new ArrayList<>();
        // An entry row contributes its own id, while a bill row contributes the ids of all its
        // source entry rows, loaded again from storage. For a bill with three entry rows,
        // selecting it in bill mode pushes three ids.
        for (DynamicObject row : getModel().getEntryEntity(LIST_ENTRY)) {
            if (!row.getBoolean(SELECTED)) {
                continue;
            }
            if (row.getLong("entryid") != 0L) {
                entryIds.add(row.getLong("entryid"));
            } else {
                BusinessDataServiceHelper.loadSingle(row.get("billid"), getListEntity())
                        .getDynamicObjectCollection(srcEntry).forEach(entryRow -> entryIds.add(entryRow.getLong("id")));
            }
        }
        // Reached when nothing is selected, or only bills without source entry rows; a tip is
        // shown and the conversion is not called.
        if (entryIds.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("请选择要下推的数据。", "MobQmcBotpSrcBillPlugin_0",
                    "qmc-mobqc-formplugin", new Object[0]));
            return;
        }
        Object orgId = getView().getFormShowParameter().getCustomParam("orgid");
        DynamicObject target = ConvertServiceHelper.push(getListEntity(), getTargetEntity(), getMainEntryKeyOfTarget(), entryIds);
        // The org of the generated bill comes from the page's orgid, loaded as a bd_org record.
        target.set("org", BusinessDataServiceHelper.loadSingle(orgId, "bd_org"));
        Map<String, Object> params = new HashMap<>(4);
        params.put("orgid", orgId);
        params.put("convertResult", target);
        // The botppush action is handled in closedCallBack below.
        PageUtils.showFormPage(getView(), getTargetMobFormKey(), params, new CloseCallBack(this, "botppush"));
    }

    /**
     * 目标单编辑页返回：编辑页保存了目标单（返回单据 id）时交给打开列表的页面（billno、billid、viewbill、orgid）
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // The parent reloads the list first for any closed page; the return data here is read as
        // the saved target bill's id.
        if (!"botppush".equals(e.getActionId()) || e.getReturnData() == null) {
            return;
        }
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(e.getReturnData(), getTargetEntity());
        Map<String, Object> saved = new HashMap<>(4);
        saved.put("billno", bill.getString("billno"));
        saved.put("billid", bill.getPkValue());
        // The view page key is the edit key with billedit replaced by billview, so x_billedit
        // gives x_billview.
        saved.put("viewbill", getTargetMobFormKey().replace("billedit", "billview"));
        saved.put("orgid", getView().getFormShowParameter().getCustomParam("orgid"));
        getView().returnDataToParent(saved);
    }
}
