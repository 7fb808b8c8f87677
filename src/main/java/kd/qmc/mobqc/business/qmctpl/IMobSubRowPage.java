package kd.qmc.mobqc.business.qmctpl;

/**
 * 子单据页面：单据分录行下的子分录
 */
public interface IMobSubRowPage {

    /**
     * 单据中子分录的标识
     */
    String getPcSubEntryName();
}
