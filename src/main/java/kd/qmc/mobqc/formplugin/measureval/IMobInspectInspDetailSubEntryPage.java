/*
 * Supplies form keys for the inspection item, measure and result sub-pages.
 */
package kd.qmc.mobqc.formplugin.measureval;

public interface IMobInspectInspDetailSubEntryPage {

	String getInspectItemFormKey();

	String getInspMeasureFormKey();

    String getInspectResFormKey();

}
