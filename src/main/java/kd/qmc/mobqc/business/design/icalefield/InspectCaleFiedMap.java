/*
 * Maps the inspection bill's material entry to its material, quantity and unit fields, and relies
 * on the interface defaults for base quantity and base unit.
 */
package kd.qmc.mobqc.business.design.icalefield;

import kd.qmc.mobqc.business.design.factory.ICaleFiedMap;

/**
 * 检验单 计算字段映射
 */
public class InspectCaleFiedMap implements ICaleFiedMap {

    @Override
    public String getEntryKey() {
        return "matintoentity";
    }

    @Override
    public String getMaterialKey() {
        return "materialid";
    }

    @Override
    public String getQtyKey() {
        return "materialqty";
    }

    @Override
    public String getUnitKey() {
        return "unitfield";
    }
}
