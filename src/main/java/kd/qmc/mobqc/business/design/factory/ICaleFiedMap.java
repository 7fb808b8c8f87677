package kd.qmc.mobqc.business.design.factory;

/**
 * 计算字段映射：单据上数量、单位与基本数量、基本单位字段的对应
 */
public interface ICaleFiedMap {
}
