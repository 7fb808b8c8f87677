/*
 * Helpers for bills produced by pushing. Two checks tell whether a bill came from a source bill,
 * one at entry level and one at sub-entry level, and setEnableByBotp locks the given fields when
 * it did.
 */
package kd.qmc.mobqc.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.scmc.msmob.business.helper.EntityCacheHelper;

/**
 * 下推（BOTP）生成单据的工具类
 */
public class BotpUtils {

    /**
     * 下推生成的单据，字段不可编辑
     */
    public static void setEnableByBotp(IFormView view, boolean isDrawByBotp, String... fieldKeys) {
        // Fields are disabled when the bill was pushed and enabled otherwise.
        view.setEnable(!isDrawByBotp, fieldKeys);
    }

    /**
     * 单据分录行有来源单据，即为下推生成
     */
    public static boolean isDrawByBotp(DynamicObject bill, String entryName) {
        // True when any row of the entry has a non-blank srcbillentity; an empty entry gives
        // false.
        return bill.getDynamicObjectCollection(entryName).stream()
                .anyMatch(row -> StringUtils.isNotBlank(row.getString("srcbillentity")));
    }

    /**
     * 按子分录判断：分录行下的子分录行有来源分录，即为下推生成
     */
    public static boolean isDrawByBotpBySubEntry(IFormView storageView, String pcEntityKey, String subEntryName) {
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(storageView, pcEntityKey);
        // Scans every collection-valued property of the cached bill, so all entries are searched
        // rather than one named entry; any sub-entry row with srcitementryid above 0 counts as
        // pushed.
        return bill.getValues().values().stream().filter(v -> v instanceof DynamicObjectCollection)
                .flatMap(v -> ((DynamicObjectCollection) v).stream())
                .flatMap(row -> row.getDynamicObjectCollection(subEntryName).stream())
                .anyMatch(subRow -> subRow.getLong("srcitementryid") > 0L);
    }
}
