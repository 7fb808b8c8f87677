package kd.qmc.mobqc.formplugin.baddealqcp;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

/**
 * description: 不良品处理单 过程质检 编辑页面插件
 */
public class BaddealQcpBillEditPlugin extends BaddealQcpBillViewPlugin implements IBaddealQcpBillPagePlugin, IMobBillEditable  {
}
