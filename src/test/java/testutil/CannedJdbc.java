/*
 * Fakes JDBC with java.lang.reflect.Proxy objects so collector code can run queries without a
 * database. rows builds row maps from column names and value arrays; connection returns a
 * Connection whose createStatement always gives the same Statement, whose executeQuery scans the
 * answers in insertion order and wraps the first matching rows in a new ResultSet. That ResultSet
 * walks its rows with next and serves getters by column name.
 */
package testutil;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A remote database for collector tests: each query is answered with the rows of the first key that its text contains (else none). */
public final class CannedJdbc {
    private CannedJdbc() {
    }

    /** Rows of the columns, one array of values per row. */
    public static List<Map<String, Object>> rows(String[] columns, Object[]... values) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object[] v : values) {
            // The case-insensitive order lets getString("user_name") find a column given as
            // USER_NAME.
            Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 0; i < columns.length; i++) {
                // Each value array needs at least as many entries as there are columns, or this
                // throws ArrayIndexOutOfBoundsException; extra values are dropped.
                row.put(columns[i], v[i]);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * The answers must be ordered because the first key contained in the query wins: with keys
     * EVENTS then EVENTS_ARCHIVE, a query on EVENTS_ARCHIVE also contains EVENTS and gets its
     * rows, so put the longer key first.
     */
    public static Connection connection(LinkedHashMap<String, List<Map<String, Object>>> answers) {
        Statement stmt = (Statement) Proxy.newProxyInstance(CannedJdbc.class.getClassLoader(), new Class<?>[] {Statement.class}, (p, m, a) -> {
            if (m.getName().equals("executeQuery")) {
                for (Map.Entry<String, List<Map<String, Object>>> e : answers.entrySet()) {
                    if (((String) a[0]).contains(e.getKey())) {
                        // A fresh iterator per query means the same query run twice replays the
                        // same rows from the start.
                        return resultSet(e.getValue().iterator());
                    }
                }
                return resultSet(new ArrayList<Map<String, Object>>().iterator());
            }
            return m.getReturnType() == boolean.class ? false : null;
        });
        return (Connection) Proxy.newProxyInstance(CannedJdbc.class.getClassLoader(), new Class<?>[] {Connection.class},
                (p, m, a) -> m.getName().equals("createStatement") ? stmt : m.getReturnType() == boolean.class ? false : null);
    }

    private static ResultSet resultSet(Iterator<Map<String, Object>> rows) {
        // The one-element array holds the current row so the handler lambda can replace it on each
        // next.
        Object[] current = new Object[1];
        return (ResultSet) Proxy.newProxyInstance(CannedJdbc.class.getClassLoader(), new Class<?>[] {ResultSet.class}, (p, m, a) -> {
            if (m.getName().equals("next")) {
                current[0] = rows.hasNext() ? rows.next() : null;
                return current[0] != null;
            }
            // Only getters called with a column name are served; getters by index or without
            // arguments answer null, or false for boolean.
            if (!m.getName().startsWith("get") || a == null || !(a[0] instanceof String)) {
                return m.getReturnType() == boolean.class ? false : null;
            }
            Object v = ((Map<?, ?>) current[0]).get(a[0]);
            switch (m.getName()) {
                case "getString": return v == null ? null : String.valueOf(v);
                // A missing column gives 0, as JDBC does for SQL NULL; a stored "12" parses to 12,
                // but a non-numeric string throws NumberFormatException.
                case "getInt": return v == null ? 0 : Integer.parseInt(String.valueOf(v));
                case "getLong": return v == null ? 0L : Long.parseLong(String.valueOf(v));
                case "getFloat": return v == null ? 0f : Float.parseFloat(String.valueOf(v));
                // The cast requires the row to hold a java.sql.Timestamp or null for that column.
                case "getTimestamp": return (Timestamp) v;
                default: return v;
            }
        });
    }
}
