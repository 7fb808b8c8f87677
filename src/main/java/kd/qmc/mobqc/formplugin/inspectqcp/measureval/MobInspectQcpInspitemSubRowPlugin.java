/*
 * Adds nothing to the inherited inspection-item sub-row plugin, so all its behaviour is inherited.
 */
package kd.qmc.mobqc.formplugin.inspectqcp.measureval;

import kd.qmc.mobqc.formplugin.measureval.MobInspectInspitemSubRowPlugin;

public class MobInspectQcpInspitemSubRowPlugin extends MobInspectInspitemSubRowPlugin {
	
}
