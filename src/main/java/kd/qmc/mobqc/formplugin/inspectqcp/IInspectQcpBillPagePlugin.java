package kd.qmc.mobqc.formplugin.inspectqcp;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin;

/**
 * 检验单 过程质检 页面标识
 */
public interface IInspectQcpBillPagePlugin extends IMobPagePlugin {

    /**
     * 手机版 详情页 标识
     */
    @Override
    default String getBillViewFormKey() {
        return "mobqc_inspectqcp_billview";
    }

    /**
     * 手机版 编辑页 标识
     */
    @Override
    default String getBillEditFormKey() {
        return "mobqc_inspectqcp_billedit";
    }

    /**
     * 手机版 行详情查看页 标识
     */
    @Override
    default String getEntryViewFormKey(String entryKey) {
        return "mobqc_inspqcp_entryview";
    }

    /**
     * 手机版 行详情编辑页 标识
     */
    @Override
    default String getEntryEditFormKey(String entryKey) {
        return "mobqc_inspqcp_entryedit";
    }
}
