// Stand-in for the platform's form metadata cache: form configs from the project's form metadata (mobqc-forms.json).
package kd.bos.form;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.FormMetadata;

public class FormMetadataCache {
    /** 表单配置；元数据中没有的表单给 null */
    public static FormConfig getFormConfig(String formId) {
        JSONObject meta = formId == null ? null : FormMetadata.form(formId);
        return meta == null ? null : new FormConfig(meta.getString("entity"));
    }
}
