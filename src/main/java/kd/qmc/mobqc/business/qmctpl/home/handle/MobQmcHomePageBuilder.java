/*
 * Builds the quality app home page by asking the menu region which menus the current user may see
 * and applying the answers as control visibility.
 */
package kd.qmc.mobqc.business.qmctpl.home.handle;

import kd.bos.form.IFormView;
import kd.qmc.mobqc.business.qmctpl.home.region.MobQmcMenuRegion;
import kd.scmc.msmob.common.design.homepage.handle.HomePageBuilder;

/**
 * 质检移动应用首页：按组织权限显示菜单
 */
public class MobQmcHomePageBuilder extends HomePageBuilder {

    public MobQmcHomePageBuilder(IFormView view) {
        super(view);
    }

    @Override
    public void buildHomePage(Long orgId) {
        // Form id mobqc_homepage selects the home menus; each returned menu key is then shown or
        // hidden by its permission result.
        new MobQmcMenuRegion("mblockmenuap", "commappflex", "mobqc_homepage", "mobqc_commonapp", view)
                .checkPermission().forEach((key, visible) -> view.setVisible(visible, key));
    }
}
