/*
 * Describes, for each bill type, which entry and fields hold the material, quantity and unit, with
 * the base quantity and base unit fields fixed by default. getRelationship turns this into a
 * mobile-to-bill field map that pages use to copy rows and to route edits.
 */
package kd.qmc.mobqc.business.design.factory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 计算字段映射：单据上数量、单位与基本数量、基本单位字段的对应
 * 手机端分录页统一使用 material、qty、unit、baseqty、baseunit 字段，对应单据分录上的各自字段
 */
public interface ICaleFiedMap {

    /** 单据主分录标识 */
    String getEntryKey();

    /** 物料字段 */
    String getMaterialKey();

    /** 数量字段 */
    String getQtyKey();

    /** 计量单位字段 */
    String getUnitKey();

    /** 基本数量字段 */
    default String getBaseQtyKey() {
        return "baseqty";
    }

    /** 基本单位字段 */
    default String getBaseUnitKey() {
        return "baseunit";
    }

    /**
     * 手机字段 -> 单据字段
     */
    default Map<String, String> getRelationship() {
        // Each call returns a new insertion-ordered map, so implementations and callers can add to
        // it without affecting others.
        Map<String, String> map = new LinkedHashMap<>(8);
        map.put("material", getMaterialKey());
        map.put("qty", getQtyKey());
        map.put("unit", getUnitKey());
        map.put("baseqty", getBaseQtyKey());
        map.put("baseunit", getBaseUnitKey());
        return map;
    }
}
