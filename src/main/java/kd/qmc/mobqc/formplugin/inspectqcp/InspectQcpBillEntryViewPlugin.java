package kd.qmc.mobqc.formplugin.inspectqcp;

import kd.qmc.mobqc.formplugin.inspect.InspectBillEntryPlugin;

/**
 * 检验单 过程质检 行详情查看页面插件
 */
public class InspectQcpBillEntryViewPlugin extends InspectBillEntryPlugin implements IInspectQcpBillEntryPlugin {
}
