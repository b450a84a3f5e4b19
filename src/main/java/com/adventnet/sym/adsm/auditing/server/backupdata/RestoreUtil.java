/*
 * Restores archived database tables from zipped backups. An archive is unzipped to a CSV or SQL
 * file, then checked for emptiness, for free disk space and for a delimiter that matches the
 * running database server. It is then bulk-loaded into a lookup table with a method chosen per
 * server. recreateTable opens the connection, creates or truncates the table and hands off to
 * loadData, or to dumpPSQLData when no create syntax is produced. Loading drops the lookup table
 * on failure and deletes its extracted file in a finally block. A static block fills
 * TABLE_COLUMN_MAP_0 once, and loadData reads it.
 */
package com.adventnet.sym.adsm.auditing.server.backupdata;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mysql.tools.ChangeDBServer;
import com.adventnet.sym.adsm.common.server.mysql.tools.RestoreBackup;
import com.adventnet.sym.adsm.common.server.ntfs.NTFSTableUtil;
import com.adventnet.sym.adsm.common.server.preserve.archive.DataArchiver;
import com.adventnet.sym.adsm.common.server.preserve.restore.RestoreArchivedEventTable;
import com.adventnet.sym.adsm.common.server.sql.DumpFileToDB;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MssqlUtil;
import com.adventnet.sym.adsm.common.server.util.ZipUtility;
import com.calvodex.dataengine.commons.file.GuessEncoding;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileSystemUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static; the two public maps are shared state filled as the class loads or on
 * request.
 */
public class RestoreUtil {
    static final int BUFFER = 2048;
    /**
     * Records are written to the logger named after Backup, so they appear under that class's
     * name.
     */
    private static Logger logger = Logger.getLogger(Backup.class.getName());    
    /**
     * Maps a table name to its comma-separated column list from TableColumns_0.json. loadData
     * wraps the value in parentheses as the target column list when NEW_COL_ADDN_STATUS is 0.
     */
    public static final HashMap<String, String> TABLE_COLUMN_MAP_0 = new HashMap<String, String>();
    /**
     * Maps a table name to an .xml file path under restore_archive_files; only getFormatFileMap
     * fills it.
     */
    public static final HashMap<String, String> FORMAT_FILE_MAP_0 = new HashMap<String, String>();
    
