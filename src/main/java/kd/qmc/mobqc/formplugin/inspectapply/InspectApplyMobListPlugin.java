/*
 * List plugin for mobile inspection apply bills. It merges the material column across rows,
 * filters the list by a date range on application time, and sorts it newest first.
 */
package kd.qmc.mobqc.formplugin.inspectapply;

import java.util.List;
import java.util.Map;

import kd.qmc.mobqc.business.helper.ListPluginHelper;
import kd.qmc.mobqc.business.qmctpl.MobQmcBillListPlugin;
import kd.scmc.msmob.common.enums.BillSortType;
import kd.scmc.msmob.pojo.FilterCondition;

/**
 * description: 检验申请单
 *
 */
public class InspectApplyMobListPlugin extends MobQmcBillListPlugin {

    @Override
    public void setModelValue() {
        super.setModelValue();
        // 材料批量合并
        summaryFields("material");
    }

    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = super.getFilters();
        /**
         * 按申请时间设置日期范围过滤
         */
        ListPluginHelper.setDataRangeFilter(this.getModel(), filters, "applytime");
        return filters;
    }

    @Override
    protected Map<String, BillSortType> getSortMap() {
        // 申请时间倒叙排序
        Map<String, BillSortType> sortMap = super.getSortMap();
        sortMap.put("applytime", BillSortType.DESC);
        return sortMap;
    }
}
