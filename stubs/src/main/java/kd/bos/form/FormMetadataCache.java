// Stand-in for the platform's form metadata cache: form configs from the project's form metadata (mobqc-forms.json:
// "entity" and, for list forms, "listfields" {list field: bill field}).
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.FormMetadata;

public class FormMetadataCache {
    /** 表单配置；元数据中没有的表单给 null */
    public static FormConfig getFormConfig(String formId) {
        JSONObject meta = formId == null ? null : FormMetadata.form(formId);
        if (meta == null) {
            return null;
        }
        Map<String, String> listFields = new LinkedHashMap<>();
        JSONObject fields = meta.getJSONObject("listfields");
        if (fields != null) {
            fields.forEach((k, v) -> listFields.put(k, v.toString()));
        }
        return new FormConfig(meta.getString("entity"), listFields);
    }
}
