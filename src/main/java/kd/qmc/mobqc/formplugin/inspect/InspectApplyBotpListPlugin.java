/*
 * Configures the mobile list of inspection applications used as a source for bill conversion. It
 * replaces the superclass organisation filter with an application-time date range and an
 * inspection-organisation filter. The date range starts unset, and rows are sorted newest created
 * first. When entries are not shown, rows are summarised by material.
 */
package kd.qmc.mobqc.formplugin.inspect;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.MobileFormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.qmc.mobqc.business.helper.ListPluginHelper;
import kd.qmc.mobqc.business.qmctpl.MobQmcBotpSrcBillPlugin;
import kd.qmc.qcbd.common.platform.org.PlatformOrgUnitServiceHelper;
import kd.scmc.msmob.common.enums.BillSortType;
import kd.scmc.msmob.pojo.FilterCondition;

public class InspectApplyBotpListPlugin extends MobQmcBotpSrcBillPlugin {
    @Override
    public void setDefaultDate() {
        // The superclass defaults are overwritten with null, so the date range starts empty.
        super.setDefaultDate();

        getModel().setValue("daterangefield_startdate",null);
        getModel().setValue("daterangefield_enddate",null);
    }

    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = super.getFilters();
        if (null == filters){
            filters = new LinkedList<>();
        }
        // Drops any org.id condition from the superclass, because the organisation restriction is
        // rebuilt in addQcOrgFilter.
        filters.removeIf(x -> x.getFilterKey().equals("org.id"));
        ListPluginHelper.setDataRangeFilter(getModel(), filters, "applytime");
        addQcOrgFilter(filters);
        return filters;
    }

    @Override
    public Map<String, BillSortType> getSortMap() {
        Map<String, BillSortType> sortMap = super.getSortMap();
        sortMap.put("createtime", BillSortType.DESC);
        return sortMap;
    }

    @Override
    public void setModelValue() {
        super.setModelValue();

        boolean showEntryBox = (boolean) getModel().getValue("showentrybox");
        if (!showEntryBox) {
            summaryFields(new String[]{"material"});
        }
    }

    protected String getMainEntryKeyOfTarget() {
        return "matintoentity";
    }

    /**
     * Requires an orgid custom parameter and does nothing without it. A value whose string form is
     * not a number makes Long.parseLong throw. An application organisation is kept only when the
     * first organisation returned for it equals orgID.
     */
    private void addQcOrgFilter(List<FilterCondition> filters) {
        MobileFormShowParameter param = (MobileFormShowParameter) getView().getFormShowParameter();
        Object orgIdObj = param.getCustomParam("orgid");
        if(orgIdObj == null) {
            return;
        }
        Long orgID = Long.parseLong(String.valueOf(orgIdObj));
        List<Long> applyOrgs = PlatformOrgUnitServiceHelper.getFromOrgs("06",
                orgID, "", true);

        Set<Long> applyOrgIdSet = new HashSet<>(16);
        for( Long applyOrgId : applyOrgs){
            List<Long> inspOrgIds = PlatformOrgUnitServiceHelper.getAllToOrg("","06",applyOrgId, true);
            if(CollectionUtils.isNotEmpty(inspOrgIds) &&  inspOrgIds.get(0).equals(orgID)){
                applyOrgIdSet.add(applyOrgId);
            }
        }
        // Matches applications whose inspection organisation is orgID, or whose inspection
        // organisation is 0 and whose application organisation is in the collected set.
        FilterCondition filterCondition = new FilterCondition("inspecorg.id", "=", orgID).or(new QFilter("inspecorg.id", "=", 0L)
            .and("org.id", "in", applyOrgIdSet));
        filters.add(filterCondition);
    }
}
