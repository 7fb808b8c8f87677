// Stand-in for the platform's entry grid: hyperlink and row click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
    private final List<RowClickEventListener> rowListeners = new ArrayList<>();

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperListeners() {
        return hyperListeners;
    }

    public List<RowClickEventListener> getRowListeners() {
        return rowListeners;
    }
}
