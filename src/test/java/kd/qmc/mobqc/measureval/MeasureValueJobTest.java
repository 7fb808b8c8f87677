package kd.qmc.mobqc.measureval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.MobileHost;
import kd.bos.host.Store;
import kd.qmc.qcbd.business.commonmodel.helper.inspect.InspectServiceHelper;
import kd.qmc.qcbd.common.model.inspbill.project.CheckProjectCaleModel;

/**
 * 检验项目、样本与测量值：测量值页面经启动器走一遍，判定与计数规则逐条校验（"1" 合格，"2" 不合格）
 */
class MeasureValueJobTest {

    @Test
    void measurePageByItemJudgesValuesTakesCommentAndRefreshesItemResult() throws Exception {
        Store.load("stubs/data/sample.json");
        MobileHost.reset();
        MobileHost.open("mobqc_inspectqcp_billedit", ("billid=7101 row:entryentity=0 tab:tabap=tabinspinfo row:subentryentity=1 "
                + "click:measurevallink set:measuredval_rat=10.1@0 set:measuredval_rat=10.5@1 link:commentlink@1 set:comment=偏长 close")
                .split(" "));
        IDataModel measure = MobileHost.top().getModel();
        assertEquals(3, measure.getEntryRowCount("submeasuredvalentity"), "one row per sample of rinsqty 3");
        assertEquals("1", measure.getValue("measuredval_judge", 0));
        assertEquals("2", measure.getValue("measuredval_judge", 1));
        assertEquals("偏长", measure.getValue("measure_comment", 1));
        MobileHost.act("op:closerowpage");
        assertEquals("mobqc_inspdetailqcp_sub", MobileHost.top().getFormId());
        assertEquals("2", MobileHost.top().getModel().getValue("projckresult", 1));
    }

    @Test
    void deletingAnItemClearsTheSampleResultsItMade() throws Exception {
        Store.load("stubs/data/sample.json");
        MobileHost.reset();
        MobileHost.open("mobqc_inspectqcp_billedit", ("billid=7101 row:entryentity=0 tab:tabap=tabinspinfo row:subentryentity=1 "
                + "click:measurevallink set:measuredval_rat=10.5@1 op:okrowpage del:subentryentity@1 close close").split(" "));
        assertEquals(0, MobileHost.top().getModel().getEntryEntity("entryentity").get(0).getBigDecimal("samunqualqty").signum());
    }

    private static String judge(String flag, String normType, String spec, String top, String down, String deter, String rat) {
        return InspectServiceHelper.judgmentResultMain(flag, normType, new CheckProjectCaleModel(normType, flag, spec,
                num(top), num(down), deter, num(rat)));
    }

    private static BigDecimal num(String v) {
        return v == null ? null : new BigDecimal(v);
    }

    @Test
    void judgingRules() {
        assertEquals("1", judge("=", "B", "无划伤", null, null, "无划伤", null));
        assertEquals("2", judge("=", "B", "无划伤", null, null, "有划伤", null));
        assertEquals("2", judge("≠", "B", "无划伤", null, null, "无划伤", null));
        assertNull(judge("=", "B", "无划伤", null, null, " ", null), "no value, no judgement");
        assertEquals("1", judge("~", "A", "9.8~10.2", "10.2", "9.8", null, "9.8"), "range bounds are inside");
        assertEquals("1", judge("~", "A", "9.8~10.2", "10.2", "9.8", null, "10.2"));
        assertEquals("2", judge("~", "A", "9.8~10.2", "10.2", "9.8", null, "10.3"));
        assertEquals("2", judge("~", "A", "9.8~10.2", "10.2", "9.8", null, "9.7"));
        assertEquals("1", judge(">=", "A", "5", "0", "5", null, "5"));
        assertEquals("2", judge(">", "A", "5", "0", "5", null, "5"));
        assertEquals("2", judge("<", "A", "5", "5", "0", null, "5"));
        assertNull(judge("~", "A", "9.8~10.2", "10.2", "9.8", null, null));
    }

    private static DynamicObject bill(int samples, String... judges) {
        DynamicObject bill = new DynamicObject("qcp_incominginspct");
        DynamicObject row = bill.getDynamicObjectCollection("matintoentity").addNew();
        row.set("rinsqty", new BigDecimal(samples));
        DynamicObject proj = row.getDynamicObjectCollection("inspsubentity").addNew();
        proj.set("uquuid", "p1");
        proj.set("projsampqty", new BigDecimal(samples));
        assertTrue(InspectServiceHelper.createSample(bill, 0));
        assertFalse(InspectServiceHelper.createSample(bill, 0), "samples are made once");
        DynamicObjectCollection samps = row.getDynamicObjectCollection("subsampleresentity");
        for (int i = 0; i < judges.length; i++) {
            DynamicObject m = row.getDynamicObjectCollection("submeasuredvalentity").addNew();
            m.set("projuuid", "p1");
            m.set("exmapleid", samps.get(i).get("samplenumid"));
            m.set("measuredval_judge", judges[i]);
        }
        return bill;
    }

    @Test
    void countingRules() {
        DynamicObject row = bill(3, "1", "2").getDynamicObjectCollection("matintoentity").get(0);
        DynamicObjectCollection samps = row.getDynamicObjectCollection("subsampleresentity");
        assertEquals("001", samps.get(0).getString("samplenum"));
        assertEquals("003", samps.get(2).getString("samplenum"));
        InspectServiceHelper.refreshSampAndInsp(row, true);
        DynamicObject proj = row.getDynamicObjectCollection("inspsubentity").get(0);
        assertEquals(1, samps.get(0).getInt("sampckval"));
        assertEquals("1", samps.get(0).getString("sampleres"), "all items of the sample judged qualified");
        assertEquals("2", samps.get(1).getString("sampleres"));
        assertNull(samps.get(2).get("sampleres"), "sample not measured keeps no result");
        assertEquals(0, new BigDecimal(1).compareTo(proj.getBigDecimal("projqualifiyqty")));
        assertEquals("2", proj.getString("projckresult"), "an unqualified sample passes acceptance number 0");
        assertEquals(0, BigDecimal.ONE.compareTo(row.getBigDecimal("sampqualqty")));
        assertEquals(0, BigDecimal.ONE.compareTo(row.getBigDecimal("samunqualqty")));
        assertEquals("2", row.getString("samplingresult"));
        row.set("acceptqty", BigDecimal.ONE);
        InspectServiceHelper.refreshSamplingResult(row);
        assertEquals("1", row.getString("samplingresult"), "one unqualified sample within acceptance number 1");

        DynamicObject all = bill(2, "1", "1").getDynamicObjectCollection("matintoentity").get(0);
        InspectServiceHelper.refreshSampAndInsp(all, true);
        assertEquals("1", all.getDynamicObjectCollection("inspsubentity").get(0).getString("projckresult"));
        DynamicObject over = all.getDynamicObjectCollection("inspsubentity").get(0);
        InspectServiceHelper.setProjCkresult(over, new BigDecimal(2), BigDecimal.ONE);
        assertEquals("1", over.getString("projckresult"), "sum above projsampqty is not judged");
    }
}
