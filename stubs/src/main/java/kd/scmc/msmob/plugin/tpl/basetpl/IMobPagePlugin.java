// Stand-in for the mobile template's page plug-in: the form keys of a bill's pages, given by each bill's
// page-plugin interface (none by default).
package kd.scmc.msmob.plugin.tpl.basetpl;

public interface IMobPagePlugin {
    default String getBillViewFormKey() {
        return null;
    }

    default String getBillEditFormKey() {
        return null;
    }

    default String getEntryViewFormKey(String entryKey) {
        return null;
    }

    default String getEntryEditFormKey(String entryKey) {
        return null;
    }
}
