// Stand-in for the platform's data set: a plain list of rows.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public interface DataSet extends Iterable<Row> {
    DataSet distinct();

    int count(String field, boolean distinct);

    static DataSet of(List<Map<String, Object>> rows) {
        return new DataSet() {
            @Override
            public Iterator<Row> iterator() {
                List<Row> list = new ArrayList<>();
                rows.forEach(r -> list.add(r::get));
                return list.iterator();
            }

            @Override
            public DataSet distinct() {
                return of(new ArrayList<>(new LinkedHashSet<>(rows)));
            }

            @Override
            public int count(String field, boolean distinct) {
                return (int) (distinct ? rows.stream().map(r -> r.get(field)).distinct().count()
                        : rows.stream().map(r -> r.get(field)).filter(Objects::nonNull).count());
            }
        };
    }
}
