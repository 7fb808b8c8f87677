/*
 * Maps the inspection application bill's material entry and its material, applied quantity and
 * unit fields, and keeps the default base quantity and base unit fields.
 */
package kd.qmc.mobqc.business.design.icalefield;

import java.util.Map;

import kd.qmc.mobqc.business.design.factory.ICaleFiedMap;

/**
 * 检验申请单 计算字段映射
 */
public class ApplyCaleFiedMap implements ICaleFiedMap {

    @Override
    public String getEntryKey() {
        return "materialentry";
    }

    @Override
    public String getMaterialKey() {
        return "materielid";
    }

    @Override
    public String getQtyKey() {
        return "applyqty";
    }

    @Override
    public String getUnitKey() {
        return "unit";
    }

    /**
     * 手机字段 inspectionstd 对应单据的检验标准 inspectstd
     */
    @Override
    public Map<String, String> getRelationship() {
        // The default method builds a new map on every call, so adding the inspection standard
        // pair here changes only this bill type's mapping.
        Map<String, String> relationship = ICaleFiedMap.super.getRelationship();
        relationship.put("inspectionstd", "inspectstd");
        return relationship;
    }
}
