/*
 * Gathers the Windows services running on audited computers and domain controllers, stores one row
 * per service with its account classification, and records progress in status tables. Each new
 * instance loads managed service account names and domain controller GUIDs, then clears any
 * pending stop request. getData picks the target machines, marks each one running, and queries it
 * through getServiceData. For a machine whose query succeeds, addRow replaces the stored services.
 * In run-now mode, machines with an installed agent are synced afterwards through runAgentMachine.
 * The overall status goes to the single AudADUserServicesInfo row, per-machine status goes to
 * AUDServiceAuditComputers, and the static flags are shared by every instance.
 */
package com.adventnet.sym.adsm.auditing.server.serviceAuditing;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.dc.AgentInstallDCGuidUpdate;
import com.adventnet.sym.adsm.auditing.server.agent.rpc.SyncAgent;
import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerHandler;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceCollector {
    private static Logger reportLogger= Logger.getLogger("ReportLogger");
    /**
     * Shared bundle that supplies both the status messages written to the tables and the localized
     * start-type and status labels stored in service rows.
     */
    static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Maps each configured domain name to the managed service account names; addRow looks it up by
     * the machine's domain before classifying an account.
     */
    public HashMap<String,ArrayList<String>> msaAccounts = null;
    /**
     * Static, so stopSchedule called from anywhere affects a getData loop running in another
     * instance; it is read once per machine before that machine is queried.
     */
    private static boolean isStopAction =false;
    public static String status;
    /**
     * When true, getMachineList ignores the schedule interval and takes every machine, and getData
     * syncs agent machines at the end; getData clears it only after a run that was not stopped.
     */
    public static boolean isRunnow = false;

    /**
     * Both lookups are loaded once here, so accounts or controllers added later are seen only by a
     * new instance; clearing the stop flag keeps a stop from an earlier run from aborting this
     * one.
     */
    public ServiceCollector(){
        this.msaAccounts = this.msaAccounts();
        this.dcList = this.dcList();
        resetStopRequest();
    }
    
    /**
     * Object GUIDs of domain controllers. Field initializers run before the constructor body, so
     * this null initializer does not overwrite the list the constructor assigns.
     */
    public ArrayList<String> dcList = null;

    /**
     * Returns the comma-joined per-machine failure messages, or an empty string when there are
     * none. A null machineGUIDList means a scheduled or run-now pass; a non-null list audits just
     * those GUIDs.
     */
    public String getData(ArrayList<String> machineGUIDList, Long scheduleId){
        ArrayList<String> failureMsg = new ArrayList();

        ArrayList<String> agentInstalledMachineMachines = getAgentInstalledMachine();
        HashMap<String, String> machineList = null;
        try{
            // Stamps TIME_READ on the overall row; getMachineList needs a non-null TIME_READ
            // before a scheduled pass selects any machines.
            updateBookmark(true,rb.getString("adap.common.text.status_msg.running"));
            
            machineList = getMachineList(isRunnow,machineGUIDList);
            // Only an explicit, non-empty GUID request that matches no configured machine returns
            // early; an empty result in the other modes simply runs an empty loop.
            if(machineList != null && machineList.size() == 0 && machineGUIDList != null && machineGUIDList.size() != 0){
                return rb.getString("adao.report.serviceaccount.auditing.selected_machine_not_configured");
            }

            status = rb.getString("adap.common.text.status_msg.running");
            reportLogger.log(Level.INFO, "Failure Machine List "+ (isRunnow ? "ALL" : machineList));

            for(Map.Entry<String, String> pair : machineList.entrySet()){
                // In scheduled and run-now passes, agent machines are skipped here because
                // runAgentMachine handles them; explicitly requested agent machines are still
                // queried remotely.
                if(machineGUIDList == null && agentInstalledMachineMachines.contains(pair.getKey())){
                    continue;
                }

                updateLastFetchTime(pair.getKey(),rb.getString("adap.common.text.status_msg.running"), false);
                
                // The stop check comes after the running status is written, so the machine reached
                // when stopping is marked running but never queried, and the agent pass below is
                // skipped.
                if(isStopAction){
                    break;
                }
                // Values are built as domain + ";;;" + machine, so "corp.local;;;PC01" yields
                // domain "corp.local" and machine "PC01".
                getServiceData(pair.getValue().split(";;;")[0],pair.getValue().split(";;;")[1],pair.getKey(),failureMsg);
            }

            if(isRunnow && !isStopAction){
                runAgentMachine(agentInstalledMachineMachines,failureMsg);
                isRunnow = false;
            }

            if( failureMsg.size() > 0 ){
                status = rb.getString("adap.admin.services.error_getting_services");
            }else{
                status = rb.getString("adap.common.text.status_msg.success");
            }
            
            // Writes the same text as the status field, but with false, so the TIME_READ stamped
            // at the start is kept.
            updateBookmark(false , failureMsg.size() > 0 ?rb.getString("adap.admin.services.error_getting_services") : rb.getString("adap.common.text.status_msg.success"));
            
            // The status report goes out only for passes not limited to chosen machines, and only
            // when checkScheduleStatus is non-zero and a schedule id other than zero was given.
            if(machineGUIDList == null && ServiceHandler.checkScheduleStatus() != 0 && scheduleId != 0 ){
                ReportSchedulerHandler.sendStatusReport(scheduleId);
             }
            reportLogger.log(Level.INFO, "Failure Machine List "+ failureMsg);

        }catch(Exception e){
            // Any exception marks the overall run as failed; the messages gathered before it are
            // still returned below.
            updateBookmark(false ,rb.getString("adap.admin.services.error_getting_services") );
            e.printStackTrace();
        }
       
        return failureMsg.size() > 0 ? String.join(",", failureMsg) : "";
    }

    // Update record into AudADUserServicesInfo table
    public void updateBookmark(boolean isStartTimeUpdate , String msg){
        try{
            DataObject dobj = CommonUtil.getPersistenceLite().get("AudADUserServicesInfo", (Criteria) null);
            if( !dobj.isEmpty() ) {
                Row row = dobj.getFirstRow("AudADUserServicesInfo");
                if(isStartTimeUpdate){
                    row.set("STATUS" , msg);
                    row.set("TIME_READ" , System.currentTimeMillis());
                }else{
                    row.set("STATUS" , msg);
                }
                dobj.updateRow(row);
                CommonUtil.getPersistence().update(dobj);
            }
        }catch(DataAccessException e){
            e.printStackTrace();
        }
    }

    /**
     * Collects the GUIDs of domain controllers. Rows lacking OBJECT_GUID have their controller ids
     * passed to AgentInstallDCGuidUpdate. If that reports success, those rows are read again and
     * any GUIDs now present are added. Errors are printed, and whatever was collected is returned.
     */
    public ArrayList<String> dcList(){
        ArrayList<String>  list = new ArrayList<>();
        ArrayList<Long>  updateGuidList = new ArrayList();
        try{
            DataObject dobj =  CommonUtil.getPersistenceLite().get("AUDDCEventRead", (Criteria)null);
                Iterator itr = dobj.getRows("AUDDCEventRead");
                while(itr.hasNext()){
                    Row row = (Row)itr.next();
                    if(row.get("OBJECT_GUID") == null){
                        updateGuidList.add(Long.parseLong(row.get("DOMAIN_CONTROLLER_ID").toString()));
                        continue;
                    }
                    list.add(row.get("OBJECT_GUID").toString());
                }
                if(updateGuidList.size()>0){
                    boolean status = AgentInstallDCGuidUpdate.updateDCGuid(updateGuidList);
                    reportLogger.log(Level.INFO,"GUID Updation Status For DC "+status);
                    if(status){
                        try{
                            // Reads back only the controllers whose GUIDs were just requested, so
                            // controllers already in the list are not added twice.
                            Criteria crit = new Criteria(Column.getColumn("AUDDCEventRead", "DOMAIN_CONTROLLER_ID"), updateGuidList, 8);
                            DataObject dataObject = CommonUtil.getPersistenceLite().get("AUDDCEventRead", crit);
                            Iterator itr1 = dataObject.getRows("AUDDCEventRead");
                            while(itr1.hasNext()){
                                Row row = (Row)itr1.next();
                                if(row.get("OBJECT_GUID") != null){
                                    list.add(row.get("OBJECT_GUID").toString());
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
          }catch(DataAccessException e){
            e.printStackTrace();
          }catch(Exception e){
              e.printStackTrace();
          }  
        return list;
    }

    /**
     * On success the returned list is converted to JSON and handed to addRow. On an error message,
     * the machine's STATUS is set to that message and "machine : message" is added to failureMsg.
     * An exception thrown here is only printed and adds nothing to failureMsg.
     */
    public void getServiceData(String domain , String machine , String guid ,ArrayList<String> failureMsg ){
        try{
            String jsonString = "";
            HashMap resultMap  = ADHandler.getComponentList(domain,"",machine, "service3",false) ;
            if(resultMap.get("errorMessage") == null){
                jsonString = JSONUtil.listToJSON((ArrayList)resultMap.get("result"));
                addRow(new JSONArray(jsonString),machine, domain,false,guid);
            }else{
                updateStatus(resultMap.get("errorMessage").toString(),guid,null);
                failureMsg.add(machine + " : " + resultMap.get("errorMessage"));
                updateLastFetchTime(guid,resultMap.get("errorMessage").toString(), false);
            }
        }catch(Exception e){
            e.printStackTrace();
         }        
    }

    /**
     * Returns the GUIDs of machines whose INSTALL_STATUS is true, or an empty list if the read
     * fails.
     */
    public static ArrayList<String> getAgentInstalledMachine(){
        ArrayList<String> computer = new ArrayList<>();
        try{
            Criteria crit = new Criteria(Column.getColumn("AUDAgentMSIDetails", "INSTALL_STATUS"), Boolean.valueOf(true), 0);
            DataObject dobj =  CommonUtil.getPersistenceLite().get("AUDAgentMSIDetails", crit);
            Iterator itr = dobj.getRows("AUDAgentMSIDetails");
            while(itr.hasNext()){
                Row row =(Row) itr.next();
                computer.add(row.get("OBJECT_GUID").toString());
            }
            
        }catch(DataAccessException e){
            e.printStackTrace();
        }
        return computer;
    }

    /**
     * Updates only the first matching computer row. TIME_READ is stamped only when isTimeUpdate is
     * true, which addRow passes after a full successful insert, so failed machines keep their
     * previous read time.
     */
    public void updateLastFetchTime(String objectGuid,String msg, boolean isTimeUpdate){
        try{
            Criteria crit = new Criteria(Column.getColumn("AUDServiceAuditComputers", "OBJECT_GUID"), objectGuid, 0);
            DataObject dobj = CommonUtil.getPersistenceLite().get("AUDServiceAuditComputers", crit);
            if(!dobj.isEmpty() ){
                Row row = dobj.getFirstRow("AUDServiceAuditComputers");
                row.set("STATUS", msg);    
                if(isTimeUpdate){
                    row.set("TIME_READ", System.currentTimeMillis());    
                }
                dobj.updateRow(row);
                CommonUtil.getPersistence().update(dobj);
            }
        }catch(DataAccessException e){
            e.printStackTrace();
        }
    }

    /**
     * Deleting first makes each successful fetch replace the machine's whole service set. If an
     * insert throws partway, the rows already added remain and the success status is not written.
     */
    public void addRow(JSONArray jsonArray,String machine, String domain ,boolean isAgent ,String guid){
        deleteMachine(guid);
        // Remote results give start type and status as numeric strings used as array indexes:
        // startType "2" maps to the autostart label. serviceStatusValues starts with an empty
        // entry, so status "4" maps to the running label. Agent results are stored as given.
        String[] startTypeValues = new String[] { rb.getString("adap.Reports.AuditReports.user_services.bootstart"),
                rb.getString("adap.Reports.AuditReports.user_services.systemstart"),
                rb.getString("adap.Reports.AuditReports.user_services.autostart"),
                rb.getString("adap.Reports.AuditReports.user_services.demandstart"),
                rb.getString("adap.Reports.AuditReports.user_services.disabled") };
        
        String[] serviceStatusValues = new String[] { "", rb.getString("adap.Reports.AuditReports.user_services.stopped"),
                rb.getString("adap.Reports.AuditReports.user_services.startpending"),
                rb.getString("adap.Reports.AuditReports.user_services.stoppending"),
                rb.getString("adap.Reports.AuditReports.user_services.servicerunning"),
                rb.getString("adap.Reports.AuditReports.user_services.continuepending"),
                rb.getString("adap.Reports.AuditReports.user_services.pausepending"),
                rb.getString("adap.Reports.AuditReports.user_services.paused") };
        JSONObject data =  null;
        try{
            for(int i  = 0 ; i < jsonArray.length(); i++ ){
                 data = (JSONObject) jsonArray.get(i);
                String userName = (String)data.get("serviceStartName");

                // Skips services that have no start account and drivers whose binary path ends in
                // ".sys".
                if (!userName.equals("") && !((data.get("binaryPath").toString()).endsWith(".sys"))) {
                    Row row=new Row("AUDADUserServices");
                    String accType = getAccountType(data.get("serviceStartName").toString(),msaAccounts.get(domain),guid);
                    row.set("MACHINE_NAME", machine);
                    row.set("SERVICE_NAME", data.get("serviceName"));
                    row.set("BINARY_PATH", data.get("binaryPath"));
                    row.set("DISPLAY_NAME", data.get("displayName"));
                    row.set("START_TYPE", isAgent ? data.get("startType").toString() : startTypeValues[Integer.parseInt((String)data.get("startType"))]);
                    row.set("OBJECT_GUID", guid);
                    row.set("SERVICE_STATUS", isAgent ? data.get("serviceStatus").toString() : serviceStatusValues[Integer.parseInt((String)data.get("serviceStatus"))]);
                    row.set("ACCOUNT_TYPE", accType);

                    UserObject userObject = getUserName((String) data.get("serviceStartName").toString());
                    row.set("USERNAME", userObject.getUserName());
                    row.set("DOMAIN_NAME", domain);
                    // Keeps the domain parsed from the account when one exists, for example "CORP"
                    // from "CORP\svc"; otherwise it uses the machine's domain.
                    row.set("USER_DOMAIN_NAME", userObject.getDomainName() != null ? userObject.getDomainName() : domain);
                    // Filled with the current time in milliseconds, so rows inserted within the
                    // same millisecond get the same value.
                    row.set("USERGUID", String.valueOf(System.currentTimeMillis()));
                    DataObject dataObject =  CommonUtil.getPersistence().constructDataObject();
                    dataObject.addRow(row);
                    CommonUtil.getPersistence().add(dataObject);
                }
             }
            // Reached only after every row was inserted; this is what stamps the machine's
            // TIME_READ.
            updateLastFetchTime(guid,rb.getString("adap.common.text.status_msg.success"), true);
            reportLogger.log(Level.INFO,"Services Successfully Fetched for the machine : "+machine);
        }catch(Exception e){
            reportLogger.log(Level.INFO,"Error While Inserting Services data into DB :: Error - "+e.getMessage()+" :: Service Details :: "+data +" :: For the machine :: "+machine );
            e.printStackTrace();
        }
    }

    /**
     * The checks run in order. Listed managed accounts come first. A ".\" name on a non-controller
     * is Local. LocalSystem, any name containing a backslash or "@", or ".\" on a controller is
     * Service. Anything else is Other. For example, ".\admin" on a controller is Service and "NT
     * AUTHORITY\LocalService" is Service.
     */
    public String getAccountType(String name ,ArrayList<String> msaAccounts,String guid){
        String type = "";
        if(msaAccounts.contains(name)){
            type = "MSA Account";
        }else if(name.startsWith("."+"\\") && !dcList.contains(guid)){
           type = "Local Account";
        }else if(name.equalsIgnoreCase("LocalSystem") || name.indexOf("\\") != -1 || name.indexOf("@") != -1 || (name.startsWith("."+"\\") && dcList.contains(guid))){
            type = "Service Account";
         }
            else{
            type = "Other Account";
        }
        return type;
    }

    public UserObject getUserName(String userName ){
        UserObject userObject = new UserObject();
        if(userName.startsWith(".\\")){
            userObject.setUserName(userName.substring(2));
        }else if(userName.indexOf("@") != -1){
            String[] name = userName.split("@");
            userObject.setUserName(name[0]);
            userObject.setDomainName(name[1]);
        }else if( !(userName.startsWith("NT AUTHORITY") || userName.startsWith("NT Authority")) && userName.indexOf("\\") != -1){
            String[] name = userName.split("\\\\");
            userObject.setDomainName(name[0]);
            userObject.setUserName(name[1]);
            
        }else{
            userObject.setUserName(userName);
        }
        return userObject;
    }

    /**
     * The whole ADSMMsaDetails table is read once per configured domain with no domain filter, so
     * every domain maps to the same list of names.
     */
    public HashMap<String,ArrayList<String>> msaAccounts(){
        HashMap<String,ArrayList<String>> gMSA = new HashMap();
        ArrayList<String> domainList = DomainDetailsAPI.getConfiguredDomainList();
        try{
            for(String domain : domainList){
              DataObject dobj =  CommonUtil.getPersistenceLite().get("ADSMMsaDetails", (Criteria)null);
               ArrayList<String> account = new ArrayList();
              Iterator itr = dobj.getRows("ADSMMsaDetails");
              while(itr.hasNext()){
                  Row row = (Row) itr.next();
                  account.add(row.get("MSA_NAME").toString());
              }
              gMSA.put(domain, account);
            }
        }catch(DataAccessException e){
            e.printStackTrace();
        }
        return gMSA;
    }

    /**
     * A non-null list updates every computer row whose GUID is in it, and objectGuid is then
     * ignored; otherwise only rows with objectGuid are updated.
     */
    public void updateStatus(String msg,String objectGuid, ArrayList<String> guid){
        try{
            Criteria criteria = null;
            if(guid != null){
                criteria =  new Criteria(
                        Column.getColumn("AUDServiceAuditComputers", "OBJECT_GUID"),
                        guid.toArray(), 8);
             }else{
                criteria  = new Criteria(Column.getColumn("AUDServiceAuditComputers", "OBJECT_GUID"), objectGuid, 0);
             }
            DataObject dobj = CommonUtil.getPersistenceLite().get("AUDServiceAuditComputers", criteria);
            Iterator itr = dobj.getRows("AUDServiceAuditComputers");
            while(itr.hasNext()){
                Row row = (Row) itr.next();
                row.set("STATUS", msg);
                dobj.updateRow(row);
                // Persisting inside the loop writes the data object once for each matching row.
                CommonUtil.getPersistence().update(dobj);
            }
         
        }catch(DataAccessException e){
            e.printStackTrace();
        }
    }

    /**
     * Each agent is synced through SyncAgent, with the controller flag taken from dcList. A
     * non-zero response counts as failure and is added to failureMsg. An exception stops the
     * remaining agents without recording a message for them.
     */
    public void runAgentMachine(ArrayList<String> agentMachines , ArrayList<String> failureMsg){
        try{
            for(String agentGUID : agentMachines){
                boolean isDc = false;
                if(dcList.contains(agentGUID)){
                    isDc = true;
                }
                ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(agentGUID, isDc, false, "guid");
                long response  = SyncAgent.getInstance().syncRunEventSchedule(serverAgent, true);
                if(response != 0){
                    updateStatus(rb.getString("adap.config.manage_agent.config.sync_failed"),agentGUID,null);
                    failureMsg.add(agentGUID + " "+ rb.getString("adap.config.manage_agent.config.sync_failed"));
                }else{
                    updateStatus(rb.getString("adap.common.text.status_msg.success"),agentGUID,null);
                }
                reportLogger.log(Level.INFO,"Completed Agent Machine with  " + agentGUID + "  "+ response);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns GUID -> "domain;;;machine". Explicit GUIDs are taken from the audit computer table.
     * Otherwise the else branch below runs when the info table is empty or in run-now mode, and it
     * reads every machine.
     */
    public HashMap<String, String> getMachineList(boolean isRunnow ,ArrayList<String> machineGUID){
        HashMap<String, String> computerList = new HashMap<>();
        try{
            DataObject dataObject = CommonUtil.getPersistence().get("AudADUserServicesInfo", (Criteria) null);
            //When specific machines are requested
            if(machineGUID != null){
                Criteria crit = new Criteria(Column.getColumn("AUDServiceAuditComputers", "OBJECT_GUID"),machineGUID.toArray(), 8);
                DataObject dobj = CommonUtil.getPersistenceLite().get("AUDServiceAuditComputers", crit);
                Iterator iterator = dobj.getRows("AUDServiceAuditComputers");
                while(iterator.hasNext()){
                    Row r = (Row)iterator.next();
                    computerList.put(r.get("OBJECT_GUID").toString(), (r.get("DOMAIN_NAME").toString())+";;;"+(r.get("MACHINE_NAME").toString()));
                }
                
            }else{
                //Fetch only the machines not read within the schedule interval when it is Scheduled
                if(!dataObject.isEmpty() && !isRunnow){
                    Row row = dataObject.getFirstRow("AudADUserServicesInfo");
                    // In a scheduled pass with no TIME_READ recorded yet, no machines are
                    // selected.
                    if(row.get("TIME_READ") != null){
                        // The first space-separated token of SCHEDULE_TIME is taken as hours, so a
                        // value beginning with 12 gives 12 * 3,600,000 = 43,200,000 ms, and the
                        // cutoff is the current time minus that.
                        Long failureInterval =  Long.parseLong(row.get("SCHEDULE_TIME").toString().split(" ")[0]) * 60 * 60 * 1000;
                        Long lastFetchTime = System.currentTimeMillis() - failureInterval;
                        reportLogger.log(Level.INFO, "Going to fetch the machine less than ::: " + lastFetchTime);
                        computerList = getComputerList(lastFetchTime);
                    }
                }else{
                    //Get fresh and failure machine when it is RunNow
                    computerList = getComputerList(0L);
                }
            }  
        }catch(DataAccessException e){
            e.printStackTrace();
        }
        return computerList;
    }

    /**
     * Merges the rows from the computer query and the domain controller query into one map; a
     * controller row replaces a computer row that has the same GUID.
     */
    public HashMap<String, String> getComputerList(Long lastFetchTime){
        HashMap<String, String> computerList = new HashMap<>();
        Iterator iterator2,iterator1;
        iterator1 = ServiceHandler.constructQuery("AUDComputerEventRead",new Long[] { 16L, 4096L }, lastFetchTime ,false);
        iterator2 = ServiceHandler.constructQuery("AUDDCEventRead",new Long[] { 1L }, lastFetchTime ,true);

        while(iterator1.hasNext()){
            Row r = (Row)iterator1.next();
            computerList.put(r.get("OBJECT_GUID").toString(), (r.get("DOMAIN_NAME").toString())+";;;"+(r.get("MACHINE_NAME").toString()));
        }

        while(iterator2.hasNext()){
            Row r = (Row)iterator2.next();
            computerList.put(r.get("OBJECT_GUID").toString(), (r.get("DOMAIN_NAME").toString())+";;;"+(r.get("MACHINE_NAME").toString()));
        }
        return computerList;
    }
    
    /**
     * Removes every stored service row for the GUID. Failures are only printed, so addRow goes on
     * inserting even if the old rows remain.
     */
    public void deleteMachine(String guid){
        try{
            Criteria criteria = new Criteria(Column.getColumn("AUDADUserServices", "OBJECT_GUID"), guid, 0);
            CommonUtil.getPersistence().delete(criteria);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Requests that a running getData stop before querying its next machine.
     */
    public static void stopSchedule(){
        isStopAction = true;
    }
    
    /**
     * Cleared by each new instance, so a stop affects only a run already in progress.
     */
    public static void resetStopRequest(){
        isStopAction = false;
     }
    
}
