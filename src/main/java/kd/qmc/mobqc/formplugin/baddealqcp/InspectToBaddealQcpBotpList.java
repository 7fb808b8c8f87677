package kd.qmc.mobqc.formplugin.baddealqcp;

import kd.qmc.mobqc.formplugin.baddeal.InspectBotpListPlugin;

/**
 * description: 型检单 转 不良品处理单 之 BOTP 列表页
 */
public class InspectToBaddealQcpBotpList extends InspectBotpListPlugin {

    /**
     * Same key as IBaddealQcpBillPagePlugin.getBillEditFormKey.
     */
    public String getTargetMobFormKey() {
        return "mobqc_baddealqcp_billedit";
    }

}
