// Stand-in for the quality base-data module's sampling scheme service. A scheme (qcbd_sampscheme) has rows
// (entryentity: lotfrom, lotto (empty = no limit), sampqty, acqty) giving sample size and acceptance number by lot size.
package kd.qmc.qcbd.business.commonmodel.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.qmc.qcbd.business.commonmodel.helper.inspect.InspectServiceHelper;
import kd.qmc.qcbd.business.commonmodel.mservice.MserviceResult;
import kd.qmc.qcbd.common.model.inspbill.project.CkSampleCaleResModel;

public class SampleSchemServiceHelper {
    /** 按物料行的抽样方案与检验量算样本数量 rinsqty、接收数 acceptqty，并重算其项目样本数量 */
    public static void SampSchemeChange(DynamicObject bill, DynamicObject matRow) {
        DynamicObject type = bill.getDynamicObject("transactype");
        CkSampleCaleResModel res = getCkSampleCaleResModel(matRow.getDynamicObject("sampscheme"), matRow.getBigDecimal("materialqty"),
                matRow.getDynamicObject("unitfield"), type == null ? null : type.getString("sampnumrule"));
        if (res.getRinsQty() != null) {
            matRow.set("rinsqty", res.getRinsQty());
            matRow.set("acceptqty", res.getAcQty());
            // 项目样本数量随样本数量重算
            InspectServiceHelper.updateSampAndProjSampQtyCommon(bill.getDynamicObjectCollection("matintoentity").indexOf(matRow), bill,
                    res.getRinsQty(), Boolean.FALSE);
        }
    }

    /** 按项目的抽取规则（projsamp，以样本数量为批量）重算项目样本数量与接收数，不超过样本数量 */
    public static MserviceResult updateProjSamp(int matRowIndex, int projRowIndex, DynamicObject bill) {
        DynamicObject matRow = bill.getDynamicObjectCollection("matintoentity").get(matRowIndex);
        DynamicObject proj = matRow.getDynamicObjectCollection("inspsubentity").get(projRowIndex);
        BigDecimal rinsQty = matRow.getBigDecimal("rinsqty");
        CkSampleCaleResModel res = getCkSampleCaleResModel(proj.getDynamicObject("projsamp"), rinsQty, null, null);
        BigDecimal qty = res.getRinsQty() == null ? rinsQty : res.getRinsQty();
        String msg = null;
        if (qty.compareTo(rinsQty) > 0) {
            qty = rinsQty;
            msg = ResManager.loadKDString("项目样本数量大于样本数量，已取样本数量。", "SampleSchemServiceHelper_0", "qmc-qcbd-business");
        }
        proj.set("projsampqty", qty);
        proj.set("projacceptqty", res.getAcQty() == null ? BigDecimal.ZERO : res.getAcQty());
        return new MserviceResult(msg);
    }

    /** rule "1"：样本数量不超过检验量 */
    public static CkSampleCaleResModel getCkSampleCaleResModel(DynamicObject scheme, BigDecimal qty, DynamicObject unit, String rule) {
        if (scheme != null && qty != null) {
            for (DynamicObject row : BusinessDataServiceHelper.loadSingle(scheme.getPkValue(), "qcbd_sampscheme")
                    .getDynamicObjectCollection("entryentity")) {
                if (qty.compareTo(row.getBigDecimal("lotfrom")) >= 0 && (row.get("lotto") == null || qty.compareTo(row.getBigDecimal("lotto")) <= 0)) {
                    BigDecimal sampQty = row.getBigDecimal("sampqty");
                    return new CkSampleCaleResModel("1".equals(rule) ? sampQty.min(qty) : sampQty, row.getBigDecimal("acqty"));
                }
            }
        }
        return new CkSampleCaleResModel(null, null);
    }
}
