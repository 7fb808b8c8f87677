// Stand-in for the platform's database of business data: an in-memory store, entity number -> data objects,
// filled from the JSON data file that the host is started with.
package kd.bos.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

public class Store {
    private static final Map<String, List<DynamicObject>> DATA = new LinkedHashMap<>();
    private static Map<String, String> refs = new HashMap<>();
    private static long nextId = 900000L;

    /** 读入数据文件：{"user":1, "refs":{字段:实体}, "sql":{路由:[语句]}, "data":{实体:[行]}} */
    public static void load(String file) throws IOException {
        JSONObject root = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        DATA.clear();
        RequestContext.get().setCurrUserId(root.getLongValue("user"));
        refs = new HashMap<>();
        JSONObject refMap = root.getJSONObject("refs");
        if (refMap != null) {
            refMap.forEach((k, v) -> refs.put(k, v.toString()));
        }
        JSONObject sql = root.getJSONObject("sql");
        if (sql != null) {
            sql.forEach((route, stmts) -> {
                DB.execute(DBRoute.of(route), "DROP ALL OBJECTS");
                ((JSONArray) stmts).forEach(s -> DB.execute(DBRoute.of(route), s.toString()));
            });
        }
        JSONObject data = root.getJSONObject("data");
        data.forEach((entity, rows) -> DATA.put(entity, ((JSONArray) rows).stream()
                .map(r -> toObject(entity, (JSONObject) r)).collect(Collectors.toList())));
        DATA.values().forEach(list -> list.forEach(Store::resolve));
    }

    private static DynamicObject toObject(String type, JSONObject json) {
        DynamicObject obj = new DynamicObject(type);
        json.forEach((k, v) -> {
            if (v instanceof JSONArray && !((JSONArray) v).isEmpty() && ((JSONArray) v).get(0) instanceof JSONObject) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(k);
                ((JSONArray) v).forEach(r -> rows.add(toObject(k, (JSONObject) r)));
            } else if (v instanceof Integer) {
                obj.set(k, ((Integer) v).longValue());
            } else {
                obj.set(k, v);
            }
        });
        return obj;
    }

    /** 引用字段（refs 中的字段）由编码值换为所引用的数据 */
    private static void resolve(DynamicObject obj) {
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            Object v = e.getValue();
            String entity = refs.get(e.getKey());
            if (v instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) v).forEach(Store::resolve);
            } else if (entity != null && v instanceof Number) {
                e.setValue(get(entity, v));
            } else if (entity != null && v instanceof Collection) {
                e.setValue(((Collection<?>) v).stream().map(id -> get(entity, id)).collect(Collectors.toList()));
            }
        }
    }

    public static List<DynamicObject> list(String entity) {
        return DATA.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    /**
     * Filtering runs in memory over the loaded objects rather than in a database; a null array or
     * a null filter in it restricts nothing.
     */
    public static List<DynamicObject> query(String entity, QFilter... filters) {
        return list(entity).stream().filter(o -> filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(o)))
                .collect(Collectors.toList());
    }

    public static DynamicObject get(String entity, Object id) {
        return list(entity).stream().filter(o -> new QFilter("id", "=", id).test(o)).findFirst().orElse(null);
    }

    /**
     * Ids come from a plain counter, so the first call returns 900001, rather than a
     * platform-generated id.
     */
    public static long newId() {
        return ++nextId;
    }

    /** 保存单据：没有 id 的单据和分录行取新 id，没有单据编号的按编码规则（实体标识-id）取号，同 id 的旧数据被替换 */
    public static void save(DynamicObject bill) {
        giveIds(bill);
        if (bill.getString("billno") == null || bill.getString("billno").isEmpty()) {
            bill.set("billno", bill.getDataEntityType().getName() + "-" + bill.getPkValue());
        }
        List<DynamicObject> rows = list(bill.getDataEntityType().getName());
        rows.removeIf(o -> o.getPkValue().equals(bill.getPkValue()));
        rows.add(copy(bill));
    }

    private static void giveIds(DynamicObject obj) {
        if (obj.getLong("id") == 0L) {
            obj.set("id", newId());
        }
        obj.getValues().values().stream().filter(v -> v instanceof DynamicObjectCollection)
                .forEach(v -> ((DynamicObjectCollection) v).forEach(Store::giveIds));
    }

    /** 深拷贝：分录行复制，引用的基础资料共用 */
    public static DynamicObject copy(DynamicObject src) {
        if (src == null) {
            return null;
        }
        DynamicObject obj = new DynamicObject(src.getDataEntityType());
        src.getValues().forEach((k, v) -> {
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(k);
                ((DynamicObjectCollection) v).forEach(r -> rows.add(copy(r)));
            } else {
                obj.set(k, v);
            }
        });
        return obj;
    }
}
