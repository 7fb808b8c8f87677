/*
 * Plugin for the mobile row-detail page of the defect-handling bill. The constructor registers a
 * property-change handler, built from the calculated-field map, and an F7-selection handler with
 * the template. registerListener then makes this plugin the before-F7 listener for the handmode
 * and respondepart controls. getFieldKeys adds this bill's own field keys to the template's keys.
 */
package kd.qmc.mobqc.formplugin.baddeal;

import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;

import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.qmc.mobqc.business.design.factory.ICaleFiedMap;
import kd.qmc.mobqc.business.design.icalefield.BaddealCaleFiedMap;
import kd.qmc.mobqc.business.qmctpl.MobQmcBillEntryPlugin;
import kd.qmc.mobqc.formplugin.handler.baddeal.BaddealBillChangedHandler;
import kd.qmc.mobqc.formplugin.handler.baddeal.BaddealBillF7SelectHandler;

/**
 * description: 移动端 不良品处理单分录页表单插件
 */
public class BaddealBillEntryPlugin extends MobQmcBillEntryPlugin {

    /**
     * Field keys for this bill that getFieldKeys adds to the template's keys.
     */
    private static final String[] BADDEAL_FIELD_KEYS = {"supplier", "unqualitype", "handmode", "responorg", "respondepart", "responuser",
            "unqualireason", "unqualitime", "srcbillentity", "srcbillid", "srcbillentryid"};

    public BaddealBillEntryPlugin() {
        super();
        // getCaleFieldMap runs here, during construction, so an override of it cannot rely on
        // subclass instance fields, which are not yet initialised at that point.
        registerHandler();
    }

    protected final void registerHandler() {

        BaddealBillChangedHandler handler = new BaddealBillChangedHandler();
        // The handler receives the map before registration, so a subclass can change the
        // calculated fields by overriding getCaleFieldMap.
        handler.initChangedHandler(getCaleFieldMap());

        registerPropertyChangedQmcHandler(handler);
        registerBeforeF7SelectHandler(new BaddealBillF7SelectHandler());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit handmode = getView().getControl("handmode");
        // The null checks let layouts without these controls use this plugin without failing.
        if (handmode != null) {
            handmode.addBeforeF7SelectListener(this);
        }
        OrgEdit respondepart = getView().getControl("respondepart");
        if (respondepart != null) {
            respondepart.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public List<String> getFieldKeys() {
        // The keys are copied into a new list, so this code never changes the list the base class
        // returns.
        List<String> fieldKeys = new LinkedList<>();
        fieldKeys.addAll(super.getFieldKeys());
        addFieldKeys(fieldKeys, BADDEAL_FIELD_KEYS);
        return fieldKeys;
    }

    protected ICaleFiedMap getCaleFieldMap() {
        return new BaddealCaleFiedMap();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
    }
}
