// Stand-in for the platform's form view.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    String getFormId();

    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void showTipNotification(String msg);

    void showErrorNotification(String msg);

    void showSuccessNotification(String msg);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showForm(FormShowParameter parameter);

    void executeClientCommand(String command, Object... args);

    void invokeOperation(String operateKey);

    void updateView();

    void updateView(String key);

    void updateView(String key, int row);

    void returnDataToParent(Object data);

    void close();
}
