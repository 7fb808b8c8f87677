/*
 * Holds a batch-fill plan for one entry: the field to copy, the row whose value is the source, and
 * the rows to receive it. The constructor checks each candidate row against the form model once,
 * so the target list reflects the row values at the time the plan is built.
 */
package kd.qmc.mobqc.business.batchfill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * 批量填充模型：用分录某行某字段的值填充其他行
 */
public class BatchFillModel {

    /** 填充的字段 */
    private final String fieldkey;

    /** 取值行 */
    private final int fieldRowIndex;

    /** 被填充的行 */
    private final List<Integer> rowIndexList;

    /**
     * @param view 页面
     * @param entryKey 分录标识
     * @param fieldKey 填充的字段
     * @param fieldRowIndex 取值行
     * @param rowIndexList 填充范围
     * @param isCover 是否覆盖已有值，否则只填充字段为空的行
     */
    public BatchFillModel(IFormView view, String entryKey, String fieldKey, int fieldRowIndex,
            List<Integer> rowIndexList, boolean isCover) {
        this.fieldkey = fieldKey;
        this.fieldRowIndex = fieldRowIndex;
        this.rowIndexList = new ArrayList<>(rowIndexList.size());
        IDataModel model = view.getModel();
        for (Integer rowIndex : rowIndexList) {
            Object value = model.getValue(fieldKey, rowIndex);
            // With isCover false, a row is kept only when its value is null or blank as text. For
            // example, values null, "  " and 5 in rows 2, 3 and 4 keep only rows 2 and 3.
            if (isCover || value == null || StringUtils.isBlank(value.toString())) {
                this.rowIndexList.add(rowIndex);
            }
        }
    }

    public String getFieldkey() {
        return fieldkey;
    }

    public int getFieldRowIndex() {
        return fieldRowIndex;
    }

    public List<Integer> getRowIndexList() {
        return rowIndexList;
    }
}
