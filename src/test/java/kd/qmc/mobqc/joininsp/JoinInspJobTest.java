/*
 * Tests the joint inspection pages for two bills: 7501, pushed from an apply bill, and 7502,
 * created by hand. Each test reloads the sample store and resets the host. The scenarios cover
 * judging measured values, recalculating quantities, which fields a pushed bill locks, the sample
 * quantity warning, read-only items from the application, and hiding the inspection tab.
 */
package kd.qmc.mobqc.joininsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MobileHost;
import kd.bos.host.Store;
import kd.bos.mvc.form.MobileFormView;

/**
 * 联合检验单页面：7501 由检验申请单下推（检验项有来源分录），7502 手工新建
 */
class JoinInspJobTest {

    /**
     * The tip the entry edit page shows when the sample quantity exceeds the material quantity.
     */
    private static final String TIP = "mobqc_joinqcp_entryedit tip: 样本数量大于物料数量。";

    @BeforeEach
    void load() throws Exception {
        Store.load("stubs/data/sample.json");
        MobileHost.reset();
    }

    /**
     * Returns the given keys whose enabled flag is exactly FALSE, keeping their order. A key with
     * no flag counts as enabled.
     */
    private static List<String> disabled(MobileFormView view, String... keys) {
        return Arrays.stream(keys).filter(k -> Boolean.FALSE.equals(view.getEnabled().get(k))).toList();
    }

    @Test
    void measuredValuesOfAJointItemAreJudgedAndSavedWithTheBill() {
        // Opens sub row 1's measured values, enters 10 and 11 in the first two value rows, closes
        // back to the bill and saves.
        MobileHost.open("mobqc_joinispqcp_billedit", "billid=7501", "row:entryentity=0", "tab:tabap=tabinspinfo",
                "row:subentryentity=1", "click:measurevallink", "set:measuredval_rat=10@0", "set:measuredval_rat=11@1", "op:closerowpage", "close",
                "close", "op:save");
        assertTrue(MobileHost.getLog().contains("mobqc_joinispqcp_billedit success: 保存成功。"), MobileHost.getLog().toString());
        DynamicObject row = Store.get("qcp_joininspect", 7501L).getDynamicObjectCollection("matintoentity").get(0);
        // Only judged value rows are kept: 10 is judged "1" and 11 is judged "2".
        assertEquals(List.of("1", "2"), row.getDynamicObjectCollection("submeasuredvalentity").stream()
                .filter(m -> m.get("measuredval_judge") != null).map(m -> m.getString("measuredval_judge")).toList());
        DynamicObject item = row.getDynamicObjectCollection("inspsubentity").get(1);
        // Item 1 gets result "2", and one sample counts as unqualified.
        assertEquals("2", item.getString("projckresult"));
        assertEquals(0, BigDecimal.ONE.compareTo(row.getBigDecimal("samunqualqty")));
    }

    @Test
    void aNegativeQualifiedQuantityIsRecalculatedAsZeroWithAllUnqualified() {
        // The stored row is changed before opening, so the page loads a qualiqty of -1. Switching
        // transactype to 602 recalculates it to 0, and unqualiqty becomes the full 2.
        Store.get("qcp_joininspect", 7502L).getDynamicObjectCollection("matintoentity").get(0).set("qualiqty", BigDecimal.ONE.negate());
        MobileFormView bill = MobileHost.open("mobqc_joinispqcp_billedit", "billid=7502", "set:transactype=602");
        DynamicObject row = bill.getModel().getEntryEntity("entryentity").get(0);
        assertEquals(0, row.getBigDecimal("qualiqty").signum());
        assertEquals(0, BigDecimal.valueOf(2).compareTo(row.getBigDecimal("unqualiqty")));
    }

    @Test
    void aPushedDownBillLocksTypesAndRowQuantities() {
        MobileFormView bill = MobileHost.open("mobqc_joinispqcp_billview", "billid=7501");
        // A pushed bill locks biztype and transactype, and its entry page locks unit, qty,
        // standard and supplier.
        assertEquals(List.of("biztype", "transactype"), disabled(bill, "biztype", "transactype"));
        MobileHost.act("row:entryentity=0");
        assertEquals(List.of("unit", "qty", "inspectionstd", "supplier"),
                disabled(MobileHost.top(), "unit", "qty", "inspectionstd", "supplier"));
    }

    @Test
    void aBillMadeOnItsOwnLocksNothing() {
        MobileFormView bill = MobileHost.open("mobqc_joinispqcp_billedit", "billid=7502");
        // Bill 7502, made by hand, locks none of these fields.
        assertEquals(List.of(), disabled(bill, "biztype", "transactype"));
        MobileHost.act("row:entryentity=0");
        assertEquals(List.of(), disabled(MobileHost.top(), "unit", "qty", "inspectionstd", "supplier"));
    }

    @Test
    void aSampleQuantityAboveTheMaterialQuantityWarnsOnlyThen() {
        // The row quantity is 2. Sample quantities of 1 and 2 log nothing, and only 3 triggers the
        // tip.
        MobileHost.open("mobqc_joinispqcp_billedit", "billid=7502", "row:entryentity=0", "set:rinsqty=1", "set:rinsqty=2");
        assertFalse(MobileHost.getLog().contains(TIP), MobileHost.getLog().toString());
        MobileHost.act("set:rinsqty=3");
        assertTrue(MobileHost.getLog().contains(TIP), MobileHost.getLog().toString());
    }

    @Test
    void anItemFromTheApplicationOpensReadOnlyAndAnOwnItemEditable() {
        // Item 0, from the application, opens with isedit false. Item 1, the bill's own item,
        // opens with isedit true.
        MobileHost.open("mobqc_joinispqcp_billedit", "billid=7501", "row:entryentity=0", "tab:tabap=tabinspinfo",
                "row:subentryentity=0", "click:inspitemlink");
        assertEquals(Boolean.FALSE, MobileHost.top().getModel().getValue("isedit"));
        MobileHost.act("close");
        MobileHost.act("row:subentryentity=1");
        MobileHost.act("click:inspitemlink");
        assertEquals(Boolean.TRUE, MobileHost.top().getModel().getValue("isedit"));
    }

    @Test
    void withoutSampleInspectionTheInspectionTabIsHidden() {
        // A new bill with a fresh row has no sample inspection, so the inspection tab is hidden.
        MobileHost.open("mobqc_joinispqcp_billedit", "new:entryentity", "row:entryentity=0");
        assertEquals(Boolean.FALSE, MobileHost.top().getVisible().get("tabinspinfo"));
    }
}
