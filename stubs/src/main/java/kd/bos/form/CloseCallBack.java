// Stand-in for the platform's close callback: which plug-in (instance or class name) of the parent hears the close.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

public class CloseCallBack {
    private final Object plugin;
    private final String actionId;

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public CloseCallBack(String className, String actionId) {
        this.plugin = className;
        this.actionId = actionId;
    }

    public boolean isFor(IFormPlugin p) {
        return plugin == p || p.getClass().getName().equals(plugin);
    }

    public String getActionId() {
        return actionId;
    }
}
