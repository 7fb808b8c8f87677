package kd.qmc.mobqc.formplugin.baddealqcp;

/**
 * 不良品处理单 行详情 编辑页面插件
 */
public class BaddealQcpBillEntryEditPlugin extends BaddealQcpBillEntryViewPlugin implements IBaddealQcpBillPagePlugin {
}
