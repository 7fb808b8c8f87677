package kd.qmc.mobqc.formplugin.inspectqcp;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

/**
 * 检验单 过程质检 行详情编辑页面插件
 */
public class InspectQcpBillEntryEditPlugin extends InspectQcpBillEntryViewPlugin implements IMobBillEditable {
}
