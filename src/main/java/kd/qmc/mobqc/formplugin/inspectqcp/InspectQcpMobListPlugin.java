package kd.qmc.mobqc.formplugin.inspectqcp;

import kd.qmc.mobqc.formplugin.inspect.InspectMobListPlugin;

/**
 * 检验单 过程质检 单据列表插件
 */
public class InspectQcpMobListPlugin extends InspectMobListPlugin implements IInspectQcpBillPagePlugin {
}
