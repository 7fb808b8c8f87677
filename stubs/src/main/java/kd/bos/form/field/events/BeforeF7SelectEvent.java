// Stand-in for the platform's event before an F7 list opens: the field, row, list parameter and added filters.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends EventObject {
    private final String fieldName;
    private final int row;
    private final ListShowParameter formShowParameter = new ListShowParameter();
    private final List<QFilter> customQFilters = new ArrayList<>();
    private boolean cancel;

    public BeforeF7SelectEvent(Object source, String fieldName, int row) {
        super(source);
        this.fieldName = fieldName;
        this.row = row;
    }

    /**
     * Unlike the platform, where this is the field's own property metadata, this gives a new
     * property built from the field name alone.
     */
    public IDataEntityProperty getProperty() {
        return () -> fieldName;
    }

    public ListShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public int getRow() {
        return row;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }
}
