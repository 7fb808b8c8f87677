// Stand-in for the platform's control: key and owning view.
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class Control {
    private String key;
    private IFormView view;

    public void bind(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }
}
