// Stand-in for the platform's form config: the entity the form is bound to and, for a list form, the bill field
// each list field shows ("entry.field" for an entry field).
package kd.bos.form;

import java.util.Map;

public class FormConfig {
    private final String entityTypeId;
    private final Map<String, String> listFields;

    public FormConfig(String entityTypeId, Map<String, String> listFields) {
        this.entityTypeId = entityTypeId;
        this.listFields = listFields;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public Map<String, String> getListFields() {
        return listFields;
    }
}
