// Stand-in for the platform's query service over the host's store. query() gives the matching data objects
// themselves (all fields), sorted by orderBy ("field [desc], ...").
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection result = new DynamicObjectCollection(new DynamicObjectType(entity));
        result.addAll(sorted(entity, filters, orderBy));
        return result;
    }

    static List<DynamicObject> sorted(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = new ArrayList<>(Store.query(entity, filters));
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] p = part.trim().split("\\s+");
                Comparator<DynamicObject> c = (a, b) -> compare(a.get(p[0]), b.get(p[0]));
                c = p.length > 1 && "desc".equalsIgnoreCase(p[1]) ? c.reversed() : c;
                order = order == null ? c : order.thenComparing(c);
            }
            rows.sort(order);
        }
        return rows;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        return a instanceof Comparable ? ((Comparable) a).compareTo(b) : a.toString().compareTo(b.toString());
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Store.query(entity, filters).isEmpty();
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject obj : query(entity, selectFields, filters, orderBy)) {
            Map<String, Object> row = new LinkedHashMap<>();
            // Each selected name is read as a direct property, and a reference becomes its primary
            // key value; a field list with aliases ("number as code"), which the platform's query
            // accepts, finds no such property here.
            for (String f : selectFields.split(",")) {
                Object v = obj.get(f.trim());
                row.put(f.trim(), v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
            rows.add(row);
        }
        return DataSet.of(rows);
    }
}
