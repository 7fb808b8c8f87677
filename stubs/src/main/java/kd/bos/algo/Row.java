// Stand-in for the platform's data set row.
package kd.bos.algo;

public interface Row {
    Object get(String field);

    default String getString(String field) {
        Object v = get(field);
        return v == null ? null : v.toString();
    }
}
