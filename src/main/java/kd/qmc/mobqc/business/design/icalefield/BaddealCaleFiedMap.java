/*
 * Maps the defective goods handling bill. Its material, quantity and unit fields carry the same
 * names as the mobile fields, so the mapping pairs each name with itself.
 */
package kd.qmc.mobqc.business.design.icalefield;

import kd.qmc.mobqc.business.design.factory.ICaleFiedMap;

/**
 * 不良品处理单 计算字段映射
 */
public class BaddealCaleFiedMap implements ICaleFiedMap {

    @Override
    public String getEntryKey() {
        return "entryentity";
    }

    @Override
    public String getMaterialKey() {
        return "material";
    }

    @Override
    public String getQtyKey() {
        return "qty";
    }

    @Override
    public String getUnitKey() {
        return "unit";
    }
}
