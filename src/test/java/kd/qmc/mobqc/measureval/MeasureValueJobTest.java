/*
 * Drives the mobile inspection bill 7101 through MobileHost with scripts of space-separated steps
 * that reach the measured-value page of item row 1 in material row 0. Each test then checks the
 * top page's model or the cached bill after measuring, choosing a sample again, deleting an item
 * or changing its spec.
 */
package kd.qmc.mobqc.measureval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.MobileHost;
import kd.bos.host.Store;
import kd.scmc.msmob.business.helper.EntityCacheHelper;

/**
 * 检验项目、样本与测量值：测量值页面经启动器走一遍（"1" 合格，"2" 不合格），删除或修改检验项目后其测量值清空、结果随之刷新
 */
class MeasureValueJobTest {

    /**
     * The store is loaded before the host is reset, so every test starts from the same sample
     * bill.
     */
    @BeforeEach
    void load() throws Exception {
        Store.load("stubs/data/sample.json");
        MobileHost.reset();
    }

    @Test
    void measurePageByItemJudgesValuesTakesCommentAndRefreshesItemResult() {
        MobileHost.open("mobqc_inspectqcp_billedit", ("billid=7101 row:entryentity=0 tab:tabap=tabinspinfo row:subentryentity=1 "
                + "click:measurevallink set:measuredval_rat=10.1@0 set:measuredval_rat=10.5@1 link:commentlink@1 set:comment=偏长 close")
                .split(" "));
        IDataModel measure = MobileHost.top().getModel();
        assertEquals(3, measure.getEntryRowCount("submeasuredvalentity"), "one row per sample of rinsqty 3");
        // Sample 0 at 10.1 passes and sample 1 at 10.5 fails, so 10.5 lies outside this item's
        // spec range.
        assertEquals("1", measure.getValue("measuredval_judge", 0));
        assertEquals("2", measure.getValue("measuredval_judge", 1));
        assertEquals("偏长", measure.getValue("measure_comment", 1));
        // Closing the measure page returns to the item list, where item row 1 becomes "2" because
        // one of its samples failed.
        MobileHost.act("op:closerowpage");
        assertEquals("mobqc_inspdetailqcp_sub", MobileHost.top().getFormId());
        assertEquals("2", MobileHost.top().getModel().getValue("projckresult", 1));
    }

    @Test
    void aSampleTakenAgainKeepsItsOwnSequenceInTheItem() {
        MobileHost.open("mobqc_inspectqcp_billedit", ("billid=7101 row:entryentity=0 tab:tabap=tabinspinfo row:subentryentity=1 "
                + "click:measurevallink op:choosesamp set:selected=false@2 close op:choosesamp set:selected=true@2 close "
                + "op:okrowpage close close").split(" "));
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(MobileHost.top(), "qcp_incominginspct");
        // Sample row 2 was unticked and ticked again in two chooser visits, yet the item's rows
        // stay numbered 1, 2, 3 in order, so it keeps sequence 3.
        assertEquals(List.of(1, 2, 3), bill.getDynamicObjectCollection("matintoentity").get(0)
                .getDynamicObjectCollection("submeasuredvalentity").stream().filter(m -> "iqc0101-2".equals(m.getString("projuuid")))
                .map(m -> m.getInt("samp_seq")).toList());
    }

    @Test
    void deletingAnItemClearsTheSampleResultsItMade() {
        MobileHost.open("mobqc_inspectqcp_billedit", ("billid=7101 row:entryentity=0 tab:tabap=tabinspinfo row:subentryentity=1 "
                + "click:measurevallink set:measuredval_rat=10.5@1 op:okrowpage del:subentryentity@1 close close").split(" "));
        // Sample 1 of item row 1 was the only failing value, so once that item row is deleted
        // material row 0 counts no unqualified samples.
        assertEquals(0, MobileHost.top().getModel().getEntryEntity("entryentity").get(0).getBigDecimal("samunqualqty").signum());
    }

    @Test
    void deletingAnUnmeasuredItemLetsTheItemsLeftDecideTheSamples() {
        MobileHost.open("mobqc_inspectqcp_billedit", ("billid=7101 row:entryentity=0 tab:tabap=tabinspinfo row:subentryentity=1 "
                + "click:measurevallink set:measuredval_rat=10.1@0 set:measuredval_rat=10.1@1 set:measuredval_rat=10.1@2 op:okrowpage "
                + "del:subentryentity@0 close close").split(" "));
        DynamicObject row = MobileHost.top().getModel().getEntryEntity("entryentity").get(0);
        // Item row 0 had no values, so after deleting it the three passing samples of the
        // remaining item make 3 qualified and the result "1".
        assertEquals(3, row.getBigDecimal("sampqualqty").intValue());
        assertEquals("1", row.getString("samplingresult"));
    }

    @Test
    void changingAnItemsSpecClearsItsMeasuredValuesAndResults() {
        MobileHost.open("mobqc_inspectqcp_billedit", ("billid=7101 row:entryentity=0 tab:tabap=tabinspinfo row:subentryentity=1 "
                + "click:measurevallink set:measuredval_rat=10.5@1 op:okrowpage click:inspitemlink set:specvalue=9.5~11 op:okrowpage")
                .split(" "));
        // The result is cleared rather than rejudged, although the old 10.5 would pass the new
        // range 9.5~11.
        assertNull(MobileHost.top().getModel().getValue("projckresult", 1));
        MobileHost.act("close");
        MobileHost.act("close");
        // Back on the bill, the cleared value leaves no unqualified samples.
        assertEquals(0, MobileHost.top().getModel().getEntryEntity("entryentity").get(0).getBigDecimal("samunqualqty").signum());
    }
}
