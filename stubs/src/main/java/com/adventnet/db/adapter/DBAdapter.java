// Stands in for the framework's data layer (com.adventnet.db.adapter.DBAdapter): what the code asks of the
// database adapter, for the PostgreSQL database the data layer runs on.
package com.adventnet.db.adapter;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SqlWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DBAdapter {
    private Properties properties = new Properties();

    public void initialize(Properties properties) {
        this.properties = properties;
    }

    /** PostgreSQL 9.4 or later (the server's JSON functions are used by the queries); true when it is, else throws. */
    public boolean validateVersion(Connection c) throws SQLException {
        int major = c.getMetaData().getDatabaseMajorVersion();
        int minor = c.getMetaData().getDatabaseMinorVersion();
        if (major < 9 || major == 9 && minor < 4) {
            throw new SQLException("PostgreSQL " + major + "." + minor + " is older than 9.4");
        }
        return true;
    }

    /** Makes sure the connection's database is there to use. */
    public void prepareDatabase(Connection c) throws SQLException {
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT current_database()")) {
            rs.next();
        }
    }

    public String getDBSpecificExceptionSorterName() {
        return "com.adventnet.db.adapter.postgres.PostgresExceptionSorter";
    }

    /** The parts of a jdbc:postgresql://host:port/database URL: Server, Port, DataBase. */
    public Map splitConnectionURL(String url) {
        Map<String, String> parts = new HashMap<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("jdbc:[a-z]+://([^:/;?]+)(?::(\\d+))?/?([^?;]*)").matcher(url);
        if (m.find()) {
            parts.put("Server", m.group(1));
            parts.put("Port", m.group(2) == null ? "5432" : m.group(2));
            parts.put("DataBase", m.group(3));
        }
        return parts;
    }

    /** The database runs beside the server (scripts/db.sh), as a bundled one does. */
    public boolean isBundledDB() {
        return true;
    }

    public void truncateTable(Statement statement, String tableName) throws SQLException {
        statement.execute("TRUNCATE TABLE " + tableName);
    }

    public DBAdapter getSQLGenerator() {
        return this;
    }

    /** The criteria as the text of a WHERE clause, its values written as quoted literals. */
    public String formWhereClause(Criteria criteria) {
        return SqlWriter.whereText(criteria);
    }
}
