/*
 * Tests the incoming inspection edit page for bill 7001 and for a bill handed in as a push result.
 * Each test reloads the sample store and resets the host. The tests check how qualified and
 * unqualified quantities are derived from each other and from the row quantity, base quantities
 * after a unit change, defaults on new rows, locking of pushed bills, and the sample quantity
 * warning.
 */
package kd.qmc.mobqc.inspect;

import static kd.qmc.mobqc.Jobs.assertQty;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.host.MobileHost;
import kd.bos.host.Store;
import kd.bos.mvc.form.MobileFormView;

/**
 * 检验单页面：打开、分录行改数量、设置及保存；数量规则
 */
class InspectBillJobTest {

    @BeforeEach
    void load() throws Exception {
        Store.load("stubs/data/sample.json");
        MobileHost.reset();
    }

    /**
     * Reads a field from the page on top, which after a row action is the entry edit page.
     */
    private static BigDecimal value(String key) {
        return (BigDecimal) MobileHost.top().getModel().getValue(key);
    }

    @Test
    void billPagesChangeRowsSaveAndKeepTheInputType() {
        // Row 0 gets qty 20 and unqualiqty 5, then a new row is added, inputtype is set to 2 on
        // the config page, and the bill is saved.
        MobileHost.open("mobqc_inspectqcp_billedit", "billid=7001", "row:entryentity=0", "set:qty=20", "set:unqualiqty=5", "close",
                "new:entryentity", "op:config", "set:inputtype=2", "close", "op:save");
        assertTrue(MobileHost.getLog().contains("mobqc_inspectqcp_billedit success: 保存成功。"), MobileHost.getLog().toString());
        DynamicObject bill = Store.get("qcp_incominginspct", 7001L);
        DynamicObject row = bill.getDynamicObjectCollection("matintoentity").get(0);
        // Qualified quantity is 20 - 5 = 15. With the factor of 12, the base quantities become 15
        // × 12 = 180 and 5 × 12 = 60.
        assertQty("15", row.get("qualiqty"));
        assertQty("180", row.get("basequaliqty"));
        assertQty("60", row.get("baseunqlyqty"));
        DynamicObject newRow = bill.getDynamicObjectCollection("matintoentity").get(1);
        // The added row is saved with scsystem "qmc" and showtype "0".
        assertEquals("qmc", newRow.get("scsystem"));
        assertEquals("0", newRow.get("showtype"));
        MobileHost.act("row:entryentity=0");
        MobileHost.act("tab:tabap=tabinspinfo");
        assertEquals("mobqc_sampdetailqcp_sub", MobileHost.top().getFormId(), "input type 2 opens the by-sample page");
    }

    @Test
    void pushedDownBillGetsTheDefaultTransactionTypeAndIsLocked() {
        // Builds in memory a bill like a push result, with one row whose source is
        // qcp_inspecapply, and opens the edit page with it as convertResult.
        DynamicObject bill = new DynamicObject("qcp_incominginspct");
        bill.set("org", Store.get("bd_org", 1L));
        bill.set("biztype", Store.get("bd_biztype", 1L));
        bill.getDynamicObjectCollection("matintoentity").addNew().set("srcbillentity", "qcp_inspecapply");
        MobileFormShowParameter param = new MobileFormShowParameter();
        param.setFormId("mobqc_inspectqcp_billedit");
        param.setCustomParam("convertResult", bill);
        MobileFormView view = MobileHost.open(param, null);
        // Such a bill receives transaction type 601, and both type fields are locked.
        assertEquals(601L, ((DynamicObject) view.getModel().getValue("transactype")).getPkValue());
        assertEquals(Boolean.FALSE, view.getEnabled().get("biztype"));
        assertEquals(Boolean.FALSE, view.getEnabled().get("transactype"));
    }

    @Test
    void oneJudgedQtyGivesTheOtherAndBadValuesAreTakenBack() {
        // Row 0 has a quantity of 10, so qualiqty 7 leaves unqualiqty 3.
        MobileHost.open("mobqc_inspectqcp_billedit", "billid=7001", "row:entryentity=0", "set:qualiqty=7");
        assertQty("3", value("unqualiqty"));
        // A negative unqualiqty is taken back to 3.
        MobileHost.act("set:unqualiqty=-1");
        assertQty("3", value("unqualiqty"));
        // qualiqty 11 exceeds 10 and is reverted to 7, while unqualiqty stays 3.
        MobileHost.act("set:qualiqty=11");
        assertQty("7", value("qualiqty"));
        assertQty("3", value("unqualiqty"));
    }

    @Test
    void clearedQtyCountsAsZero() {
        // A cleared qualiqty counts as 0, so unqualiqty takes the whole 10.
        MobileHost.open("mobqc_inspectqcp_billedit", "billid=7001", "row:entryentity=0", "set:unqualiqty=4", "set:qualiqty=");
        assertQty("0", value("qualiqty"));
        assertQty("10", value("unqualiqty"));
    }

    @Test
    void unitChangeRecomputesBaseQtyAndLargeSampleQtyIsTold() {
        // Choosing unit 71 gives baseqty 10. A sample quantity of 12 is then above that 10, so the
        // entry edit page shows the tip.
        MobileHost.open("mobqc_inspectqcp_billedit", "billid=7001", "row:entryentity=0", "set:unit=71", "set:rinsqty=12");
        assertQty("10", value("baseqty"));
        assertTrue(MobileHost.getLog().contains("mobqc_inspqcp_entryedit tip: 样本数量大于物料数量。"));
    }
}
