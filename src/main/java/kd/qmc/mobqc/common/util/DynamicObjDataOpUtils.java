package kd.qmc.mobqc.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 数据对象赋值工具
 */
public class DynamicObjDataOpUtils {

    /**
     * 清空字段值
     *
     * @param data 数据对象
     * @param fieldKeys 字段
     */
    public static void setValEmpty(DynamicObject data, String... fieldKeys) {
        for (String fieldKey : fieldKeys) {
            data.set(fieldKey, null);
        }
    }
}
