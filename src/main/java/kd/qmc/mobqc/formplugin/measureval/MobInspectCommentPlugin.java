/*
 * Shows the comment passed in the comment custom parameter. The page is editable only when the
 * enable parameter is Boolean true, so a missing value or the string "true" leaves it read-only.
 * On close, an editable page returns the comment text to the parent, or "" for null; a read-only
 * page returns nothing.
 */
package kd.qmc.mobqc.formplugin.measureval;

import java.util.EventObject;

import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;

/**
 * 测量值备注页面：显示传入的备注，可编辑时关闭页面把备注带回测量值页面
 */
public class MobInspectCommentPlugin extends AbstractMobFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        getModel().setValue("comment", getView().getFormShowParameter().getCustomParam("comment"));
        getView().setEnable(isEnable(), "comment");
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        if (isEnable()) {
            Object comment = getModel().getValue("comment");
            getView().returnDataToParent(comment == null ? "" : comment.toString());
        }
    }

    private boolean isEnable() {
        return Boolean.TRUE.equals(getView().getFormShowParameter().getCustomParam("enable"));
    }
}
