// Stand-in for the mobile template's marker of an editable (edit, not view) bill page.
package kd.scmc.msmob.plugin.tpl.basetpl;

public interface IMobBillEditable {
}
