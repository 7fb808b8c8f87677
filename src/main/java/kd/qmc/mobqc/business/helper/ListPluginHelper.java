/*
 * Adds date filters to a mobile list query from the page's date range field. Each bound is
 * optional and is added only when set.
 */
package kd.qmc.mobqc.business.helper;

import java.util.Date;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.qmc.mobqc.common.util.DateUtils;
import kd.scmc.msmob.pojo.FilterCondition;

/**
 * 移动端列表插件工具类
 */
public class ListPluginHelper {

    /**
     * 按日期范围字段（开始日期至结束日期当天结束）过滤单据的日期字段 dateField
     */
    public static void setDataRangeFilter(IDataModel model, List<FilterCondition> filters, String dateField) {
        Date startDate = (Date) model.getValue("daterangefield_startdate");
        Date endDate = (Date) model.getValue("daterangefield_enddate");
        if (startDate != null) {
            filters.add(new FilterCondition(dateField, ">=", startDate));
        }
        if (endDate != null) {
            // The end bound moves to the end of that day, so rows dated later the same day still
            // match. The start bound uses the date exactly as stored.
            filters.add(new FilterCondition(dateField, "<=", DateUtils.getDayEndTime(endDate)));
        }
    }
}
