// Stand-in for the quality base-data module's kd.qmc.qcbd.common.util.DynamicObjDataUtil: typed, null-safe reads
// of data objects and form models.
package kd.qmc.qcbd.common.util;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;

public class DynamicObjDataUtil {
    public static DynamicObject getDynamicObjectDynamicObjectData(DynamicObject obj, String key) {
        return obj == null ? null : obj.getDynamicObject(key);
    }

    public static BigDecimal getDynamicObjectBigDecimalData(DynamicObject obj, String key) {
        return BigDecimalUtil.toBigDecimal(obj == null ? null : obj.get(key));
    }

    public static Object getDynamicObjectPK(DynamicObject obj) {
        return obj == null ? null : obj.getPkValue();
    }

    public static void setPropValue(DynamicObject obj, String key, Object value) {
        if (obj != null) {
            obj.set(key, value);
        }
    }

    public static DynamicObject getDataModelDynamicObjectData(IDataModel model, String key) {
        Object v = model.getValue(key);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public static BigDecimal getDataModelBigDecimalData(IDataModel model, String key) {
        return BigDecimalUtil.toBigDecimal(model.getValue(key));
    }

    public static DynamicObjectCollection getDataModelDynamicObjectCollectionData(IDataModel model, String key) {
        Object v = model.getValue(key);
        return v instanceof DynamicObjectCollection ? (DynamicObjectCollection) v : null;
    }

    public static String getDataModelStringData(IDataModel model, String key) {
        return str(model.getValue(key));
    }

    public static String getDataModelStringData(IDataModel model, String key, int row) {
        return str(model.getValue(key, row));
    }

    public static Boolean getDataModelBooleanData(IDataModel model, String key) {
        return bool(model.getValue(key));
    }

    public static Boolean getDataModelBooleanData(IDataModel model, String key, int row) {
        return bool(model.getValue(key, row));
    }

    private static String str(Object v) {
        return v == null ? "" : v.toString();
    }

    private static Boolean bool(Object v) {
        return v instanceof Boolean ? (Boolean) v : Boolean.valueOf(String.valueOf(v));
    }
}
