// Stand-in for the mobile template's page utilities: opens a mobile page with custom params.
package kd.scmc.msmob.common.utils;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.MobileFormView;

public class PageUtils {
    /** 打开页面；没有给回调时，打开者的插件以页面标识收到关闭回调 */
    public static void showFormPage(IFormView view, String formId, Map<String, Object> customParams, CloseCallBack callBack) {
        MobileFormShowParameter param = new MobileFormShowParameter();
        param.setFormId(formId);
        param.getCustomParams().putAll(customParams);
        param.getOpenStyle().setShowType(ShowType.Floating);
        param.setCloseCallBack(callBack != null ? callBack : new CloseCallBack(((MobileFormView) view).getPlugins().get(0), formId));
        view.showForm(param);
    }
}
