/*
 * Reuses the inherited measure sub-entry plugin and changes only the comment form key, which it
 * points at mobqc_comment.
 */
package kd.qmc.mobqc.formplugin.inspectqcp.measureval;

import kd.qmc.mobqc.formplugin.measureval.IMobInspectBaseMeasure;
import kd.qmc.mobqc.formplugin.measureval.MobInspectInspMeasureSubPlugin;

public class MobInspectQcpInspMeasureSubPlugin extends MobInspectInspMeasureSubPlugin
		implements IMobInspectBaseMeasure {

	@Override
	public String getCommentFormKey() {
		return "mobqc_comment";
	}
}
