package com.adventnet.sym.adsm.common.server.mysql;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.ds.DataSourceManager;
import com.adventnet.ds.DataSourcePlugIn;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.json.JSONObject;

/**
 * This class is for Adding, updating and deleting of records from DataSource,DBAdapter,DBConnector Tables.
 *
 */
public class DBManager {

    /**
     * <p>
     * DataBase Servers
     * </p>
     * <p>
     * {JSONObject}
     * </p>
     */
    public static String servers = "{ MYSQL : { URL : \"jdbc:mysql://localhost:port/dbName\", ADAPTER : \"com.adventnet.db.adapter.mysql.MysqlDBAdapter\", GENERATOR : \"com.adventnet.db.adapter.mysql.MysqlSQLGenerator\", DRIVER :\"org.gjt.mm.mysql.Driver\"}, MSSQL : { URL : \"jdbc:sqlserver://localhost:port;DatabaseName=dbName\", ADAPTER : \"com.adventnet.db.adapter.mssql.MssqlDBAdapter\", GENERATOR : \"com.adventnet.db.adapter.mssql.MssqlSQLGenerator\", DRIVER : \"com.microsoft.sqlserver.jdbc.SQLServerDriver\"}, ORACLE : { URL : \"jdbc:oracle:thin:@localhost:port:dbName\", ADAPTER : \"com.calvodex.ads.fw.db.adapter.oracle.ADSOracleDBAdapter\", GENERATOR : \"com.calvodex.ads.fw.db.adapter.oracle.ADSOracleSQLGenerator\", DRIVER :\"oracle.jdbc.driver.OracleDriver\"}, PGSQL : { URL : \"jdbc:postgresql://localhost:port/dbName\", ADAPTER : \"com.calvodex.adssp.server.db.adapter.ADSSPPostgresDBAdapter\", GENERATOR : \"com.adventnet.db.adapter.postgres.PostgresSQLGenerator\", DRIVER :\"org.postgresql.Driver\"}}";
    /**
     * These three caches are keyed by data source name. Only addDataSource(Properties) fills them,
     * and only after a validated connection. deleteDataSource clears them, and getConnectionObject
     * falls back to them.
     */
    private static Hashtable dsVsHandler = new Hashtable();
    private static Hashtable dsVsDataSource = new Hashtable();
    private static Hashtable dsNameVsPlugIn = new Hashtable();

