// Stand-in for the mobile template's sort direction of a bill list.
package kd.scmc.msmob.common.enums;

public enum BillSortType {
    ASC, DESC
}
