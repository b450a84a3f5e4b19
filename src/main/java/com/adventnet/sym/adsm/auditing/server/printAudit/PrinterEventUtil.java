/*
 * Keeps print-server event collection in step with stored settings. It reads and writes the
 * per-computer print fetch mode, status message, read position and poll period in the
 * AUDComputerEventRead, AudPrinterDetails and AUDNonSecurityLogEventRead rows, and in the property
 * map from EventDataUtil.getComputerProperties. It then starts or stops collection to match: mode
 * 3 runs real-time print event fetch, mode 5 runs a listener thread, and mode 4 is switched back
 * to 3 on success. The property getters throw their exceptions to the caller, while the methods
 * that change state catch and print them and return normally.
 */
package com.adventnet.sym.adsm.auditing.server.printAudit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.eventcollection.realtime.RealTimeEventUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.auditing.server.util.NonSecurityLogUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableFactory;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableNames;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PrinterEventUtil {


    /**
     * Shared by every method here; the property-map dumps are logged only at FINE level.
     */
    static private Logger logger = Logger.getLogger("EventLogger");
    
    /**
     * Reads the first ADSMComputerGeneralDetails row for the GUID into a map with the keys NAME,
     * VERSION and DOMAIN_NAME. When no row matches, the map is empty, so callers that read NAME or
     * DOMAIN_NAME get null and pass it on to the property lookups.
     */
    public static HashMap<String, String> getPrintServerDetails(String objectGuid)throws Exception{
    	
    	HashMap<String, String> psDetails = new HashMap<String, String>();
    	Criteria crit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"), objectGuid, 0);
    	DataObject dObj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", crit);
    	if(dObj != null && !dObj.isEmpty()){
    		Row row = dObj.getFirstRow("ADSMComputerGeneralDetails");
    		psDetails.put("NAME", (String)row.get("NAME"));
    		psDetails.put("VERSION", (String)row.get("VERSION"));
    		psDetails.put("DOMAIN_NAME", (String)row.get("DOMAIN_NAME"));
    	}
    	return psDetails;
    }

    /**
     * Writes msg into the MESSAGE column of the first printer log row found for the GUID, with the
     * domain passed as null. If there is no row nothing is written, and a failure is only printed.
     */
    public static void updateStatusMessage(String msg, String objectGuid) {
        try {
            DataObject dObj = NonSecurityLogUtil.getDataObject(null, null, objectGuid, NonSecurityLogUtil.PRINTER_LOG_ID);
            if(dObj != null && !dObj.isEmpty()){
                Row row  = dObj.getFirstRow("AUDNonSecurityLogEventRead");
                if(row != null){
                    row.set("MESSAGE", msg);
                    dObj.updateRow(row);
                    CommonUtil.getPersistence().update(dObj);
                }
            }                    
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same as the GUID overload, except that the GUID is first resolved from domain and computer
     * name, and the domain is also passed to the log-row lookup.
     */
    public static void updateStatusMessage(String msg,String domainName,String computerName){
        try {
            String objectGuid = EventDataUtil.getObjectGuid(domainName, computerName);
            DataObject dObj = NonSecurityLogUtil.getDataObject(domainName, null, objectGuid, NonSecurityLogUtil.PRINTER_LOG_ID);
            if(dObj != null && !dObj.isEmpty()){
                Row row  = dObj.getFirstRow("AUDNonSecurityLogEventRead");
                if(row != null){
                    row.set("MESSAGE", msg);
                    dObj.updateRow(row);
                    CommonUtil.getPersistence().update(dObj);
                }
            }                    
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Change the time period for computer and its associated scheduler
     * @param compId
     * @param timePeriod
     */
    public static void changeTimePeriod(Long compId,Integer timePeriod){
        // Stores TIME_PERIOD on the computer row, then collects the schedules to retime: the
        // computer's own schedule when its machine type matches one of the listed type flags, and
        // the domain controller row's schedule when the computer is in agent mode. For example,
        // timePeriod 15 on a matching agent computer sets both schedules to 15 minutes.
        try{
            Criteria crit = new Criteria(Column.getColumn("AUDComputerEventRead","COMPUTER_ID"),compId, 0);
            DataObject dataObject = CommonUtil.getPersistence().get("AUDComputerEventRead",crit);
            Row row = dataObject.getRow("AUDComputerEventRead");
            ArrayList scheduleIdList = new ArrayList();
            if(row != null){
                row.set("TIME_PERIOD",timePeriod);
                // IS_AGENT is unboxed before the row is persisted, so a null value throws here and
                // the new period is never saved.
                boolean isAgentMode = (Boolean)row.get("IS_AGENT");
                dataObject.updateRow(row);
                CommonUtil.getPersistence().update(dataObject);
                Long mType = (Long)row.get("MACHINE_TYPE_LONG");
                if(MachineTypeUtil.checkMachineTypeExists(mType, Arrays.asList(new Long[]{4L, 8L, 64L, 128L})))
                {
                    scheduleIdList.add((Long)row.get("SCHEDULE_ID"));
                }
                if(isAgentMode){
                    Criteria crit1 = new Criteria(Column.getColumn("AUDDCEventRead","OBJECT_GUID"),(String)row.get("OBJECT_GUID"), 0);
                    DataObject dobj = CommonUtil.getPersistence().get("AUDDCEventRead",crit1);
                    Row dcRow = dobj.getRow("AUDDCEventRead");
                    if(dcRow != null){
                        Long dcId = (Long)dcRow.get("DOMAIN_CONTROLLER_ID");
                        scheduleIdList.add((Long)dcRow.get("SCHEDULE_ID"));
                    }
                }
                if(scheduleIdList.size() > 0){
                    HashMap map = new HashMap();
                    // The scheduler map gets the period as a Long, the unit fixed to minutes, and
                    // all collected schedule IDs as one array, so a single call retimes them all.
                    map.put("TIME_PERIOD",Long.parseLong(timePeriod.toString()));
                    map.put("UNIT_OF_TIME","Minutes");
                    map.put("SCHEDULE_ID",scheduleIdList.toArray(new Long[scheduleIdList.size()]));
                    SchedulerUtil.updatePeriodicScheduler(map);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets EVENT_FETCH_MODE on every AudPrinterDetails row for the GUID and saves them. It then
     * looks up the server's name and domain and calls EventDataUtil.getComputerDetails with them,
     * ignoring its return value.
     */
    public static void updatePrintFetchMode(String objectGuid,int fetchMode){
        try{
            Criteria criteria = new Criteria(Column.getColumn("AudPrinterDetails", "OBJECT_GUID"),objectGuid, 0);
            DataObject dObj = CommonUtil.getPersistence().get("AudPrinterDetails", criteria);
            Row r;
            // The loop's step expression marks each row as updated after the body has set its
            // mode; with no rows the save below has nothing to write.
            for (Iterator<Row> iterator = dObj.getRows("AudPrinterDetails"); iterator.hasNext(); dObj.updateRow(r)) {
                r = iterator.next();                
                r.set("EVENT_FETCH_MODE", Integer.valueOf(fetchMode));
            }            
            CommonUtil.getPersistence().update(dObj);
            HashMap<String,String> psDetails = getPrintServerDetails(objectGuid);
            EventDataUtil.getComputerDetails(psDetails.get("DOMAIN_NAME"),psDetails.get("NAME"));
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Name-based variant, which also handles the agent side. If the computer row is missing it
     * returns before any printer row is touched. For an agent with any mode other than 5, the
     * computer row is updated and the matching domain controller's real-time fetch is switched.
     * Then every printer row is updated.
     */
    public static void updatePrintFetchMode(String domainName,String computerName,int fetchMode){
         try{
                // getObjectGuid takes the computer name first and the domain second, which is the
                // reverse of this method's parameter order.
                String objectGuid = getObjectGuid(computerName,domainName);
                Criteria crit = new Criteria(Column.getColumn("AUDComputerEventRead","OBJECT_GUID"),objectGuid, 0);
                DataObject dataObject = CommonUtil.getPersistence().get("AUDComputerEventRead",crit);
                if (dataObject == null || dataObject.isEmpty()) {
                    return;
                }
                Row compRow = dataObject.getRow("AUDComputerEventRead");
                boolean isAgent = (Boolean)compRow.get("IS_AGENT");
                if(isAgent && fetchMode!=5){
                    compRow.set("EVENT_FETCH_MODE",fetchMode);
                    dataObject.updateRow(compRow);
                    CommonUtil.getPersistence().update(dataObject);

                    Criteria crit1 = new Criteria(Column.getColumn("AUDDCEventRead","OBJECT_GUID"),objectGuid, 0);
                    DataObject dobj = CommonUtil.getPersistence().get("AUDDCEventRead",crit1);
                    Row dcRow = dobj.getRow("AUDDCEventRead");
                    if(dcRow != null){
                        Long dcId = (Long)dcRow.get("DOMAIN_CONTROLLER_ID");
                        RealTimeEventUtil.getInstance().changeDcFetchMode(dcId,fetchMode);
                        RealTimeEventUtil.getInstance().checkAndUpdate(dcId,fetchMode);
                    }
                }
                Criteria criteria = new Criteria(Column.getColumn("AudPrinterDetails", "OBJECT_GUID"),objectGuid, 0);
                DataObject dObj = CommonUtil.getPersistence().get("AudPrinterDetails", criteria);
                Row r;
                for (Iterator<Row> iterator = dObj.getRows("AudPrinterDetails"); iterator.hasNext(); dObj.updateRow(r)) {
                    r = iterator.next();                
                    r.set("EVENT_FETCH_MODE", Integer.valueOf(fetchMode));
                }            
               CommonUtil.getPersistence().update(dObj);
               Long mcType = (Long)compRow.get("MACHINE_TYPE_LONG");
               // Only non-agent servers whose machine type has none of the three listed flags get
               // their task input updated for the new mode.
               if(!isAgent && !MachineTypeUtil.checkMachineTypeExists(mcType, Arrays.asList(new Long[]{16L, 1024L, 4L})))
               {
                   Long instanceId = (Long)compRow.get("INSTANCE_ID");
                   RealTimeEventUtil.getInstance().updateTaskInputForServer(instanceId, fetchMode);
               }
      }
         catch(Exception e){
             e.printStackTrace();
         }
    }

    /**
     * Acts only when the stored mode is 4 and the message is null or equals the success key,
     * ignoring case. In that case it stores mode 3, refreshes details and starts real-time fetch
     * again. Any other mode or message leaves everything as it is.
     */
    public static void changeFetchMode(String message,String computerName,String domainName){
        try{
            Integer eventFetchMode = PrinterEventUtil.getPrintFetchMode(computerName,domainName);
            // A null stored mode fails when unboxed for the == 4 test; the exception is caught
            // below and nothing changes.
            if(eventFetchMode == 4 && (message == null || message.equalsIgnoreCase("adap.common.text.status_msg.success"))){
                PrinterEventUtil.updatePrintFetchMode(domainName,computerName,3);
                logger.log(Level.INFO,"Going to start RealTime Event Fetch Again for :: "+computerName);
                EventDataUtil.getComputerDetails(domainName,computerName);
                PrintEventData.runRealTimePrintEvent(computerName,domainName);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * For machine types with either listed flag, the stored mode is passed as the old mode and 0
     * as the new one. This only stops the current collector: mode 3 stops real-time fetch, mode 5
     * marks the listener status false, and nothing new is started.
     */
    public static void syncServerFetchModes(Long machineType,String objectGuid){
        try {
            if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{68719476736L, 137438953472L})))
            {
                HashMap<String,String> psDetails = getPrintServerDetails(objectGuid);
                int fetchMode = getPrintFetchMode(psDetails.get("NAME"),psDetails.get("DOMAIN_NAME"));
                startStopEventListener(0, fetchMode,psDetails.get("NAME") ,psDetails.get("DOMAIN_NAME"),objectGuid);
                // When the stored mode is 3, that value is also written to the computer row's
                // EVENT_FETCH_MODE and details are refreshed, so both tables hold mode 3.
                if(fetchMode == 3){
                    Criteria crit = new Criteria(Column.getColumn("AUDComputerEventRead","OBJECT_GUID"),objectGuid, 0);
                    DataObject dataObject = CommonUtil.getPersistence().get("AUDComputerEventRead",crit);
                    if(dataObject != null && !dataObject.isEmpty()){
                        Row compRow = dataObject.getRow("AUDComputerEventRead");
                        compRow.set("EVENT_FETCH_MODE", fetchMode);
                        dataObject.updateRow(compRow);
                        CommonUtil.getPersistence().update(dataObject);
                        EventDataUtil.getComputerDetails(psDetails.get("DOMAIN_NAME"), psDetails.get("NAME"));
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works in two phases, first tearing down what oldFetchMode ran and then starting what
     * fetchMode needs. Modes other than 3 and 5 do nothing in either phase. For example, (5, 3)
     * stops real-time fetch and then starts or restarts the listener.
     */
    public static void startStopEventListener(int fetchMode,int oldFetchMode,String computerName,String domainName,String objectGuid){

        try{
            if(oldFetchMode == 3){
                PrintEventData.stopRealTimePrintEventFetch(computerName,domainName,objectGuid);
            }
            else if(oldFetchMode == 5){
                // The status key has the form print_<computer>_<domain>; setting it false is the
                // only teardown done for mode 5.
                String serverStatusKey = "print"+"_"+computerName+"_"+domainName;
                PrintServerEnabled.printServerStatus.put(serverStatusKey, false);
            }
            if(fetchMode == 3){
                // Collectors are started only for servers that EventDataUtil does not report as
                // agents.
                if(!EventDataUtil.isServerAgent(null,domainName,objectGuid)){
                    PrintEventData.runRealTimePrintEvent(computerName,domainName);
                }
            }
            else if(fetchMode == 5){
                if(!EventDataUtil.isServerAgent(null,domainName,objectGuid)){
                    // An existing listener thread is restarted rather than started a second time
                    // for the same server.
                    boolean availableThread = PrinterListenerThread.getRunningStatus(computerName,domainName);
                    if(!availableThread){
                        availableThread = PrintHandler.startThread(computerName,domainName,objectGuid);

                    }
                    else{
                        PrinterListenerThread.restart(computerName, domainName);
                    }                    
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * The initial 0 is overwritten by the map lookup, so the result is null when the key is
     * absent. Note that the property lookup takes the domain first, unlike this method's
     * parameters.
     */
    public static Integer getPrintFetchMode(String computerName, String domainName) throws Exception{

        Integer fetchMode=0;
        HashMap propMap = EventDataUtil.getComputerProperties(domainName,computerName);
        logger.log(Level.FINE,"propMap in getPrintFetchMode is "+propMap);
        fetchMode = (Integer)propMap.get("PRINTER_EVENT_FETCH_MODE");
        logger.log(Level.FINE,"PRINTER_EVENT_FETCH_MODE -> "+fetchMode+" COMPUTER Name -> "+computerName);

        return fetchMode;
    }

    /**
     * The counterpart of syncServerFetchModes for the first flag only. It passes old mode 0, so
     * nothing is stopped, and it starts whatever the stored mode calls for.
     */
    public static void checkAndStartRealTimeColletion(Long machineType,String objectGuid){
        try {
            if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{68719476736L})))
            {
                HashMap<String,String> psDetails = getPrintServerDetails(objectGuid);
                int fetchMode = getPrintFetchMode(psDetails.get("NAME"),psDetails.get("DOMAIN_NAME"));
                startStopEventListener(fetchMode, 0,psDetails.get("NAME") ,psDetails.get("DOMAIN_NAME"),objectGuid);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

     /**
      * Returns PRINTER_TIME_READ from the property map, or null if the key is absent; the 0
      * default is always overwritten.
      */
     public static Long getPrintEventReadTime(String computerName, String domainName) throws Exception{

        Long eventTime = 0l;
        HashMap propMap = EventDataUtil.getComputerProperties(domainName,computerName);
        logger.log(Level.FINE,"propMap in getRecordNumber is "+propMap);
        eventTime = (Long)propMap.get("PRINTER_TIME_READ");
        logger.log(Level.FINE,"PRINTER_TIME_READ -> "+eventTime+" COMPUTER Name -> "+computerName);
        return eventTime;
    }

    /**
     * Returns PRINTER_RECENT_EVENT_TIME from the property map, or null if it is absent. The log
     * text names getRecordNumber even though this is a different method.
     */
    public static Long getPrintEventTime(String computerName, String domainName) throws Exception{

        Long eventTime = 0l;
        HashMap propMap = EventDataUtil.getComputerProperties(domainName,computerName);
        logger.log(Level.FINE,"propMap in getRecordNumber is "+propMap);
        eventTime = (Long)propMap.get("PRINTER_RECENT_EVENT_TIME");
        logger.log(Level.FINE,"PRINTER_RECENT_EVENT_TIME -> "+eventTime+" COMPUTER Name -> "+computerName);
        return eventTime;
    }

    /**
     * Returns PRINTER_EVENT_READ, the last record number stored, or null if it is absent.
     */
    public static Long getPrintRecordNumber(String computerName, String domainName) throws Exception{

        Long recordNumber = 0l;
        HashMap propMap = EventDataUtil.getComputerProperties(domainName,computerName);
        logger.log(Level.FINE,"propMap in getRecordNumber is "+propMap);
        recordNumber = (Long)propMap.get("PRINTER_EVENT_READ");
        logger.log(Level.FINE,"PRINTER_EVENT_READ -> "+recordNumber+" COMPUTER Name -> "+computerName);
        return recordNumber;
    }

    /**
     * Reads the GUID from the same property map, not from the database; the result is null if the
     * map has no OBJECT_GUID.
     */
    public static String getObjectGuid(String computerName, String domainName) throws Exception{

        String objectGuid=null;
        HashMap propMap = EventDataUtil.getComputerProperties(domainName,computerName);
        logger.log(Level.FINE,"propMap in getObjectGuid is "+propMap);
        objectGuid = (String)propMap.get("OBJECT_GUID");
        logger.log(Level.FINE,"OBJECT_GUID -> "+objectGuid+" COMPUTER Name -> "+computerName);

        return objectGuid;
    }

    /**
     * Fetches the rows for all IDs in one query; the final argument 8 is passed to DataObjectUtill
     * as given. GUIDs are returned in row order, and a failure yields whatever was collected
     * before it.
     */
    public static ArrayList<String> getObjectGuidFromComputerId(ArrayList<Long> computerIdList){
        ArrayList<String> objectGuidList=new ArrayList<String>();
        try{
            DataObject dataObject = DataObjectUtill.getDataObject("AUDComputerEventRead","COMPUTER_ID",(computerIdList.toArray(new Long[computerIdList.size()])),8);
        if(!dataObject.isEmpty()){
            Iterator it = dataObject.getRows("AUDComputerEventRead");
            if(it != null){
                Row rw = null;
                while(it.hasNext()){
                    rw = (Row)it.next();
                    objectGuidList.add((String)rw.get("OBJECT_GUID"));
                }
            }
        }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return objectGuidList;
    }

    /**
     * Returns false only when the requested mode matches the stored one. The stored mode comes
     * from the first printer row and defaults to 0.
     */
    public static boolean isEventFetchChanged(String objectGuid,Integer fetchMode){
        boolean b = true;
        int oldFetchMode = 0;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AudPrinterDetails", "OBJECT_GUID"),objectGuid, 0);
            DataObject dObj = CommonUtil.getPersistence().get("AudPrinterDetails", criteria);
            if (dObj != null && !dObj.isEmpty()) {
                Row row = dObj.getFirstRow("AudPrinterDetails");
                if(row!=null){
                    oldFetchMode = (Integer) row.get("EVENT_FETCH_MODE");
                }
            }
            // Any stored mode of 2 or below is treated as 1, so 0, 1 and 2 are all equal to a
            // request of 1. For example, stored 2 with requested 1 gives false, and stored 3 with
            // requested 5 gives true. A failure leaves the result true.
            if(2>=oldFetchMode){
                oldFetchMode = 1;
            }
            if(oldFetchMode == fetchMode){
                b = false;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return b;
    }
    
    /**
     * Stores the given event position when it is newer than the cached one
     * @param timeGenerated
     * @param recordNumber
     * @param computerName
     * @param domainName
     */
    public static void updatePrintRecentEventTime(long timeGenerated,long recordNumber,String computerName, String domainName){
        // A new position counts as newer when no time is cached, when its time is later, or when
        // the time is equal and its record number is higher. For example, with cached time 1000
        // and record 50: (1000, 51) updates, while (1000, 50) and (999, 99) do not.
        try{
            HashMap propMap = EventDataUtil.getComputerProperties(domainName,computerName);
            boolean update = false;
            Long recentEventTime = (Long)propMap.get("PRINTER_RECENT_EVENT_TIME");
            if(recentEventTime == null){
                update = true;
            }
            else if(timeGenerated==recentEventTime){
                Long recordRead =(Long) propMap.get("PRINTER_EVENT_READ");
                // A null cached record number fails when unboxed; the exception is caught and
                // nothing is stored.
                if(recordNumber > recordRead){
                    update = true;
                }
            }
            else if(timeGenerated>recentEventTime){
                update = true;
            }
            if(update){
                String objectGuid = EventDataUtil.getObjectGuid(domainName, computerName);
                DataObject dObj = NonSecurityLogUtil.getDataObject(domainName, null, objectGuid, NonSecurityLogUtil.PRINTER_LOG_ID);
                if(dObj != null && !dObj.isEmpty()){
                    Row row = dObj.getFirstRow("AUDNonSecurityLogEventRead");
                    if(row != null){
                        row.set("EVENT_READ", recordNumber);
                        // TIME_READ is stamped with the current clock, not with the event's time.
                        row.set("TIME_READ",System.currentTimeMillis());
                        row.set("RECENT_EVENT_TIME",timeGenerated);
                        dObj.updateRow(row);
                        CommonUtil.getPersistence().update(dObj);
                    }
                }
                // The map returned by getComputerProperties is updated in place after the row
                // write. This happens even when no log row was found.
                propMap.put("PRINTER_RECENT_EVENT_TIME", timeGenerated);
                propMap.put("PRINTER_EVENT_READ",recordNumber);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Update the Agent configuration
     * @param action
     * @param compId
     */
    public static void syncAgentConf(String action,ArrayList<Long> compId,boolean isDC){
        // Restricts the list to computers that have an agent installed. Enable and Disable stamp
        // the general config time. timePeriodChange stamps the schedule config time and syncs it
        // on its own thread. Every action, including unknown ones, then syncs the general config
        // on another thread, so the caller returns without waiting and errors in those threads are
        // not caught here.
        try{
            ArrayList<Long> agentComputerIdList = AgentInstallTaskUtil.checkAgentInstalled(compId, false, false,true);
            if(!agentComputerIdList.isEmpty()){
                final Long configId;
                final ArrayList<Long> agentComputerIdListFinal = agentComputerIdList;
                if(action.equalsIgnoreCase("Enable") || action.equalsIgnoreCase("Disable")){
                    AgentUtil.updateAgentConfigTimeServerBased(agentComputerIdList, isDC,false,ManageAgentConfig.GENERAL_CONF, System.currentTimeMillis());
                    configId = ManageAgentConfig.GENERAL_CONF;
                }
                else if(action.equalsIgnoreCase("timePeriodChange")){
                    AgentUtil.updateAgentConfigTimeServerBased(agentComputerIdList, isDC,false,ManageAgentConfig.SCHEDULE_TIME_CONF, System.currentTimeMillis());
                    final Long scheduleConfigId = ManageAgentConfig.SCHEDULE_TIME_CONF;
                    Thread scheduleThread = new Thread(new Runnable(){
                        public void run(){
                            AgentSyncTaskUtil.syncAgentConfiguration(agentComputerIdListFinal, isDC,false,scheduleConfigId);
                        }
                    });
                    scheduleThread.start();
                    configId = ManageAgentConfig.GENERAL_CONF;
                }
                else{
                    configId = ManageAgentConfig.GENERAL_CONF;
                }
                final Long configIdFinal = configId;
                final boolean isDCFinal = isDC;
                final boolean isLinux = false;
                Thread thread = new Thread(new Runnable(){
                    public void run(){
                        AgentSyncTaskUtil.syncAgentConfiguration(agentComputerIdListFinal, isDCFinal,isLinux,configIdFinal);
                    }
                });
                thread.start();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public static Long getPSMachineType(String computerName,String domainName){
        Long mcType=0l;
        HashMap propMap = null;
        try {
            // validation.mode is read from the parameter cache; if it is missing, false is used.
            String isValMode = TableFactory.getCache(TableNames.VALIDATIONCONFIGPARAM).get("validation.mode");
            Boolean isVal = isValMode != null ? Boolean.parseBoolean(isValMode) : false;
            propMap = EventDataUtil.getComputerProperties(domainName, computerName, isVal);
            logger.log(Level.FINE, "propMap in getPSMachineType is " + propMap);
            // Returns 0 only when an exception occurs; if the key is absent, the cast result null
            // replaces the default.
            mcType = (Long) propMap.get("MACHINE_TYPE");
            logger.log(Level.FINE, "MACHINE_TYPE -> " + mcType + " COMPUTER Name -> " + computerName);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while getting Machinetype for computerName : " + computerName + " domainName: " + domainName + " propMap " + propMap);
            e.printStackTrace();
        }
        return mcType;
    }

    /**
     * Rewrites DomainController in the given map in place to its part before the first dot,
     * upper-cased, so dc01.corp.local becomes DC01. Only event code 307 is checked against the
     * listener; every other code returns true.
     */
    public static boolean isPrinterConfigured(HashMap<String, Object> eventTable){
        boolean c = true;
        try{
            String source = (String)eventTable.get("DomainController");
            // A missing DomainController causes a null dereference here. It is caught, the result
            // stays true and the map is left unchanged.
            if(source.indexOf(".") != -1){
                eventTable.put("DomainController",source.substring(0, source.indexOf(".")).toUpperCase());
            }
            else{
                eventTable.put("DomainController",source.toUpperCase());
            }
            if((Integer)eventTable.get("EventCode") == 307){
                c = PrinterAuditingListener.isPrinterConfigured((String)eventTable.get("PrinterName"),(String)eventTable.get("DomainController"),(String)eventTable.get("monitorDomainName"));
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return c;
    }
}
