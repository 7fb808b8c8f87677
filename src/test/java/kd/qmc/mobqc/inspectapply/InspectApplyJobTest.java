/*
 * Tests the inspection apply edit page for bills 8001 and 8002. The scenarios cover adding and
 * changing rows, changing the quality org, F7 offers that depend on that org, rebuilding
 * inspection projects from a standard, and the join-inspection and item sub-pages. Each test
 * reloads the sample store and resets the host. Results are checked either in the page models or
 * in the store after saving.
 */
package kd.qmc.mobqc.inspectapply;

import static kd.qmc.mobqc.Jobs.assertQty;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MobileHost;
import kd.bos.host.Store;
import kd.bos.mvc.form.MobileFormView;

/**
 * 检验申请单页面：打开、新增行、改数量单位、质检组织、检验标准、F7 过滤、联检信息及检验项目
 */
class InspectApplyJobTest {

    @BeforeEach
    void load() throws Exception {
        Store.load("stubs/data/sample.json");
        MobileHost.reset();
    }

    /**
     * Reads the stored bill, not the page, so only saved values are seen.
     */
    private static DynamicObject savedRow(long billId, int row) {
        return Store.get("qcp_inspecapply", billId).getDynamicObjectCollection("materialentry").get(row);
    }

    private static void assertLogged(String line) {
        assertTrue(MobileHost.getLog().contains(line), MobileHost.getLog().toString());
    }

    @Test
    void billPagesChangeRowsAndSave() {
        // Script: add a row, set qty 3 on row 0, set unit 72 and qty 4 on row 1, switch the
        // quality org to 2, open its F7, then save.
        MobileHost.open("mobqc_applyqcp_billedit", "billid=8001", "new:entryentity", "row:entryentity=0", "set:qty=3", "close",
                "row:entryentity=1", "set:unit=72", "set:qty=4", "close", "set:inspecorg=2", "f7:inspecorg", "op:save");
        assertLogged("mobqc_applyqcp_billedit f7 inspecorg offers: 质检一厂, 质检二厂");
        // The saved row 0 baseqty is 3 × 12 = 36. Row 1, with unit 72 and qty 4, is saved with
        // baseqty 0.
        assertQty("36", savedRow(8001L, 0).get("baseqty"));
        assertQty("0", savedRow(8001L, 1).get("baseqty"));
        // After the org switch, row 0 is saved without inspector or department, while row 1 keeps
        // inspector 3.
        assertNull(savedRow(8001L, 0).get("inspectorid"));
        assertNull(savedRow(8001L, 0).get("inspedeptid"));
        assertEquals(3L, savedRow(8001L, 1).getDynamicObject("inspectorid").getPkValue());
        // Saved row 2 has inspectstatus "A" and a finish time.
        assertEquals("A", savedRow(8001L, 2).get("inspectstatus"));
        assertNotNull(savedRow(8001L, 2).get("finishtime"));
    }

    @Test
    void f7NeedsAndFollowsTheQualityOrg() {
        MobileHost.open("mobqc_applyqcp_billedit", "billid=8001", "row:entryentity=0", "f7:inspectorid", "f7:inspedeptid");
        assertLogged("mobqc_applyqcp_entryedit f7 inspectorid offers: 张三, 李四");
        assertLogged("mobqc_applyqcp_entryedit f7 inspedeptid offers: 来料检验部, 理化实验室");
        // The reset clears the log and the open pages, so the cancelled lines checked below can
        // only come from the second run.
        MobileHost.reset();
        // Clearing inspecorg before the F7s makes the entry page show the tip and cancel both
        // lookups.
        MobileHost.open("mobqc_applyqcp_billedit", "billid=8001", "set:inspecorg=", "row:entryentity=0", "f7:inspectorid",
                "f7:inspedeptid");
        assertLogged("mobqc_applyqcp_entryedit tip: 请先选择质检组织。");
        assertLogged("mobqc_applyqcp_entryedit f7 inspectorid cancelled");
        assertLogged("mobqc_applyqcp_entryedit f7 inspedeptid cancelled");
    }

    @Test
    void standardRebuildsProjectsAndJoinTabFollowsTheTransactionType() {
        MobileHost.open("mobqc_applyqcp_billedit", "billid=8002", "row:entryentity=0");
        MobileFormView entryPage = MobileHost.top();
        // On bill 8002 row 0, the join tab and the standard field are hidden and supplier stays
        // editable.
        assertEquals(Boolean.FALSE, entryPage.getVisible().get("tabjoininsp"));
        assertEquals(Boolean.FALSE, entryPage.getVisible().get("inspectionstd"));
        assertEquals(Boolean.TRUE, entryPage.getEnabled().get("supplier"));
        // Standard 301 rebuilds the row's projects. Three are saved: the first has check item 201
        // and no join status, and the third has status "P".
        MobileHost.act("set:inspectionstd=301");
        MobileHost.act("close");
        MobileHost.act("op:save");
        List<DynamicObject> projs = savedRow(8002L, 0).getDynamicObjectCollection("subprojentry");
        assertEquals(3, projs.size());
        assertEquals(201L, projs.get(0).getDynamicObject("checkitems").getPkValue());
        assertNull(projs.get(0).get("joininspectstatus"));
        assertEquals("P", projs.get(2).get("joininspectstatus"));
    }

    @Test
    void joinInfoAndItemPages() {
        MobileHost.open("mobqc_applyqcp_billedit", "billid=8001", "row:entryentity=0");
        // On bill 8001 row 0, supplier is locked.
        assertEquals(Boolean.FALSE, MobileHost.top().getEnabled().get("supplier"));
        MobileHost.act("tab:tabap=tabjoininsp");
        MobileFormView joinPage = MobileHost.top();
        assertEquals("mobqc_applyjoinqcp_sub", joinPage.getFormId());
        // In the join page, joininspector is locked on the first sub row and editable on the
        // second.
        assertEquals(Boolean.FALSE, joinPage.getEnabled().get("joininspector@0"));
        assertEquals(Boolean.TRUE, joinPage.getEnabled().get("joininspector@1"));
        MobileHost.act("f7:joininspector@1");
        assertLogged("mobqc_applyjoinqcp_sub f7 joininspector offers: 张三, 李四");
        MobileHost.act("new:subentryentity");
        MobileHost.act("click:itemflexpanellink");
        assertEquals("mobqc_itemapplyqcp_sub", MobileHost.top().getFormId());
        // Choosing item 203 fills the item's content.
        MobileHost.act("set:inspectionitem=203");
        assertEquals("通规", MobileHost.top().getModel().getValue("inspectioncontent"));
        MobileHost.act("close");
        // After the item page closes, the join page has 4 sub rows, including the one added above.
        assertEquals(4, joinPage.getModel().getEntryRowCount("subentryentity"));
    }
}
