// Stand-in for the platform's label: its text is kept by the view.
package kd.bos.form.control;

import kd.bos.mvc.form.MobileFormView;

public class Label extends Control {
    public void setText(String text) {
        ((MobileFormView) getView()).getTexts().put(getKey(), text);
    }
}
