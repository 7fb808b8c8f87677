/*
 * Base for change handlers of sub-entry pages: it keeps the view given at construction for
 * subclasses, and its change hook does nothing unless overridden.
 */
package kd.qmc.mobqc.formplugin.handler;

import kd.bos.form.IFormView;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;

/**
 * 子单据页面（子分录行）字段值改变处理类
 */
public abstract class AbstractQmcBillSubChangedHandler {

    private final IFormView mobView;

    public AbstractQmcBillSubChangedHandler(IFormView mobView) {
        this.mobView = mobView;
    }

    protected IFormView getMobView() {
        return mobView;
    }

    public void onPropertyChanged(PropertyChangedContext context) {
    }
}
