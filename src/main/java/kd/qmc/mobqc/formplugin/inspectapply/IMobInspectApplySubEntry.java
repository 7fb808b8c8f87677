/*
 * Declares one method that returns the form key for participant-item information.
 */
package kd.qmc.mobqc.formplugin.inspectapply;

public interface IMobInspectApplySubEntry {

    /**
     * 获取参与项检查信息表单
     */
    String getJoinInfoFormKey();

}
