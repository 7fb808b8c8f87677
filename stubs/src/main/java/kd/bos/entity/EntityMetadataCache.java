// Stand-in for the platform's entity metadata cache: operations come from mobqc-operations.json.
package kd.bos.entity;

import java.util.Map;

import kd.bos.host.FormMetadata;

public class EntityMetadataCache {
    public static Map<String, Object> getDataEntityOperate(String entity, String operateKey) {
        return FormMetadata.read("mobqc-operations.json").getJSONObject(entity).getJSONObject(operateKey);
    }
}
