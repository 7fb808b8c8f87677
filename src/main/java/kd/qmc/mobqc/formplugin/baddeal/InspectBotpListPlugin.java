/*
 * Source-bill list for drawing a defect-handling bill through BOTP. It clears the default date
 * range and summarises by material unless entry rows are shown. It also filters on an inspeenddate
 * range and gives entryentity as the target bill's main entry.
 */
package kd.qmc.mobqc.formplugin.baddeal;

import java.util.List;
import java.util.Map;

import kd.qmc.mobqc.business.helper.ListPluginHelper;
import kd.qmc.mobqc.business.qmctpl.MobQmcBotpSrcBillPlugin;
import kd.scmc.msmob.common.enums.BillSortType;
import kd.scmc.msmob.pojo.FilterCondition;

/**
 * description:  不良品处理单 BOTP 选取源单的列表插件
 */
public class InspectBotpListPlugin extends MobQmcBotpSrcBillPlugin {

    @Override
    public void setDefaultDate(){
        super.setDefaultDate();
        //查询时间默认不给
        this.getModel().setValue("daterangefield_startdate",null);
        this.getModel().setValue("daterangefield_enddate",null);
    }

    @Override
    public void setModelValue(){
        super.setModelValue();
        // showentrybox must hold a Boolean. When entry rows are shown, the list is not summarised
        // by material.
        boolean showEntryBox = (boolean)this.getModel().getValue("showentrybox");
        if (!showEntryBox){
            this.summaryFields("material");
        }
    }

    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = super.getFilters();
        // The date range applies to inspeenddate and is added to the base filters.
        ListPluginHelper.setDataRangeFilter(getModel(),filters,"inspeenddate");
        return filters;
    }

    @Override
    protected Map<String, BillSortType> getSortMap() {
        return super.getSortMap();
    }

    /**
     * Entry key of the target bill, the same entryentity that the detail and row plugins use.
     */
    protected String getMainEntryKeyOfTarget() {
        return "entryentity";
    }
}
