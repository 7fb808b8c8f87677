/*
 * Reuses the inherited sample-detail sub-entry plugin and changes only the form key used to open
 * the sample measure form.
 */
package kd.qmc.mobqc.formplugin.inspectqcp.measureval;

import kd.qmc.mobqc.formplugin.measureval.MobInspectSampDetailSubEntryPlugin;

public class MobInspectQcpSampDetailSubEntryPlugin extends MobInspectSampDetailSubEntryPlugin {
	
	@Override
	public String getSampMeasureFormKey() {
        return "mobqc_sampmeasureqcp_sub";
    }
}
