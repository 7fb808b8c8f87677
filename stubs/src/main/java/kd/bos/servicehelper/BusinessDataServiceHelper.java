// Stand-in for the platform's business data service: loads copies of data objects from the host's store
// (sorted by orderBy as QueryServiceHelper.query sorts).
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject loadSingle(Object pk, String entity) {
        return Store.copy(Store.get(entity, pk));
    }

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return load(entity, selectFields, filters, null);
    }

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.sorted(entity, filters, orderBy).stream().map(Store::copy).toArray(DynamicObject[]::new);
    }
}
