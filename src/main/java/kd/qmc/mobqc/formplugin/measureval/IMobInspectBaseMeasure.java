/*
 * Declares the form key of the comment page that measure sub-pages open.
 */
package kd.qmc.mobqc.formplugin.measureval;

public interface IMobInspectBaseMeasure {

    String getCommentFormKey();

}
