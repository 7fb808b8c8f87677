package kd.qmc.mobqc.formplugin.inspectapplyqcp;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin;

/**
 * 检验申请单 过程质检 页面标识
 */
public interface IInspectApplyQcpBillPagePlugin extends IMobPagePlugin {

    /**
     * 手机版 详情页 标识
     */
    @Override
    default String getBillViewFormKey() {
        return "mobqc_applyqcp_billview";
    }

    /**
     * 手机版 编辑页 标识
     */
    @Override
    default String getBillEditFormKey() {
        return "mobqc_applyqcp_billedit";
    }

    /**
     * 手机版 行详情查看页 标识
     */
    @Override
    default String getEntryViewFormKey(String entryKey) {
        return "mobqc_applyqcp_entryview";
    }

    /**
     * 手机版 行详情编辑页 标识
     */
    @Override
    default String getEntryEditFormKey(String entryKey) {
        return "mobqc_applyqcp_entryedit";
    }
}
