package kd.qmc.mobqc.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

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

    private static MobileFormView list(String formId, Long orgId, String... actions) {
        MobileFormView view = orgId == null ? MobileHost.open(formId) : MobileHost.open(formId, "orgid=" + orgId);
        Arrays.stream(actions).forEach(MobileHost::act);
        return view;
    }

    private static List<Object> column(MobileFormView view, String field) {
        return view.getModel().getEntryEntity("entryentity").stream().map(r -> r.get(field)).collect(Collectors.toList());
    }

    @Test
    void applyListFiltersSortsSumsUpAndOpensTheBill() {
        MobileFormView view = list("mobqc_applyqcp_list", 1L);
        assertEquals(Arrays.asList("APP6104", "APP6101"), column(view, "billno"));
        assertEquals("螺栓M8,塑料粒子", column(view, "material").get(1));
        MobileHost.act("set:daterangefield_startdate=2026-10-02");
        MobileHost.act("set:daterangefield_enddate=2026-10-02");
        assertEquals(Arrays.asList("APP6101"), column(view, "billno"));
        MobileHost.act("row:entryentity=0");
        assertEquals("mobqc_applyqcp_billview", MobileHost.top().getFormId());
        assertEquals(6101L, (Long) MobileHost.top().getFormShowParameter().getCustomParam("billid"));
        MobileHost.act("close");
        MobileHost.act("set:daterangefield_startdate=2026-12-01");
        assertEquals(0, column(view, "billno").size());
    }

    @Test
    void inspectorFilterAndItsF7FollowTheQualityOrg() {
        MobileFormView view = list("mobqc_inspectqcp_list", 1L, "set:subinspector=2", "f7:subinspector");
        assertEquals(Arrays.asList("IQC6201", "IQC6202"), column(view, "billno"));
        assertEquals("检验员", view.getTexts().get("subinspector"));
        assertTrue(MobileHost.getLog().contains("mobqc_inspectqcp_list f7 subinspector offers: 张三, 李四"), MobileHost.getLog().toString());
        list("mobqc_joininspqcp_list", null, "f7:joininspector");
        assertTrue(MobileHost.getLog().contains("mobqc_joininspqcp_list f7 joininspector cancelled"));
    }

    @Test
    void eachListShowsOnlyTheBillsOfItsOrg() {
        assertEquals(Arrays.asList("APP6103"), column(list("mobqc_applyqcp_list", 2L), "billno"));
        assertEquals(Arrays.asList("JIQ6302"), column(list("mobqc_joininspqcp_list", 2L), "billno"));
        assertEquals(Arrays.asList("BD6402"), column(list("mobqc_baddealqcp_list", 2L), "billno"));
    }
}
