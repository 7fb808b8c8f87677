/*
 * Mobile settings form for the current user's inspection input type: after binding it loads the
 * stored value into "inputtype" and refreshes that field, and when closing it saves the field's
 * value back for the same user.
 */
package kd.qmc.mobqc.formplugin.inspect;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.qmc.mobqc.common.util.InspectConfigUtils;

/**
 * 检验设置插件类
 */
public class InspectConfigPlugin extends AbstractMobFormPlugin {

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 给输入方式字段赋值
		this.getModel().setValue("inputtype",
				InspectConfigUtils.getInputType(RequestContext.get().getCurrUserId()));
		getView().updateView("inputtype");
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		// 关闭时保存输入方式
		InspectConfigUtils.saveInputType(RequestContext.get().getCurrUserId(),
				this.getModel().getValue("inputtype"));
	}

}
