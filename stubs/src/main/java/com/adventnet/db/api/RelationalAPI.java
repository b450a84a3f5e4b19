// Stands in for the framework's data layer (com.adventnet.db.api.RelationalAPI): hands out JDBC connections to
// the PostgreSQL database that <server.home>/conf/database_params.conf names (the main source and the
// additional sources such as "asasource"), creates the missing tables from the schema files on first use,
// writes query objects as SQL and runs them into DataSets.
package com.adventnet.db.api;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SqlWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RelationalAPI {
    private static final Logger LOGGER = Logger.getLogger(RelationalAPI.class.getName());
    /** Folder of the class path whose .sql files hold the schema, one file per part. */
    public static final String SCHEMA_FOLDER = "schema";

    private static final RelationalAPI INSTANCE = new RelationalAPI();
    private static final long SCHEMA_LOCK = 5_432_001L;
    private static Properties params;
    private static boolean schemaCreated;
    private static boolean coldStart;
    private final DBAdapter adapter = new DBAdapter();

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    /** The file's keys: url, username, password, drivername, and "<source>.url" ... for additional sources. */
    public static synchronized Properties getDBParams() {
        if (params == null) {
            String home = System.getProperty("server.home", "server");
            File file = new File(home, "conf" + File.separator + "database_params.conf");
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("datasource file not found [" + file.getAbsolutePath() + "]", e);
            }
            params = p;
        }
        return params;
    }

    public Connection getConnection() throws SQLException {
        return getConnection(null);
    }

    /** A new connection to the named data source (null: the main one); the caller closes it. */
    public Connection getConnection(String dataSourceName) throws SQLException {
        Properties p = getDBParams();
        String prefix = dataSourceName == null || dataSourceName.isEmpty() || dataSourceName.equalsIgnoreCase("default")
                ? "" : dataSourceName + ".";
        String url = p.getProperty(prefix + "url", p.getProperty("url")).trim();
        Properties info = new Properties();
        String user = p.getProperty(prefix + "username", p.getProperty("username"));
        if (user != null) {
            info.setProperty("user", user.trim());
        }
        String password = p.getProperty(prefix + "password", p.getProperty("password"));
        if (password != null) {
            info.setProperty("password", decrypt(password.trim()));
        }
        // Values bound as strings are typed by the database, as the literals of hand-written SQL are.
        info.setProperty("stringtype", "unspecified");
        Connection c = DriverManager.getConnection(url, info);
        if (!schemaCreated) {
            createSchema(c);
        }
        return logical(c);
    }

    /** The pool hands out logical connections; the code reaches the driver's own (for COPY) through them. */
    private static Connection logical(Connection physical) {
        return (Connection) java.lang.reflect.Proxy.newProxyInstance(RelationalAPI.class.getClassLoader(),
                new Class<?>[] {com.zoho.cp.LogicalConnection.class}, (proxy, m, args) -> {
                    if (m.getName().equals("getPhysicalConnection")) {
                        return physical;
                    }
                    try {
                        return m.invoke(physical, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    /** The file holds the password as ChangeDBServer wrote it: encrypted where that tool is on the class path. */
    private static String decrypt(String password) {
        try {
            Class<?> crypto = Class.forName("com.zoho.framework.utils.crypto.CryptoUtil");
            Object plain = crypto.getMethod("decrypt", String.class, int.class).invoke(null, password, 2);
            return plain == null ? password : plain.toString();
        } catch (ReflectiveOperationException | LinkageError e) {
            return password;
        }
    }

    private static final String DESCRIBE_TABLES = "INSERT INTO TableDetails (TABLE_NAME) SELECT table_name FROM information_schema.tables"
            + " WHERE table_schema = current_schema() AND table_type = 'BASE TABLE' ON CONFLICT DO NOTHING;"
            + " INSERT INTO ColumnDetails (TABLE_ID, COLUMN_NAME, DATA_TYPE) SELECT t.TABLE_ID, c.column_name,"
            + " CASE WHEN upper(c.column_name) LIKE '%PASSWORD%' OR upper(c.column_name) LIKE '%SECRET%' THEN 'SCHAR'"
            + " WHEN col_description(to_regclass(c.table_name)::oid, c.ordinal_position::int) = 'NCHAR' THEN 'NCHAR'"
            + " WHEN c.data_type IN ('character varying', 'character', 'text') THEN 'CHAR' ELSE upper(c.data_type) END"
            + " FROM information_schema.columns c JOIN TableDetails t ON t.TABLE_NAME = c.table_name"
            + " WHERE c.table_schema = current_schema() ON CONFLICT DO NOTHING";

    /** Runs every schema/*.sql of the class path, in name order; they create only what is missing. */
    private static synchronized void createSchema(Connection c) throws SQLException {
        if (schemaCreated) {
            return;
        }
        TreeMap<String, String> files = new TreeMap<>();
        try {
            Enumeration<URL> dirs = RelationalAPI.class.getClassLoader().getResources(SCHEMA_FOLDER);
            while (dirs.hasMoreElements()) {
                URL dir = dirs.nextElement();
                if ("file".equals(dir.getProtocol())) {
                    File[] list = new File(dir.toURI()).listFiles((d, n) -> n.endsWith(".sql"));
                    for (File f : list == null ? new File[0] : list) {
                        files.putIfAbsent(f.getName(), new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                    }
                } else if ("jar".equals(dir.getProtocol())) {
                    JarURLConnection jar = (JarURLConnection) dir.openConnection();
                    for (Enumeration<JarEntry> e = jar.getJarFile().entries(); e.hasMoreElements();) {
                        JarEntry entry = e.nextElement();
                        String n = entry.getName();
                        if (n.startsWith(SCHEMA_FOLDER + "/") && n.endsWith(".sql")) {
                            try (InputStream in = jar.getJarFile().getInputStream(entry)) {
                                files.putIfAbsent(n.substring(n.lastIndexOf('/') + 1), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new SQLException("schema files can't be read", e);
        }
        // Programs that start together (the server, a tool) take turns.
        try (Statement s = c.createStatement()) {
            s.execute("SELECT pg_advisory_lock(" + SCHEMA_LOCK + ")");
        }
        try (Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT count(*) FROM information_schema.tables WHERE table_schema = current_schema()")) {
            rs.next();
            coldStart = rs.getLong(1) == 0;
        }
        for (java.util.Map.Entry<String, String> f : files.entrySet()) {
            // A file runs as one transaction; one that fails is left out, loudly, and the others still run.
            try (Statement s = c.createStatement()) {
                s.execute(f.getValue());
            } catch (SQLException e) {
                LOGGER.log(Level.SEVERE, "schema file " + SCHEMA_FOLDER + "/" + f.getKey() + " failed: " + e.getMessage(), e);
            }
            com.adventnet.db.persistence.metadata.util.MetaDataUtil.registerNames(f.getValue());
        }
        // The data dictionary describes every table, by the names the database reports in query results: a column of
        // passwords or secrets as SCHAR (hidden by the query tool), one whose comment says NCHAR as NCHAR, the others by their type.
        try (Statement s = c.createStatement()) {
            s.execute(DESCRIBE_TABLES);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "the data dictionary can't be filled: " + e.getMessage(), e);
        }
        try (Statement s = c.createStatement()) {
            s.execute("SELECT pg_advisory_unlock(" + SCHEMA_LOCK + ")");
        }
        schemaCreated = true;
    }

    /** True when the schema was created into a database that had no tables. */
    public static boolean isColdStart() {
        return coldStart;
    }

    public String getSelectSQL(Query query) throws QueryConstructionException {
        SqlWriter w = new SqlWriter(true);
        query.appendTo(w);
        return w.sql();
    }

    public String getUpdateSQL(Query query) throws QueryConstructionException {
        return getSelectSQL(query);
    }

    public String getDeleteSQL(Query query) throws QueryConstructionException {
        return getSelectSQL(query);
    }

    public DataSet executeQuery(Query query, Connection connection) throws QueryConstructionException, SQLException {
        SqlWriter w = new SqlWriter(false);
        query.appendTo(w);
        PreparedStatement ps = prepare(connection, w.sql(), w.params());
        List<Column> columns = null;
        if (query instanceof SelectQuery) {
            columns = new ArrayList<>();
            for (Object o : ((SelectQuery) query).getSelectColumns()) {
                if ("*".equals(((Column) o).getColumnName())) {
                    columns = null;
                    break;
                }
                columns.add((Column) o);
            }
        }
        try {
            return new DataSet(ps, ps.executeQuery(), columns);
        } catch (SQLException e) {
            ps.close();
            throw sqlError(e, w.sql());
        }
    }

    public DataSet executeQuery(String sql, Connection connection) throws SQLException {
        Statement s = connection.createStatement();
        try {
            return new DataSet(s, s.executeQuery(sql), null);
        } catch (SQLException e) {
            s.close();
            throw sqlError(e, sql);
        }
    }

    /** Runs a statement on a connection of its own; gives the number of rows it changed. */
    public int execute(String sql) throws SQLException {
        try (Connection c = getConnection()) {
            return execute(c, sql);
        }
    }

    public int execute(Connection connection, String sql) throws SQLException {
        try (Statement s = connection.createStatement()) {
            s.execute(sql);
            return Math.max(s.getUpdateCount(), 0);
        } catch (SQLException e) {
            throw sqlError(e, sql);
        }
    }

    /** Runs an UPDATE or DELETE query object; gives the number of rows it reached. */
    public int executeUpdate(Query query, Connection connection) throws SQLException {
        SqlWriter w = new SqlWriter(false);
        query.appendTo(w);
        try (PreparedStatement ps = prepare(connection, w.sql(), w.params())) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw sqlError(e, w.sql());
        }
    }

    public static PreparedStatement prepare(Connection connection, String sql, List<Object> params) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(sql);
        try {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, jdbcValue(params.get(i)));
            }
        } catch (SQLException e) {
            ps.close();
            throw e;
        }
        return ps;
    }

    /** Values the driver can't bind as they are: dates as timestamps, holders by their value. */
    public static Object jdbcValue(Object v) {
        if (v instanceof java.util.Date && !(v instanceof java.sql.Timestamp) && !(v instanceof java.sql.Date)) {
            return new java.sql.Timestamp(((java.util.Date) v).getTime());
        }
        if (v instanceof com.adventnet.persistence.internal.UniqueValueHolder) {
            return ((com.adventnet.persistence.internal.UniqueValueHolder) v).getValue();
        }
        if (v instanceof Character || v instanceof Enum || v instanceof StringBuilder || v instanceof StringBuffer) {
            return v.toString();
        }
        return v;
    }

    private static SQLException sqlError(SQLException e, String sql) {
        LOGGER.log(Level.FINE, "failed SQL: {0}", sql);
        SQLException s = new SQLException(e.getMessage() + " [SQL: " + sql + "]", e.getSQLState(), e.getErrorCode(), e);
        return s;
    }

    public DBAdapter getDBAdapter() {
        return adapter;
    }
}
