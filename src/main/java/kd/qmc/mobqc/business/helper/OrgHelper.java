/*
 * Looks up the organizations that have rows for a given user in the user-permission-organization
 * table.
 */
package kd.qmc.mobqc.business.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组织工具类
 */
public class OrgHelper {

    /** 用户在组织上的质检单据权限（user 用户，org 组织，entity 单据） */
    public static final String PERM_ENTITY = "perm_userpermorg";

    /**
     * 用户有质检权限的组织
     */
    public static List<Long> getPermQcOrgIds(long userId) {
        return QueryServiceHelper.query(PERM_ENTITY, "org", new QFilter[]{new QFilter("user", "=", userId)}, null)
                .stream().map(row -> row.getLong("org")).distinct().collect(Collectors.toList());
    }
}
