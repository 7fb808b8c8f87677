// Stand-in for the quality base-data module's inspection service: samples, measured values and the results
// computed from them on an inspection bill's material row (matintoentity). Rows of a material row:
// inspsubentity (items, key uquuid), subsampleresentity (samples, key samplenumid), submeasuredvalentity
// (measured values: projuuid -> item, exmapleid -> sample). Results: "1" 合格, "2" 不合格.
package kd.qmc.qcbd.business.commonmodel.helper.inspect;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.host.Store;
import kd.qmc.qcbd.business.commonmodel.helper.SampleSchemServiceHelper;
import kd.qmc.qcbd.common.constant.basedata.inspectstd.InspectstdConst;
import kd.qmc.qcbd.common.model.inspbill.project.CheckProjectCaleModel;
import kd.qmc.qcbd.common.util.BaseUnitQtyConVertUtil;
import kd.qmc.qcbd.common.util.BigDecimalUtil;

public class InspectServiceHelper {
    private static final String QUALIFIED = "1";
    private static final String UNQUALIFIED = "2";

    public static void rinsQtyPropChange(DynamicObject bill, Object rinsQty, int rowIndex) {
        updateSampAndProjSampQtyCommon(rowIndex, bill, BigDecimalUtil.toBigDecimal(rinsQty), Boolean.TRUE);
    }

    /** 重算各项目样本数量；trimSamples 时去掉超出 maxSampQty 的样本及其测量值 */
    public static void updateSampAndProjSampQtyCommon(int rowIndex, DynamicObject bill, BigDecimal maxSampQty, Boolean trimSamples) {
        DynamicObject matRow = bill.getDynamicObjectCollection("matintoentity").get(rowIndex);
        for (int i = 0; i < matRow.getDynamicObjectCollection("inspsubentity").size(); i++) {
            SampleSchemServiceHelper.updateProjSamp(rowIndex, i, bill);
        }
        DynamicObjectCollection samples = matRow.getDynamicObjectCollection("subsampleresentity");
        int max = maxSampQty.setScale(0, RoundingMode.CEILING).intValue();
        if (trimSamples && samples.size() > max) {
            List<DynamicObject> extra = samples.subList(max, samples.size());
            Set<Long> ids = extra.stream().map(s -> s.getLong("samplenumid")).collect(Collectors.toSet());
            extra.clear();
            matRow.getDynamicObjectCollection("submeasuredvalentity").removeIf(m -> ids.contains(m.getLong("exmapleid")));
            refreshSampAndInsp(matRow, true);
        }
    }

    public static void setBaseqty(String qtyField, String baseQtyField, DynamicObject row, Map<String, DynamicObject> cache) {
        DynamicObject material = row.getDynamicObject("materialid");
        DynamicObject unit = row.getDynamicObject("unitfield");
        row.set(baseQtyField, material == null || unit == null ? BigDecimal.ZERO : BaseUnitQtyConVertUtil.getQtyConvert(
                material.getPkValue(), unit.getPkValue(), row.getBigDecimal(qtyField), row.getDynamicObject("baseunit"), cache));
    }

    /** 抽样结果：不合格样本数超过接收数为不合格，否则有样本结果即合格 */
    public static void refreshSamplingResult(DynamicObject matRow) {
        BigDecimal qual = matRow.getBigDecimal("sampqualqty");
        BigDecimal unqual = matRow.getBigDecimal("samunqualqty");
        matRow.set("samplingresult", unqual.compareTo(matRow.getBigDecimal("acceptqty")) > 0 ? UNQUALIFIED
                : qual.add(unqual).signum() > 0 ? QUALIFIED : null);
    }

