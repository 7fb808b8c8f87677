package kd.qmc.mobqc.formplugin.baddealqcp;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin;

/**
 * Fixed form keys for the process-inspection pages. getViewFormId in the info plugin returns
 * getBillViewFormKey.
 */
public interface IBaddealQcpBillPagePlugin extends IMobPagePlugin {

    /**
     * 主单标识 用以获取 满足手机版约束页面标识
     *
     * @return
     */
    default String getBillViewFormKey() {
        return "mobqc_baddealqcp_billview";
    }

    /***
     * 子类重写时，返回 目标单据的不良品处理编辑页统一标识
     * @return
     */

    default String getBillEditFormKey() {
        return "mobqc_baddealqcp_billedit";
    };


    /**
     * 手机版 行详情查看页 标识
     *
     * @return
     */
    default String getEntryViewFormKey(String entryKey) {
        return "mobqc_badqcp_entryview";
    }

    /**
     * 手机版 行详情编辑页 标识
     *
     * @return
     */
    default String getEntryEditFormKey(String entryKey) {
        return "mobqc_badqcp_entryedit";
    }
}
