package kd.qmc.mobqc.formplugin.baddealqcp;

import kd.qmc.mobqc.formplugin.baddeal.BaddelBillInfoPlugin;

/**
 * description: 不良品处理单 过程质检 详情页面插件
 */
public class BaddealQcpBillViewPlugin extends BaddelBillInfoPlugin implements IBaddealQcpBillPagePlugin {

}
