package kd.qmc.mobqc.formplugin.baddealqcp;

import kd.qmc.mobqc.formplugin.baddeal.BaddealMobListPlugin;

/**
 * 不良品处理单 过程质检 单据列表插件
 */
public class BaddealQcpMobListPlugin extends BaddealMobListPlugin implements IBaddealQcpBillPagePlugin {
}