    /**
     * <p>
     * API for adding a new record to DataBase. It Accepts {@link java.util.Hashtable}. This {@link java.util.Hashtable} should contains mandatory information about DataSource,DBAdapter and DBConnector.
     * </p>
     * <p>
     * The Given {@link java.util.Hashtable} should be like this. <br>
     * DSNAME -> Particular Name as DataSource<br>
     * HOSTNAME -> IP or Name of the DataBase Server <br>
     * DBNAME -> DataBase Name <br>
     * DBSERVER -> like MYSQL,MSSQL,ORACLE <br>
     * PORT -> Port on which DataBase is running.<br>
     * USERNAME -> UserName of the DataBase Server. <br>
     * PASSWORD -> Password for the given UserName.<br>
     * </p>
     *
     * @param dbConProps
     * DataBase Connection Properties.
     * @return {@link java.util.Hashtable}. <br>
     * <DSNAME> -> DataSource Name<br>
     * <DSID> -> Id of the New DataSource Record.
     * @throws java.lang.Exception
     */
    public static Hashtable addDataSource(Hashtable dbConProps) throws Exception {
        // A name that is already stored is rejected. Otherwise the rows are persisted first and
        // the data source is registered afterwards. If registration fails, the stored rows are
        // deleted again and the call throws.
        Hashtable hash = new Hashtable();
        String dsName = (String) dbConProps.get("DSNAME");
        // This lookup doubles as the duplicate check: a non-null DSID means the name is already
        // taken, which leads to the else branch.
        String id = getDSProp(dsName, "DSNAME", "DSID");
        Long dsId = id != null ? new Long(id) : null;
        String url = "";
        String errorMessage = "adssp.configuration.admin_tools.ext_dat_source.dbsource_con_refused";
        if (dsId == null) {
            boolean result = false;
            try {
                DataObject dsDo = CommonUtil.getPersistence().constructDataObject();
                Row dsRow = new Row("DataSource");
                Row adapRow = new Row("DBAdapter");
                Row conRow = new Row("DBConnector");
                setRows(dbConProps, dsRow, adapRow, conRow);
                // Index 4 of the DBAdapter row holds the URL built by setRows. It is kept for the
                // diagnostic connection below, and stays "" if setRows throws.
                url = (String) adapRow.get(4);
                dsDo.addRow(adapRow);
                dsDo.addRow(dsRow);
                dsDo.addRow(conRow);
                DataObject dob = CommonUtil.getPersistence().add(dsDo);
                // The DSID is read back by name once the rows are stored. It is only set if that
                // lookup succeeds, so the cleanup below deletes only a row that was found.
                dsId = new Long(getDSProp(dsName, "DSNAME", "DSID"));
                Properties props = PersistenceInitializer.getDBProps(dob);
                result = addDataSource(props);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This branch runs both after a caught exception and when the pool could not
                // connect. In both cases result is still false.
                if (!result) {
                    Connection conn = null;
                    try {
                        // This direct connection only picks the error key. Its outcome never turns
                        // a failed add into a success.
                        conn = DriverManager.getConnection(url, (String) dbConProps.get("USERNAME"), (String) dbConProps.get("PASSWORD"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The check needs an index above 0, so the phrase must appear after the
                        // first character of the message.
                        if (e.getMessage().toLowerCase().indexOf("unable to find valid certification path") > 0) {
                            errorMessage = "adssp.configuration.admin_tools.ext_dat_source_mssql_cert_invalid.dbsource_con_refused";
                        }
                    } finally {
                        if (conn != null && !conn.isClosed()) {
                            conn.close();
                        }
                    }
                    // Removes the stored rows and any cache entries, so a failed add leaves no
                    // record behind.
                    if (dsId != null) {
                        deleteDataSource(dsId.toString());
                    }
                    // The thrown message is a resource key. Any exception caught above is not
                    // passed on.
                    throw new Exception(errorMessage);
                }
            }
            hash.put("DSID", dsId);
            hash.put("DSNAME", dsName);
        } else {
            throw new Exception("adssp.configuration.admin_tools.ext_dat_source.dbsource_already_con_exist");
        }
        return hash;
    }

    /**
     * <p>
     * Update the Given DataSource.
     * </p>
     * <p>
     * The Given {@link java.util.Hashtable} will have the new updates on DataSource Properties.It should have DSID in order to update.
     * </p>
     * <p>
     * The Given {@link java.util.Hashtable} should be like this and it should contains mandatory information about DataSource,DBAdapter and DBConnector.<br>
     * DSNAME -> Particular Name as DataSource<br>
     * DSID -> Id of the DataSource <br>
     * HOSTNAME -> IP or Name of the DataBase Server<br>
     * DBNAME -> DataBase Name<br>
     * DBSERVER -> like MYSQL,MSSQL,ORACLE <br>
     * PORT -> Port on which DataBase is running.<br>
     * USERNAME -> UserName of the DataBase Server. <br>
     * PASSWORD -> Password for the given UserName.<br>
     * </p>
     *
     * @param dbConProps
     * DataBase Connection Properties
     * @return {@link java.util.Hashtable}
     * <br>
     * <DSNAME> -> DataSource Name
     * <br>
     * <DSID> -> Id of the DataSource Record
     * @throws java.lang.Exception
     */
    public static Hashtable updateDataSource(Hashtable dbConProps) throws Exception {
        return updateDataSource(dbConProps, null);
    }

    /**
     * <p>
     * Update the Given DataSource.
     * </p>
     * <p>
     * The Given {@link java.util.Hashtable} will have the new updates on DataSource Properties.It should have DSID in order to update.
     * </p>
     * <p>
     * The Given {@link java.util.Hashtable} should be like this and it should contains mandatory information about DataSource,DBAdapter and DBConnector.<br>
     * DSNAME -> Particular Name as DataSource<br>
     * DSID -> Id of the DataSource <br>
     * HOSTNAME -> IP or Name of the DataBase Server<br>
     * DBNAME -> DataBase Name<br>
     * DBSERVER -> like MYSQL,MSSQL,ORACLE <br>
     * PORT -> Port on which DataBase is running.<br>
     * USERNAME -> UserName of the DataBase Server. <br>
     * PASSWORD -> Password for the given UserName.<br>
     * </p>
     *
     * @param dbConProps
     * DataBase Connection Properties
     * @param dsDo
     * DataSource DataObject
     * @return {@link java.util.Hashtable}
     * <br>
     * <DSNAME> -> DataSource Name
     * <br>
     * <DSID> -> Id of the DataSource Record
     * @throws java.lang.Exception
     */
    public static Hashtable updateDataSource(Hashtable dbConProps, DataObject dsDo) throws Exception {
        Hashtable hash = new Hashtable();
        String dsName = (String) dbConProps.get("DSNAME");
        // DSID must be present and numeric. Otherwise the conversion fails before the try, and the
        // exception goes straight to the caller.
        Long dsId = new Long((String) dbConProps.get("DSID"));
        String errorMessage = "adssp.configuration.admin_tools.ext_dat_source.dbsource_con_refused";
        boolean result = false;
        String url = "";
        try {
            // Without a supplied DataObject, the DataSource row is loaded together with its
            // DBAdapter and DBConnector rows, joined on DSID.
            if(dsDo == null) {
            	SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("DataSource"));
                sq.setCriteria(new Criteria(Column.getColumn("DataSource", "DSID"), dsId, QueryConstants.EQUAL));
                sq.addJoin(new Join(Table.getTable("DataSource"), Table.getTable("DBAdapter"), new String[]{"DSID"}, new String[]{"DSID"}, 1));
                sq.addJoin(new Join(Table.getTable("DataSource"), Table.getTable("DBConnector"), new String[]{"DSID"}, new String[]{"DSID"}, 1));
                sq.addSelectColumn(Column.getColumn("DataSource", "*"));
                sq.addSelectColumn(Column.getColumn("DBConnector", "*"));
                sq.addSelectColumn(Column.getColumn("DBAdapter", "*"));
                dsDo = CommonUtil.getPersistence().get(sq);
            }
            // An empty result leaves result false, so the finally block throws the refused
            // message.
            if (!dsDo.isEmpty()) {
                Row dsRow = dsDo.getRow("DataSource");
                Row adapRow = dsDo.getRow("DBAdapter");
                Row conRow = dsDo.getRow("DBConnector");
                setRows(dbConProps, dsRow, adapRow, conRow);
                url = (String) adapRow.get(4);
                dsDo.updateRow(dsRow);
                dsDo.updateRow(adapRow);
                dsDo.updateRow(conRow);
                Properties props = PersistenceInitializer.getDBProps(dsDo);
                // The old registration is dropped before the new settings are registered under the
                // same name. The rows are written to the database only if the new settings
                // connect.
                DataSourceManager.removeDataSource(dsName);
                // The assignment is deliberate: result records the outcome for the finally block.
                if (result = addDataSource(props)) {
                    CommonUtil.getPersistence().update(dsDo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!result) {
                Connection conn = null;
                try {
                    conn = DriverManager.getConnection(url, (String) dbConProps.get("USERNAME"), (String) dbConProps.get("PASSWORD"));
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e.getMessage().toLowerCase().indexOf("unable to find valid certification path") > 0) {
                        errorMessage = "adssp.configuration.admin_tools.ext_dat_source_mssql_cert_invalid.dbsource_con_refused";
                    }
                } finally {
                    if (conn != null && !conn.isClosed()) {
                        conn.close();
                    }
                }
                throw new Exception(errorMessage);
            }
        }
        // The DSID returned is read back from the stored row by name.
        dsId = new Long(getDSProp(dsName, "DSNAME", "DSID"));
        hash.put("DSID", dsId);
        hash.put("DSNAME", dsName);
        return hash;
    }

    /**
     * This will set properties in DataSource,DBAdapter and DBConnector Rows.
     *
     * @param dbConProps
     * @param dsRow
     * @param adapRow
     * @param conRow
     * @throws java.lang.Exception
     */
    public static void setRows(Hashtable dbConProps, Row dsRow, Row adapRow, Row conRow) throws Exception {
        // DBSERVER must be a key of servers (MYSQL, MSSQL, ORACLE, PGSQL). For any other value
        // optString gives null, and building the JSONObject fails.
        String dsName = (String) dbConProps.get("DSNAME");
        String hostName = (String) dbConProps.get("HOSTNAME");
        String dbName = (String) dbConProps.get("DBNAME");
        String port = (String) dbConProps.get("PORT");
        String dbServer = (String) dbConProps.get("DBSERVER");
        String userName = (String) dbConProps.get("USERNAME");
        String password = (String) dbConProps.get("PASSWORD");
        String domain = (String) dbConProps.get("DOMAINNAME");
        String ssl = (String) dbConProps.get("SSL_CONNECTION");
        JSONObject serverProps = new JSONObject(new JSONObject(servers).optString(dbServer, null));
        String url = serverProps.optString("URL", null);
        String adapter = serverProps.optString("ADAPTER", null);
        String generator = serverProps.optString("GENERATOR", null);
        String driver = serverProps.optString("DRIVER", null);

        //URL
        url = getURL(url, dbName, dbConProps);
        // For MSSQL, SSL_CONNECTION must be present, and dbServer must never be null here.
        if(dbServer.equals("MSSQL") && ssl.equalsIgnoreCase("true")) {
        	url = url + ";encrypt=true";
        }
        
        //DATASOURCE
        dsRow.set(2, dsName);
        dsRow.set("ADAPTERCLASS", adapter);

        //DBADAPTER
        adapRow.set(1, dsRow.get("DSID"));
        adapRow.set(2, generator);
        adapRow.set(3, driver);
        adapRow.set(4, url);
        adapRow.set(5, userName);
        adapRow.set(6, password);

        //DBCONNECTOR
        conRow.set("DSID", dsRow.get("DSID"));
        conRow.set("HOSTNAME", hostName);
        conRow.set("PORT", port);
        conRow.set("DBSERVER", dbServer);
        conRow.set("DBNAME", dbName);
        conRow.set("DOMAINNAME", domain);
    }

    /**
     * Delete the Given Record.
     *
     * @param dsId
     */
    public static void deleteDataSource(String dsId) {
        // Resolves the name from the id, drops the registration and all three caches, then deletes
        // the DataSource row. Errors are only printed.
        try {
            String dsName = getDSProp(dsId, "DSID", "DSNAME");
            DataSourceManager.removeDataSource(dsName);
            dsNameVsPlugIn.remove(dsName);
            dsVsDataSource.remove(dsName);
            dsVsHandler.remove(dsName);
            CommonUtil.getPersistence().delete(new Criteria(Column.getColumn("DataSource", "DSID"), dsId, QueryConstants.EQUAL));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {@link com.adventnet.sym.adsm.common.server.mysql.DBManagerObject} Object.It is like chache from which the required Connection Object can be obtained.
     *
     * @param dsName
     * @return this will return {@link com.adventnet.sym.adsm.common.server.mysql.DBManagerObject}
     */
    public static DBManagerObject getConnectionObject(String dsName) {
        // The manager's registration is preferred. If either the data source or the adapter is
        // missing, both are taken from the local caches, and either may still be null.
        DataSource ds = DataSourceManager.getDataSource(dsName);
        DBAdapter dbadapter = (DBAdapter) DataSourceManager.getDSAdapter(dsName);
        if (ds == null || dbadapter == null) {
            ds = (DataSource) dsVsDataSource.get(dsName);
            dbadapter = (DBAdapter) dsVsHandler.get(dsName);
        }
        return new DBManagerObject(dbadapter, ds);
    }

    /**
     * Forms URL of the DataBase Server.
     *
     * @param url
     * @param dbName
     * @param dbConProps
     * @return String value which is URL.
     */
    private static String getURL(String url, String dbName, Hashtable dbConProps) {
        String hostName = (String) dbConProps.get("HOSTNAME");
        String port = (String) dbConProps.get("PORT");
        String dbServer = (String) dbConProps.get("DBSERVER");
        String domain = (String) dbConProps.get("DOMAINNAME");
        String auType = (String) dbConProps.get("AUTHEN_TYPE");
        if (auType.equals("SERVICE")) {
            url = "jdbc:oracle:thin:@//localhost:port/dbName";
        }
        url = url.replace("localhost", hostName).replace("port", port).replace("dbName", dbName);
        url += dbServer.equals("MYSQL") ? "?useUnicode=true&characterEncoding=UTF-8" : "";
        // Integrated Windows login is added only for MSSQL with auType WIN and a non-null domain.
        url += dbServer.equals("MSSQL") && "WIN".equals(auType) && domain != null ? ";Domain=" + domain + ";integratedSecurity=true" : "";
        return url;
    }

    /**
     * Returns values from DataSource Table from the given key and value.
     *
     * @param val
     * Value of the key.
     * @param key
     * may be DSNAME,DSID etc
     * @param retCN
     * ColumnName of the return value. Ex: Some time we need to get name from id or id from name.
     * @return value of the retCN.
     */
    public static String getDSProp(String val, String key, String retCN) {
        // Returns null both when no row matches and on any error, so callers treat null as "not
        // found".
        String ret = null;
        try {
            Criteria crit = new Criteria(Column.getColumn("DataSource", key), val, QueryConstants.EQUAL);
            DataObject obj = CommonUtil.getPersistence().get("DataSource", crit);
            if (!obj.isEmpty()) {
                Row r = obj.getRow("DataSource");
                ret = r.get(retCN).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns values of the given DataSource DataObject.
     *
     * @param dObj
     * @return Properties like {@link java.util.Hashtable}
     */
    public static Hashtable getCurrentDBProviderValues(DataObject dObj) {
        // This is the reverse of setRows for these keys. SSL_CONNECTION and AUTHEN_TYPE are not
        // returned, and an error yields a partial table.
        Hashtable hash = new Hashtable();
        try {
            Row dsRow = dObj.getRow("DataSource");
            Row adapRow = dObj.getRow("DBAdapter");
            Row conRow = dObj.getRow("DBConnector");
            hash.put("DSNAME", dsRow.get("DSNAME"));
            hash.put("DSID", Long.toString((Long) dsRow.get("DSID")));
            hash.put("USERNAME", adapRow.get("USERNAME"));
            hash.put("PASSWORD", adapRow.get("PASSWORD"));
            hash.put("HOSTNAME", conRow.get("HOSTNAME"));
            hash.put("DBSERVER", conRow.get("DBSERVER"));
            hash.put("PORT", conRow.get("PORT"));
            hash.put("DBNAME", conRow.get("DBNAME"));
            hash.put("DOMAINNAME", conRow.get("DOMAINNAME"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Creates the data source from the given properties and caches it along with its adapter and plug-in.
     *
     * @param props
     * @return boolean value, whether the data source could be connected and is active.
     * @throws java.lang.Exception
     */
    public static boolean addDataSource(Properties props) throws Exception {
        // Returns true only if a connection opens and the version check passes. The caches are
        // written only in that case.
        DBAdapter dbAdapter = PersistenceInitializer.createDBAdapter(props);
        //deriving the exception sorter class name if not given
        if (props.getProperty("exceptionsorterclassname") == null) {
            // If no exception sorter class is given, the adapter's database-specific one is used.
            props.setProperty("exceptionsorterclassname", dbAdapter.getDBSpecificExceptionSorterName());
        }
        Map map = dbAdapter.splitConnectionURL(props.getProperty("url"));
        // The host property is taken from the Server entry of the parsed URL.
        props.setProperty("host", (String) map.get("Server"));
        DataSourcePlugIn dsPlugin = PersistenceInitializer.createDataSourcePlugIn(props);
        DataSource dataSource = dsPlugin.getDataSource();
        String dsName = props.getProperty("DSName");
        // This initial value never decides the result: success sets isActive to true and any
        // exception sets it to false.
        boolean isActive = Boolean.getBoolean(props.getProperty("isactive"));

        try {

            //validating the version
            Connection c = null;

            try {
                c = dataSource.getConnection();
                dbAdapter.initialize(props);
                dbAdapter.validateVersion(c);
                // prepareDatabase is skipped when the DBAdapter property is absent and for MSSQL
                // adapters.
                if (props.getProperty("DBAdapter") != null && !props.getProperty("DBAdapter").contains("MssqlDBAdapter")) {
                    dbAdapter.prepareDatabase(c);
                }
            } finally {
                // The validation connection is always closed, so it never holds a pool slot.
                if (c != null) {
                    c.close();
                }
            }

            if (!isActive) {
                //activating the datasource
                isActive = true;
            }

            //caching the plugin for the data source
            dsNameVsPlugIn.put(dsName, dsPlugin);

            //cache the datasource here for permanent storage
            dsVsDataSource.put(dsName, dataSource);
            dsVsHandler.put(dsName, dbAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            //we will only report this and go
            if (isActive) {
                isActive = false;
            }
        }
        return isActive;
    }

    /**
     * Checks, Whether given DataSource name exists or not.It is used to restrict the duplicate DataSource Name.
     *
     * @param dSName
     * DataSource Name String Value.
     * @param dSId
     * DataSource Id OR|| DSID value.
     * @return boolean value like Whether DataSource Name exists or not.
     */
    public static boolean isDataSourceNameExists(String dSName, Long dSId) {
        // Example: if the name is held by DSID 5, a null dSId (a new add) gives true, dSId 5 gives
        // false and dSId 7 gives true.
        boolean exists = false;
        String oldDSId = getDSProp(dSName, "DSNAME", "DSID");
        if (oldDSId != null) {
            if (dSId == null) {//adding new
                exists = true;
            } else if (!Long.valueOf(oldDSId).equals(dSId)) {
                exists = true;
            }
        }
        return exists;
    }
}
