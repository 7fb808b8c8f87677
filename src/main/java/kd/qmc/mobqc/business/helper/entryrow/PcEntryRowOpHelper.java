/*
 * Splits one cached bill entry row into several rows according to row operation parameters. It
 * reads the bill from the page's storage view, inserts the new rows right after the chosen row,
 * renumbers every row's seq, and saves the bill back to the cache. It returns the inserted indexes
 * so callers can run new-row handling on them.
 */
package kd.qmc.mobqc.business.helper.entryrow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.IMobilePage;

/**
 * 单据分录行操作：按行操作参数拆分分录行
 */
public class PcEntryRowOpHelper {

    /** 创建方式：复制行 */
    public static final String CREATETYPE_COPY = "1";

    /**
     * 将选中行拆分为 rowcount 行：选中行后插入 rowcount - 1 个新行，
     * 创建方式为复制行时新行复制选中行，否则新行只带选中行的物料（参数 material 为物料字段）
     *
     * @param page 单据页面
     * @param param 行操作参数（rowcount 拆分行数，createtype 创建方式，material 物料字段）
     * @param pcEntityKey 单据缓存标识
     * @param entryKey 分录标识
     * @param rowIndex 选中行
     * @return 新增行的行号
     */
    public static List<Integer> executeEntryRowOp(IMobilePage page, Map<String, Object> param, String pcEntityKey,
            String entryKey, int rowIndex) {
        Object rowCountValue = param.get("rowcount");
        // rowcount can arrive as any number-like value, so it is converted through its text form
        // into a BigDecimal. A fractional value such as 3.7 truncates to 3, and a missing value
        // counts as 0.
        int rowCount = rowCountValue == null ? 0 : new BigDecimal(rowCountValue.toString()).intValue();
        List<Integer> newRowIndexs = new ArrayList<>();
        // The selected row counts as one of the resulting rows, so a count of 0 or 1 means no
        // split, and nothing is changed or saved.
        if (rowCount < 2) {
            return newRowIndexs;
        }
        IFormView storageView = page.getPcEntityStorageView();
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(storageView, pcEntityKey);
        DynamicObjectCollection entrys = bill.getDynamicObjectCollection(entryKey);
        DynamicObject srcRow = entrys.get(rowIndex);
        // A missing createtype becomes the text null, which never equals the copy type, so in that
        // case each new row carries only the material.
        boolean copy = CREATETYPE_COPY.equals(String.valueOf(param.get("createtype")));
        String materialKey = String.valueOf(param.get("material"));
        for (int i = 1; i < rowCount; i++) {
            DynamicObject newRow;
            if (copy) {
                newRow = copyRow(srcRow);
            } else {
                newRow = new DynamicObject(srcRow.getDataEntityType());
                newRow.set(materialKey, srcRow.get(materialKey));
            }
            // New rows go in at rowIndex + i. For example, with rowIndex 2 and rowcount 3 the new
            // rows land at 3 and 4, and later rows shift down by two.
            entrys.add(rowIndex + i, newRow);
            newRowIndexs.add(rowIndex + i);
        }
        // 插入行后重排行号
        for (int i = 0; i < entrys.size(); i++) {
            // seq is set 1-based from each row's list position, so after the insert it again runs
            // from 1 to the row count with no gaps.
            entrys.get(i).set("seq", i + 1);
        }
        EntityCacheHelper.savePcEntityToPageCache(storageView, bill);
        return newRowIndexs;
    }

    /**
     * 复制行及其子分录行，不带主键（保存时重新分配）
     */
    private static DynamicObject copyRow(DynamicObject src) {
        DynamicObject row = new DynamicObject(src.getDataEntityType());
        // Nested collections are copied row by row, recursively, into the new row's own
        // collection. Every other value except id is set as it is.
        src.getValues().forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = row.getDynamicObjectCollection(key);
                ((DynamicObjectCollection) value).forEach(r -> rows.add(copyRow(r)));
            } else if (!"id".equals(key)) {
                row.set(key, value);
            }
        });
        return row;
    }
}
