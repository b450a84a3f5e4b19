/*
 * Exports one database table to a CSV file in a backup directory, then packs that file into a zip
 * that can be password-protected and deletes the CSV. dumpTable picks the export route from the
 * configured database server. SQL Server uses either an external bcp command run through
 * executeCommand or a JDBC export, MySQL uses SELECT INTO OUTFILE, and Postgres uses a copy
 * helper. getBackupDir supplies the target directory, and createZipFile runs only after the export
 * reports success. executeCommand reports its outcome through the shared success, failure and
 * retry codes.
 */
package com.adventnet.sym.adsm.auditing.server.backupdata;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.preserve.archive.BackupTableUtil;
import com.adventnet.sym.adsm.common.server.preserve.archive.DataArchiver;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.HAUtil;
import com.adventnet.sym.adsm.common.server.util.MssqlUtil;
import com.adventnet.sym.adsm.common.server.util.ZipUtility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Backup {

    private static int attempt = 1;
    private boolean dbhealthstatus = true;
    private String dbserver = "mysql";
    private String backupDir = null;
    private String backupFileName = null;
    private String separator = java.io.File.separator;
    private BufferedWriter outWriter = null;
    private static int archiveBufferSize = 8192;
    /**
     * Lazily created shared instance; getInstance creates it only while this field is null and
     * otherwise returns the stored object.
     */
    public static Backup backUp = null;
    private static Logger logger = Logger.getLogger("ReportLogger");
    static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Result codes of executeCommand: success and retry are returned, while failure is never
     * returned and instead leads to an exception.
     */
    public static Integer success = 1;
    public static Integer failure = 2;
    public static Integer retry = 3;

    public static Backup getInstance() {
        if (backUp == null) {
            backUp = new Backup();
        }

        return backUp;
    }

    /**
     * Escapes a value for use inside a single-quoted SQL literal: a quote is doubled, a backslash
     * is doubled, CR and LF become the two-character sequences \r and \n, and NUL is removed. For
     * example, it's followed by a newline becomes it''s\n.
     */
    private static String format(String colData) {
        StringBuffer buffer = new StringBuffer();
        StringCharacterIterator iterator = new StringCharacterIterator(colData);
        char characher = iterator.current();

        while (characher != CharacterIterator.DONE) {

            if (characher == '\'') {
                buffer.append("''");
            } else if (characher == '\\') {
                buffer.append("\\\\");
            } else if (characher == '\r') {
                buffer.append("\\r");
            } else if (characher == '\n') {
                buffer.append("\\n");
            } else if (characher != '\0') {
                // NUL characters are dropped
                buffer.append(characher);
            }

            characher = iterator.next();
        }

        return buffer.toString();
    }

    /**
     * Matches case-insensitively against char, varchar, nchar, nvarchar, text, ntext, datetime and
     * timestamp; any other name, including null, gives false.
     */
    private static boolean isTextColumn(String columnType) {
        boolean flag = false;
        if ("varchar".equalsIgnoreCase(columnType) || "nvarchar".equalsIgnoreCase(columnType)) {
            flag = true;
        } else if ("char".equalsIgnoreCase(columnType) || "nchar".equalsIgnoreCase(columnType)) {
            flag = true;

        } else if ("text".equalsIgnoreCase(columnType) || "ntext".equalsIgnoreCase(columnType)) {
            flag = true;
        } else if ("datetime".equalsIgnoreCase(columnType) || "timestamp".equalsIgnoreCase(columnType)) {
            flag = true;
        }

        return flag;
    }

    /**
     * This function is responsible to dump data from necessary table into the .csv file. File name would be tablename.csv
     *
     * @throws Exception
     */
    public Boolean dumpTable(String table) throws Exception {
        // Delegates with a null password to the two-argument form.
        return dumpTable(table, null);
    }

    /**
     * Returns true only if the export succeeded and the zip was created; every failure in the
     * export is recorded through BackupTableUtil.changeStatus rather than thrown.
     */
    public Boolean dumpTable(String table, String password) throws Exception {
        logger.info("Into dumpTable, dumping + " + table);

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String query = null;
        Boolean result = false;

        try {

            conn = RelationalAPI.getInstance().getConnection();
            // Stored in the instance field so the zip step after the try block can find the same
            // directory.
            backupDir = getBackupDir();
            String fileName = backupDir + separator + table + ".csv"; // No I18N
            String dbServerName = CommonUtil.getDBServerName();

            // The path is embedded in a MySQL string literal, where a backslash starts an escape,
            // so Windows separators are doubled; C:\b\t.csv becomes C:\\b\\t.csv.
            if (dbServerName.equalsIgnoreCase("mysql")) {
                fileName = fileName.replace("\\", "\\\\");
            }

            if (dbServerName.equalsIgnoreCase("mssql")) {
                logger.info("Going to Archiving " + table);
                MssqlUtil.getInstance();
                if (MssqlUtil.getIsBCPNeeded()) {
                    logger.info("Archive by bcp");
                    MssqlUtil.getInstance();
                    query = MssqlUtil.getBackupQuery(table, fileName);
                    // executeCommand returns success or retry, or throws on failure; only success
                    // counts, so a retry (zero rows copied) leaves result false and skips the zip.
                    Integer ret = executeCommand(query);
                    result = ret == 1;
                } else {
                    logger.info("Archive by mssql-jdbc" + table);
                    // A return of -1 from the JDBC export is treated as failure; any other count,
                    // including zero, counts as success.
                    int rowCount = MssqlUtil.archiveTablesForSQLServer(table, fileName, 25000);
                    result = rowCount != -1;
                }
            } else if (dbServerName.equalsIgnoreCase("mysql")) {
                // The MySQL server writes the file itself, so the path refers to the database
                // host's file system. The \n in the Java literal puts an actual newline character
                // inside the quoted terminator.
                query = "SELECT * INTO OUTFILE \"" + fileName + "\" FIELDS TERMINATED BY ',' OPTIONALLY ENCLOSED BY '\"' LINES TERMINATED BY '\n' FROM " + table; // No I18N
                logger.info("Query :: " + query);
                stmt = conn.prepareStatement(query);
                rs = stmt.executeQuery();
                // Success is assumed once the statement runs without throwing; the result set is
                // only closed below.
                result = true;
            } else if (dbServerName.equalsIgnoreCase("postgres")) {
                QueryUtil.copyDataToFile(table, null, fileName, false);
                result = true;
            }

            if (!dbServerName.equalsIgnoreCase("mssql")) {
                logger.fine("Backingup meta Table, Query is :" + query);
            }

        } catch (Exception e) {
            result = false;
            e.printStackTrace();
            // Records the error message with the current time so the failure shows up in the
            // backup status.
            BackupTableUtil.changeStatus("Error : " + e.getMessage(), System.currentTimeMillis(), 0, null);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException sqlExp) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException sqlExp) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException sqlExp) {
            }
        }
        // Zipping happens only after a successful export; createZipFile also removes the CSV.
        if (result) {
            result = createZipFile(backupDir, table, password);
        }
        return result;
    }

    public static Integer executeCommand(String command) throws Exception {
        Integer val = failure;
        // Runtime.exec(String) splits the command on whitespace, so each argument in the built
        // command must be free of spaces.
        Process process = Runtime.getRuntime().exec(command);
        BufferedReader bufReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // With SQL Server authentication the password is written to the process's standard input
        // followed by a newline, and the stream is closed so the tool sees end of input.
        if (!MssqlUtil.isWinAuth) {
            BufferedWriter bufWriter = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            bufWriter.write(MssqlUtil.dbPass + "\n");
            bufWriter.flush();
            if (bufWriter != null) {
                bufWriter.close();
            }
        }
        logger.fine("Query to Archive " + command);
        String bcpResponse = "";
        String line = null;
        boolean flag = true;
        // Every line can overwrite val, so the last matching line decides the outcome. The
        // zero-rows test must come first, because 0 rows copied. also contains ROWS COPIED and
        // would otherwise count as success. For example, 1000 rows copied. gives success and 0
        // rows copied. gives retry.
        while ((line = bufReader.readLine()) != null) {
            if (line.trim().equalsIgnoreCase(rb.getString("adap.common.bcp_0_rows_copied").toUpperCase()) || line.trim().equalsIgnoreCase("0 rows copied.")) {
                val = retry;
            } else if (line.toUpperCase().contains(rb.getString("adap.common.bcp_rows_copied").toUpperCase()) // No I18N
                    || line.toUpperCase().contains("ROWS COPIED")) {
                val = success;
            } else if (line.toUpperCase().contains("ZEILEN KOPIERT")) {
                val = success;
            }

            logger.log(Level.INFO, "BCP Return line in Backup java " + line);
            bcpResponse += line;
        }
        logger.info("Return Value :: " + val);
        bufReader.close();
        // Waits for exit only after standard output has been read to the end.
        process.waitFor();
        // No line matched any copy message, so the output is logged and an exception is thrown in
        // place of returning failure.
        if (val == failure) {
            logger.log(Level.INFO, "BCP Err: " + bcpResponse);
            logger.log(Level.FINE, "BCP Command : " + command);
            throw new Exception(rb.getString("adap.common.bcp_backup"));
        } else {
            return val;
        }

    }

    /**
     * Gets backup directory name
     * 
     * @return
     */
    public static String getBackupDir() {
        // Falls back to an empty or partly built path if an exception occurs before
        // canonicalization.
        String baseDataBacUpDir = "";
        try {
            baseDataBacUpDir = DataArchiver.getBaseArchiveDirectory();
            // Appended directly to the base archive directory with no separator of its own.
            baseDataBacUpDir += "tableBackup" + File.separator;
            File baseDir = new File(baseDataBacUpDir);
            // getCanonicalPath drops the trailing separator, so it is added back; callers append
            // the file name right after it.
            baseDataBacUpDir = baseDir.getCanonicalPath() + File.separator;
            if (!baseDir.exists()) {
                baseDir.mkdirs();
                // The HA copy list is updated only when the directory is first created, not on
                // later calls.
                if (HAUtil.isHAEnabled()) {
                    HAUtil.updateFOSConf("repl.copylist", "backup");  // No I18N
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        logger.log(Level.INFO, "Backup Directory is " + baseDataBacUpDir);
        return baseDataBacUpDir;
    }

    /**
     * Zips directoryName/fileName.csv under the base name fileName with the given password;
     * ZipUtility's return value 0 means success. Any exception from the zip step is printed, and
     * false is returned.
     */
    public static Boolean createZipFile(String directoryName, String fileName, String password) throws Exception {
        boolean ret = false;
        String zipFileName = "";
        File directory = new File(directoryName);
        // A missing or non-directory path returns false before anything is zipped or deleted.
        if (directory.isDirectory() == false) {
            return ret;
        }
        try {
            int retVal = ZipUtility.createZipFile(directoryName, fileName, directoryName + File.separator + fileName + ".csv", password);
            if (retVal == 0) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not zipping succeeded, so the CSV is removed even when no zip was
            // made. A null listing throws here and is caught below.
            try {
                File files[] = directory.listFiles();
                for (int i = 0; i < files.length; i++) {
                    String filename = files[i].getName();
                    // Matching is by substring, so for table AUD every name containing AUD.csv is
                    // deleted, for example XAUD.csv as well.
                    if (filename.contains(fileName + ".csv")) {
                        files[i].delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return ret;
    }
}
