package kd.qmc.mobqc.formplugin.joininspqcp;

import kd.qmc.mobqc.formplugin.inspectqcp.IJoinInspQcpBillPagePlugin;
import kd.qmc.mobqc.formplugin.joininsp.JoinInspBillInfoPlugin;

/**
 * 发货联检管理单（移动）-供方生产检
 *
 */
public class JoinInspQcpBillViewPlugin extends JoinInspBillInfoPlugin implements IJoinInspQcpBillPagePlugin {

}
