// Stand-in for the quality base-data module's InspectProjModel: the field names of the bill's project rows that a
// standard's projects are copied into (inspection bill: inspectionitem/inspectioncontent, application: checkitems/checkcontent).
package kd.qmc.qcbd.common.model;

public class InspectProjModel {
    private final boolean inspect;
    private String unitField = "inspecunitid";

    public InspectProjModel(boolean inspect) {
        this.inspect = inspect;
    }

    public String getItemField() {
        return inspect ? "inspectionitem" : "checkitems";
    }

    public String getContentField() {
        return inspect ? "inspectioncontent" : "checkcontent";
    }

    public String getUnitField() {
        return unitField;
    }

    public void setUnitField(String unitField) {
        this.unitField = unitField;
    }
}
