// Stand-in for the platform's org service: org duties (bd_org.duties, e.g. ["06"] = quality) and the departments
// under orgs (bos_adminorg rows with parentorg = org or department id).
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {
    public static List<Long> filterOrgDuty(List<Long> orgIds, String duty) {
        return orgIds.stream().filter(id -> QueryServiceHelper.exists("bd_org",
                new QFilter[] {new QFilter("id", "=", id), new QFilter("duties", "=", duty)})).collect(Collectors.toList());
    }

    /** 组织下的部门；includeSub 为真时含各级下级部门 */
    public static List<Long> getAdminOrgRelation(List<Long> orgIds, boolean includeSub) {
        List<Long> result = new ArrayList<>();
        List<Long> level = orgIds;
        while (!level.isEmpty()) {
            level = QueryServiceHelper.query("bos_adminorg", "id", new QFilter[] {new QFilter("parentorg", "in", level)}, null)
                    .stream().map(o -> o.getLong("id")).collect(Collectors.toList());
            result.addAll(level);
            if (!includeSub) {
                break;
            }
        }
        return result;
    }
}
