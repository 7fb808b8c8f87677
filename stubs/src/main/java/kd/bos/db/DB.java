// Stand-in for the platform's SQL access: runs the SQL on an H2 in-memory database per route.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;

public class DB {
    private static Connection connect(DBRoute route) throws SQLException {
        return DriverManager.getConnection("jdbc:h2:mem:" + route.getRoute().replace('.', '_') + ";DB_CLOSE_DELAY=-1");
    }

    public static void execute(DBRoute route, String sql) {
        try (Connection c = connect(route)) {
            c.createStatement().execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Connection c = connect(route); ResultSet rs = c.createStatement().executeQuery(sql)) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return DataSet.of(rows);
    }
}
