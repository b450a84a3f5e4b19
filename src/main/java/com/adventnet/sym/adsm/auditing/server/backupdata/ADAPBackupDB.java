/*
 * Command-line backup that adds event-data export to the inherited BackupDB. main reads the
 * directory, file name and -p password, then copies configuration files into a timestamped
 * conf_backup folder. It then calls backupDB and backupEventTables. backupEventTables makes a
 * dated EventData folder and stores the active server name in dbServerName. It then calls
 * dumpTable for each table BackupEventTables lists; dumpTable chooses the export by that name,
 * zips the dump and deletes the unzipped file. The process exits with status 0 on success and 1 on
 * failure.
 */
package com.adventnet.sym.adsm.auditing.server.backupdata;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.BackupDB;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.mfw.logging.LoggerUtil;
import com.adventnet.sym.adsm.common.server.mysql.tools.ChangeDBServer;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.ZipUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ADAPBackupDB extends BackupDB {
    
    private static final Logger logger = Logger.getLogger(ADAPBackupDB.class.getName());
    /**
     * Written by backupEventTables and read by dumpTable. dumpTable therefore only works after
     * backupEventTables has run; while this is null, its equalsIgnoreCase call throws
     * NullPointerException.
     */
    private static String dbServerName =  null ;
    
    private static void backupEventTables(String backupDir) throws Exception{
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd-HHmm");
        // The stamp is minute-precise: runs in different minutes get separate folders, while two
        // runs in the same minute share one.
        String datenewformat = formatter.format(today); 
        String path =backupDir + File.separator + "EventData"+ File.separator + datenewformat;
        File file = new File(path);
        file.mkdirs();
        dbServerName = ChangeDBServer.getActiveDB();//getting the Database server Name
        String url =ChangeDBServer.getPropertyValue("url");
        String dbName = getDBNameFromURL(url.trim(),dbServerName);
        ArrayList metatableNameList = BackupEventTables.getTableList();
        logger.log(Level.INFO, "Meta Tables List : "+metatableNameList);
        if(!metatableNameList.isEmpty()){
        	for(Object object : metatableNameList){
        	String metaTableName = (String)object;
    		 // Each table is tried on its own; a failure is printed and the loop moves on, so one
    		 // bad table does not stop the others.
    		 try {
                 dumpTable(metaTableName,path,dbName);
             } catch (Exception e) {
                 e.printStackTrace();
             }
    	}
    }
        }
    /**
     * Only for PostgreSQL is the name taken from the URL, as the text after its last slash; a URL
     * ending in "/eventsdb" gives eventsdb. Other servers, or a null URL, keep the fixed default.
     */
    private static String getDBNameFromURL(String url,String dbServerName) {
        String dbName ="adap";
        if(dbServerName.equalsIgnoreCase("postgres") && url != null)
        dbName = url.substring(url.lastIndexOf("/")+1);
        return dbName;
    }

    /**
     * Exports one table under path, zips the .sql file and deletes it once zipping succeeds. Any
     * exception is printed and rethrown wrapped, and the finally block closes the result set,
     * statement and connection if they were opened.
     */
    public static void dumpTable(String table,String path,String databaseName) throws Exception {
         Connection connection = null;
         PreparedStatement preparedStatement = null;
         ResultSet resultSet = null;
         System.out.println("Dumping table+ "+table);
         try {
             connection = RelationalAPI.getInstance().getConnection();//get the connection with the database to create PreparedStatement
             String fileName = path+File.separator+table +".csv";
             // Doubles every backslash, so C:\b becomes C:\\b.
             fileName = fileName.replace("\\", "\\\\");
             String query=null;
             if(dbServerName.equalsIgnoreCase("mysql")){//if database is of mysql type
             table= EscapeUtil.escSplCharsAsSQL(table);
                 StringBuilder sb = new StringBuilder();
                 sb.append("SELECT * INTO OUTFILE \"").append("?").append("\" FIELDS TERMINATED BY ',' OPTIONALLY ENCLOSED BY '\"' LINES TERMINATED BY '\n' FROM ").append(table);
                  preparedStatement = connection.prepareStatement(query);
                  preparedStatement.setString(1, fileName);
                  resultSet = preparedStatement.executeQuery();
         }
         else if(dbServerName.equalsIgnoreCase("postgres")){//if database is of postgres type
                 File file = new File(path);
                 // QueryUtil writes the table to <table>.sql under the canonical form of path, the
                 // file the zip step below reads.
                 QueryUtil.copyDataToFile(table,null,file.getCanonicalPath()+File.separator+table + ".sql", false);
         }
             
             /**Creating the Zip file of the table's .sql dump.**/
             
             int retVal = ZipUtility.createZipFile(path,table, path + File.separator + table + ".sql", null);
             // A non-zero return counts as a failed zip: it is only logged, the .sql file is kept
             // and no exception follows.
             if (retVal != 0) {
                 logger.info("Error while creating zip file for the table "+ table);
             }
             else {
                 /**Once the Zip File is created successfully, it will delete the .sql file from the path provided.**/
                 File file = new File(path + File.separator + table + ".sql");
                 file.delete();
             }
         } catch (Exception e) {
             e.printStackTrace();
             throw new Exception(e);
         }
         finally{
            if(resultSet != null){
                 resultSet.close();
            }
            if(preparedStatement != null){
                preparedStatement.close();
            }
            if(connection != null){
                connection.close();
            }
         }
    }
    public static void main(String[] args) {
        
        try {
            // Logging must be ready before anything else; if it is not, the tool stops with status
            // 1.
            LoggerUtil.initLog("backup");
        } catch (Exception e1) {
            ConsoleOut.println("Logger not initialized");
            e1.printStackTrace();
            System.exit(1);
        }
        String password = null;
        String backupDirectory = System.getProperty("server.home")+File.separator+"backup";
        String backupFileName = null;
        showHelpMsg(backupDirectory);
        int length = args.length;
        // -p takes the next argument as password and is ignored if it comes last. Any other
        // argument is the directory only at position 0 and the file name only at position 1. For
        // example, "D:\bk name -p pw" sets all three, while "-p pw D:\bk" keeps the default
        // directory.
        for (int i = 0; i < length; i++) {

            String val = args[i];
            if (val.equalsIgnoreCase("-p")) {
                if (length > (i + 1)) {
                    password = args[i + 1];
                    i++;
                }
            } else {
                if (i == 0) {
                    backupDirectory = args[i];
                } else if (i == 1) {
                    backupFileName = args[i];
                }
            }
        }
        // Without -p a fixed default password is used.
        if (password == null) {
            password = "Backup@123$";
        }

        logger.log(Level.INFO,"Backup Directory :: "+backupDirectory);
        logger.log(Level.INFO,"Backup File Name :: "+backupFileName);
        
        // The millisecond suffix gives each run its own folder for configuration copies.
        String confBackupDir = backupDirectory+File.separator+"conf_backup_"+(System.currentTimeMillis());
        makeDirectory(confBackupDir);
        
        String confFolder = System.getProperty("server.home")+File.separator+"conf";
        copyFile((confFolder)+File.separator+"database_params.conf",confBackupDir+File.separator+"database_params.conf");
        copyFile((confFolder)+File.separator+"customer-config.xml",confBackupDir+File.separator+"customer-config.xml");
        
        String specFile = System.getProperty("server.home")+File.separator+"Patch"+File.separator+"specs.xml";
        // specs.xml is optional; the two conf files are always attempted, and copyFile skips a
        // missing source.
        if(new File(specFile).exists()){
            copyFile(specFile,confBackupDir+File.separator+"specs.xml");
        }
        
        try{
        	
            // Event tables are exported only if the main database backup returns without throwing.
            // An exception from either step ends with status 1, but per-table dump failures are
            // already caught in backupEventTables.
            backupDB(backupDirectory, backupFileName, 2, password);
            ConsoleOut.println("Backing up Event Data......");
            backupEventTables(backupDirectory);
            ConsoleOut.println("Event Data backed up Successfully.");
            showHelpMsg(backupDirectory);
            System.exit(0);
        }catch (Exception e) {
            logger.log(Level.INFO,"Problem while BackingUp DB. ",e);
            e.printStackTrace();
            System.exit(1);
        }
    }
    private static void showHelpMsg(String backupDirectory) {
        ConsoleOut.println("Usage :");
        ConsoleOut.println("backupDB [OPTION]...");
        ConsoleOut.println("Syntax : backupDB.bat [BACKUP_DIR] [BACKUP_FILE_NAME] [-p <password>]");
        ConsoleOut.println("BACKUP_DIR\t\t\tDirectory in which backup-file will be created. By Default, "+backupDirectory+" will be used");
        ConsoleOut.println("BACKUP_FILE_NAME\tName of the backup-file without extension");
        ConsoleOut.println("-p <password>\t\tTo create Zip file with provided Password. Otherwise we set password as Backup@123$");
        ConsoleOut.println("Example : backupDB.bat C:\\CalvoDex\\ADAuditPlus\\backup adauditplus_backup -p adaudit");
    }
    
    /**
     * Creates the folder together with any missing parents; exceptions are printed, not thrown.
     */
    private static void makeDirectory(String filePath)
    {
        try{
            File file = new File(filePath);
            if(file.exists() && !file.isDirectory()){
                file.mkdirs();
            }else if(!file.exists()){
                file.mkdirs();
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    private static boolean copyFile(String in, String out) {
           return copyFile(new File(in), new File(out));
    }

    /**
     * Copies in 10240-byte chunks through a buffered stream. A missing source writes nothing and
     * still returns true; false comes only from an exception while opening or copying. Errors
     * while closing streams are only logged.
     */
    private static boolean copyFile(File in, File out) {

           FileInputStream input = null;
           FileOutputStream output = null;
           BufferedInputStream binput = null;

           try{
                int BUFFER = 10240; 
                byte[] data = new byte[BUFFER];
        
                if(in.exists())
                {
                        input = new FileInputStream(in);
                        output = new FileOutputStream(out);
                        binput = new BufferedInputStream(input, BUFFER);
                
                        int count;
                        while ((count = binput.read(data, 0, BUFFER)) != -1) {
                                output.write(data, 0, count);
                        }
                }   
        
           }catch(Exception ex)
           {
                   ex.printStackTrace();
                   return false;
           }finally{
                   try{
                           if(input != null)
                            input.close();
                           if(output != null)
                            output.close();
                           if(binput != null)
                            binput.close();
                   }catch(Exception e)
                   {
                       logger.log(Level.INFO,"Exception has occured while closing the streams :" + e);
                   }
           }
           return true;
    }
}
