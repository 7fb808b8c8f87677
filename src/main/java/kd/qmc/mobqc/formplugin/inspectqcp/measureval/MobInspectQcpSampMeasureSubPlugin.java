/*
 * Reuses the inherited sample measure sub-entry plugin and overrides the two keys it opens: the
 * comment form and the content form.
 */
package kd.qmc.mobqc.formplugin.inspectqcp.measureval;

import kd.qmc.mobqc.formplugin.measureval.MobInspectSampMeasureSubPlugin;

public class MobInspectQcpSampMeasureSubPlugin extends MobInspectSampMeasureSubPlugin {
	@Override
	public String getCommentFormKey() {
		return "mobqc_comment";
	}
	
	@Override
	public String getContentFormKey() {
        return "mobqc_itemqcp_sub";
    }
}