    static{
        try{
            // Persistence is initialized before the JSON map is read. A failure is only printed,
            // so class loading continues and getTableMap still runs.
            PersistenceInitializer.initializeMickey(true);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        getTableMap();        
    }
    
    /**
     * Each element of the TABLE_COLUMN_MAPPING_0 array becomes one entry. optString yields "" for
     * an absent key, and a repeated table name keeps its last value. With no file the map stays
     * empty; a parse error is printed and leaves the map filled only up to the failing element.
     */
    private static void getTableMap(){
        try{
            String fileName = System.getProperty("server.home") + File.separator + "conf" + File.separator + "adap" + File.separator + "restore_archive_files" + File.separator + "TableColumns_0.json";
            File file = new File(fileName);
            if(file.exists()){
                InputStream is = new FileInputStream(fileName);
                String jsonTxt = IOUtils.toString(is, "UTF-8");
                JSONObject json = new JSONObject(jsonTxt);
                JSONArray jsonArray = (JSONArray ) json.get("TABLE_COLUMN_MAPPING_0");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject details = jsonArray.getJSONObject(i);
                    String tableName = details.optString("TABLE_NAME");
                    String columnName = details.optString("COLUMNS");
                    TABLE_COLUMN_MAP_0.put(tableName, columnName);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * Reads AUDMetaTable rows that match a STATUS of "DEFAULT" and the TABLE_NAME pattern "*0",
     * and maps each name to server.home/conf/adap/restore_archive_files/<name>.xml. The path is
     * built without checking that the file exists.
     */
    private static void getFormatFileMap(){
        try{
            Criteria crit = new Criteria(Column.getColumn("AUDMetaTable", "STATUS"), "DEFAULT", 0);
            crit = crit.and(new Criteria(Column.getColumn("AUDMetaTable", "TABLE_NAME"), "*0", 3));
            DataObject dObj = DataAccess.get("AUDMetaTable", crit);
            Iterator iter = dObj.getRows("AUDMetaTable");
            while(iter.hasNext()){
                Row row = (Row)iter.next();
                String tableName = (String) row.get("TABLE_NAME");                                
                String formatFileName = System.getProperty("server.home") + File.separator + "conf" + File.separator + "adap" + File.separator + "restore_archive_files" + File.separator + tableName + ".xml";
                FORMAT_FILE_MAP_0.put(tableName, formatFileName);                
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * Decides whether an extracted file was written by the same kind of database as the running
     * server. It returns the string "true" on a match, or a localized error message otherwise. A
     * file guessed as UTF-16LE counts as MSSQL without being read. For any other file the first
     * line is scanned for the earliest of "|**|", "," and tab. For example, the header "a,b|**|c"
     * has a comma at 1 and "|**|" at 3, so the file is taken as MySQL and passes only on a MySQL
     * server.
     */
    public static String sameDbAndFileCheck(String csvName) throws Exception {
        AdventNetResourceBundle resourceBundle = ResourceBundleMgr.getInstance().getBundle();
        String dbServerName = CommonUtil.getDBServerName();        
        boolean isMySqlDb = false;
        boolean isMSSqlDb = false;
        boolean isPostgresDb = false;
        Charset encoding = GuessEncoding.getArchiveFileEncoding(new File(csvName));
        if(encoding.toString().equals("UTF-16LE")){
            isMSSqlDb = true;
        }else{
            // A file guessed as ASCII is reread as UTF-16LE on an MSSQL server, the encoding the
            // MSSQL paths in this class read and write.
            if(encoding.toString().equals("US-ASCII") && dbServerName.equals("mssql")){
                encoding = Charset.forName("UTF-16LE");
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(csvName), encoding));
            // The file must have a first line, because the indexOf calls below need a non-null
            // string; loadData rejects zero-length files before calling here.
            String firstLine = br.readLine();        
            isMSSqlDb = false;
            isMySqlDb = false;
            isPostgresDb = false;
            // The first delimiter found in the header line tells which database produced the file
            int firstMSSqlDel = firstLine.indexOf("|**|");
            int firstMySqlDel = firstLine.indexOf(",");
            int firstPostgresSqlDel = firstLine.indexOf("\t");
            if (firstMSSqlDel == -1) {
                // The large sentinel replaces -1, so an absent delimiter always compares as later
                // than any delimiter that was found.
                firstMSSqlDel = 999999;
            }
            if (firstMySqlDel == -1) {
                firstMySqlDel = 999999;
            }
            if (firstPostgresSqlDel == -1) {
                firstPostgresSqlDel = 999999;
            }
            // The three values can only be equal when none of the delimiters was found. Such a
            // header is accepted only on an MSSQL server; anywhere else it yields the delimiter
            // error message.
            if (firstMSSqlDel == firstMySqlDel && firstMSSqlDel == firstPostgresSqlDel) {
                if(firstMSSqlDel == 999999 && dbServerName.equalsIgnoreCase("MSSQL")){
                    return "true";
                }else{
                    String delimiterError = (String) resourceBundle.handleGetObject("adap.RestoreUtil.Error_Message_for_Delimiter");
                    return delimiterError;
                }                
            } else if (firstMSSqlDel < firstMySqlDel && firstMSSqlDel < firstPostgresSqlDel) {
                isMSSqlDb = true;
            } else if (firstMySqlDel < firstMSSqlDel && firstMySqlDel < firstPostgresSqlDel) {
                isMySqlDb = true;
            } else if (firstPostgresSqlDel < firstMSSqlDel && firstPostgresSqlDel < firstMySqlDel) {
                isPostgresDb = true;
            }
            br.close();
        }
        
        if (isMySqlDb && dbServerName.equalsIgnoreCase("MYSQL")) {
            return "true";
        } else if (isMSSqlDb && dbServerName.equalsIgnoreCase("MSSQL")) {
            return "true";
        } else if (isPostgresDb && dbServerName.equalsIgnoreCase("POSTGRES")) {
            return "true";
        } else {
            // The message names the file's database first and the running server second.
            // PostgreSQL is the label whenever neither MSSQL nor MySQL was detected.
            String dbName = "PostgreSQL";
            if (isMSSqlDb) {
                dbName = "MSSQL";
            } else if (isMySqlDb) {
                dbName = "MySQL";
            }
            // The server name is converted to its display spelling; an unrecognized name passes
            // through as it is.
            if (dbServerName.equalsIgnoreCase("postgres")) {
                dbServerName = "PostgreSQL";
            } else if (dbServerName.equalsIgnoreCase("mysql")) {
                dbServerName = "MySQL";
            } else if (dbServerName.equalsIgnoreCase("mssql")) {
                dbServerName = "MSSQL";
            }
            String dbErrorMsg = resourceBundle.handleGetObject("adap.RestoreUtil.Error_Message_for_Database", new String[]{dbName, dbServerName});
            return dbErrorMsg;
        }
    }
    
    /**
     * Loads one archived table file into LOOKUP_TABLENAME and returns true on success. It reads
     * the map keys TABLE_NAME, BASE_DB_BACKUP_DIRECTORY, FILE_NAME, LOOKUP_TABLENAME, an optional
     * PASSWORD and NEW_COL_ADDN_STATUS. That last key must hold an Integer because it is unboxed.
     * Any failure drops the lookup table and is rethrown as a new Exception that carries only the
     * message.
     */
    public static boolean loadData(HashMap hashMap, Statement statement) throws Exception {
        boolean loadData = true;
        String lookupTableName = "";
        String csvName = null;
        try {
            String dbServerName = CommonUtil.getDBServerName();
            String tableName = (String) hashMap.get("TABLE_NAME");
            String dirName = (String) hashMap.get("BASE_DB_BACKUP_DIRECTORY");
            String fileName = (String) hashMap.get("FILE_NAME");
            lookupTableName = (String) hashMap.get("LOOKUP_TABLENAME");
            String password = hashMap.get("PASSWORD") != null ? (String) hashMap.get("PASSWORD") : null;
            int addnTableStatus = (Integer) hashMap.get("NEW_COL_ADDN_STATUS");
            String columnNames = "";
            // Only status 0 builds an explicit column list, which the MySQL and PostgreSQL
            // branches use; MSSQL instead pads each row through appendColumnValues.
            if(addnTableStatus == 0){
                columnNames = "(" + TABLE_COLUMN_MAP_0.get(tableName)+ ")";
            }
            
            String filePath = dirName + File.separator + fileName;            
            File backupFile = new File(filePath);            
            if (!backupFile.exists()) {
                logger.info("The given file is not available , Dir Name " + dirName + ", File Name " + fileName);
                // The file is looked for again in the archiver's tableBackup directory, and the
                // unzip and extracted paths below use this new directory.
                dirName = DataArchiver.getBaseArchiveDirectory() + "tableBackup";
                logger.info("Changes the Dir Name : " + dirName);
                filePath = dirName + File.separator + fileName;
            }
            if(!new File(filePath).exists()){
                throw new Exception(fileName + " not found in archive location!");
            }
            unZip(fileName, dirName, password);
            // Every "zip" in the name is replaced, not only the extension; for example "T1.zip"
            // becomes dirName/T1.csv. When no .csv was extracted, the .sql name is used instead.
            csvName = fileName.replace("zip", "csv");
            csvName = dirName + File.separator + csvName;
            File csvFile = new File(csvName);
            if(!csvFile.exists()){
                csvName = csvName.replace(".csv", ".sql");                
            }
            // A zero-length or missing file is deleted and reported with the same not-found
            // message as a missing archive.
            boolean isZeroKBFile = checkFileSize(csvName);
            if(isZeroKBFile){
                logger.log(Level.INFO, "The given file size is empty");
                File file = new File(csvName);
                file.delete();
                throw new Exception(fileName + " not found in archive location!");
            }
            // A mismatch message becomes the exception text, so callers receive the localized
            // reason.
            String dbCheckMsg = sameDbAndFileCheck(csvName);            
            if (!dbCheckMsg.equalsIgnoreCase("true")) {
                throw new Exception(dbCheckMsg);
            }
            if(dbServerName.equalsIgnoreCase("mysql")){
                // Backslashes are doubled because the path goes inside a quoted MySQL string,
                // where backslash escapes; C:\a\b.csv becomes C:\\a\\b.csv.
                csvName = csvName.replaceAll("\\\\","\\\\\\\\");
            }
            File file = new File(csvName);
            // The check comes after extraction, so the extracted file is deleted and
            // RestoreArchivedEventTable.spaceException is set before failing; a passing check
            // clears the flag.
            if (!isFreeSpaceAvailable()) {
                loadData = false;
                file.delete();
                RestoreArchivedEventTable.spaceException = true;
                throw new Exception("Not Enough Space To Load");
            }
            RestoreArchivedEventTable.spaceException = false;
            String loadDataQuery = null;
            if (dbServerName.equalsIgnoreCase("mssql")) {
                if(addnTableStatus == 0){
                    // With status 0, each row is first padded with default values for the extra
                    // columns, so the file matches the wider table.
                    appendColumnValues(lookupTableName, csvName);
                }
                MssqlUtil.getInstance();
                // When BCP is needed the load runs as an external command; otherwise any leading
                // U+FEFF is stripped and the rows are bulk-inserted using the base table's column
                // metadata.
                if(MssqlUtil.getIsBCPNeeded()){
                    executeCommand(lookupTableName, csvName,false, addnTableStatus);
                }else{
                    if(hasZWNBSP(csvName)){
                        removeZWNBSP(csvName,password);
                    }                    
                    logger.info("Lookup TableName: " + lookupTableName);
                    // The base table is the part of the lookup name before its first underscore;
                    // "Events_123" gives "Events".
                    String baseTableName = lookupTableName.split("_")[0];
                    logger.info("Base Table Name : " + baseTableName);
                    DumpFileToDB.getInstance();
                    ArrayList<HashMap> columnList = DumpFileToDB.getColumnMetaData(baseTableName);
                    QueryUtil.bulkInsertIntoSQLServer(csvName, columnList, lookupTableName);
                }
            } else if (dbServerName.equalsIgnoreCase("mysql")) {
                // MySQL reads comma-separated, double-quote-enclosed, newline-ended rows;
                // columnNames is empty unless the status was 0.
                loadDataQuery = "load data local infile '" + csvName + "' "
                        + "into table " + lookupTableName + " fields terminated by ',' "
                        + "OPTIONALLY ENCLOSED BY '\"' "
                        + "lines terminated by '\n' "
                        + columnNames;
                QueryUtil.executeUpdate("Loading Data from csv", statement, loadDataQuery);
            } else if (dbServerName.equalsIgnoreCase("postgres")) {
                QueryUtil.copyDataToDB(lookupTableName, columnNames, csvName, false, false, true);
            }
            // loadDataQuery is set only by the MySQL branch, so this logs null for MSSQL and
            // PostgreSQL.
            logger.info("Loading Data : " + loadDataQuery);
            loadData = true;
            file.delete();                                   
        } catch (Exception ex) {
            ex.printStackTrace();
            loadData = false;
            try {
                // The table is dropped only when a lookup name was already read. A failure inside
                // the drop is just printed, so the original error is still the one rethrown.
                if (!lookupTableName.equals("")) {
                    logger.info("LoadData Failed. So Dropping Table : " + lookupTableName);
                    QueryUtil.executeQuery("drop table " + lookupTableName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            throw new Exception(ex.getMessage());
        } finally {
            // Runs on success and on failure, and removes whatever file csvName names at this
            // point.
            if (csvName != null) {
                File tempfile = new File(csvName);
                if (tempfile.exists()) {
                    try {
                        tempfile.delete();
                    } catch (Exception e) {
                        logger.info("Unable to clean up temporary file " + csvName);
                        e.printStackTrace();
                    }
                }
            }
        }
        return loadData;
    }
    
    /**
     * Reads only the first line as UTF-16LE and reports whether it contains U+FEFF. Java's
     * UTF-16LE decoder keeps a byte-order mark as that character. A read error is printed and
     * gives false.
     */
    private static boolean hasZWNBSP(String filePath){
        boolean isZWNBSP = false;
        String mssqlEncoding = "UTF-16LE";         
        String line = null; 
        try {
            InputStreamReader ir = new InputStreamReader(new FileInputStream(filePath), mssqlEncoding); 
            BufferedReader br = new BufferedReader(ir);  
            if ((line = br.readLine()) != null) {
                isZWNBSP = line.contains("\uFEFF");                
            }                        
            br.close();
        }catch (Exception e) {
            e.printStackTrace();
        }   
        return isZWNBSP;
    }
    
    /**
     * Copies the file into a sibling .sql file, removing U+FEFF from the first line only and
     * ending every line with "\n". It then deletes the original and renames the copy into its
     * place. Errors are only printed.
     */
    private static void removeZWNBSP(String filePath,String password){        
        String mssqlEncoding = "UTF-16LE"; 
        try {
            InputStreamReader ir = new InputStreamReader(new FileInputStream(filePath), mssqlEncoding); 
            BufferedReader br = new BufferedReader(ir);
            // replaceFirst takes a regular expression here, and the escaped dot matches a literal
            // ".csv" in its first occurrence.
            String file = filePath.replaceFirst("\\.csv", "\\.sql");
            PrintWriter writer = new PrintWriter(file, mssqlEncoding);
            String line = null;            
            if ((line = br.readLine()) != null) {
                line = line.replaceAll("\uFEFF", "");
                writer.print(line);
                writer.print("\n");
            }            
            while((line=br.readLine())!=null){                
                writer.print(line);
                writer.print("\n");
            }
            writer.close();
            br.close(); 
            ir.close();                       
            File originalFile = new File(filePath);
            File toRename = new File(file);
            originalFile.delete();
            toRename.renameTo(originalFile);
        }catch (Exception e) {
            e.printStackTrace();
        }                
    }
    
    /**
     * Pads each row of a UTF-16LE, "|**|"-separated file with default values for the extra columns
     * that ADAPDataTableAddnColumnDetails lists for the base table. The values follow PRIORITY_ID
     * in ascending order. NCHAR columns get an empty value and every other type gets "0". For
     * example, an INT column followed by an NCHAR column gives extraVal "0|**||**|".
     */
    private static void appendColumnValues(String tableName, String fileName){
        BufferedReader br = null;
        BufferedWriter bw = null;
        try{
            Charset encoding = Charset.forName("UTF-16LE");            
            String baseTableName = tableName.split("_")[0];
            SelectQuery query = new SelectQueryImpl(Table.getTable("ADAPDataTableAddnColumnDetails"));
            Criteria crit = new Criteria(Column.getColumn("ADAPDataTableAddnColumnDetails", "TABLE_NAME"), baseTableName, 0);
            query.setCriteria(crit);
            query.addSelectColumn(Column.getColumn("ADAPDataTableAddnColumnDetails", "*"));
            query.addSortColumn(new SortColumn(Column.getColumn("ADAPDataTableAddnColumnDetails", "PRIORITY_ID"), true));
            DataObject dObj = CommonUtil.getPersistence().get(query);
            String extraVal = null;
            String appendStr = "|**|";
            Iterator iter = dObj.getRows("ADAPDataTableAddnColumnDetails");
            while(iter.hasNext()){
                Row row = (Row) iter.next();                
                String dataType = (String) row.get("DATA_TYPE");                
                String val = "";
                if(!dataType.equals("NCHAR")){
                    val = "0";
                }
                // The value and its separator are concatenated in query order, one pair per detail
                // row.
                extraVal = extraVal == null ? (val + appendStr): (extraVal + val + appendStr);
            }
            
            String newFileName = fileName.replaceFirst(".csv", ".sql");
            br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName),encoding),4056);
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newFileName),encoding),4056);            
            String line = null;
            while ((line = br.readLine()) != null) {
                // At least one detail row is needed: with none, extraVal stays null, replace
                // throws, and the outer catch prints the error and leaves the file unpadded. Every
                // "|**|**|" in a line is replaced by extraVal, and "|**|**|" plus CRLF is written
                // back as the row end.
                line = line.replace("|**|**|", extraVal);                
                bw.write(line+"|**|**|\r\n");                
            }
                       
            try{
                // Both streams are closed before the rename, so the new file is fully flushed and
                // the old one released.
                if(bw != null)
                    bw.close();
            }catch(Exception ex){
                ex.printStackTrace();
            }            
            try{
                if(br != null)
                    br.close();
            }catch(Exception ex){
                ex.printStackTrace();
            }            
            // The original is deleted and the padded copy renamed over it. A failed rename is not
            // reported, only a successful one is logged.
            File oldFile = new File(fileName);
            File newFile = new File(newFileName);
            if(oldFile.exists()){
                oldFile.delete();
            }
            if(newFile.renameTo(oldFile)){
                logger.info("Rename File Successfully");
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }        
    }
    
    /**
     * Opens a connection and statement that loadData reuses, then builds the create syntax with
     * RestoreBackup.constructQuery. An existing lookup table is truncated rather than recreated,
     * so a rerun replaces its rows. A null or empty syntax sends the restore to dumpPSQLData
     * instead. Errors are rethrown with only their message, and a failure while closing the
     * statement or connection is rethrown as well.
     */
    public static boolean recreateTable(HashMap hashMap) throws Exception {
        Connection connection = null;
        Statement statement = null;
        boolean reCreate = true;
        try {
            String tableName = (String) hashMap.get("TABLE_NAME");
            String lookupTableName = (String) hashMap.get("LOOKUP_TABLENAME");
            connection = RelationalAPI.getInstance().getConnection();
            statement = connection.createStatement();
            RestoreBackup restoreBackup = new RestoreBackup();
            String createSyntax = restoreBackup.constructQuery(lookupTableName, tableName);
            logger.log(Level.INFO, "createSyntax is " + createSyntax);
            if (createSyntax != null && !"".equals(createSyntax)) {
                boolean isTableExists = isTableExists(lookupTableName);
                if (isTableExists) {
                    NTFSTableUtil.truncateServerTable(lookupTableName);
                } else {
                    QueryUtil.executeUpdate("Recreating Table", statement, createSyntax);
                }
                reCreate = loadData(hashMap, statement);
            } else {                
                Properties envProp = new Properties();
                // psql reads its password from PGPASSWORD, which dumpPSQLData copies into the
                // child process environment.
                envProp.setProperty("PGPASSWORD", "<PG_PASSWORD>");
                logger.log(Level.INFO, "Am going to dump table");
                reCreate = dumpPSQLData(hashMap, statement, envProp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reCreate = false;
            throw new Exception(e.getMessage());
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException se) {
                throw new Exception(se.getMessage());
            }
        }
        return reCreate;
    }
    
    /**
     * Probes the table by running COUNT(UNIQUE_ID) against it. Any exception gives false, whether
     * the table is missing, the column is absent or the connection fails. The dataset and
     * connection are closed either way.
     */
    public static Boolean isTableExists(String tableName) {
        DataSet dataset = null;
        Boolean isTableExists = true;
        Connection connection = null;
        try {
            Table table = Table.getTable(tableName);
            SelectQuery sq = new SelectQueryImpl(table);
            Column function = Column.createFunction("COUNT", new Object[]{"UNIQUE_ID"});
            function.setDataType("INTEGER");
            function.setColumnAlias("count_alias");
            sq.addSelectColumn(function);
            connection = RelationalAPI.getInstance().getConnection();
            logger.log(Level.INFO, "For checking the Table is available in DB, Table Name is : " + tableName);
            dataset = RelationalAPI.getInstance().executeQuery(sq, connection);
            logger.log(Level.INFO, "Table already exists : " + tableName);
        } catch (Exception e) {
            logger.log(Level.INFO, "Table doesn't Exist : " + tableName);
            logger.log(Level.INFO, e.getMessage());
            isTableExists = false;
        } finally {
            try {
                if (dataset != null) {
                    dataset.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isTableExists;
    }
    
    /**
     * Extracts the archive without a password and runs psql with "\i" on the extracted .sql file.
     * psql connects as adaudit, with the port, host and database taken from ChangeDBServer
     * details; a host of localhost becomes 127.0.0.1. The result is false only when a Java
     * exception occurs here; psql errors are just logged.
     */
    private static boolean dumpPSQLData(HashMap hashMap, Statement statement, Properties envVariables){
        boolean dumpStatus = true;
        try{
            String dirName = (String) hashMap.get("BASE_DB_BACKUP_DIRECTORY");
            String fileName = (String) hashMap.get("FILE_NAME");
            String lookupTableName = (String) hashMap.get("LOOKUP_TABLENAME");
            unZip( fileName, dirName, null );
            // Every "zip" in the name becomes "sql", and backslashes are doubled because the path
            // sits inside single quotes in the psql argument.
            String name = fileName.replaceAll("zip", "sql");
            name = dirName + File.separator + name;
            name = name.replaceAll("\\\\", "\\\\\\\\");
            List<String> cmdList = new ArrayList<String>();
            String dbServer = CommonUtil.getDBServerName();
            HashMap<?,?> dbdetail = ChangeDBServer.getDBDetails(dbServer);
            cmdList.add(buildString(System.getProperty("db.home"),File.separator,"bin",File.separator,"psql.exe"));
            cmdList.add("-Uadaudit");
            cmdList.add("--port="+dbdetail.get("PORT").toString());
            cmdList.add("--host="+( (dbdetail.get("HOST").toString().equalsIgnoreCase("localhost"))?"127.0.0.1":dbdetail.get("HOST").toString() ));
            cmdList.add("-c");
            cmdList.add(buildString("\\i '", name, "'"));
            cmdList.add(dbdetail.get("DATABASE").toString());
            ProcessBuilder processBuilder = new ProcessBuilder(cmdList);
            Map<String ,String> environment  = processBuilder.environment();
            // Each property is copied into the child's environment on top of the inherited
            // variables.
            if (envVariables != null) {
                Enumeration<Object> keys     = envVariables.keys();
                while (keys.hasMoreElements()){
                    String key         = (String) keys.nextElement();
                    environment.put(key, envVariables.getProperty(key));
                }
            }
            Process process = processBuilder.start();
            // readLine waits until psql writes its first error line or closes stderr. destroy then
            // ends the process, so a script that reports an error early may stop before it
            // finishes.
            String errorStream = new BufferedReader(new InputStreamReader(process.getErrorStream())).readLine();
            if (errorStream != null) {
                logger.log(Level.SEVERE, "ERROR OCCURRED while Restoring "+lookupTableName+" table :: ErrorStream message ::: "+errorStream);
            }
            process.destroy();
            File file = new File(name);
            logger.info("File Name " + name + " :: Is File available " + file.exists());
            file.delete();
        }catch(Exception ex){
            ex.printStackTrace();
            dumpStatus = false;
        }
        return dumpStatus;
    }
    
    /**
     * Joins the arguments in order; a null argument is appended as the text "null".
     */
    private static String buildString(String ... args){
        StringBuilder buffer = new StringBuilder();
        for(String str : args){
            buffer.append(str );
        }
        return buffer.toString();
    }
    
    /**
     * Reports whether the server's catalog lists a table with this name, using one query per
     * server type, and is true when that query returns a row. With MySQL LIKE and PostgreSQL
     * ILIKE, "_" and "%" in the name act as wildcards, and PostgreSQL also matches
     * case-insensitively. Any error, including an unrecognized server that leaves the query null,
     * gives false.
     */
    public static boolean checkTable(String checkTableName) {
        ResultSet resultSet = null;
        Statement statement = null;
        Connection connection = null;
        boolean returnVal = false;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            statement = connection.createStatement();
            String dbServerName = CommonUtil.getDBServerName();
            String sqlQuery = null;
            // Quotes are doubled so the table name stays inside its SQL string literal
            String quotedTableName = checkTableName == null ? null : checkTableName.replace("'", "''");
            if (dbServerName.equalsIgnoreCase("mssql")) {
                sqlQuery = "sp_columns '" + quotedTableName + "'";
            } else if (dbServerName.equalsIgnoreCase("mysql")) {
                sqlQuery = "SHOW TABLES LIKE '" + quotedTableName + "'";
            } else if (dbServerName.equalsIgnoreCase("postgres")) {
                sqlQuery = "SELECT TABLENAME FROM PG_TABLES WHERE TABLENAME ILIKE '" + quotedTableName + "'";
            }
            resultSet = QueryUtil.executeQuery("Shows  tables", statement, sqlQuery);
            if (resultSet != null) {
                while (resultSet.next()) {
                    returnVal = true;
                    resultSet.getString(1);
                }
            }
        } catch (Exception ex) {
            returnVal = false;
            ex.printStackTrace();
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
                if (statement != null) {
                    statement.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception exp) {
                // Close failures are swallowed so the computed result is still returned.
                resultSet = null;
            }
        }
        return returnVal;
    }

    /**
     * Delegates to ZipUtility and returns normally only for exit value 0. Values 1, 2, 8 and 255
     * get their own messages, and any other nonzero value gets a generic one; all of them are
     * thrown.
     */
    public static void unZip(String fileName, String folderName,String password) throws Exception {
        int processExitValue = ZipUtility.unZipFiles(fileName, folderName,password);
        if (processExitValue != 0) {
            if (processExitValue == 1) {
                throw new Exception("SEVEN-ZIP-UTIL :: Decompression aborted prematurely with exit value - " + processExitValue);
            } else if (processExitValue == 2) {
                throw new Exception("SEVEN-ZIP-UTIL :: Decompression aborted due to FATAL ERROR, exit value - " + processExitValue);
            } else if (processExitValue == 8) {
                throw new Exception("SEVEN-ZIP-UTIL :: Decompression aborted due to out of memory with exit value - " + processExitValue);
            } else if (processExitValue == 255) {
                throw new Exception("SEVEN-ZIP-UTIL :: Decompression unexpectedly stopped due to SIGINT, exit value - " + processExitValue);
            } else {
                throw new Exception("SEVEN-ZIP-UTIL :: Decompression aborted with exit value - " + processExitValue);
            }
        }
    }
    /**
     * Compares the free space, in KB, of the volume holding server.dir against 1363148 KB. If the
     * measurement throws, the method still returns true, so loading goes ahead.
     */
    private static boolean isFreeSpaceAvailable() {
        boolean status = true;
        try {
            double freeDiskSpace = FileSystemUtils.freeSpaceKb(System.getProperty("server.dir"));
            if (freeDiskSpace < 1363148) {
                status = false;
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception while getting freeSpaceKb ");
        }
        return status;
    }
    /**
     * Builds the MSSQL load command with MssqlUtil and runs it through Backup.executeCommand,
     * running it once more when the result equals Backup.retry. The second result is not examined,
     * and utf8 and addnTableStatus are only passed through.
     */
    public static void executeCommand(String lookupTableName ,String csvName,Boolean utf8,int addnTableStatus) throws Exception{          
        MssqlUtil.getInstance();
        String loadDataQuery = MssqlUtil.getLoadQuery(lookupTableName, csvName,utf8, addnTableStatus);               
        Integer val = Backup.executeCommand(loadDataQuery);
        if(val == Backup.retry){
            val = Backup.executeCommand(loadDataQuery);
        }                 
    }
    
    /**
     * Returns true for a zero-length file, and also for a missing one, since File.length reports 0
     * when the file does not exist.
     */
    public static boolean checkFileSize(String csvFileName){
        boolean ret = false;
        try {
            File file = new File(csvFileName);
            logger.log(Level.INFO, "The File Size is " + file.length());
            if(file.length()==0){
                ret = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }
}
