/*
 * Decides whether a changed bill field needs its base quantity recalculated. It returns a
 * ClacManager bound to the given field map only for the material, quantity or unit field, and null
 * for any other field.
 */
package kd.qmc.mobqc.business.design.factory;

/**
 * 单据计算管理器工厂
 */
public class BillCalcFactory {

    /**
     * 字段值改变时的计算：物料、数量、计量单位变化需重算基本数量，其余字段不参与计算
     *
     * @param fieldName 单据字段
     * @param fieldMap 计算字段映射
     * @return 计算管理器，字段不参与计算时为 null
     */
    public static ClacManager createPropChangedCalcManager(String fieldName, ICaleFiedMap fieldMap) {
        if (fieldMap.getMaterialKey().equals(fieldName) || fieldMap.getQtyKey().equals(fieldName)
                || fieldMap.getUnitKey().equals(fieldName)) {
            return new ClacManager(fieldMap);
        }
        return null;
    }
}
