/*
 * Gives process-inspection entry pages their two sub pages: one for detail entered by inspection
 * item and one for detail entered by sample.
 */
package kd.qmc.mobqc.formplugin.inspectqcp;

import kd.qmc.mobqc.formplugin.inspect.IMobInspectSubEntry;

/**
 * 检验单 过程质检 行详情页面插件：检验/抽样信息子页面标识
 */
public interface IInspectQcpBillEntryPlugin extends IMobInspectSubEntry {

    /**
     * 按检验项目录入的检验明细子页面
     */
    @Override
    default String getInspectInspDetailFormKey() {
        return "mobqc_inspdetailqcp_sub";
    }

    /**
     * 按样本录入的样本明细子页面
     */
    @Override
    default String getSampDetailFormKey() {
        return "mobqc_sampdetailqcp_sub";
    }
}
