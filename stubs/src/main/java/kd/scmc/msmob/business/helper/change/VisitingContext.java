// Stand-in for the mobile template's visiting context: the path of entry names and row indexes from the bill
// down to the row shown, written in a page's custom param "entrypath" as "entry:index/entry:index".
package kd.scmc.msmob.business.helper.change;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class VisitingContext {
    public static final String PATH_PARAM = "entrypath";
    private final List<EntryMappingIndex> entryMappingIndices;

    public VisitingContext(List<EntryMappingIndex> entryMappingIndices) {
        this.entryMappingIndices = entryMappingIndices;
    }

    public List<EntryMappingIndex> getEntryMappingIndices() {
        return entryMappingIndices;
    }

    public static VisitingContext parse(Object path) {
        List<EntryMappingIndex> list = new ArrayList<>();
        if (path != null && !path.toString().isEmpty()) {
            for (String step : path.toString().split("/")) {
                String[] p = step.split(":");
                list.add(new EntryMappingIndex(p[0], Integer.parseInt(p[1])));
            }
        }
        return new VisitingContext(list);
    }

    /** 再往下一级：加上一步 */
    public VisitingContext then(String entryName, int index) {
        List<EntryMappingIndex> list = new ArrayList<>(entryMappingIndices);
        list.add(new EntryMappingIndex(entryName, index));
        return new VisitingContext(list);
    }

    @Override
    public String toString() {
        StringJoiner j = new StringJoiner("/");
        entryMappingIndices.forEach(i -> j.add(i.getPcEntryName() + ":" + i.getEntryIndex()));
        return j.toString();
    }
}
