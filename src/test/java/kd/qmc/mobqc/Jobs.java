/*
 * Shared assertion helpers for the job tests: a quantity check that ignores scale, and a reader
 * that pulls one field from every entryentity row of a page.
 */
package kd.qmc.mobqc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.mvc.form.MobileFormView;

/**
 * 各作业测试共用：数量比较、列表分录的一列
 */
public final class Jobs {

    private Jobs() {
    }

    /**
     * Uses compareTo instead of equals, so the expected text "36" matches an actual 36.00. The
     * actual value must be a BigDecimal, otherwise the cast fails.
     */
    public static void assertQty(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), expected + " <> " + actual);
    }

    public static List<Object> column(MobileFormView view, String field) {
        return view.getModel().getEntryEntity("entryentity").stream().map(r -> r.get(field)).collect(Collectors.toList());
    }
}
