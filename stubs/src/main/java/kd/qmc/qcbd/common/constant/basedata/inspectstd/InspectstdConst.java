// Stand-in for the quality base-data module's inspection standard constants.
package kd.qmc.qcbd.common.constant.basedata.inspectstd;

public class InspectstdConst {
    /** 规范类型：A 定量（数值，按上下限判定），B 定性（文本，按 =、≠ 与规格值比较） */
    public enum NORMTYPEENUM {
        A, B
    }
}
