package kd.qmc.mobqc.formplugin.inspectapplyqcp;

import kd.qmc.mobqc.formplugin.inspectapply.InspectApplyMobListPlugin;

/**
 * 检验申请单 过程质检 单据列表插件
 */
public class InspectApplyQcpMobListPlugin extends InspectApplyMobListPlugin implements IInspectApplyQcpBillPagePlugin {
}
