package kd.qmc.mobqc.business.helper.entryrow;

import java.math.BigDecimal;
import java.math.RoundingMode;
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

    /** 创建方式：按数量均分 */
    public static final String CREATETYPE_SPLIT = "1";

    /**
     * 将选中行拆分为 rowcount 行：选中行后插入 rowcount - 1 个复制行；
     * 创建方式为均分时，行上各数量按行数均分，除不尽的余数留在选中行，否则复制行与选中行相同
     *
     * @param page 单据页面
     * @param param 行操作参数（rowcount 拆分行数，createtype 创建方式）
     * @param pcEntityKey 单据缓存标识
     * @param entryKey 分录标识
     * @param rowIndex 选中行
     * @return 新增行的行号
     */
    public static List<Integer> executeEntryRowOp(IMobilePage page, Map<String, Object> param, String pcEntityKey,
            String entryKey, int rowIndex) {
        Object rowCountValue = param.get("rowcount");
        int rowCount = rowCountValue == null ? 0 : new BigDecimal(rowCountValue.toString()).intValue();
        List<Integer> newRowIndexs = new ArrayList<>(Math.max(rowCount - 1, 0));
        if (rowCount < 2) {
            return newRowIndexs;
        }
        IFormView storageView = page.getPcEntityStorageView();
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(storageView, pcEntityKey);
        DynamicObjectCollection entrys = bill.getDynamicObjectCollection(entryKey);
        DynamicObject srcRow = entrys.get(rowIndex);
        List<DynamicObject> newRows = new ArrayList<>(rowCount - 1);
        for (int i = 1; i < rowCount; i++) {
            DynamicObject newRow = copyRow(srcRow);
            newRows.add(newRow);
            entrys.add(rowIndex + i, newRow);
            newRowIndexs.add(rowIndex + i);
        }
        if (CREATETYPE_SPLIT.equals(String.valueOf(param.get("createtype")))) {
            splitQty(srcRow, newRows);
        }
        EntityCacheHelper.savePcEntityToPageCache(storageView, bill);
        return newRowIndexs;
    }

    /**
     * 数量均分：每个新行取均分值，选中行取余下的数量
     */
    private static void splitQty(DynamicObject srcRow, List<DynamicObject> newRows) {
        BigDecimal rowCount = BigDecimal.valueOf(newRows.size() + 1L);
        for (Map.Entry<String, Object> field : srcRow.getValues().entrySet()) {
            if (!(field.getValue() instanceof BigDecimal)) {
                continue;
            }
            BigDecimal qty = (BigDecimal) field.getValue();
            BigDecimal part = qty.divide(rowCount, Math.max(qty.scale(), 0), RoundingMode.DOWN);
            for (DynamicObject newRow : newRows) {
                newRow.set(field.getKey(), part);
            }
            field.setValue(qty.subtract(part.multiply(BigDecimal.valueOf(newRows.size()))));
        }
    }

    /**
     * 复制行及其子分录行，不带主键（保存时重新分配）
     */
    private static DynamicObject copyRow(DynamicObject src) {
        DynamicObject row = new DynamicObject(src.getDataEntityType());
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
