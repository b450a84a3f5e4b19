/*
 * Command-line restore of event tables from a backup folder. A static initializer sets up
 * persistence from the server's conf folder when the class loads, before main runs. main passes
 * args[0] to restoreEventDB. restoreEventDB gets one descriptor map per table from
 * getBackupTables, hands each to RestoreUtil.recreateTable and logs the totals.
 */
package com.adventnet.sym.adsm.auditing.server.backupdata;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.sym.adsm.auditing.server.analytics.AnalyticsServerHandler;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ADAPRestoreDB {
    
    private static final Logger logger = Logger.getLogger(ADAPRestoreDB.class.getName());
    
    /**
     * Setup errors are printed and swallowed, so the class still loads and main still runs.
     */
    static
    {
        
        try{
            String confFileDir = System.getProperty("server.home")+"/conf/";
            try{
                PersistenceInitializer.initializeDB(confFileDir);
            }catch(Exception ex)
            {
                ConsoleOut.println(ex.getMessage());
            }
        
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    private static void restoreEventDB(String eventdbBackupFolder) throws Exception {
        int restore_success_event_table_count = 0;
        int restore_failure_event_table_count = 0;
        ArrayList fileList = getBackupTables(eventdbBackupFolder);
        for(Object object : fileList){
            HashMap hashMap = (HashMap) object;
            // A table that fails to restore is logged and counted, and the loop continues, so one
            // failure does not stop the others.
            try{
                RestoreUtil.recreateTable(hashMap);
                restore_success_event_table_count++;
            }catch(Exception e){
                logger.log(Level.INFO, "Error : "+e.getMessage());
                restore_failure_event_table_count++;
            }
        }
        logger.log(Level.INFO,"Total No of Event Tables : "+(restore_success_event_table_count + restore_failure_event_table_count));
        logger.log(Level.INFO, "Success Count : "+restore_success_event_table_count);
        logger.log(Level.INFO, "Failure Count : "+restore_failure_event_table_count);
    }
    
    private static ArrayList getBackupTables(String eventdbBackupFolder){
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        ArrayList fileList = new ArrayList();
        try{
            String query = "";
            // Tables whose lookup name starts with AUDUnusualCountInput are left out unless backup
            // of extra analytics is enabled.
            if (AnalyticsServerHandler.getInstance().getIsBackUpEnabledForExtraAnalytics()) {
                query = "SELECT LOOKUP_TABLENAME,TABLE_NAME,NEW_COL_ADDN_STATUS FROM AUDMetaTable where STATUS='SUCCESS' ORDER BY TABLE_NAME";
            } else {
                query = "SELECT LOOKUP_TABLENAME,TABLE_NAME,NEW_COL_ADDN_STATUS FROM AUDMetaTable where STATUS='SUCCESS' AND LOOKUP_TABLENAME NOT LIKE 'AUDUnusualCountInput%' ORDER BY TABLE_NAME";
            }
            logger.log(Level.INFO, "query is :" + query);
            connection =RelationalAPI.getInstance().getConnection();
            statement = connection.createStatement();
            resultSet = QueryUtil.executeQuery("Getting Backup meta tables :", statement, query);
            while(resultSet.next()){
                // Each map carries the keys RestoreUtil reads. FILE_NAME comes from the lookup
                // name, so a lookup name T1 gives T1.zip inside the given backup folder.
                HashMap hashMap = new HashMap();
                String lookupTableName = resultSet.getString("LOOKUP_TABLENAME");
                hashMap.put("TABLE_NAME", resultSet.getString("TABLE_NAME"));
                hashMap.put("LOOKUP_TABLENAME", lookupTableName);
                hashMap.put("BASE_DB_BACKUP_DIRECTORY", eventdbBackupFolder);
                hashMap.put("FILE_NAME", lookupTableName+".zip");
                hashMap.put("NEW_COL_ADDN_STATUS", resultSet.getInt("NEW_COL_ADDN_STATUS"));
                fileList.add(hashMap);
                }
        }catch(Exception e){
            // Any error is printed and the rows read so far are returned, so a failed query gives
            // an empty list and nothing is restored.
            e.printStackTrace();   
        }finally{
            try{
                if(resultSet != null){
                    resultSet.close();
                    }
                if(statement != null){
                    statement.close();
                    }
                if(connection != null){
                    connection.close();
                    }
                }catch (Exception e){
            e.printStackTrace();   
        }
                }
        return fileList;

    }
    
    public static void main(String[] args) {

        // Read before the try, so running with no arguments ends in ArrayIndexOutOfBoundsException
        // instead of exit status 1.
        String src = args[0];

        try {
            restoreEventDB(src);
            System.exit(0);
        } catch (Exception e) {
            logger.log(Level.INFO, "Problem while Restoring DB. ", e);
            System.exit(1);
        }

    }
}
