// Stand-in for the platform's mobile form view: model, page cache, controls, plug-ins and parent view; it fires
// the plug-ins' events and records what it shows, opens, hides, disables and notifies in the host's log.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.RefreshResultType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.host.MobileHost;
import kd.bos.mvc.FormDataModel;

public class MobileFormView implements IFormView {
    private final FormShowParameter parameter;
    private final IFormView parent;
    private final JSONObject meta;
    private final List<IFormPlugin> plugins = new ArrayList<>();
    private final FormDataModel model;
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private final Map<String, String> texts = new LinkedHashMap<>();
    private final Map<IFormPlugin, Set<String>> clickKeys = new HashMap<>();
    private Object returnData;

    public MobileFormView(FormShowParameter parameter, IFormView parent, JSONObject meta) throws ReflectiveOperationException {
        this.parameter = parameter;
        this.parent = parent;
        this.meta = meta;
        this.model = new FormDataModel(this, meta);
        String plugin = meta.getString("plugin");
        if (plugin != null) {
            plugins.add((IFormPlugin) Class.forName(plugin).getDeclaredConstructor().newInstance());
        }
    }

    /** 按平台的顺序触发打开表单的事件 */
    public void open() {
        EventObject e = new EventObject(this);
        plugins.forEach(p -> p.setView(this));
        plugins.forEach(IFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(e));
        plugins.forEach(p -> p.afterCreateNewData(e));
        plugins.forEach(p -> p.afterBindData(e));
        model.bound();
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    public Map<String, Boolean> getVisible() {
        return visible;
    }

    public Map<String, Boolean> getEnabled() {
        return enabled;
    }

    public Map<String, String> getTexts() {
        return texts;
    }

    public Map<IFormPlugin, Set<String>> getClickKeys() {
        return clickKeys;
    }

    public void addClickListeners(IFormPlugin plugin, String... keys) {
        clickKeys.computeIfAbsent(plugin, k -> new LinkedHashSet<>()).addAll(List.of(keys));
    }

    @Override
    public String getFormId() {
        return parameter.getFormId();
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    /** 元数据 controls 中声明的控件，如 "Tab"、"BasedataEdit:bd_material"；未声明的给 null */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        JSONObject declared = meta.getJSONObject("controls");
        if (control == null && declared != null && declared.containsKey(key)) {
            String[] type = declared.getString(key).split(":");
            String pkg = type[0].equals("Tab") ? "kd.bos.form.container." : type[0].endsWith("Edit") ? "kd.bos.form.field." : "kd.bos.form.control.";
            try {
                control = (Control) Class.forName(pkg + type[0]).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            control.bind(key, this);
            if (control instanceof BasedataEdit) {
                ((BasedataEdit) control).setEntity(type[1]);
            }
            controls.put(key, control);
        }
        return (T) control;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String key : keys) {
            visible.put(key, show);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            enabled.put(key + "@" + row, enable);
        }
    }

    /**
     * In this stub, notifications and messages only go to the host log, whereas the platform shows
     * them on the page.
     */
    @Override
    public void showTipNotification(String msg) {
        MobileHost.log(getFormId() + " tip: " + msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        MobileHost.log(getFormId() + " error: " + msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        MobileHost.log(getFormId() + " success: " + msg);
    }

    /**
     * No dialog is shown in this stub; the listener is only stored in the host, unlike the
     * platform, which shows a confirm box.
     */
    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        MobileHost.log(getFormId() + " confirm: " + msg);
        MobileHost.setPendingConfirm(listener);
    }

    @Override
    public void showForm(FormShowParameter param) {
        MobileHost.log(getFormId() + " opens " + param.getFormId() + " " + param.getOpenStyle().getShowType()
                + " " + JSON.toJSONString(param.getCustomParams()));
        MobileHost.open(param, this);
    }

    @Override
    public void executeClientCommand(String command, Object... args) {
        MobileHost.log(getFormId() + " client command: " + command + " " + JSON.toJSONString(args));
    }

    public void setRefreshResult(String msg, int ms, RefreshResultType type) {
        MobileHost.log(getFormId() + " refresh result: " + msg + " " + type);
    }

    /**
     * Only the plug-ins' before and after events fire in this stub, with cancel checked between
     * them; the platform also executes the operation bound to the key.
     */
    @Override
    public void invokeOperation(String operateKey) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate(operateKey));
        plugins.forEach(p -> p.beforeDoOperation(before));
        if (!before.isCancel()) {
            AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(new FormOperate(operateKey));
            plugins.forEach(p -> p.afterDoOperation(after));
        }
    }

    /**
     * In this stub, all three updateView overloads do nothing, whereas the platform view sends the
     * model's values to the client.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** 关闭：触发 beforeClosed、destory，回到父页面并触发其关闭回调 */
    @Override
    public void close() {
        plugins.forEach(p -> p.beforeClosed(new BeforeClosedEvent(this)));
        plugins.forEach(IFormPlugin::destory);
        MobileHost.closed(this);
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null && parent != null) {
            ClosedCallBackEvent e = new ClosedCallBackEvent(parent, callBack.getActionId(), returnData);
            new ArrayList<>(((MobileFormView) parent).getPlugins()).stream().filter(callBack::isFor).forEach(p -> p.closedCallBack(e));
        }
    }
}
