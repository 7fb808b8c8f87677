package kd.qmc.mobqc.formplugin.inspectapplyqcp;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

/**
 * 检验申请单 过程质检 编辑页面插件
 */
public class InspectApplyQcpBillEditPlugin extends InspectApplyQcpBillViewPlugin implements IInspectApplyQcpBillPagePlugin, IMobBillEditable {
}
