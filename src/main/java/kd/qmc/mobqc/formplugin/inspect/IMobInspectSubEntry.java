/*
 * Declares the two form keys used for the inspection and sample detail sub-pages.
 */
package kd.qmc.mobqc.formplugin.inspect;

public interface IMobInspectSubEntry {
    String getInspectInspDetailFormKey();

    String getSampDetailFormKey();
}
