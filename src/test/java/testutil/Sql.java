package testutil;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Plain JDBC for tests that set up or read rows directly: statements take their values as parameters. */
public final class Sql {
    private Sql() {
    }

    /** Runs the INSERT and returns the generated value of the key column. */
    public static long insert(Connection c, String sql, String key, Object... values) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql, new String[]{key})) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                return rs.getLong(1);
            }
        }
    }

    public static void exec(Connection c, String sql, Object... values) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }

    /** The first column of the first row the query gives for the key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> T value(String sql, Object key) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setObject(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? (T) rs.getObject(1) : null;
            }
        }
    }
}
