/*
 * List plugin that keeps the inherited join-inspection BOTP list behaviour and sets its target
 * mobile form key to mobqc_joinispqcp_billedit.
 */
package kd.qmc.mobqc.formplugin.joininspqcp;

import kd.qmc.mobqc.formplugin.joininsp.InspectApplyJoinBotpListPlugin;

public class InspectApplyJoinQcpBotpListPlugin extends InspectApplyJoinBotpListPlugin {

    @Override
    public String getTargetMobFormKey() {
        return "mobqc_joinispqcp_billedit";
    }

}
