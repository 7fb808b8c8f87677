// Stand-in for the quality base-data module's org relation helper: business delegation relations
// (bos_org_biz rows: fromorg, toorg, viewtype = duty of the to-org, e.g. "06" quality; isdefault).
package kd.qmc.qcbd.common.platform.org;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PlatformOrgUnitServiceHelper {
    /** 委托组织 fromOrgId 的全部受托组织（职能 toViewType），defaultFirst 时默认受托组织在前 */
    public static List<Long> getAllToOrg(String fromViewType, String toViewType, Long fromOrgId, boolean defaultFirst) {
        return relation("fromorg", fromOrgId, "toorg", toViewType, defaultFirst);
    }

    /** 受托组织 toOrgId（职能 toViewType）的全部委托组织 */
    public static List<Long> getFromOrgs(String toViewType, Long toOrgId, String fromViewType, boolean defaultFirst) {
        return relation("toorg", toOrgId, "fromorg", toViewType, defaultFirst);
    }

    private static List<Long> relation(String byField, Long orgId, String resultField, String viewType, boolean defaultFirst) {
        return QueryServiceHelper.query("bos_org_biz", resultField,
                new QFilter[] {new QFilter(byField, "=", orgId), new QFilter("viewtype", "=", viewType)},
                defaultFirst ? "isdefault desc" : null).stream().map(r -> r.getLong(resultField)).distinct()
                .collect(Collectors.toList());
    }
}
