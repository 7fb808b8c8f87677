/*
 * Covers push-down from the more-apps page. The push list shows the source bills that can be
 * pushed for an org and can switch to entry rows. Confirming the chosen rows builds a target bill,
 * which opens in its edit page as the convertResult parameter. Saving and closing returns to the
 * more-apps page, which asks one confirm and caches the new bill. Other tests check the empty
 * selection, apply-to-joint items, per-org source lists and inspection-to-defect quantities.
 */
package kd.qmc.mobqc.botp;

import static kd.qmc.mobqc.Jobs.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.MobileHost;
import kd.bos.host.Store;
import kd.bos.mvc.form.MobileFormView;

/**
 * 下推：可下推的源单、按分录选行、生成目标单并打开编辑页、保存后回到更多应用
 */
class BotpJobTest {

    @BeforeEach
    void load() throws Exception {
        Store.load("stubs/data/sample.json");
        MobileHost.reset();
    }

    @Test
    void pushTwoApplyRowsToAnInspectionAndViewItFromMoreApps() {
        MobileFormView more = MobileHost.open("mobqc_commonapp", "orgid=1", "click:mobqc_applyqcp_botp");
        MobileFormView list = MobileHost.top();
        // For org 1, the list of apply bills that can be pushed shows APP6102 before APP6101.
        assertEquals(Arrays.asList("APP6102", "APP6101"), column(list, "billno"));
        MobileHost.act("set:showentrybox=true");
        // With showentrybox on, the list shows entry rows: 61021 from bill 6102, then 61011 and
        // 61012.
        assertEquals(Arrays.asList(61021L, 61011L, 61012L), column(list, "entryid"));
        MobileHost.act("row:entryentity=0");
        // Rows 0 and 2 select entries 61021 and 61012. The generated bill lists them as 61012 then
        // 61021, so the expected order is not the order of selection.
        MobileHost.act("row:entryentity=2");
        MobileHost.act("click:btnok");
        MobileFormView edit = MobileHost.top();
        assertEquals("mobqc_inspectqcp_billedit", edit.getFormId());
        DynamicObject bill = edit.getFormShowParameter().getCustomParam("convertResult");
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("matintoentity");
        assertEquals(Arrays.asList(61012L, 61021L), rows.stream().map(r -> r.get("srcbillentryid")).collect(Collectors.toList()));
        assertEquals("qcp_inspecapply", rows.get(1).get("srcbillentity"));
        assertEquals(6102L, rows.get(1).get("srcbillid"));
        // Row 1 carries source entity, source bill 6102 and material quantity 30 from the apply
        // entry.
        assertEquals(0, new BigDecimal("30").compareTo(rows.get(1).getBigDecimal("materialqty")));
        assertEquals(Boolean.FALSE, edit.getEnabled().get("biztype"));
        // Save the bill, close the edit page, then close the push list, so the more-apps page is
        // reached and logs its confirm. Its page cache then holds the saved bill id and the view
        // form key.
        MobileHost.act("op:save");
        MobileHost.act("close");
        MobileHost.act("close");
        assertTrue(MobileHost.getLog().stream().anyMatch(l -> l.startsWith("mobqc_commonapp confirm:")), MobileHost.getLog().toString());
        DynamicObject saved = Store.get("qcp_incominginspct", Long.valueOf(more.getPageCache().get("billid")));
        assertEquals(61021L, saved.getDynamicObjectCollection("matintoentity").get(1).get("srcbillentryid"));
        assertEquals("mobqc_inspectqcp_billview", more.getPageCache().get("viewbill"));
    }

    @Test
    void aPushClosedUnsavedAsksNothing() {
        // The first round saves and answers no to the confirm. The second round closes an unsaved
        // push. Exactly one confirm is expected, from the saved round.
        MobileHost.open("mobqc_commonapp", "orgid=1", "click:mobqc_applyqcp_botp", "row:entryentity=0", "click:btnok", "op:save", "close", "close", "no",
                "click:mobqc_applyqcp_botp", "row:entryentity=0", "click:btnok", "close", "close");
        assertEquals(1, MobileHost.getLog().stream().filter(l -> l.startsWith("mobqc_commonapp confirm:")).count(), MobileHost.getLog().toString());
    }

    @Test
    void nothingChosenMakesNoBill() {
        // With no row selected, OK shows a tip and the push page stays on top.
        MobileHost.open("mobqc_inspectqcp_botp", "orgid=1", "click:btnok");
        assertEquals("mobqc_inspectqcp_botp", MobileHost.top().getFormId());
        assertTrue(MobileHost.getLog().contains("mobqc_inspectqcp_botp tip: 请选择要下推的数据。"));
    }

    @Test
    void applyToJointCarriesTheJoinInspectionItemsAndOrgTwoSeesItsOwn() {
        // Pushing entry row 1 to a joint inspection gives one item in inspsubentity, whose source
        // item entry is 610112.
        MobileHost.open("mobqc_applyjoinqcp_botp", "orgid=1", "set:showentrybox=true", "row:entryentity=1", "click:btnok");
        DynamicObject bill = MobileHost.top().getFormShowParameter().getCustomParam("convertResult");
        DynamicObjectCollection items = bill.getDynamicObjectCollection("matintoentity").get(0).getDynamicObjectCollection("inspsubentity");
        assertEquals(1, items.size());
        assertEquals(610112L, items.get(0).get("srcitementryid"));
        // For org 2, only APP6105 is listed.
        assertEquals(Arrays.asList("APP6105"), column(MobileHost.open("mobqc_applyqcp_botp", "orgid=2"), "billno"));
    }

    @Test
    void inspectionToBaddealTakesTheUnqualifiedQuantity() {
        // Pushing inspection row 0 gives defect rows with qty 2 and 5, and the defect edit page
        // opens.
        MobileHost.open("mobqc_inspectqcp_botp", "orgid=1", "row:entryentity=0", "click:btnok");
        DynamicObject bill = MobileHost.top().getFormShowParameter().getCustomParam("convertResult");
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        assertEquals(Arrays.asList(2, 5), rows.stream().map(r -> r.getBigDecimal("qty").intValue()).collect(Collectors.toList()));
        assertEquals("mobqc_baddealqcp_billedit", MobileHost.top().getFormId());
    }
}
