/*
 * Measure sub-page plugin whose comment link opens the mobqc_comment form; it inherits all other
 * measure handling.
 */
package kd.qmc.mobqc.formplugin.joininspqcp.measureval;

import kd.qmc.mobqc.formplugin.measureval.IMobInspectBaseMeasure;
import kd.qmc.mobqc.formplugin.measureval.MobInspectInspMeasureSubPlugin;

/**
 * 发货联检管理单（移动）-供方生产检检验度量子单据体插件
 *
 */
public class MobJoinInspQcpInspMeasureSubPlugin extends MobInspectInspMeasureSubPlugin implements IMobInspectBaseMeasure {

    @Override
    public String getCommentFormKey() {
        return "mobqc_comment";
    }
}
