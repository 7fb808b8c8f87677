package kd.qmc.mobqc.formplugin.baddealqcp;

import kd.qmc.mobqc.formplugin.baddeal.BaddealBillEntryPlugin;

/**
 * 不良品处理单 行详情查看页面插件
 */
public class BaddealQcpBillEntryViewPlugin extends BaddealBillEntryPlugin implements IBaddealQcpBillPagePlugin {
}
