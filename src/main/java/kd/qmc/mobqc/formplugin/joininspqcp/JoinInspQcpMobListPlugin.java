package kd.qmc.mobqc.formplugin.joininspqcp;

import kd.qmc.mobqc.formplugin.inspectqcp.IJoinInspQcpBillPagePlugin;
import kd.qmc.mobqc.formplugin.joininsp.JoinInspMobListPlugin;

/**
 * 发货联检管理单移动列表(移动)
 *
 */
public class JoinInspQcpMobListPlugin extends JoinInspMobListPlugin implements IJoinInspQcpBillPagePlugin {

}
