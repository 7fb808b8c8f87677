// Stand-in for the mobile template's list filter condition: a field compare, optionally or-ed with more filters.
package kd.scmc.msmob.pojo;

import kd.bos.orm.query.QFilter;

public class FilterCondition {
    private final String filterKey;
    private final QFilter filter;

    public FilterCondition(String filterKey, String compare, Object value) {
        this.filterKey = filterKey;
        this.filter = new QFilter(filterKey, compare, value);
    }

    public String getFilterKey() {
        return filterKey;
    }

    public FilterCondition or(QFilter other) {
        filter.or(other);
        return this;
    }

    public QFilter toQFilter() {
        return filter;
    }
}
