// Stand-in for the quality base-data module's user helper: the users of a quality org are those whose
// department (bos_user entryentity.dpt) is the org or one of its departments.
package kd.qmc.qcbd.common.util;

import java.util.Collections;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class UserUtil {
    public static QFilter getQualityOrgUserByOrgid(Long orgId) {
        List<Long> depts = OrgUnitServiceHelper.getAdminOrgRelation(Collections.singletonList(orgId), true);
        depts.add(orgId);
        return new QFilter("entryentity.dpt", "in", depts);
    }
}
