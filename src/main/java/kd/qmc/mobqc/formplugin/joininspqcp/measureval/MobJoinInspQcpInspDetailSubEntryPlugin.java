/*
 * Inspection detail sub-entry plugin that overrides two inherited form keys so that the inspection
 * item and measure sub-forms are the QCP join-inspection ones.
 */
package kd.qmc.mobqc.formplugin.joininspqcp.measureval;

import kd.qmc.mobqc.formplugin.measureval.MobInspectInspDetailSubEntryPlugin;

/**
 * 发货联检管理单(移动 )-供方生产检检验明细子单据体插件
 */
public class MobJoinInspQcpInspDetailSubEntryPlugin extends MobInspectInspDetailSubEntryPlugin {

    @Override
    public String getInspectItemFormKey() {
        return "mobqc_joininspitemqcp_sub";
    }

    @Override
    public String getInspMeasureFormKey() {
        return "mobqc_joinmeasureqcp_sub";
    }

}
