// Stand-in for the quality base-data module's entity inheritance lookup: the given entities and all entities that
// inherit from them (bos_entityobject rows: number, parentnumber).
package kd.qmc.qcbd.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MainEntityTypeUtil {
    public static List<String> getInheritChildNumberLst(String... numbers) {
        List<String> result = new ArrayList<>(Arrays.asList(numbers));
        for (int i = 0; i < result.size(); i++) {
            for (DynamicObject child : QueryServiceHelper.query("bos_entityobject", "number",
                    new QFilter[] {new QFilter("parentnumber", "=", result.get(i))}, null)) {
                if (!result.contains(child.getString("number"))) {
                    result.add(child.getString("number"));
                }
            }
        }
        return result;
    }
}
