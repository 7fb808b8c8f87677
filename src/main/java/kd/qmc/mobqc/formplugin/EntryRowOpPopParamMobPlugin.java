/*
 * A mobile popup that returns its two entry fields to the form that opened it. When "confirm" is
 * clicked, it copies "rowcount" and "createtype" into the "param" map the opener passed as a
 * custom parameter. It then hands that same map back to the parent view and closes itself.
 */
package kd.qmc.mobqc.formplugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class EntryRowOpPopParamMobPlugin extends AbstractFormPlugin {
    /*
    创建行操作参数添加界面插件
     */
    public EntryRowOpPopParamMobPlugin() {
        super();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration click() is never called for the confirm button, and the popup
        // could not return data.
        this.addClickListeners(new String[]{"confirm"});
    }

    @Override
    public void click(EventObject e) {
        Control c = (Control) e.getSource();
        String key = c.getKey();

        if (!StringUtils.isEmpty(key) && "confirm".equals(key)){
            IFormView view = this.getView();
            IDataModel model = view.getModel();

            // The opener must pass a "param" map. Without it, the param.get calls below throw a
            // NullPointerException.
            Map<String, Object> param = (Map<String, Object>) view.getFormShowParameter().getCustomParams().get("param");
            Object rowCount = model.getValue("rowcount");
            Object addType = model.getValue("createtype");

            // These three keys are read and then put back with the same values, so they pass
            // through to the parent unchanged.
            Object pluginName = param.get("pluginname");
            Object entryKey = param.get("entrykey");
            Object material = param.get("material");
            param.put("rowcount", rowCount);
            param.put("createtype", addType);
            param.put("pluginname", pluginName);
            param.put("entrykey", entryKey);
            param.put("material", material);

            // The parent's closed callback receives this mutated map as its return data. Closing
            // comes after returning, so the data is sent before the view goes away.
            view.returnDataToParent(param);
            view.close();
        }
    }

}
