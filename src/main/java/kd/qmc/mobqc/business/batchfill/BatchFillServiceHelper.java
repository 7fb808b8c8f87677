/*
 * Builds the default batch-fill plan by taking the entry's current row as the source and every
 * later row as a candidate, then leaves the fill-or-overwrite filtering to BatchFillModel.
 */
package kd.qmc.mobqc.business.batchfill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * 批量填充服务
 */
public class BatchFillServiceHelper {

    /**
     * 默认批量填充：用分录当前行的值填充其后的所有行
     *
     * @param view 页面
     * @param entryKey 分录标识
     * @param fieldKey 填充的字段
     * @param isCover 是否覆盖已有值
     */
    public static BatchFillModel getDefaultBatchFillModel(IFormView view, String entryKey, String fieldKey,
            boolean isCover) {
        IDataModel model = view.getModel();
        int fieldRowIndex = model.getEntryCurrentRowIndex(entryKey);
        int rowCount = model.getEntryRowCount(entryKey);
        List<Integer> rowIndexList = new ArrayList<>(rowCount);
        // Starts one past the source row, so the source is never its own target. With current row
        // 2 of 5 rows the candidates are 3 and 4, and when the current row is the last one the
        // list is empty.
        for (int i = fieldRowIndex + 1; i < rowCount; i++) {
            rowIndexList.add(i);
        }
        return new BatchFillModel(view, entryKey, fieldKey, fieldRowIndex, rowIndexList, isCover);
    }
}
