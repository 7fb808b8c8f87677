/*
 * Mobile plugin for one material row of the inspection apply bill. The constructor registers a
 * property-change handler built from the apply calculation-field map, plus an F7 handler. F7
 * listeners on the inspector and department fields route their picks to that handler. getFieldKeys
 * adds six apply-level fields to the base list. After new data, the plugin hides the
 * joint-inspection tab and the inspection standard when the transaction type disallows joint
 * inspection, and it sets supplier editability by BOTP origin. Tab selection either caches the
 * parent's current row or loads the join info form.
 */
package kd.qmc.mobqc.formplugin.inspectapply;

import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.field.BasedataEdit;
import kd.qmc.mobqc.business.design.factory.ICaleFiedMap;
import kd.qmc.mobqc.business.design.icalefield.ApplyCaleFiedMap;
import kd.qmc.mobqc.business.qmctpl.MobQmcBillEntryPlugin;
import kd.qmc.mobqc.common.util.BotpUtils;
import kd.qmc.mobqc.formplugin.handler.inspectapply.InspectApplyBillChangedHandler;
import kd.qmc.mobqc.formplugin.handler.inspectapply.InspectApplyBillF7SelectHandler;
import kd.scmc.msmob.business.helper.EntityCacheHelper;

public class InspectApplyBillEntryPlugin extends MobQmcBillEntryPlugin implements IMobInspectApplySubEntry{

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册F7过滤事件
        BasedataEdit inspector = this.getView().getControl("inspectorid");
        if (inspector != null) {
            inspector.addBeforeF7SelectListener(this);
        }
        BasedataEdit inspeDept = this.getView().getControl("inspedeptid");
        if (inspeDept != null) {
            inspeDept.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Handlers are registered in the constructor, before any form event. Because getCaleFieldMap
     * is called here, a subclass override runs before that subclass's own fields are initialized.
     */
    public InspectApplyBillEntryPlugin() {
        registerHandler();
    }

    protected final void registerHandler() {
        InspectApplyBillChangedHandler handler = new InspectApplyBillChangedHandler();
        handler.initChangedHandler(getCaleFieldMap());
        registerPropertyChangedQmcHandler(handler);
        registerBeforeF7SelectHandler(new InspectApplyBillF7SelectHandler());
    }
    /**
     * 检验申请单行级字段
     */
    private static final String[] INSPECTAPPLY_FIELD_KEYS =  {"finishtime","inspedeptid","inspectorid","supplier","inspectionstd","inspectstatus"};
    /**
     * 获取计算字段map对象
     */
    protected ICaleFiedMap getCaleFieldMap() {
        return new ApplyCaleFiedMap();
    }

    /**
     * 获取单据中单条目的标识
     */
    @Override
    public String getPcEntryName(){
        return super.getPcEntryName();
    }

    @Override
    public String getJoinInfoFormKey() {
        return "";
    }

    @Override
    public List<String> getFieldKeys() {
        List<String> fieldKeys = new LinkedList<>();
        fieldKeys.addAll(super.getFieldKeys());
        /**
         * 检验申请单行级字段字段
         */
        addFieldKeys(fieldKeys,INSPECTAPPLY_FIELD_KEYS);
        return fieldKeys;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        DynamicObject billDyo = EntityCacheHelper.getPcEntityFromCache(this);
        DynamicObject transactype = billDyo.getDynamicObject("transactype");
        // Hides the tab and field only when a transaction type is present and its joint-inspection
        // flag is false; with no transaction type both stay visible.
        if(Objects.nonNull(transactype) && !transactype.getBoolean("joininspectflag")){
            getView().setVisible(Boolean.FALSE,"tabjoininsp","inspectionstd");
        }
        // 根据是否由BOTP生成设置供应商是否可编辑
        BotpUtils.setEnableByBotp(this.getView(),this.isDrawByBotp(),"supplier");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // 当前激活设置tab
        Tab tab = getView().getControl("tabap");
        tab.activeTab("tabmatinfo");
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
        super.tabSelected(evt);
        String tabKey = evt.getTabKey();
        switch (tabKey) {
            case "tabmatinfo":
                // The row is cached only on the first selection of this tab and reused after that,
                // even if the parent's current row later changes. If the parent's current row is
                // 4, "4" is stored.
                IPageCache pageCache = this.getPageCache();
                String row = pageCache.get("row");
                if(row == null){
                    int entryEntityIndex = this.getView().getParentView().getModel().getEntryCurrentRowIndex(getEntryEntity());
                    row = String.valueOf(entryEntityIndex);
                    pageCache.put("row",row);
                }
                break;
            case "tabjoininsp":
                selectTabSubInfo("flexsubentryinfo",getJoinInfoFormKey());
                break;
            default:
                break;
        }
    }

}
