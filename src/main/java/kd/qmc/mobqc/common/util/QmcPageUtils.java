/*
 * Opens a form from a mobile page as a centred modal dialog. It fills the caller's show parameter
 * in place with the form id, the modal show type, a position=center open-style custom parameter
 * and the close callback, then has the view show it.
 */
package kd.qmc.mobqc.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;

/**
 * 移动端页面工具
 */
public class QmcPageUtils {

    /**
     * 居中模态打开页面
     *
     * @param view 当前页面
     * @param formId 打开的表单
     * @param param 显示参数
     * @param closeCallBack 关闭回调
     */
    public static void showFormPageModelCenter(IFormView view, String formId, MobileFormShowParameter param,
            CloseCallBack closeCallBack) {
        param.setFormId(formId);
        OpenStyle openStyle = param.getOpenStyle();
        openStyle.setShowType(ShowType.Modal);
        Map<String, String> custParam = new HashMap<>(1);
        custParam.put("position", "center");
        openStyle.setCustParam(custParam);
        param.setCloseCallBack(closeCallBack);
        view.showForm(param);
    }
}
