/*
 * Drives the quality home page and the more-apps page through MobileHost action scripts against
 * the sample store. Each test first reloads the store and resets the host, so pages and log lines
 * from one test cannot leak into the next. The scenarios cover the default org chosen for each
 * user, menu visibility per org, opening a list with the org passed as a custom parameter, and the
 * scan flow with its rescan prompt.
 */
package kd.qmc.mobqc.apphome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MobileHost;
import kd.bos.host.Store;
import kd.bos.mvc.form.MobileFormView;

/**
 * 首页与更多应用：组织、菜单权限、打开列表、扫码与重扫
 */
class HomeJobTest {

    @BeforeEach
    void load() throws Exception {
        Store.load("stubs/data/sample.json");
        MobileHost.reset();
    }

    /**
     * Joins the host log into one string, so contains checks and failure messages cover every
     * line.
     */
    private static String log() {
        return String.join("\n", MobileHost.getLog());
    }

    @Test
    void homeOpensListsMoreAppsAndRescans() {
        // User 1 gets org 1 as the default, and the list opened from the menu receives that org as
        // the orgid custom parameter.
        MobileFormView view = MobileHost.open("mobqc_homepage", "user=1", "click:mobqc_inspectqcp_list");
        assertEquals(1L, ((DynamicObject) view.getModel().getValue("org")).getPkValue());
        assertEquals(1L, (Long) MobileHost.top().getFormShowParameter().getCustomParam("orgid"));
        assertEquals("mobqc_inspectqcp_list", MobileHost.top().getFormId());
        MobileHost.act("close");
        MobileHost.act("refresh");
        // On the more-apps page, visibility follows the org: the incoming-inspection push entry is
        // hidden and the apply push entry is shown.
        MobileHost.act("click:more");
        MobileFormView more = MobileHost.top();
        assertEquals("mobqc_commonapp", more.getFormId());
        assertEquals(Boolean.FALSE, more.getVisible().get("mobqc_purrecinsp_botp"));
        assertEquals(Boolean.TRUE, more.getVisible().get("mobqc_applyqcp_botp"));
        MobileHost.act("click:scan");
        // An unknown bill number produces the rescan question. Answering yes allows the second
        // scan, IQC6201, which opens its view page with billid 6201.
        MobileHost.act("scan:NOPE");
        MobileHost.act("yes");
        MobileHost.act("scan:IQC6201");
        assertTrue(log().contains("刷新成功"), log());
        assertTrue(log().contains("是否重新扫码"), log());
        assertEquals("mobqc_inspectqcp_billview", MobileHost.top().getFormId());
        assertEquals(6201L, (Long) MobileHost.top().getFormShowParameter().getCustomParam("billid"));
    }

    @Test
    void userWithoutPermittedOrgGetsErrorAndCannotOpenLists() {
        // User 3 has no permitted org, so org stays empty and the menu click only logs the request
        // for a quality org, leaving the home page on top.
        MobileFormView view = MobileHost.open("mobqc_homepage", "user=3", "click:mobqc_applyqcp_list");
        assertNull(view.getModel().getValue("org"));
        assertTrue(log().contains("没有任何组织权限，请联系管理人员！"), log());
        assertTrue(log().contains("请输入质检组织。"), log());
        assertEquals("mobqc_homepage", MobileHost.top().getFormId());
    }

    @Test
    void menusFollowThePermissionsInTheOrg() {
        // User 2 defaults to org 2, where the inspection list menu is visible but the
        // defect-handling list menu is not.
        MobileFormView view = MobileHost.open("mobqc_homepage", "user=2");
        assertEquals(2L, ((DynamicObject) view.getModel().getValue("org")).getPkValue());
        assertEquals(Boolean.TRUE, view.getVisible().get("mobqc_inspectqcp_list"));
        assertEquals(Boolean.FALSE, view.getVisible().get("mobqc_baddealqcp_list"));
    }
}
