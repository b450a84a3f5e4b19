/*
 * Buffers rows of a generation id and a string into a temporary text file, then bulk-loads that
 * file into a named database table and deletes it. The constructor opens the file under the
 * server.home temp directory, and writeData appends one line per entry through a buffered
 * PrintWriter. flush then closes the writers and loads the file by a route chosen from the
 * database server name: BCP or bulk insert for mssql, LOAD DATA for mysql, and a copy helper for
 * anything else. Since flush closes and nulls the writers, all writeData calls must come before
 * the single flush. executeCommand is a separate static helper that runs an external command,
 * feeds it a password, and retries on failure.
 */
package com.adventnet.sym.adsm.common.server.sql;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.adsm.auditing.server.util.MoveRecreateTableHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MssqlUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RecordWriter {

    /**
     * Supplies the BCP error marker text and the failure message that dumpToDatabase throws.
     */
    static AdventNetResourceBundle rb;

    static {
        rb = ResourceBundleMgr.getInstance().getBundle();
    }

    private static Logger LOGGER = Logger.getLogger("ReportLogger");
    /**
     * fWriter and writer are set by initTempFile and set back to null by closeWriters after both
     * close successfully.
     */
    private FileWriter fWriter;
    private PrintWriter writer;
    /**
     * When this is null, dumpToDatabase does nothing.
     */
    private String fileName;
    private String tableName;
    
    public RecordWriter(String table) {
        this.fWriter = null;
        this.writer = null;
        this.fileName = null;
        this.tableName = null;
        RecordWriter.LOGGER.log(Level.INFO, "RecordWriter Constructor Called for  {0}", table);
        this.tableName = table;
        this.initTempFile();
    }
    
    public void writeData(final Long generationId, final ArrayList guids) {
        // Non-postgres lines also end with a trailing delimiter, which matches the mysql load's
        // "fields terminated by '|**|'". For example, id 7 and guid A\B give "7\tA\\B" on postgres
        // and "7|**|A\\B|**|" otherwise.
        String delimiter = "|**|";
        final String dbServerName = CommonUtil.getDBServerName();
        if (dbServerName.equalsIgnoreCase("postgres")) {
            delimiter = "\t";
        }
        for (int size = guids.size(), i = 0; i < size; ++i) {
            final String guid = (String)guids.get(i);
            if (dbServerName.equalsIgnoreCase("postgres")) {
                // replaceAll doubles every backslash in the guid so the loader reads it as a
                // literal backslash.
                this.writer.println(generationId + delimiter + guid.replaceAll("\\\\", "\\\\\\\\"));
            }
            else {
                this.writer.println(generationId + delimiter + guid.replaceAll("\\\\", "\\\\\\\\") + delimiter);
            }
        }
    }
    
    public synchronized void flush() {
        // The buffer must be flushed and the file closed before the load, or the loader could see
        // a partial file.
        this.writeToFile();
        this.dumpToDatabase();
    }
    
    private void initTempFile() {
        try {
            final String dirName = System.getProperty("server.home") + File.separator + "temp";
            final File dir = new File(dirName);
            if (!dir.exists()) {
                dir.mkdir();
            }
            // The name is tableName_currentMillis.txt.
            this.fileName = dirName + File.separator + this.tableName + "_" + System.currentTimeMillis() + ".txt";
            // false truncates any existing file of that name instead of appending to it.
            this.fWriter = new FileWriter(this.fileName, false);
            // Autoflush is off, so lines stay in memory until writeToFile flushes them.
            this.writer = new PrintWriter(new BufferedWriter(this.fWriter), false);
            RecordWriter.LOGGER.log(Level.FINER, "[RecordWriter.initTempFile()] Created new temp file as {0}{1}{2}", new Object[] { dirName, File.separator, this.fileName });
        }
        catch (final IOException ex) {
            RecordWriter.LOGGER.log(Level.WARNING, " Exception while opening file for table: {0}", this.tableName);
            RecordWriter.LOGGER.log(Level.WARNING, " Exception while opening file to log flows: {0}", ex);
        }
    }
    
    private void writeToFile() {
        this.writer.flush();
        this.closeWriters();
    }
    
    private void closeWriters() {
        try {
            this.writer.close();
            this.fWriter.close();
            this.writer = null;
            this.fWriter = null;
        }
        catch (final IOException ex) {
            RecordWriter.LOGGER.log(Level.FINER, " Exception while closing file {0}", ex.getMessage());
        }
    }
    
    private synchronized void dumpToDatabase() {
        final RelationalAPI rapi = RelationalAPI.getInstance();
        Connection con = null;
        Statement stmt = null;
        if (this.fileName != null) {
            try {
                String filePath = null;
                final String dbServerName = CommonUtil.getDBServerName();
                final File tmpFile = new File(this.fileName);
                filePath = tmpFile.getCanonicalPath();
                // Backslashes become forward slashes before the path goes into SQL, so
                // C:\srv\temp\t.txt becomes C:/srv/temp/t.txt and no escape sequences appear
                // inside the mysql string literal.
                filePath = filePath.replace('\\', '/');
                int fl = 0;
                String sql = null;
                Hashtable<String, Object> errorTable = null;
                if (dbServerName.equalsIgnoreCase("mssql")) {
                    if (MssqlUtil.getInstance().getIsBCPNeeded()) {
                        sql = MssqlUtil.getRecordWriterQuery(this.tableName, filePath);
                        errorTable = DumpFileToDB.getInstance().executeCommand(sql, this.fileName, this.tableName);
                        // A missing-table result (isS0002) on a table whose name lacks "Crunch"
                        // recreates the table and runs the same command once more.
                        if (((boolean)errorTable.get("isS0002")) && this.tableName.indexOf("Crunch") == -1) {
                            RecordWriter.LOGGER.log(Level.WARNING, "isS0002 confirm,Table {0} is missing", this.tableName);
                            MoveRecreateTableHandler.getInstance().createTable(this.tableName);
                            errorTable = DumpFileToDB.getInstance().executeCommand(sql, this.fileName, this.tableName);
                        }
                        // Throwing here skips deleteFile, so the temp file stays on disk next to
                        // its recorded error string.
                        if (((boolean)errorTable.get("Error"))) {
                            DumpFileToDB.getInstance().addErrToTable((String)errorTable.get("ErrorString"), this.fileName);
                            RecordWriter.LOGGER.log(Level.INFO, "Temp filename  : " + this.fileName);
                            throw new Exception(RecordWriter.rb.getString("adap.common.bcp_dumpfiletodb"));
                        }
                    }
                    else {
                        DumpFileToDB.getInstance();
                        QueryUtil.bulkInsertIntoSQLServer(filePath, DumpFileToDB.getColumnMetaData(this.tableName), this.tableName, "UTF-8");
                    }
                }
                else if (dbServerName.equalsIgnoreCase("mysql")) {
                    // REPLACE makes incoming rows overwrite existing rows that have the same key.
                    sql = "load data infile '" + filePath + "' replace into table " + this.tableName + " fields terminated by '|**|' ";
                    con = rapi.getConnection();
                    stmt = con.createStatement();
                    stmt.executeUpdate(sql);
                }
                else {
                    QueryUtil.copyDataToDB(this.tableName, null, filePath, false, false, false);
                }
                // This is reached only when the load does not throw; after any exception the temp
                // file is left in place.
                this.deleteFile();
            }
            catch (final Exception exp) {
                RecordWriter.LOGGER.log(Level.FINER, "[RecordWriter.run()] Exception while loading data to table {0}", this.tableName);
                exp.printStackTrace();
            }
            finally {
                // Only the mysql branch opens con and stmt here, so for other servers both are
                // still null.
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                    if (con != null) {
                        con.close();
                    }
                }
                catch (final Exception exp2) {
                    stmt = null;
                    con = null;
                }
            }
        }
    }
    
    /**
     * fl counts the attempts made so far. A caller passing 0 gets one retry, because the first
     * failure raises fl to 1 and calls again, and the second failure raises it to 2 and only
     * prints the stack trace.
     */
    public static synchronized void executeCommand(final String command, int fl) throws Exception {
        BufferedWriter bufWriter = null;
        BufferedReader bufReader = null;
        try {
            final Process p = Runtime.getRuntime().exec(command);
            bufReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // With SQL authentication the command is expected to read the password from its
            // standard input.
            if (!MssqlUtil.isWinAuth) {
                bufWriter = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
                bufWriter.write(MssqlUtil.dbPass + "\n");
                bufWriter.flush();
            }
            String line = null;
            while ((line = bufReader.readLine()) != null) {
                // Any output line whose uppercase form contains the bundle's error marker counts
                // as a failure and goes through the retry path.
                if (line.toUpperCase().contains(RecordWriter.rb.getString("adap.common.bcp_ERROR"))) {
                    RecordWriter.LOGGER.log(Level.INFO, "BCP Return line in RecordWriter " + line);
                    throw new Exception("BCP Error came in RecordWriter");
                }
            }
            // The reader is closed only on this success path; the finally block closes only the
            // writer.
            bufReader.close();
            p.waitFor();
        }
        catch (final Exception e) {
            ++fl;
            if (fl < 2) {
                executeCommand(command, fl);
            }
            else {
                e.printStackTrace();
            }
        }
        finally {
            if (bufWriter != null) {
                bufWriter.close();
            }
        }
    }
    
    private void deleteFile() {
        try {
            if (this.fileName == null) {
                return;
            }
            File tmpFile = new File(this.fileName);
            // The result of delete is only logged, so a file that could not be deleted causes no
            // error.
            final boolean del = tmpFile.delete();
            tmpFile = null;
            RecordWriter.LOGGER.log(Level.FINER, " Deleted tmp file {0} when closing service{1}", new Object[] { this.fileName, del });
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
    }
}
