package kd.qmc.mobqc.formplugin.joininspqcp;

import kd.qmc.mobqc.formplugin.inspectqcp.IJoinInspQcpBillPagePlugin;
import kd.qmc.mobqc.formplugin.joininsp.JoinInspBillInfoPlugin;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

/**
 * 发货联检管理单（移动）-供方生产检
 */
public class JoinInspQcpBillEditPlugin extends JoinInspBillInfoPlugin implements IJoinInspQcpBillPagePlugin, IMobBillEditable {

}
