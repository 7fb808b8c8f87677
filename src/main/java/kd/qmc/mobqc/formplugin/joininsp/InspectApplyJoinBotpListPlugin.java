/*
 * Push-down list over upstream inspection applications that keeps the parent's default date setup
 * and then empties both ends of the date range.
 */
package kd.qmc.mobqc.formplugin.joininsp;

import java.util.List;

import kd.qmc.mobqc.formplugin.inspect.InspectApplyBotpListPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

/**
 * 上游检验申请单的下推列表插件
 */
public class InspectApplyJoinBotpListPlugin extends InspectApplyBotpListPlugin {
	
	@Override
	public void setDefaultDate() {
		super.setDefaultDate();
		// The parent's defaults run first, so these nulls overwrite whatever dates it set.
		getModel().setValue("daterangefield_startdate", null);
		getModel().setValue("daterangefield_enddate", null);
	}
	
	@Override
	public List<FilterCondition> getFilters() {
		return super.getFilters();
	}
	
}
