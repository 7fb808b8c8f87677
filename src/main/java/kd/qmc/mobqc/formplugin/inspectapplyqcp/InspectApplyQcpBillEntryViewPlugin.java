/*
 * Reuses the inspection application entry plug-in with the process-inspection page keys and the
 * mobqc_applyjoinqcp_sub joint-inspection sub page.
 */
package kd.qmc.mobqc.formplugin.inspectapplyqcp;

import kd.qmc.mobqc.formplugin.inspectapply.InspectApplyBillEntryPlugin;

/**
 * 检验申请单 过程质检 行详情查看页面插件
 */
public class InspectApplyQcpBillEntryViewPlugin extends InspectApplyBillEntryPlugin implements IInspectApplyQcpBillPagePlugin {

    /**
     * 联合检验信息子页面
     */
    @Override
    public String getJoinInfoFormKey() {
        return "mobqc_applyjoinqcp_sub";
    }
}
