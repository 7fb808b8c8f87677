/*
 * Base F7 handler. beforeF7Select stores the calling view in FView and then calls the
 * beforeBizF7Select hook, which does nothing here and is overridden to set F7 filters per field.
 */
package kd.qmc.mobqc.business.qmctpl.handler;

import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.qmc.mobqc.business.helper.context.BeforeSelectChangedContext;

/**
 * 单据字段F7选择前处理类
 */
public class QmcBeforeF7SelectHandler {

    protected IFormView FView;

    public void beforeF7Select(IFormView view, BeforeF7SelectEvent evt, BeforeSelectChangedContext context) {
        // Set before the hook so overrides can use FView; each call replaces the stored view.
        FView = view;
        beforeBizF7Select(evt, context);
    }

    /**
     * 子类按单据字段设置F7过滤
     */
    public void beforeBizF7Select(BeforeF7SelectEvent evt, BeforeSelectChangedContext context) {
    }
}
