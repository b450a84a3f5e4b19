// Stands in for the framework's data layer (com.adventnet.persistence.PersistenceInitializer): opens the data
// layer (its schema is created on the first connection), reads database and persistence configuration, and
// makes adapters and data sources from connection properties.
package com.adventnet.persistence;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.DataSourcePlugIn;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class PersistenceInitializer {
    private static Properties configurations;

    /** Opens the data layer with the configuration under the folder (server.home/conf/). */
    public static void initializeDB(String confFileDir) throws SQLException {
        java.io.File conf = new java.io.File(confFileDir);
        if (System.getProperty("server.home") == null && conf.getParentFile() != null) {
            System.setProperty("server.home", conf.getAbsoluteFile().getParent());
        }
        initializeMickey(true);
    }

    public static void initializeMickey(boolean startDB) throws SQLException {
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            c.isValid(5);
        }
    }

    /** True when this start found the database without tables and created them. */
    public static boolean isColdStart() {
        return RelationalAPI.isColdStart();
    }

    public static synchronized void loadPersistenceConfigurations() {
        configurations = ConfigurationParser.read();
    }

    /** A persistence configuration value; DBName and DSAdapter default to the database the URL names. */
    public static synchronized String getConfigurationValue(String name) {
        if (configurations == null) {
            loadPersistenceConfigurations();
        }
        String v = configurations.getProperty(name);
        if (v == null && ("DBName".equals(name) || "DSAdapter".equals(name))) {
            String url = RelationalAPI.getDBParams().getProperty("url", "");
            v = url.startsWith("jdbc:postgresql") ? "postgres" : url.startsWith("jdbc:mysql") ? "mysql"
                    : url.startsWith("jdbc:sqlserver") ? "mssql" : null;
        }
        return v;
    }

    public static Properties getDBProps(String dbParamsFile) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(dbParamsFile)) {
            p.load(in);
        }
        return p;
    }

    /** The connection properties of a data source kept in the DataSource and DBAdapter rows of the DataObject. */
    public static Properties getDBProps(DataObject dataObject) throws DataAccessException {
        Properties p = new Properties();
        Row ds = dataObject.getRow("DataSource");
        Row adapter = dataObject.getRow("DBAdapter");
        if (ds != null) {
            put(p, "DSName", ds.get(2));
            put(p, "DBAdapter", ds.get("ADAPTERCLASS"));
        }
        if (adapter != null) {
            put(p, "sqlgenerator", adapter.get(2));
            put(p, "drivername", adapter.get(3));
            put(p, "url", adapter.get(4));
            put(p, "username", adapter.get(5));
            put(p, "password", adapter.get(6));
        }
        return p;
    }

    private static void put(Properties p, String key, Object value) {
        if (value != null) {
            p.setProperty(key, value.toString());
        }
    }

    public static DBAdapter createDBAdapter(Properties props) {
        DBAdapter adapter = new DBAdapter();
        adapter.initialize(props);
        return adapter;
    }

    public static DataSourcePlugIn createDataSourcePlugIn(Properties props) {
        return new DataSourcePlugIn(props);
    }
}
