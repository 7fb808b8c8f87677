/*
 * Inspection-item sub-row plugin for the apply bill. It replaces the inherited inspection-item
 * change handler with one whose inspect deal is off. It adds an F7 listener for matchflag and maps
 * the sub-row fields to the bill's subprojentry fields.
 */
package kd.qmc.mobqc.formplugin.inspectapply;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.field.BasedataEdit;
import kd.qmc.mobqc.formplugin.handler.inspect.measureval.InspectItemChangedHandler;
import kd.qmc.mobqc.formplugin.measureval.MobInspectInspitemSubRowPlugin;

public class MobApplyInspitemSubRowPlugin extends MobInspectInspitemSubRowPlugin {
    @Override
    public void initialize() {
        super.initialize();
        // Removes the handler of this class that the superclass may have registered before adding
        // the one configured here.
        cancelRegisterPropertyChangedHandler(InspectItemChangedHandler.class);
        InspectItemChangedHandler propertyChangedHandler = new InspectItemChangedHandler(getView());
        // 设置初始化单据时引用方式
        propertyChangedHandler.setInspectDeal(false);
        registerPropertyChangedHandler(propertyChangedHandler);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit matchflag = this.getView().getControl("matchflag");
        if (matchflag != null) {
            matchflag.addBeforeF7SelectListener(this);
        }
    }

    /**
     * 获取单据中子分录的标识
     */
    @Override
    public String getPcSubEntryName() {
        return "subprojentry";
    }

    /**
     * 获取字段的映射关系
     */
    @Override
    public Map<String, String> getRelationship() {
        // Keys are mobile sub-row fields and values are fields of the bill's subprojentry. Four
        // are renamed, for example inspecunitid to unitid and inspsubentryid to id. A capacity of
        // 16 holds these 12 entries without resizing at the default load factor.
        Map<String,String> reflexmap = new HashMap<>(16);
        reflexmap.put("inspsubentryid","id");
        reflexmap.put("inspectionitem","checkitems");
        reflexmap.put("inspectioncontent","checkcontent");
        reflexmap.put("isjoininspect","isjoininspect");
        reflexmap.put("normtype","normtype");
        reflexmap.put("matchflag","matchflag");
        reflexmap.put("specvalue","specvalue");
        reflexmap.put("topvalue","topvalue");
        reflexmap.put("downvalue","downvalue");
        reflexmap.put("projsamp","projsamp");
        reflexmap.put("inspecunitid","unitid");
        reflexmap.put("joininspectstatus","joininspectstatus");
        return reflexmap;
    }
}
