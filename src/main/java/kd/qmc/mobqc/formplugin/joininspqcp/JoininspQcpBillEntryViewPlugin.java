/*
 * Entry plugin for the QCP join inspection. After new data is created, it enables or disables the
 * supplier field according to isDrawByBotp. It names mobqc_joininspqcp_sub as the inspection
 * detail sub-form and returns an empty sample detail key.
 */
package kd.qmc.mobqc.formplugin.joininspqcp;

import java.util.EventObject;

import kd.qmc.mobqc.common.util.BotpUtils;
import kd.qmc.mobqc.formplugin.inspectqcp.IInspectQcpBillEntryPlugin;
import kd.qmc.mobqc.formplugin.joininsp.JoinInspBillEntryPlugin;

public class JoininspQcpBillEntryViewPlugin extends JoinInspBillEntryPlugin implements IInspectQcpBillEntryPlugin {

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		BotpUtils.setEnableByBotp(getView(), isDrawByBotp(), "supplier");
	}

	@Override
	public String getSampDetailFormKey() {
		return "";
	}

	@Override
	public String getInspectInspDetailFormKey() {
		return "mobqc_joininspqcp_sub";
	}
}
