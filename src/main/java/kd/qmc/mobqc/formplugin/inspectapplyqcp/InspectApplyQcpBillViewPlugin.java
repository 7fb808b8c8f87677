package kd.qmc.mobqc.formplugin.inspectapplyqcp;

import kd.qmc.mobqc.formplugin.inspectapply.InspectApplyBillInfoPlugin;

/**
 * 检验申请单 过程质检 详情页面插件
 */
public class InspectApplyQcpBillViewPlugin extends InspectApplyBillInfoPlugin implements IInspectApplyQcpBillPagePlugin {
}
