/*
 * Header plugin for the mobile inspection apply bill. Its constructor registers the
 * property-change, new-row and F7 handlers before any event fires. An F7 listener on the
 * inspection organization field sends that pick to the F7 handler. It also supplies the bill form
 * key and the apply calculation-field map.
 */
package kd.qmc.mobqc.formplugin.inspectapply;

import java.util.EventObject;

import kd.bos.form.field.BasedataEdit;
import kd.qmc.mobqc.business.design.factory.ICaleFiedMap;
import kd.qmc.mobqc.business.design.icalefield.ApplyCaleFiedMap;
import kd.qmc.mobqc.business.qmctpl.MobQmcBillInfoPlugin;
import kd.qmc.mobqc.formplugin.handler.inspectapply.InspectApplyBillChangedHandler;
import kd.qmc.mobqc.formplugin.handler.inspectapply.InspectApplyBillF7SelectHandler;
import kd.qmc.mobqc.formplugin.handler.inspectapply.InspectApplyBillNewEntryHandler;

public class InspectApplyBillInfoPlugin extends MobQmcBillInfoPlugin {

    public InspectApplyBillInfoPlugin() {
        // 注册编辑事件
        registerPropertyChangedHandler(new InspectApplyBillChangedHandler());
        // 注册新增事件
        registerEntryRowAddedHandler(new InspectApplyBillNewEntryHandler());
        // 注册F7过滤事件
        registerBeforeF7SelectHandler(new InspectApplyBillF7SelectHandler());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册F7过滤事件
        BasedataEdit inspecOrg = this.getView().getControl("inspecorg");
        if (inspecOrg != null) {
            inspecOrg.addBeforeF7SelectListener(this);
        }
    }

    /**
     * 获取当前单据表单标识
     */
    public String getViewFormId() {
        // Returns the bill view form key, not this view's own form id.
        return this.getBillViewFormKey();
    }

    /**
     * 获取计算字段map对象
     */
    protected ICaleFiedMap getCaleFieldMap() {
        return new ApplyCaleFiedMap();
    }
}
