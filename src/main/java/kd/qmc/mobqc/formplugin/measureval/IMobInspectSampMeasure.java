/*
 * Adds a content page form key to the comment page key.
 */
package kd.qmc.mobqc.formplugin.measureval;

public interface IMobInspectSampMeasure extends IMobInspectBaseMeasure {
	
    String getContentFormKey();

}
