// Stand-in for the mobile template's entry mapping index: one step (entry name, row index) of the way from the
// bill down to the row that a page shows.
package kd.scmc.msmob.business.helper.change;

public class EntryMappingIndex {
    private final String pcEntryName;
    private final int entryIndex;

    public EntryMappingIndex(String pcEntryName, int entryIndex) {
        this.pcEntryName = pcEntryName;
        this.entryIndex = entryIndex;
    }

    public String getPcEntryName() {
        return pcEntryName;
    }

    public int getEntryIndex() {
        return entryIndex;
    }
}