    /** 删除检验项目的测量值，清空该项目由测量值得出的结果，并由余下的测量值刷新样本和物料行 */
    public static void deleteSubMeasures(DynamicObject bill, int matRowIndex, int projRowIndex) {
        DynamicObject matRow = bill.getDynamicObjectCollection("matintoentity").get(matRowIndex);
        DynamicObject proj = matRow.getDynamicObjectCollection("inspsubentity").get(projRowIndex);
        String uuid = proj.getString("uquuid");
        if (matRow.getDynamicObjectCollection("submeasuredvalentity").removeIf(m -> StringUtils.equals(uuid, m.getString("projuuid")))) {
            proj.set("projqualifiyqty", BigDecimal.ZERO);
            proj.set("projunqualifiyqty", BigDecimal.ZERO);
            proj.set("projckresult", null);
            refreshSampAndInsp(matRow, true);
        }
    }

    /** 项目结果：合格数+不合格数超过项目样本数量时不判定；不合格数超过接收数为不合格，全部样本检完为合格 */
    public static void setProjCkresult(DynamicObject proj, BigDecimal qualQty, BigDecimal unqualQty) {
        BigDecimal qual = BigDecimalUtil.toBigDecimal(qualQty);
        BigDecimal unqual = BigDecimalUtil.toBigDecimal(unqualQty);
        BigDecimal sampQty = proj.getBigDecimal("projsampqty");
        if (qual.add(unqual).compareTo(sampQty) > 0) {
            return;
        }
        proj.set("projckresult", unqual.compareTo(proj.getBigDecimal("projacceptqty")) > 0 ? UNQUALIFIED
                : qual.add(unqual).compareTo(sampQty) == 0 && sampQty.signum() > 0 ? QUALIFIED : null);
    }

    /** 定量项目的规格值解析为上下限：“下限~上限”，或按符号取单边（>、>= 下限；<、<= 上限；其余上下限同值） */
    public static void dealSpecValue(DynamicObject proj, String specField) {
        String spec = proj.getString(specField);
        if (StringUtils.isBlank(spec) || !InspectstdConst.NORMTYPEENUM.A.name().equals(proj.getString("normtype"))) {
            return;
        }
        String[] parts = spec.split("~");
        String flag = proj.getDynamicObject("matchflag") == null ? "" : proj.getDynamicObject("matchflag").getString("number");
        BigDecimal first = BigDecimalUtil.toBigDecimalNull(parts[0]);
        BigDecimal last = BigDecimalUtil.toBigDecimalNull(parts[parts.length - 1]);
        proj.set("downvalue", flag.startsWith("<") ? null : first);
        proj.set("topvalue", flag.startsWith(">") ? null : last);
    }

    /** 样本合格数、不合格数（基本单位）与抽样结果 */
    public static void refreshMatRow(DynamicObject matRow, DynamicObjectCollection samples) {
        matRow.set("sampqualqty", BigDecimal.valueOf(samples.stream().filter(s -> QUALIFIED.equals(s.getString("sampleres"))).count()));
        matRow.set("samunqualqty", BigDecimal.valueOf(samples.stream().filter(s -> UNQUALIFIED.equals(s.getString("sampleres"))).count()));
        Map<String, DynamicObject> cache = new HashMap<>(4);
        setBaseqty("sampqualqty", "basesampqlyqty", matRow, cache);
        setBaseqty("samunqualqty", "basesampuqlyqty", matRow, cache);
        refreshSamplingResult(matRow);
    }

    /** 测量值判定：定性（B）按 =、≠ 与规格值比较；定量按符号与上下限比较（~、= 为闭区间）。无测量值时不判定 */
    public static String judgmentResultMain(String matchFlag, String normType, CheckProjectCaleModel model) {
        if (InspectstdConst.NORMTYPEENUM.B.name().equals(normType)) {
            String value = model.getMeasuredValDeter();
            if (StringUtils.isBlank(value)) {
                return null;
            }
            boolean same = value.trim().equals(model.getSpecValue() == null ? "" : model.getSpecValue().trim());
            return "≠".equals(matchFlag) != same ? QUALIFIED : UNQUALIFIED;
        }
        BigDecimal value = model.getMeasuredValRat();
        if (value == null) {
            return null;
        }
        int down = model.getDownValue() == null ? 1 : value.compareTo(model.getDownValue());
        int top = model.getTopValue() == null ? -1 : value.compareTo(model.getTopValue());
        boolean ok;
        switch (matchFlag == null ? "" : matchFlag) {
            case ">":
                ok = down > 0;
                break;
            case ">=":
                ok = down >= 0;
                break;
            case "<":
                ok = top < 0;
                break;
            case "<=":
                ok = top <= 0;
                break;
            case "≠":
                ok = down < 0 || top > 0;
                break;
            default:
                ok = down >= 0 && top <= 0;
        }
        return ok ? QUALIFIED : UNQUALIFIED;
    }

