package kd.qmc.mobqc.business.design.icalefield;

/**
 * 联合检验单 计算字段映射：与检验单的物料分录字段相同
 */
public class JoinInspCaleFiedMap extends InspectCaleFiedMap {
}
