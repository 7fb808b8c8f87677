/*
 * Tests the bill list pages. The scenarios cover filtering by the org parameter and by date range,
 * the inspector filter and its F7, the material summary column, and opening a bill from a row.
 * Each test reloads the sample store and resets the host, and reads the list rows through
 * Jobs.column.
 */
package kd.qmc.mobqc.list;

import static kd.qmc.mobqc.Jobs.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.MobileHost;
import kd.bos.host.Store;
import kd.bos.mvc.form.MobileFormView;

/**
 * 单据列表：组织、日期范围、检验员过滤、排序、物料汇总、打开单据
 */
class BillListJobTest {

    @BeforeEach
    void load() throws Exception {
        Store.load("stubs/data/sample.json");
        MobileHost.reset();
    }

    @Test
    void applyListFiltersSortsSumsUpAndOpensTheBill() {
        MobileFormView view = MobileHost.open("mobqc_applyqcp_list", "orgid=1");
        // For org 1, the list shows APP6104 before APP6101. The material cell of APP6101 joins two
        // material names with a comma.
        assertEquals(Arrays.asList("APP6104", "APP6101"), column(view, "billno"));
        assertEquals("螺栓M8,塑料粒子", column(view, "material").get(1));
        // A date range of a single day keeps only APP6101.
        MobileHost.act("set:daterangefield_startdate=2026-10-02");
        MobileHost.act("set:daterangefield_enddate=2026-10-02");
        assertEquals(Arrays.asList("APP6101"), column(view, "billno"));
        MobileHost.act("row:entryentity=0");
        assertEquals("mobqc_applyqcp_billview", MobileHost.top().getFormId());
        // Clicking a row opens the view page with that bill's id.
        assertEquals(6101L, (Long) MobileHost.top().getFormShowParameter().getCustomParam("billid"));
        MobileHost.act("close");
        // A start date after the end date left from before leaves the list empty.
        MobileHost.act("set:daterangefield_startdate=2026-12-01");
        assertEquals(0, column(view, "billno").size());
    }

    @Test
    void inspectorFilterAndItsF7FollowTheQualityOrg() {
        // Inspector 2 keeps IQC6201 and IQC6202. The filter field is labelled for the inspector,
        // and its F7 offers the org's inspectors.
        MobileFormView view = MobileHost.open("mobqc_inspectqcp_list", "orgid=1", "set:subinspector=2", "f7:subinspector");
        assertEquals(Arrays.asList("IQC6201", "IQC6202"), column(view, "billno"));
        assertEquals("检验员", view.getTexts().get("subinspector"));
        assertTrue(MobileHost.getLog().contains("mobqc_inspectqcp_list f7 subinspector offers: 张三, 李四"), MobileHost.getLog().toString());
        // Opened without an orgid, the joint list cancels the inspector F7.
        MobileHost.open("mobqc_joininspqcp_list", "f7:joininspector");
        assertTrue(MobileHost.getLog().contains("mobqc_joininspqcp_list f7 joininspector cancelled"));
    }

    @Test
    void eachListShowsOnlyTheBillsOfItsOrg() {
        // For org 2, each of the three lists shows exactly one bill of its own.
        assertEquals(Arrays.asList("APP6103"), column(MobileHost.open("mobqc_applyqcp_list", "orgid=2"), "billno"));
        assertEquals(Arrays.asList("JIQ6302"), column(MobileHost.open("mobqc_joininspqcp_list", "orgid=2"), "billno"));
        assertEquals(Arrays.asList("BD6402"), column(MobileHost.open("mobqc_baddealqcp_list", "orgid=2"), "billno"));
    }
}
