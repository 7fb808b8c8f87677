/*
 * Supplies form keys for the sample result and sample measure sub-pages.
 */
package kd.qmc.mobqc.formplugin.measureval;

public interface IMobInspectSampDetailSubEntryPage {
	
    String getSampResFormKey();

	String getSampMeasureFormKey();

}
