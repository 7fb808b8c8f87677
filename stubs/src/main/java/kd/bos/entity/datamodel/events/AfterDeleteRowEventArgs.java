// Stand-in for the platform's event after an entry row is deleted.
package kd.bos.entity.datamodel.events;

public class AfterDeleteRowEventArgs {
    private final String entryKey;
    private final int rowIndex;

    public AfterDeleteRowEventArgs(String entryKey, int rowIndex) {
        this.entryKey = entryKey;
        this.rowIndex = rowIndex;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
