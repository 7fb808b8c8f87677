/*
 * List plugin for defect-handling bills. It summarises the list rows by material and narrows the
 * base filters to a date range on handdate.
 */
package kd.qmc.mobqc.formplugin.baddeal;

import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.qmc.mobqc.business.helper.ListPluginHelper;
import kd.qmc.mobqc.business.qmctpl.MobQmcBillListPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

/**
 * description: 不良品处理移动端列表插件
 */
public class BaddealMobListPlugin extends MobQmcBillListPlugin implements BeforeF7SelectListener {

    @Override
    public void setModelValue() {
        super.setModelValue();
        this.summaryFields("material");
    }

    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = super.getFilters();
        // Adds the date-range condition to the list the base class returned, so the base filters
        // stay in effect.
        ListPluginHelper.setDataRangeFilter(getModel(),filters,"handdate");
        return filters;
    }
}
