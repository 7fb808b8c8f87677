/*
 * Sub-row page contract whose PC sub-entry name defaults to subsampleresentity, the sample result
 * collection.
 */
package kd.qmc.mobqc.formplugin.measureval;

import kd.qmc.mobqc.business.qmctpl.IMobSubRowPage;

public interface IMobInspectSampSubRowPage extends IMobSubRowPage {
	
    default String getPcSubEntryName() {
        return "subsampleresentity";
    }
}
