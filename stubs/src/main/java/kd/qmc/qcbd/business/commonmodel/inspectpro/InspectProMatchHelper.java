// Stand-in for the quality base-data module's checks whether a department / inspector belongs to a quality org.
package kd.qmc.qcbd.business.commonmodel.inspectpro;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.qmc.qcbd.common.util.UserUtil;

public class InspectProMatchHelper {
    public static boolean isContainDept(DynamicObject org, DynamicObject dept, Map<Long, List<Long>> deptsOfOrg) {
        return dept == null || deptsOfOrg.computeIfAbsent(org.getLong("id"),
                id -> OrgUnitServiceHelper.getAdminOrgRelation(Collections.singletonList(id), true)).contains(dept.getLong("id"));
    }

    public static boolean isContainUser(DynamicObject org, DynamicObject user) {
        return user == null || UserUtil.getQualityOrgUserByOrgid(org.getLong("id")).test(user);
    }
}
