package kd.qmc.mobqc.formplugin.inspectqcp;

import kd.qmc.mobqc.formplugin.inspect.InspectBillInfoPlugin;

/**
 * 检验单 过程质检 详情页面插件
 */
public class InspectQcpBillViewPlugin extends InspectBillInfoPlugin implements IInspectQcpBillPagePlugin {
}
