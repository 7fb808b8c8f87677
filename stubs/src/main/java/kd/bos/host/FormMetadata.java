// Stand-in for the platform's metadata service: reads the project's form metadata (mobqc-forms.json) and
// operation metadata (mobqc-operations.json) from the class path.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class FormMetadata {
    private static JSONObject forms;

    public static JSONObject read(String resource) {
        try (InputStream in = FormMetadata.class.getResourceAsStream("/" + resource)) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 表单的元数据：plugin 插件类，entity 绑定的单据实体，controls 控件类型，entries 分录的字段 */
    public static JSONObject form(String formId) {
        if (forms == null) {
            forms = read("mobqc-forms.json");
        }
        return forms.getJSONObject(formId);
    }
}
