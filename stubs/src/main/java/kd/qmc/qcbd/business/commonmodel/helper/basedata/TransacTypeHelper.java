// Stand-in for the quality base-data module's transaction type helper (qcbd_transactype: org, biztype, isdefault,
// matchfields and the flags the pages read).
package kd.qmc.qcbd.business.commonmodel.helper.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProDimenHelper;

public class TransacTypeHelper {
    /** 新旧事务类型的匹配维度是否不同 */
    public static boolean isChangeDimenOfTransacType(DynamicObject oldType, DynamicObject newType) {
        return !InspectProDimenHelper.getBillFieldByType(null, oldType).equals(InspectProDimenHelper.getBillFieldByType(null, newType));
    }

    /** 组织、业务类型下的默认事务类型（无默认取编码最小的） */
    public static DynamicObject getFirstDefaultTransacType(Long orgId, Long bizTypeId) {
        DynamicObjectCollection rows = QueryServiceHelper.query("qcbd_transactype", "id",
                new QFilter[] {new QFilter("org", "=", orgId), new QFilter("biztype", "=", bizTypeId)}, "isdefault desc, number");
        return rows.isEmpty() ? null : BusinessDataServiceHelper.loadSingle(rows.get(0).getPkValue(), "qcbd_transactype");
    }
}