    /** 由测量值刷新样本（已检项目数、样本结果）和有测量值的项目（合格数、不合格数、结果）；refreshMat 时再刷新物料行 */
    public static void refreshSampAndInsp(DynamicObject matRow, boolean refreshMat) {
        DynamicObjectCollection projs = matRow.getDynamicObjectCollection("inspsubentity");
        DynamicObjectCollection samples = matRow.getDynamicObjectCollection("subsampleresentity");
        Set<String> uuids = projs.stream().map(p -> p.getString("uquuid")).collect(Collectors.toSet());
        List<DynamicObject> judged = matRow.getDynamicObjectCollection("submeasuredvalentity").stream()
                .filter(m -> uuids.contains(m.getString("projuuid")) && StringUtils.isNotBlank(m.getString("measuredval_judge")))
                .collect(Collectors.toList());
        for (DynamicObject samp : samples) {
            List<String> res = judged.stream().filter(m -> m.getLong("exmapleid") == samp.getLong("samplenumid"))
                    .map(m -> m.getString("measuredval_judge")).collect(Collectors.toList());
            samp.set("sampckval", res.size());
            samp.set("sampleres", res.contains(UNQUALIFIED) ? UNQUALIFIED
                    : !res.isEmpty() && res.size() >= projs.size() ? QUALIFIED : null);
        }
        for (DynamicObject proj : projs) {
            List<String> res = judged.stream().filter(m -> m.getString("projuuid").equals(proj.getString("uquuid")))
                    .map(m -> m.getString("measuredval_judge")).collect(Collectors.toList());
            if (!res.isEmpty()) {
                BigDecimal qual = BigDecimal.valueOf(res.stream().filter(QUALIFIED::equals).count());
                proj.set("projqualifiyqty", qual);
                proj.set("projunqualifiyqty", BigDecimal.valueOf(res.size()).subtract(qual));
                setProjCkresult(proj, qual, BigDecimal.valueOf(res.size()).subtract(qual));
            }
        }
        if (refreshMat) {
            refreshMatRow(matRow, samples);
        }
    }

    /** 生成样本：样本数量（rinsqty，向上取整）多于已有样本时补足，样本编号为 单据编号-序号 */
    public static boolean createSample(DynamicObject bill, int rowIndex) {
        DynamicObject matRow = bill.getDynamicObjectCollection("matintoentity").get(rowIndex);
        DynamicObjectCollection samples = matRow.getDynamicObjectCollection("subsampleresentity");
        int count = matRow.getBigDecimal("rinsqty").setScale(0, RoundingMode.CEILING).intValue();
        if (samples.size() >= count) {
            return false;
        }
        long[] ids = getSampIds(bill.getDataEntityType().getName(), count - samples.size());
        String prefix = StringUtils.isBlank(bill.getString("billno")) ? "" : bill.getString("billno") + "-";
        for (long id : ids) {
            DynamicObject samp = samples.addNew();
            samp.set("id", id);
            samp.set("samplenumid", id);
            samp.set("samplenum", String.format("%s%03d", prefix, samples.size()));
            samp.set("seq", samples.size());
            samp.set("sampckval", 0);
        }
        return true;
    }

    public static long[] getSampIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.newId();
        }
        return ids;
    }
}
