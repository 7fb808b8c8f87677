// Stand-in for the mobile template's property changed context: the bill (calculated result) and which of its
// fields changed, where, from what to what.
package kd.scmc.msmob.business.helper.change.context;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.msmob.business.helper.change.VisitingContext;

public class PropertyChangedContext {
    private final DynamicObject calculatedResult;
    private final VisitingContext visitingContext;
    private final String pcEntityName;
    private String pcEntryName;
    private String pcFieldName;
    private int rowIndex = -1;
    private Object oldValue;
    private Object newValue;
    private boolean main;

    public PropertyChangedContext(DynamicObject calculatedResult, VisitingContext visitingContext) {
        this.calculatedResult = calculatedResult;
        this.visitingContext = visitingContext;
        this.pcEntityName = calculatedResult.getDataEntityType().getName();
    }

    public DynamicObject getCalculatedResult() {
        return calculatedResult;
    }

    public VisitingContext getVisitingContext() {
        return visitingContext;
    }

    public String getPcEntityName() {
        return pcEntityName;
    }

    public String getPcEntryName() {
        return pcEntryName;
    }

    public void setPcEntryName(String pcEntryName) {
        this.pcEntryName = pcEntryName;
    }

    public String getPcFieldName() {
        return pcFieldName;
    }

    public void setPcFieldName(String pcFieldName) {
        this.pcFieldName = pcFieldName;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public void setOldValue(Object oldValue) {
        this.oldValue = oldValue;
    }

    /** 未设置新值时，取单据上该表头字段的当前值 */
    public Object getNewValue() {
        return newValue != null || pcEntryName != null ? newValue : calculatedResult.get(pcFieldName);
    }

    public void setNewValue(Object newValue) {
        this.newValue = newValue;
    }

    /** 是否在主单页面（而非子单据页面）上的改变 */
    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }
}
