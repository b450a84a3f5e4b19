/*
 * Reads a computer's non-security event log settings from the database and turns them into JSON
 * for an agent. Both static methods run the same query: AUDNonSecurityLogComputers rows whose
 * OBJECT_GUID matches the agent's, joined to AUDNonSecurityLogEventRead on COMPUTER_ID. They then
 * walk the joined read rows and branch on LOG_FILE_ID. getNonSecurityLogNames returns short log
 * tags and a sum of per-log bit values, gated by row flags, event config params, machine type,
 * threat mode and license. getNonSecurityLogEventDetails fills a caller-supplied object, keyed by
 * event channel name, with each log's last event time and read position. Both methods print and
 * swallow exceptions, so callers can get partial or empty output.
 */
package com.adventnet.sym.adsm.auditing.server.agent.nonsecuritylog;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentTimeUtil;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.auditing.server.util.NonSecurityLogUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableFactory;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableNames;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

public class AgentNonSecurityLog{
    
    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call, so the
     * instance is created lazily and thread-safely without locking; it carries no state used by
     * the static methods.
     */
    private static class SingletonHolder {
    public static final AgentNonSecurityLog INSTANCE = new AgentNonSecurityLog();
    }
    
    public static AgentNonSecurityLog getInstance(){
            return SingletonHolder.INSTANCE;
    }
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    
    /**
     * Each qualifying row appends its tag with a trailing colon and adds its own power of two, so
     * System and DS enabled give "System:DS:" and 2+4=6. The else-if chain lets one row match at
     * most one branch. The sum uses +=, so a second row with the same LOG_FILE_ID adds its value
     * again.
     */
    public static  JSONObject getNonSecurityLogNames(ComputerAgent serverAgent) {
        JSONObject nonSecurityLogObject  = new JSONObject();
        // Never reassigned below, so NonSecurityLogMachineType is reported as 0 in both outcomes.
        Long nonSecurityLogMachineType = 0l;
        int nonSecurityLogIds = 0;
        StringBuilder logNames = new StringBuilder();
        
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDNonSecurityLogComputers", "OBJECT_GUID"), serverAgent.getServerObjectGuid(), 0);
            Join join = new Join("AUDNonSecurityLogComputers", "AUDNonSecurityLogEventRead", new String[] { "COMPUTER_ID" }, new String[] { "COMPUTER_ID" }, 2);
            Table baseTable = Table.getTable("AUDNonSecurityLogComputers");
            SelectQuery query = new SelectQueryImpl(baseTable);
        
            query.addJoin(join);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("AUDNonSecurityLogComputers", "*"));
            query.addSelectColumn(Column.getColumn("AUDNonSecurityLogEventRead", "*"));
        
