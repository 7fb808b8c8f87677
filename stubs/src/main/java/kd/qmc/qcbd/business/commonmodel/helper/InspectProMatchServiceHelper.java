// Stand-in for the quality base-data module's inspection project matching: for each given row, the first
// qcbd_inspectpro row of the row's material whose match-dimension fields (from the transaction type) agree with
// the row (or the bill header) gives the row's inspection standard and sampling scheme.
package kd.qmc.qcbd.business.commonmodel.helper;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProDimenHelper;

public class InspectProMatchServiceHelper {
    /** type: apply 检验申请单, inspect 检验单, joininsp 联合检验单 */
    public static void matchBillPro(String type, DynamicObject bill, Set<Integer> rowIndexSet) {
        boolean apply = "apply".equals(type);
        String matField = apply ? "materielid" : "materialid";
        List<String> dims = InspectProDimenHelper.getBillFieldByType(bill.getDataEntityType().getName(), bill.getDynamicObject("transactype"));
        for (int i : rowIndexSet) {
            DynamicObject row = bill.getDynamicObjectCollection(apply ? "materialentry" : "matintoentity").get(i);
            DynamicObject pro = row.get(matField) == null ? null : QueryServiceHelper.query("qcbd_inspectpro", "id",
                    new QFilter[] {new QFilter("material", "=", row.get(matField))}, "id").stream()
                    .filter(p -> dims.stream().allMatch(d -> !p.containsProperty(d)
                            || new QFilter(d, "=", row.containsProperty(d) ? row.get(d) : bill.get(d)).test(p)))
                    .findFirst().orElse(null);
            row.set(apply ? "inspectstd" : "inspectionstd", pro == null ? null : pro.get("inspectionstd"));
            if (!apply) {
                row.set("sampscheme", pro == null ? null : pro.get("sampscheme"));
            }
        }
    }
}
