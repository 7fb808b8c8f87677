// Stand-in for the platform's push-down (BOTP) conversion: makes a target bill from chosen entry rows of source
// bills by the conversion rule in mobqc-botp.json, {"source->target": {"entry": source entry, "head": {target
// field: source field}, "fields": {target row field: source row field (else source bill field)},
// "subs": {target sub-entry: {"entry": source sub-entry, "where": boolean source field, "fields": {...}}}}}.
package kd.bos.servicehelper.botp;

import java.util.Collection;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.FormMetadata;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class ConvertServiceHelper {
    private static JSONObject rule(String source, String target) {
        return FormMetadata.read("mobqc-botp.json").getJSONObject(source + "->" + target);
    }

    /** 转换规则中源单的分录 */
    public static String getSourceEntryKey(String source, String target) {
        return rule(source, target).getString("entry");
    }

    /** 下推：所选源单分录行（按 id）生成一张目标单，每行源单分录生成目标单主分录 targetEntry 的一行 */
    public static DynamicObject push(String source, String target, String targetEntry, Collection<Long> srcEntryIds) {
        JSONObject rule = rule(source, target);
        String entry = rule.getString("entry");
        DynamicObject bill = new DynamicObject(target);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection(targetEntry);
        for (DynamicObject src : Store.query(source, new QFilter(entry + ".id", "in", srcEntryIds))) {
            if (rows.isEmpty()) {
                map(rule.getJSONObject("head"), src, src, bill);
            }
            for (DynamicObject srcRow : src.getDynamicObjectCollection(entry)) {
                if (!srcEntryIds.contains(srcRow.getLong("id"))) {
                    continue;
                }
                DynamicObject row = rows.addNew();
                row.set("seq", rows.size());
                row.set("srcbillentity", source);
                row.set("srcbillid", src.getPkValue());
                row.set("srcbillentryid", srcRow.getPkValue());
                map(rule.getJSONObject("fields"), srcRow, src, row);
                JSONObject subs = rule.getJSONObject("subs");
                if (subs != null) {
                    subs.forEach((sub, subRule) -> {
                        JSONObject r = (JSONObject) subRule;
                        for (DynamicObject srcSub : srcRow.getDynamicObjectCollection(r.getString("entry"))) {
                            if (r.containsKey("where") && !srcSub.getBoolean(r.getString("where"))) {
                                continue;
                            }
                            map(r.getJSONObject("fields"), srcSub, src, row.getDynamicObjectCollection(sub).addNew());
                        }
                    });
                }
            }
        }
        return bill;
    }

    private static void map(JSONObject fields, DynamicObject srcRow, DynamicObject src, DynamicObject to) {
        if (fields != null) {
            for (Map.Entry<String, Object> f : fields.entrySet()) {
                String from = f.getValue().toString();
                to.set(f.getKey(), srcRow.containsProperty(from) ? srcRow.get(from) : src.get(from));
            }
        }
    }
}