            // Empty when no computer row has this GUID or the inner join finds no read rows, which
            // selects the "No More Logs" branch.
            DataObject dataObject = CommonUtil.getPersistence().get(query);	
            // The PowerShell id is looked up at run time rather than taken from a constant. It is
            // a Long, so the branches compare it with intValue(); equals() between Integer and
            // Long would always be false.
            Long powershellId = DBObjectUtil.getUVHValues("AUDNonSecurityLogDetails","AUDNonSecurityLogDetails:LOG_FILE_ID:4");
            String isWorkstationConfigured = TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_EVENT_FROM_WS");
            // A missing READ_EVENT_FROM_WS counts as false; Boolean.parseBoolean also yields false
            // for null, so the other config flags default to false the same way.
            Boolean forWorkstation = isWorkstationConfigured!= null? Boolean.parseBoolean(isWorkstationConfigured) : false;
            Boolean isPsEnabledForDC = Boolean.parseBoolean(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_EVENT_FROM_DC"));
            // A null or non-numeric machine type throws before anything is put, so the catch
            // returns an object with no keys at all.
            Long machineType = Long.parseLong(serverAgent.getServerMachineType());
            Boolean isWs = MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4096L));
            Boolean issysmonEnabledForMS = Boolean.parseBoolean(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_SYSMON_EVENT_FROM_MS"));
            Boolean issysmonEnabledForWS = Boolean.parseBoolean(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_SYSMON_EVENT_FROM_WS"));
            Boolean issysmonEnabledForDC = Boolean.parseBoolean(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_SYSMON_EVENT_FROM_DC"));
            Boolean isMs = MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16L));
                // Each branch unboxes Boolean columns straight from the row, so a null flag
                // throws, skips the remaining rows and leaves the returned object without keys.
                if(!dataObject.isEmpty()){
                    Iterator<?> it = dataObject.getRows("AUDNonSecurityLogEventRead");
                    Row rw = null;
                    while (it.hasNext()) {
                        rw = (Row) it.next();
                        if (((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.TERMINAL_SERVER_LOG_ID) && (Boolean) rw.get("EVENT_COLLECTION_ENABLED")) {
                            logNames.append("TG:");
                            nonSecurityLogIds+=1;
                        }
                        else if(((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.SYSTEM_LOG_ID) && (Boolean) rw.get("EVENT_COLLECTION_ENABLED")){
                            logNames.append("System:");
                            nonSecurityLogIds+=2;
                        }
                        else if(((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID) && (Boolean) rw.get("EVENT_COLLECTION_ENABLED")){
                            logNames.append("DS:");
                            nonSecurityLogIds+=4;
                        }
                        else if(((Integer) rw.get("LOG_FILE_ID")).intValue() == powershellId.intValue() && (ThreatCommonUtil.isThreatEnabled || (((isWs && forWorkstation) || (!isWs && isPsEnabledForDC)) && (Boolean) rw.get("EVENT_COLLECTION_ENABLED")))){
                            logNames.append("PS:");
                            nonSecurityLogIds+=8;
                        }
                        else if(((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.AZURE_PASSWORD_PROTECTION_LOG_ID) && (Boolean) rw.get("LOG_CHANNEL_STATUS") && (Boolean) rw.get("EVENT_COLLECTION_ENABLED")){
                            logNames.append("AADPP:");
                            nonSecurityLogIds+=16;
                        }
                        else if(((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.DNS_SERVER_LOG_ID) && (Boolean) rw.get("EVENT_COLLECTION_ENABLED") && LicenseUtil.isProfEdn()){
                            logNames.append("DNSServer:");
                            nonSecurityLogIds+=32;
                        }
                        else if(((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.DETAILED_DNS_SERVER_LOG_ID) && (Boolean) rw.get("EVENT_COLLECTION_ENABLED")  && LicenseUtil.isProfEdn()){
                            logNames.append("DDNSL:");
                            nonSecurityLogIds+=64;
                        }
                        else if(((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.SYSMON_LOG_ID) && (ThreatCommonUtil.isThreatEnabled || (((isWs && issysmonEnabledForWS) || (isMs && issysmonEnabledForMS) || (serverAgent.getServerIsDC() && issysmonEnabledForDC)) && (Boolean) rw.get("EVENT_COLLECTION_ENABLED")))){
                            logNames.append("SysMon:");
                            nonSecurityLogIds+=128;
                        }
                        else if(MachineTypeUtil.checkMachineTypeExists(machineType,  Arrays.asList(68719476736L)) && ((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.PRINTER_LOG_ID)){
                            logNames.append("PrintService:");
                            nonSecurityLogIds+=256;
                        }
                        else if(((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.WIFI_LOG_ID) && (Boolean) rw.get("EVENT_COLLECTION_ENABLED")) {
                            logNames.append("Wifi:");
                            nonSecurityLogIds+=512;
                        }
                        }
                    // The builder keeps its trailing colon and is empty when rows exist but none
                    // qualify; that differs from the "No More Logs" text used when there are no
                    // rows.
                    nonSecurityLogObject.put("NonSecurityLogNames",logNames);                
                    nonSecurityLogObject.put("NonSecurityLogMachineType",nonSecurityLogMachineType);                                
                    nonSecurityLogObject.put("NonSecurityLogIds", nonSecurityLogIds);                                        
                    }   
                else{
                    nonSecurityLogObject.put("NonSecurityLogNames","No More Logs");                
                    nonSecurityLogObject.put("NonSecurityLogMachineType",nonSecurityLogMachineType);                                
                    nonSecurityLogObject.put("NonSecurityLogIds", nonSecurityLogIds);
                }
        }
        catch(Exception e){
                e.printStackTrace();
        }  
        return nonSecurityLogObject;                    
    }
    
    /**
     * Writes into eventTimeObj rather than returning a value, with one entry per event channel
     * name. A later row with the same channel replaces the earlier entry. A row whose LOG_FILE_ID
     * matches none of the branches is built and then dropped.
     */
    public static void getNonSecurityLogEventDetails(ComputerAgent serverAgent,JSONObject eventTimeObj,boolean isRealTime) {
        Long objectValue = 0l;
        try {            
        Criteria criteria = new Criteria(Column.getColumn("AUDNonSecurityLogComputers", "OBJECT_GUID"), serverAgent.getServerObjectGuid(), 0);
        Join join = new Join("AUDNonSecurityLogComputers", "AUDNonSecurityLogEventRead", new String[] { "COMPUTER_ID" }, new String[] { "COMPUTER_ID" }, 2);
        Table baseTable = Table.getTable("AUDNonSecurityLogComputers");
        SelectQuery query = new SelectQueryImpl(baseTable);
        
        query.addJoin(join);
        query.setCriteria(criteria);
        query.addSelectColumn(Column.getColumn("AUDNonSecurityLogComputers", "*"));
        query.addSelectColumn(Column.getColumn("AUDNonSecurityLogEventRead", "*"));
        
        // Same query as getNonSecurityLogNames, but no enable flags, config params or license
        // checks apply here. Every matching row is reported except Azure rows with
        // LOG_CHANNEL_STATUS false.
        DataObject dataObject = CommonUtil.getPersistence().get(query);	
        Long powershellId = DBObjectUtil.getUVHValues("AUDNonSecurityLogDetails","AUDNonSecurityLogDetails:LOG_FILE_ID:4");
        if(!dataObject.isEmpty()){
            Iterator<?> it = dataObject.getRows("AUDNonSecurityLogEventRead");
            Row rw = null;
            while (it.hasNext()) {
               JSONObject nonSecurityEventRead = new JSONObject();
               rw = (Row) it.next();
               // RECENT_EVENT_TIME is scaled by 1000 before convertMillisToDate, so the stored
               // value is treated as seconds. A null column throws on unboxing and ends the loop.
               objectValue = (Long)rw.get("RECENT_EVENT_TIME");
               objectValue = objectValue*1000;
               String timeString = AgentTimeUtil.convertMillisToDate(objectValue);
               nonSecurityEventRead.put("RECENT_EVENT_TIME", timeString);
               // Dividing back gives the column's own value: 1700000000 becomes 1700000000000 for
               // formatting and 1700000000 again under this key.
               nonSecurityEventRead.put("RECENT_EVENT_TIME_MILLIS", objectValue/1000);
               objectValue = (Long)rw.get("EVENT_READ");
               // A negative stored read position is sent as RECORD_ID 0, so the agent never
               // receives a value below zero.
               if(objectValue < 0){
                   objectValue=0l;
               }
               nonSecurityEventRead.put("RECORD_ID", objectValue);
               if(isRealTime){
                   nonSecurityEventRead.put("IS_REAL_TIME", "False");
               }
               else{
                   nonSecurityEventRead.put("IS_REAL_TIME", "True");
               }
               if(((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.TERMINAL_SERVER_LOG_ID)){
                   eventTimeObj.put("Microsoft-Windows-TerminalServices-Gateway/Operational",nonSecurityEventRead);
               }else if(((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.SYSTEM_LOG_ID)){
                   eventTimeObj.put("System",nonSecurityEventRead); 
               }else if(((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID)){
                   eventTimeObj.put("Directory Service",nonSecurityEventRead); 
               }else if(((Integer) rw.get("LOG_FILE_ID")).intValue() == powershellId.intValue()){
                   eventTimeObj.put("Microsoft-Windows-PowerShell/Operational",nonSecurityEventRead);
               }else if(((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.AZURE_PASSWORD_PROTECTION_LOG_ID) && (Boolean) rw.get("LOG_CHANNEL_STATUS")){
                   eventTimeObj.put("Microsoft-AzureADPasswordProtection-DCAgent/Admin",nonSecurityEventRead);
               }else if(((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.DNS_SERVER_LOG_ID)){
                   eventTimeObj.put("DNS Server",nonSecurityEventRead);
               }else if(((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.DETAILED_DNS_SERVER_LOG_ID)){
                   eventTimeObj.put("Microsoft-Windows-DNSServer/Audit",nonSecurityEventRead);
               }else if(((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.SYSMON_LOG_ID)){
                   eventTimeObj.put("Microsoft-Windows-Sysmon/Operational",nonSecurityEventRead);
               }else if(((Integer) rw.get("LOG_FILE_ID")).equals(NonSecurityLogUtil.PRINTER_LOG_ID)){
                   eventTimeObj.put("Microsoft-Windows-PrintService/Operational",nonSecurityEventRead);
               }
            }
        }
        }
        catch(Exception e){
           // Entries put before the failing row stay in eventTimeObj, so the caller may see a
           // partly filled object with no sign of the error.
           e.printStackTrace();
        }                    
    }
    
}
