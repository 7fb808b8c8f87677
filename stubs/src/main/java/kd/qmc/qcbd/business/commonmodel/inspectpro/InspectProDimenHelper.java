// Stand-in for the quality base-data module's match-dimension helper: the bill fields that a transaction type
// matches inspection projects by (qcbd_transactype.matchfields, comma separated, e.g. "materialid,supplier").
package kd.qmc.qcbd.business.commonmodel.inspectpro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;

public class InspectProDimenHelper {
    public static List<String> getBillFieldByType(String entityName, DynamicObject transacType) {
        String fields = transacType == null ? null : transacType.getString("matchfields");
        return StringUtils.isBlank(fields) ? new ArrayList<>() : Arrays.asList(fields.split(","));
    }
}
