// Stand-in for the mobile template's home page builder: builds the regions of an app's home page for an org.
package kd.scmc.msmob.common.design.homepage.handle;

import kd.bos.form.IFormView;

public abstract class HomePageBuilder {
    protected final IFormView view;

    protected HomePageBuilder(IFormView view) {
        this.view = view;
    }

    public abstract void buildHomePage(Long orgId);
}
