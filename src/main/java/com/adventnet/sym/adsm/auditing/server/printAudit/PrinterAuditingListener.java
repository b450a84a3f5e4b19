/*
 * Collects print-job event fragments, merges those belonging to the same job, and stores each
 * finished job of an enabled printer as a row of AudPrintJobsInQueue. addInQueue1 merges each
 * incoming map into DATA_MAP under a key built from job, server and domain, records the key in
 * KEY_LIST while holding LOCK_OBJ, and then starts or wakes the one Action thread. That thread
 * scans the pending keys and takes each entry whose last fragment is over five seconds old. It
 * checks the required fields and the printer list in ENABLED_PRINTERS_MAP, then calls process to
 * persist the row and feed the alert queues. Incomplete entries are requeued a limited number of
 * times, and printMonitorIdMap, loaded at class initialisation, supplies a per-domain monitor id
 * for every row.
 */
package com.adventnet.sym.adsm.auditing.server.printAudit;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.PrintAlertProfileListener;
import com.adventnet.sym.adsm.auditing.server.alert.processing.AlertProcessManager;
import com.adventnet.sym.adsm.auditing.server.util.MoveRecreateTableHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.DumpFileToDB;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PrinterAuditingListener {

    /**
     * Background worker shared by all callers; startAction creates it on the first call and
     * afterwards only wakes it.
     */
    private static Action action = null;
    /**
     * Key that addInQueue1 is merging at this moment; the run loop skips an entry whose key equals
     * this value.
     */
    private static String currentuniqueKey = null;
    private static final Level DEBUG_LEVEL = Level.FINE;
    /**
     * Maps "domain_server" to the full paths (\\server\printer) of that computer's enabled
     * printers; updateEnabledPrinters fills it, and isPrinterConfigured reloads it only when it is
     * empty.
     */
    private static final Map<String, ArrayList<String>> ENABLED_PRINTERS_MAP = new HashMap<String, ArrayList<String>>();
    /**
     * Every change to DATA_MAP and KEY_LIST is made while holding this monitor.
     */
    private static final Object LOCK_OBJ = new Object();
    private static final Logger LOGGER = Logger.getLogger("ReportLogger");
    /**
     * Once the cached row count of AudPrintJobsInQueue goes above this limit, process has the
     * table moved and recreated.
     */
    private static final Long MAX_ROW_COUNT=500000L;
    private static PrinterAuditingListener printerAuditingListener = null;
    /**
     * Pending jobs by unique key; each value collects the fields of several fragments plus
     * ReceivedTime, tryCount and uniqueKey.
     */
    private static final Map<String, HashMap<String, Object>> DATA_MAP = new HashMap<String, HashMap<String, Object>>();
    /**
     * Pending keys in arrival order, without duplicates; the run loop walks this list by index.
     */
    private static final List<String> KEY_LIST = new ArrayList<String>();
    /**
     * Cached row count per table, so the real count is fetched once and then increased by one for
     * each insert.
     */
    private static Map<String, Integer> tableRowCountMap=new HashMap<>();
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Domain name to MONITOR_ID, written into EXTRA_COLUMN4 of every stored row.
     */
    private static HashMap<String, Long> printMonitorIdMap = new HashMap<String, Long>();

    static {
        // Loaded once when the class is initialised, before any row is processed.
        setPrinterAuditMonitorMap();
    }
    
    /**
     * Lazily creates the shared instance that callers use for addInQueue1 and startAction.
     */
    public static PrinterAuditingListener getInstance(){
        if(printerAuditingListener == null) {
            synchronized(PrinterAuditingListener.class) {
                printerAuditingListener = new PrinterAuditingListener();
            }
        }
        return printerAuditingListener;
    } 

    /**
     * Looks the server up under "domain_server" with every pair of backslashes removed from
     * serverName, then tests for "\\server\printer" built from the unchanged serverName. Example:
     * domain "CORP", server "PS1", printer "HP" gives key "CORP_PS1" and path "\\PS1\HP". Returns
     * false for an unknown server and on any exception.
     */
    public static boolean isPrinterConfigured(String printerName, String serverName, String domainName){
        boolean isPrinterConfig = false;
        try{
            String servekey = domainName+"_"+serverName.replace("\\\\", "");
            
            // A filled map is not refreshed here, so later printer changes show only after
            // updateEnabledPrinters is called again; an empty result leads to a reload on every
            // call.
            if(ENABLED_PRINTERS_MAP.isEmpty()){
                updateEnabledPrinters();
            }
            
            ArrayList<String> printerList = new ArrayList<String>();
            if(ENABLED_PRINTERS_MAP.containsKey(servekey)){
                printerList = ENABLED_PRINTERS_MAP.get(servekey);
            }
            
            // The stored PRINTER_NAME values hold the full UNC-style path, so the short name from
            // the event is widened to match.
            printerName = "\\\\" + serverName + "\\" + printerName;
            isPrinterConfig = printerList.contains(printerName);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return isPrinterConfig;
    }
    
    /**
     * Builds a fresh server-to-printers map from the joined computer tables and the enabled
     * AudPrinterDetails rows, then swaps it in. The map is replaced only after the whole loop
     * succeeds, so on an exception the previous contents stay.
     */
    public static void updateEnabledPrinters(){
        Connection connection=null;
        Statement statement=null;
        ResultSet resultSet=null;
        try{
            HashMap<String, ArrayList<String>> enabledPrinters = new HashMap<String, ArrayList<String>>();
            String dbServerName=CommonUtil.getDBServerName();
            
            String query="SELECT *  FROM AUDComputerEventRead JOIN ADSMComputerGeneralDetails ON AUDComputerEventRead.OBJECT_GUID = ADSMComputerGeneralDetails.OBJECT_GUID ";
            // Both branches keep only the computers whose MACHINE_TYPE_LONG has every bit of the
            // mask set; for databases other than MySQL the literal is cast to BIGINT for the
            // bitwise AND.
            if(dbServerName.equalsIgnoreCase("mysql")){
                query+="WHERE MACHINE_TYPE_LONG&68719476736=68719476736";
            }
            else{
                query+="WHERE MACHINE_TYPE_LONG&CAST(68719476736 AS BIGINT)=68719476736";
            }
            
            connection = RelationalAPI.getInstance().getConnection();
            statement = connection.createStatement();
            resultSet=QueryUtil.executeQuery("Getting Configured Servers", statement, query);
            while(resultSet.next()){
                String serverGuid = resultSet.getString("OBJECT_GUID");
                String serverName = resultSet.getString("NAME");
                String serverDomain = resultSet.getString("DOMAIN_NAME");
                
                // Selects this computer's printers that are flagged as enabled.
                Criteria printerCrit1 = new Criteria(Column.getColumn("AudPrinterDetails", "IS_ENABLED"), true, 0);
                Criteria printerCrit2 = new Criteria(Column.getColumn("AudPrinterDetails", "OBJECT_GUID"), serverGuid, 0);
                Criteria printerCrit3 = printerCrit1.and(printerCrit2);

                DataObject printerDO = CommonUtil.getPersistence().get("AudPrinterDetails", printerCrit3);

                Iterator<Row> printeritr = printerDO.getRows("AudPrinterDetails");

                // A computer with no enabled printers still gets an entry with an empty list.
                ArrayList<String> printersList = new ArrayList<String>();
                while (printeritr.hasNext()) {
                    Row printerRow = printeritr.next();
                    String printer = (String)printerRow.get("PRINTER_NAME");
                    printersList.add(printer);
                }

                // Uses NAME as stored, which must match the backslash-stripped server name that
                // isPrinterConfigured puts in its key.
                String servekey = serverDomain + "_" + serverName;
                enabledPrinters.put(servekey, printersList);
            }
            
            ENABLED_PRINTERS_MAP.clear();
            ENABLED_PRINTERS_MAP.putAll(enabledPrinters);
            LOGGER.log(Level.INFO, "Printer Data :: Enabled Printers Map :: {0}", ENABLED_PRINTERS_MAP);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally{     
            // Each resource is closed in its own try, so a failure closing one does not leave the
            // others open; close errors are ignored.
            try{
                if(resultSet != null){
                    resultSet.close();
                }
            }
            catch(SQLException se){}
            try{
                if(statement != null){
                    statement.close();
                }
            }
            catch(SQLException se){}
            try{
                if(connection != null){
                    connection.close();
                }
            }
            catch(SQLException se){}

        }
    }
    private PrinterAuditingListener() {

    }
    

    /**
     * Merges one event fragment into the pending job for its key, then wakes the worker. Key
     * example: JobId "12", DcName "PS1", DomainName "CORP" gives "12PS1CORP"; a missing field
     * appears as "null" in the key. Each fragment resets ReceivedTime and tryCount, which restarts
     * the five second wait, and its values overwrite earlier ones for the same field. A map of the
     * wrong type is printed and dropped.
     */
    public void addInQueue1(Object object) {
        try {
            HashMap<String,Object> hashmap = (HashMap<String,Object>) object;
            String tempUniqueKey =  (String)hashmap.get("JobId")+(String)hashmap.get("DcName")+(String)hashmap.get("DomainName");
            hashmap.put("ReceivedTime", System.currentTimeMillis());
            hashmap.put("tryCount", 0);
            HashMap<String, Object> queueMap=null;
            synchronized(LOCK_OBJ){
                currentuniqueKey = tempUniqueKey;
                hashmap.put("uniqueKey", tempUniqueKey);
                if(DATA_MAP.containsKey(tempUniqueKey)){
                    queueMap = DATA_MAP.get(tempUniqueKey);
                }
                else{
                    queueMap = new HashMap();
                }
                queueMap.putAll(hashmap);
                DATA_MAP.put(tempUniqueKey, queueMap);
                // Keeps KEY_LIST free of duplicates when a job receives several fragments.
                if(!KEY_LIST.contains(tempUniqueKey)){
                    KEY_LIST.add(tempUniqueKey);
                }
                currentuniqueKey = null;
            }
            // Called after the lock is released, so the worker can take the lock as soon as it
            // wakes.
            startAction();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
  
    /**
     * Turns one merged job map into an AudPrintJobsInQueue row, persists it, and passes the same
     * row to the print alert listener and the alert manager. It then updates the table row count
     * and the recent event time. Returns "success", or the exception's message when any step
     * throws.
     */
    public String process(Map<String,Object> queueMap) {
        String message = "failure";
        try {
            Row row = new Row("AudPrintJobsInQueue");
            // Stored printer name is "server\printer" with a single backslash, unlike the
            // double-backslash path used for the enabled check.
            String pritername=(String)queueMap.get("DcName")+"\\"+(String)queueMap.get("PrinterName");

            // Missing optional fields are only logged here; the row gets the defaults set below.
            if(LOGGER.isLoggable(DEBUG_LEVEL)){
                if(!queueMap.containsKey("UserName") || !queueMap.containsKey("copiesGenerated") || !(queueMap).containsKey("docSize") || !queueMap.containsKey("Pages")){
                    LOGGER.log(DEBUG_LEVEL, "Printer Data : Some value missing for  : Printer = {0} :: Domain = {1}", new Object[]{pritername,queueMap.get("DomainName")});
                }
            }

            // Removes a leading double backslash, so "\\WS7" is stored as "WS7"; the run loop
            // ensures the field is present.
            String userMachineName = (String)queueMap.get("userMachineName");
            if(userMachineName.startsWith("\\\\")) {
                userMachineName = userMachineName.substring(2);
            }

            row.set("JOB_ID", Integer.valueOf(Integer.parseInt((queueMap.get("JobId")).toString())));
            row.set("FILE_NAME", (String)queueMap.get("DocumentName"));
            row.set("PRINTER_NAME",pritername );
            row.set("MACHINE_NAME",userMachineName );
            row.set("SERVERNAME",(String)queueMap.get("DcName") );
            row.set("DOMAIN_NAME",(String)queueMap.get("DomainName") );
            // SubmittedTime must be a numeric string; anything else throws and the call returns
            // the failure message.
            row.set("TIME_GENERATED",Long.valueOf((String)queueMap.get("SubmittedTime")) );
            row.set("USERNAME",queueMap.containsKey("UserName") ? (String)queueMap.get("UserName") : " ");
            row.set("COPIES",Integer.valueOf(queueMap.containsKey("copiesGenerated")?((Integer.valueOf((String)queueMap.get("copiesGenerated")))):0));
            // Size is stored in whole kilobytes by integer division, so "5000" bytes becomes 4; an
            // absent size gives 0.
            row.set("DOC_SIZE",Long.valueOf(queueMap.containsKey("docSize")?Long.valueOf((String)queueMap.get("docSize"))/1024:0));
            row.set("PAGES",Long.valueOf(queueMap.containsKey("Pages")?Long.valueOf((String)queueMap.get("Pages")):0));
            // A color value of "1" stores the monochrome label, any other value stores the color
            // label, and an absent value stores an empty string.
            row.set("EXTRA_COLUMN3",queueMap.containsKey("color")?(((String)queueMap.get("color")).equalsIgnoreCase("1")?rb.getString("adap.print.event.Monochrome"):rb.getString("adap.print.event.Color")):"");
            // Monitor id of the job's domain, or 0 when the domain has no AUDMonitor row.
            row.set("EXTRA_COLUMN4",printMonitorIdMap.containsKey((String)queueMap.get("DomainName"))?(printMonitorIdMap.get((String)queueMap.get("DomainName"))):Long.valueOf(0L));
            DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
            dataObject.addRow(row);
            CommonUtil.getPersistence().add(dataObject);
            PrintAlertProfileListener.getInstance().addInQueue(row);
            AlertProcessManager.getInstance().addEventRow(new ArrayList(Arrays.asList(row)));

            // First use fetches the real count; later uses rely on the cache. Example: a cached
            // 500001 is over the limit, so the table is moved and recreated, the count restarts at
            // 0, and 1 is stored after the increment.
            Integer size = tableRowCountMap.get("AudPrintJobsInQueue");
            if (size == null) {
                size = MoveRecreateTableHandler.getInstance().getRowCount("AudPrintJobsInQueue");
            }
            if (size > MAX_ROW_COUNT) {
                MoveRecreateTableHandler.getInstance().moveRecreateTable("AudPrintJobsInQueue");
                size = 0;
            }
            tableRowCountMap.put("AudPrintJobsInQueue", ++size);
            PrinterEventUtil.updatePrintRecentEventTime(Long.valueOf((String)queueMap.get("SubmittedTime")),0L,(String)queueMap.get("DcName"),(String)queueMap.get("DomainName"));
            message = "success";
            
        }
        catch (Exception e) {
            e.printStackTrace();
            message = e.getMessage();
            // The failure message and table name are passed on so the table can be checked and
            // recreated if the message calls for it.
            DumpFileToDB.getInstance().chkExAndRecreateTable(message, "AudPrintJobsInQueue");
        }
        return message;
    }
    

    
    
    /**
     * The first call creates and starts the worker; later calls only wake it early from its timed
     * wait.
     */
    public void startAction() {
        try {
            if (action == null) {
                action = new Action();
                action.start();
            } else {
                action.notifyThread();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
        
    /**
     * Worker that drains DATA_MAP, waiting 30 seconds when nothing is pending and 1 second after
     * each pass.
     */
    class Action extends Thread{
        private boolean shutDown=false;
        public Action(){
            super("PrinterAuditingListener-Action");
        }
        /**
         * Synchronized because notifyAll needs the thread's own monitor, which is the one
         * waitForUpdate waits on.
         */
        public synchronized void notifyThread(){
            try{
                notifyAll();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        @Override
        public void run(){
            while(!shutDown){
                try{
                    if(KEY_LIST.isEmpty()){
                        waitForUpdate(30000);
                    }
                    else{
                        Long  rejectedcount =0L;
                        Long  updatedcount =0L;
                        String uniqueKey=null;
                        HashMap<String, Object> queueMap=null;
                        try{
                            for(int size=0;size<KEY_LIST.size();size++){
                                uniqueKey=KEY_LIST.get(size);
                                // An entry is taken only after five seconds without new fragments,
                                // so the parts of one job can arrive and merge first; it is
                                // removed under LOCK_OBJ before being handled.
                                if(DATA_MAP.containsKey(uniqueKey) && !uniqueKey.equals(currentuniqueKey)){
                                    queueMap=DATA_MAP.get(uniqueKey);
                                    Long receivedTime=(Long) queueMap.get("ReceivedTime");
                                    if((System.currentTimeMillis()-receivedTime)>5000){
                                        synchronized(LOCK_OBJ){
                                            queueMap= DATA_MAP.remove(uniqueKey);
                                            KEY_LIST.remove(uniqueKey);
                                        }
                                        LOGGER.log(DEBUG_LEVEL, "Printer Data : Key = {0}", uniqueKey);
                                        LOGGER.log(DEBUG_LEVEL, "Printer Data : Map = {0}", queueMap);

                                        // These six fields are required; the others fall back to
                                        // defaults in process.
                                        if(queueMap.containsKey("DocumentName") && queueMap.containsKey("PrinterName") && queueMap.containsKey("userMachineName") && queueMap.containsKey("DcName") && queueMap.containsKey("DomainName") && queueMap.containsKey("SubmittedTime")){
                                            String printerName = (String)queueMap.get("PrinterName");
                                            String mcName = (String)queueMap.get("DcName");
                                            String domainName = (String)queueMap.get("DomainName");
                                            boolean isPrinterConfig = isPrinterConfigured(printerName, mcName, domainName);

                                            // Jobs on printers that are not enabled are dropped
                                            // and counted as rejected.
                                            if(isPrinterConfig){
                                                String message = process(queueMap);
                                                if (message.equals("success")) {
                                                    updatedcount++;
                                                }
                                                else {
                                                    rejectedcount++;
                                                    LOGGER.log(DEBUG_LEVEL, "Printer Data :: Failed updating DB :: message = {0} :: Rejected Data :: \\n Unique ID = {1} \\n Data = {2} ", new Object[]{message, uniqueKey, queueMap});
                                                } 
                                            }
                                            else{
                                                rejectedcount++;
                                                LOGGER.log(DEBUG_LEVEL, "Printer Data : Printer not configured : Rejected Data : \\n Unique ID = {0} \\n Data = {1}", new Object[]{uniqueKey,queueMap});
                                            }
                                        }
                                        else{
                                            // An incomplete entry goes back to the queue with a
                                            // new ReceivedTime and tryCount plus one, and is
                                            // checked again after another five seconds. tryCount
                                            // goes from 0 up to 5 over five requeues, and the
                                            // entry is dropped on the check after that.
                                            int tryCount=(Integer)queueMap.get("tryCount");
                                            if(tryCount<5){
                                                tryCount++;
                                                putData(uniqueKey,queueMap,tryCount);
                                            }
                                            else{
                                                rejectedcount++;
                                                LOGGER.log(Level.INFO, "Printer Data : Try count exceeds : Rejected Data : \\n Unique ID = {0} \\n Data = {1}", new Object[]{uniqueKey, queueMap});
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        catch(Exception e){
                            // An exception ends the current pass; keys not yet reached are handled
                            // in the next pass.
                            LOGGER.log(Level.INFO, "Printer Data :: Exception in Data :: Rejected Data :: \\n Unique ID = {0} \\n Data = {1}", new Object[]{uniqueKey, queueMap});
                            e.printStackTrace();
                        }
                        if(rejectedcount>0){
                            LOGGER.log(DEBUG_LEVEL, "Printer Data : Rejected count = {0}", rejectedcount);
                        }
                        if(updatedcount>0){
                            LOGGER.log(DEBUG_LEVEL, "Printer Data : Updated count = {0}", updatedcount);
                        }
                        waitForUpdate(1000);
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        /**
         * Puts a removed entry back into the queue, merging in any fragments that arrived for the
         * same key after it was removed.
         */
        private void putData(String uniqueKey,Map<String,Object> queueMap,Integer tryCount){
            HashMap<String, Object> printerDataMap=null;
            synchronized(LOCK_OBJ){
                if(DATA_MAP.containsKey(uniqueKey)){
                    printerDataMap = DATA_MAP.get(uniqueKey);
                }
                else{
                    printerDataMap = new HashMap();
                }
                // Values from newer fragments overwrite those in the removed copy, while
                // ReceivedTime and tryCount are set afterwards so the retry state wins.
                queueMap.putAll(printerDataMap);
                queueMap.put("ReceivedTime", System.currentTimeMillis());
                queueMap.put("tryCount", tryCount);
                DATA_MAP.put(uniqueKey, (HashMap<String, Object>) queueMap);
                if(!KEY_LIST.contains(uniqueKey)){
                    KEY_LIST.add(uniqueKey);
                }
            }
        }
        /**
         * The loop checks this flag only between passes, so the worker stops after its current
         * pass or wait ends.
         */
        public void shutDown(){
            shutDown=true;
        } 
        
        /**
         * Waits on this thread's monitor for at most t milliseconds; notifyThread ends the wait
         * early.
         */
        public synchronized void waitForUpdate(long t){
            try{
                super.wait(t);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Assigns a new empty map first, then fills it from the AUDMonitor rows with UNIQUE_ID 163,
     * mapping DOMAIN_NAME to MONITOR_ID. On failure the map stays empty or partly filled, and a
     * later row for the same domain overwrites an earlier one.
     */
    public static void setPrinterAuditMonitorMap(){
        try{
            printMonitorIdMap = new HashMap<String, Long>();
            
            Criteria ct = new Criteria(Column.getColumn("AUDMonitor", "UNIQUE_ID"), Integer.valueOf(163), 0);//No I18N
            DataObject dataObject = DataAccess.get("AUDMonitor", ct);
            Iterator iter = dataObject.getRows("AUDMonitor");
            while(iter.hasNext()){
              Row r = (Row)iter.next();
              printMonitorIdMap.put((String)r.get("DOMAIN_NAME"), (Long)r.get("MONITOR_ID"));
            }
          }
          catch(Exception e){
            e.printStackTrace();
          }
    }
}
