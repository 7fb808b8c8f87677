/*
 * Makes the inherited conversion list open the process-inspection bill edit page as its target.
 */
package kd.qmc.mobqc.formplugin.inspectqcp;

import kd.qmc.mobqc.formplugin.inspect.InspectApplyBotpListPlugin;

/**
 * 检验申请单 转 检验单 之 BOTP 列表页
 */
public class InspectApplyQcpBotpListPlugin extends InspectApplyBotpListPlugin {

    @Override
    public String getTargetMobFormKey() {
        return "mobqc_inspectqcp_billedit";
    }
}
