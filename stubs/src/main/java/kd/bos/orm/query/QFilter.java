// Stand-in for the platform's query filter: evaluated in memory over the host's data objects.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        ors.add(filter);
        return this;
    }

    /** 在内存中判断数据是否满足条件（引用、分录按路径展开，分录中任一行满足即可） */
    public boolean test(DynamicObject obj) {
        boolean ok = leaves(obj, property).stream().anyMatch(this::match);
        for (QFilter f : ands) {
            ok = ok && f.test(obj);
        }
        for (QFilter f : ors) {
            ok = ok || f.test(obj);
        }
        return ok;
    }

    private static List<Object> leaves(Object obj, String path) {
        List<Object> out = new ArrayList<>();
        if (obj instanceof Collection) {
            for (Object o : (Collection<?>) obj) {
                out.addAll(leaves(o, path));
            }
            return out;
        }
        if (!(obj instanceof DynamicObject)) {
            out.add(null);
            return out;
        }
        int dot = path.indexOf('.');
        Object head = ((DynamicObject) obj).get(dot < 0 ? path : path.substring(0, dot));
        if (dot < 0) {
            if (head instanceof Collection) {
                out.addAll((Collection<?>) head);
            } else {
                out.add(head);
            }
            return out;
        }
        return leaves(head, path.substring(dot + 1));
    }

    private boolean match(Object actual) {
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        switch (cp) {
            case "=":
                return compare(actual, value) == 0;
            case "!=":
            case "<>":
                return compare(actual, value) != 0;
            case ">":
                return actual != null && compare(actual, value) > 0;
            case ">=":
                return actual != null && compare(actual, value) >= 0;
            case "<":
                return actual != null && compare(actual, value) < 0;
            case "<=":
                return actual != null && compare(actual, value) <= 0;
            case "in":
            case "not in":
                Collection<?> set = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                Object a = actual;
                return set.stream().anyMatch(v -> compare(a, v) == 0) == "in".equals(cp);
            case "is null":
                return actual == null || "".equals(actual) || Long.valueOf(0).equals(actual);
            case "like":
                // This stub only removes every % and looks for the rest anywhere in the value, so
                // "ab%" also matches "xab" and _ counts as a plain character, unlike a SQL LIKE
                // pattern, where % and _ are wildcards at the place they stand.
                return actual != null && actual.toString().contains(value.toString().replace("%", ""));
            default:
                // Compare types not handled above, such as "is not null", throw here, while the
                // platform's filter accepts them.
                throw new IllegalArgumentException("unsupported compare type: " + cp);
        }
    }

    private static int compare(Object a, Object b) {
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null || b == null) {
            // 空的基础资料即 id 为 0
            return a == b || "".equals(a) || "".equals(b) || Long.valueOf(0L).equals(a) || Long.valueOf(0L).equals(b) ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            return Long.compare(time(a), time(b));
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return a.toString().compareTo(b.toString());
    }

    private static long time(Object o) {
        return o instanceof Date ? ((Date) o).getTime() : o instanceof Number ? ((Number) o).longValue() : JSON.parseObject("\"" + o + "\"", Date.class).getTime();
    }

    private static BigDecimal number(Object o) {
        if (o instanceof Boolean) {
            return (Boolean) o ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(o.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String toSerializedString() {
        return JSON.toJSONString(toMap());
    }

    private Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("p", property);
        map.put("cp", cp);
        map.put("v", value);
        map.put("and", ands.stream().map(QFilter::toMap).toArray());
        map.put("or", ors.stream().map(QFilter::toMap).toArray());
        return map;
    }

    public static QFilter fromSerializedString(String text) {
        return fromMap(JSON.parseObject(text));
    }

    private static QFilter fromMap(JSONObject map) {
        QFilter filter = new QFilter(map.getString("p"), map.getString("cp"), map.get("v"));
        for (Object o : map.getJSONArray("and")) {
            filter.and(fromMap((JSONObject) o));
        }
        for (Object o : map.getJSONArray("or")) {
            filter.or(fromMap((JSONObject) o));
        }
        return filter;
    }

    @Override
    public String toString() {
        return toSerializedString();
    }
}
