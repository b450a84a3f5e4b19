// Stands in for the framework's data layer (com.adventnet.db.migration.util.DBMigrationUtil): copies the rows of
// every table of the current database into another database, whose tables are made from the schema files.
package com.adventnet.db.migration.util;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DBMigrationUtil {
    private static Properties destination;

    /** Opens a connection to the database that the last migration wrote to. */
    public static Connection getDestConnection() throws SQLException {
        if (destination == null) {
            throw new SQLException("No migration destination is set");
        }
        Properties info = new Properties();
        if (destination.getProperty("username") != null) {
            info.setProperty("user", destination.getProperty("username"));
        }
        if (destination.getProperty("password") != null) {
            info.setProperty("password", destination.getProperty("password"));
        }
        return DriverManager.getConnection(destination.getProperty("url"), info);
    }

    /** dbType names the destination's kind; destParams holds its url, username and password. */
    public static void migrateTables(String dbType, Properties destParams) throws SQLException {
        destination = destParams;
        try (Connection src = RelationalAPI.getInstance().getConnection(); Connection dest = getDestConnection()) {
            List<String> tables = new ArrayList<>();
            try (Statement s = src.createStatement(); ResultSet rs = s.executeQuery(
                    "SELECT table_name FROM information_schema.tables WHERE table_schema = current_schema() AND table_type = 'BASE TABLE'")) {
                while (rs.next()) {
                    tables.add(rs.getString(1));
                }
            }
            dest.setAutoCommit(false);
            for (String table : tables) {
                try (Statement s = src.createStatement(); ResultSet rs = s.executeQuery("SELECT * FROM " + table)) {
                    ResultSetMetaData md = rs.getMetaData();
                    StringBuilder cols = new StringBuilder();
                    StringBuilder marks = new StringBuilder();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        cols.append(i > 1 ? ", " : "").append(md.getColumnName(i));
                        marks.append(i > 1 ? ", ?" : "?");
                    }
                    try (PreparedStatement ins = dest.prepareStatement("INSERT INTO " + table + " (" + cols + ") VALUES (" + marks + ")")) {
                        while (rs.next()) {
                            for (int i = 1; i <= md.getColumnCount(); i++) {
                                ins.setObject(i, rs.getObject(i));
                            }
                            ins.addBatch();
                        }
                        ins.executeBatch();
                    }
                }
            }
            dest.commit();
        }
    }
}
