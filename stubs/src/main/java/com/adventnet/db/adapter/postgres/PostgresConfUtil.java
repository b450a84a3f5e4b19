// Stands in for the framework's data layer (com.adventnet.db.adapter.postgres.PostgresConfUtil): reads and edits
// the client authentication records (pg_hba.conf) of the PostgreSQL server the data layer runs on.
package com.adventnet.db.adapter.postgres;

import com.adventnet.db.api.RelationalAPI;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PostgresConfUtil {
    /** The fields of a pg_hba.conf record; LINE is its line number in the file. */
    public enum HBAFields {
        TYPE, DATABASE, USER, ADDRESS, METHOD, LINE
    }

    private static Path hbaFile(Connection c) throws SQLException {
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SHOW hba_file")) {
            rs.next();
            return Paths.get(rs.getString(1));
        }
    }

    /** The records whose method is trust. */
    public static List<Properties> getAllTrustModeRecords() throws SQLException, IOException {
        List<Properties> out = new ArrayList<>();
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            List<String> lines = Files.readAllLines(hbaFile(c), StandardCharsets.UTF_8);
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i).replaceAll("#.*", "").trim();
                if (line.isEmpty()) {
                    continue;
                }
                String[] f = line.split("\\s+");
                boolean local = "local".equals(f[0]);
                String method = f[local ? 3 : 4];
                if ("trust".equals(method)) {
                    Properties p = new Properties();
                    p.put(HBAFields.TYPE, f[0]);
                    p.put(HBAFields.DATABASE, f[1]);
                    p.put(HBAFields.USER, f[2]);
                    p.put(HBAFields.ADDRESS, local ? "" : f[3]);
                    p.put(HBAFields.METHOD, method);
                    p.put(HBAFields.LINE, i);
                    out.add(p);
                }
            }
        }
        return out;
    }

    /** Turns the record's method to md5 and has the server reload its configuration. */
    public static void changeAuthModeToMD5(Properties record) throws SQLException, IOException {
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            Path file = hbaFile(c);
            List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            int i = (Integer) record.get(HBAFields.LINE);
            lines.set(i, lines.get(i).replaceFirst("\\btrust\\b", "md5"));
            Files.write(file, lines, StandardCharsets.UTF_8);
            try (Statement s = c.createStatement()) {
                s.execute("SELECT pg_reload_conf()");
            }
        }
    }
}
