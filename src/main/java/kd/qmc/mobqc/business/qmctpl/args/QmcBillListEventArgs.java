/*
 * Holds the names of fields whose change should reload a bill list; the list starts empty and
 * callers add to it.
 */
package kd.qmc.mobqc.business.qmctpl.args;

import java.util.ArrayList;
import java.util.List;

/**
 * 单据列表参数：值改变时刷新列表的字段
 */
public class QmcBillListEventArgs {

    private final List<String> updateDataProp = new ArrayList<>(8);

    public List<String> getUpdateDataProp() {
        return updateDataProp;
    }
}
