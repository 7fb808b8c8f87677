// Stand-in for the quality base-data module's InspectApplyEnum.
package kd.qmc.qcbd.common.enums;

public class InspectApplyEnum {
    /** 联检状态：P 待联检 */
    public enum JOININSPECTSTATUS_ENUM {
        P
    }
}
