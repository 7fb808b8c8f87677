/*
 * Reuses the inherited inspection-detail sub-entry plugin and overrides only the two form keys it
 * opens, the item and measure forms.
 */
package kd.qmc.mobqc.formplugin.inspectqcp.measureval;

import kd.qmc.mobqc.formplugin.measureval.MobInspectInspDetailSubEntryPlugin;

public class MobInspectQcpInspDetailSubEntryPlugin extends MobInspectInspDetailSubEntryPlugin {
	
	@Override
	public String getInspectItemFormKey() {
		return "mobqc_itemqcp_sub";
	}
	
	@Override
	public String getInspMeasureFormKey() {
        return "mobqc_inspmeasureqcp_sub";
    }
}
