// Stands in for the framework's data layer (com.adventnet.db.migration.util.DBMigrationUtil): moves the current database
// to the PostgreSQL server and database that the destination's url names. That server is this machine's PostgreSQL: the
// project's scripts/db.sh (from the working folder) brings it up on the url's port, where nothing answers there yet, and
// creates the database; pg_dump and psql then copy every table with its rows into it.
package com.adventnet.db.migration.util;

import com.adventnet.db.api.RelationalAPI;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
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

    /** dbType names the destination's kind (PostgreSQL only here); destParams holds its url, username and password. */
    public static void migrateTables(String dbType, Properties destParams) throws Exception {
        if (!"postgres".equals(dbType)) {
            throw new SQLException("Only PostgreSQL is on this machine, not " + dbType);
        }
        destination = destParams;
        URI dest = URI.create(destParams.getProperty("url").trim().substring("jdbc:".length()));
        String destName = dest.getPath().substring(1);
        ProcessBuilder server = new ProcessBuilder("bash", "scripts/db.sh").inheritIO();
        server.environment().put("DB_PORT", String.valueOf(dest.getPort()));
        server.environment().put("DB_NAME", destName);
        run(server);

        Properties source = RelationalAPI.getDBParams();
        URI from = URI.create(source.getProperty("url").trim().substring("jdbc:".length()));
        File dump = File.createTempFile("migration", ".sql");
        try {
            run(new ProcessBuilder("pg_dump", "--no-owner", "--clean", "--if-exists", "-h", from.getHost(), "-p", String.valueOf(from.getPort()),
                    "-U", source.getProperty("username").trim(), from.getPath().substring(1)).redirectOutput(dump));
            ProcessBuilder copy = new ProcessBuilder("psql", "-q", "-v", "ON_ERROR_STOP=1", "-h", dest.getHost(), "-p", String.valueOf(dest.getPort()),
                    "-U", destParams.getProperty("username"), "-d", destName, "-f", dump.getPath()).inheritIO();
            if (destParams.getProperty("password") != null) {
                copy.environment().put("PGPASSWORD", destParams.getProperty("password"));
            }
            run(copy);
        } finally {
            dump.delete();
        }
    }

    private static void run(ProcessBuilder process) throws IOException, InterruptedException, SQLException {
        int exit = process.start().waitFor();
        if (exit != 0) {
            throw new SQLException(String.join(" ", process.command()) + " failed with exit code " + exit);
        }
    }
}
