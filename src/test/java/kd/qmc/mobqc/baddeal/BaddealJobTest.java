/*
 * Exercises the defect-handling edit page for bills 9001 and 9002: editing an entry row, the
 * row-split parameter page with both create types, refusals to split, F7 offers on the entry page,
 * and saving. Each test reloads the sample store and resets the host. Quantities are checked
 * through Jobs.assertQty, so scale does not matter.
 */
package kd.qmc.mobqc.baddeal;

import static kd.qmc.mobqc.Jobs.assertQty;
import static org.junit.jupiter.api.Assertions.assertEquals;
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
 * 不良品处理单页面：打开、分录页改数量单位、F7 过滤、行拆分及保存
 */
class BaddealJobTest {

    @BeforeEach
    void load() throws Exception {
        Store.load("stubs/data/sample.json");
        MobileHost.reset();
    }

    private static List<DynamicObject> rows(MobileFormView view) {
        return view.getModel().getEntryEntity("entryentity");
    }

    @Test
    void entryChangesRowSplitAndSave() {
        // Sets qty 3 on row 0. The baseqty of 36 asserted below implies a factor of 12 between
        // that row's unit and its base unit in the sample data.
        MobileFormView view = MobileHost.open("mobqc_baddealqcp_billedit", "billid=9001", "row:entryentity=0", "set:qty=3", "close",
                "op:entryrowsplitop");
        assertEquals(Boolean.FALSE, view.getEnabled().get("transactype"));
        assertQty("36", rows(view).get(0).get("baseqty"));
        MobileFormView paramView = MobileHost.top();
        assertEquals("mobqc_entryrowopparam", paramView.getFormId());
        // The split parameter page is expected to open in the center position.
        assertEquals("center", paramView.getFormShowParameter().getOpenStyle().getCustParam().get("position"));
        MobileHost.act("set:rowcount=3");
        MobileHost.act("set:createtype=1");
        MobileHost.act("click:confirm");
        // The bill starts with 3 rows. Splitting row 0 into 3 with createtype 1 adds 2 copies, for
        // 5 rows in total. The first three each carry qty 3 and baseqty 36, and the last row is
        // renumbered to seq 5.
        assertEquals(5, rows(view).size());
        for (int i = 0; i < 3; i++) {
            assertQty("3", rows(view).get(i).get("qty"));
            assertQty("36", rows(view).get(i).get("baseqty"));
        }
        assertEquals(5, rows(view).get(4).get("seq"));
        MobileHost.act("row:entryentity=0");
        MobileHost.act("close");
        MobileHost.act("op:entryrowsplitop");
        MobileHost.act("set:rowcount=2");
        // createtype 2 inserts 1 blank row after row 0. That row keeps material 101 and base unit
        // 71 but has no qty, so 5 + 1 = 6 rows reach the store on save.
        MobileHost.act("set:createtype=2");
        MobileHost.act("click:confirm");
        DynamicObject blank = rows(view).get(1);
        assertEquals(101L, ((DynamicObject) blank.get("material")).getPkValue());
        assertEquals(71L, ((DynamicObject) blank.get("baseunit")).getPkValue());
        assertNull(blank.get("qty"));
        MobileHost.act("op:save");
        assertEquals(6, Store.get("qcp_baddeal", 9001L).getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void splitNeedsMaterialAndConfirm() {
        MobileFormView view = MobileHost.open("mobqc_baddealqcp_billedit", "billid=9001", "row:entryentity=2", "close",
                "op:entryrowsplitop", "set:rowcount=3", "click:confirm");
        // Row 2 has no material, so the confirmed split is refused with this tip and the row count
        // stays at 3.
        assertTrue(MobileHost.getLog().contains("mobqc_baddealqcp_billedit tip: 选择的分录没有物料信息，不允许操作行。"));
        assertEquals(3, rows(view).size());
        MobileHost.act("row:entryentity=0");
        MobileHost.act("close");
        MobileHost.act("op:entryrowsplitop");
        MobileHost.act("set:rowcount=3");
        // Closing the parameter page without confirming leaves the rows untouched.
        MobileHost.act("close");
        assertEquals(3, rows(view).size());
    }

    @Test
    void f7FiltersAndAnUnpushedBillStaysEditable() {
        // With a responsible org set, the department F7 offers two departments. After responorg is
        // cleared, the second department F7 is cancelled.
        MobileHost.open("mobqc_baddealqcp_billedit", "billid=9001", "row:entryentity=0", "f7:handmode", "f7:respondepart",
                "set:responorg=", "f7:respondepart");
        List<String> log = MobileHost.getLog();
        assertTrue(log.contains("mobqc_badqcp_entryedit f7 handmode offers: 退货, 让步接收"), log.toString());
        assertTrue(log.contains("mobqc_badqcp_entryedit f7 respondepart offers: 来料检验部, 理化实验室"), log.toString());
        assertTrue(log.contains("mobqc_badqcp_entryedit f7 respondepart cancelled"), log.toString());
        // Bill 9002's transactype never gets an enabled flag, so null, not FALSE, is expected.
        assertNull(MobileHost.open("mobqc_baddealqcp_billedit", "billid=9002").getEnabled().get("transactype"));
    }
}
