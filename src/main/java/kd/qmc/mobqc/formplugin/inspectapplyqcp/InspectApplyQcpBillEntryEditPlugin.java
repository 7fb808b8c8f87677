package kd.qmc.mobqc.formplugin.inspectapplyqcp;

/**
 * 检验申请单 过程质检 行详情编辑页面插件
 */
public class InspectApplyQcpBillEntryEditPlugin extends InspectApplyQcpBillEntryViewPlugin implements IInspectApplyQcpBillPagePlugin {
}
