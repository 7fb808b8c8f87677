/*
 * Handles home-page button clicks for a given form view and organisation. It either records a scan
 * request in the page cache or opens a mobile list or push-down page, passing the organisation
 * number and id.
 */
package kd.qmc.mobqc.formplugin.apphome;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.scmc.msmob.common.utils.PageUtils;

public class AppHomeClick {
	
	private IFormView view = null;
	
	public AppHomeClick(IFormView view) {
		this.view = view;
	}
	
	public void click(String key,DynamicObject org) {
		String orgNo = org.getString("number");
        Long orgId = org.getLong("id") ;

        Map<String, Object> customParams = new HashMap<String, Object>(3);
        customParams.put("orgBillNo", orgNo);
        customParams.put("orgid",orgId);
		switch (key) {
        	case "scan":
        		scanClick(key);
        		break;
        	default:
        		// Only keys shaped like "mobqc…list" or "mobqc…botp" open a page. For example,
        		// "mobqc_applyqcp_list" opens, while "linktoagereport" falls through and nothing
        		// happens.
        		if(key.startsWith("mobqc") && (key.endsWith("list") || key.endsWith("botp"))) {
        			PageUtils.showFormPage(view, key, customParams,null);
        		}
        }
	}
	
	private void scanClick(String key) {
		IPageCache pageCache = view.getPageCache();
		// This only marks the scan source in the page cache; it does not start the scanner. The
		// host plugin's customEvent checks this "scan" value before it parses a scan result.
		pageCache.put("scan_key", key);
	}
	

}
