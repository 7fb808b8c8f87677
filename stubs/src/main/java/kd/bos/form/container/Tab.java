// Stand-in for the platform's tab container: selection listeners and the active tab.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.mvc.form.MobileFormView;

public class Tab extends Control {
    private final List<TabSelectListener> listeners = new ArrayList<>();

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    public List<TabSelectListener> getListeners() {
        return listeners;
    }

    public void activeTab(String tabKey) {
        ((MobileFormView) getView()).getTexts().put(getKey(), tabKey);
    }
}
