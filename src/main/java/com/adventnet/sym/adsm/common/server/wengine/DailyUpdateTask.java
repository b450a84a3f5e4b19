/*
 * Daily maintenance task run by the task engine; it refreshes per-domain audit settings and then
 * resets shared services. For each configured domain it works out the update actions from the
 * auto-config flags and, if the GPO parameter says yes, starts a domain update. It also refreshes
 * event log settings, monitor criteria and alert filter details. After the loop it runs fixed
 * follow-up steps in order: parameter cleanup, the technician sync with AD, the DC GUID update,
 * the license expiry mail, the user count for cloud directory tenants, and finally a full rebuild
 * of the object cache.
 */
package com.adventnet.sym.adsm.common.server.wengine;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentReinstallTaskUtil;
import com.adventnet.sym.adsm.auditing.server.alert.client.AlertProfileHandler;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSUserMgmt;
import com.adventnet.sym.adsm.auditing.server.delegation.AuditPolicyHandler;
import com.adventnet.sym.adsm.auditing.server.monitor.AudMonitorCriteriaHandler;
import com.adventnet.sym.adsm.auditing.server.monitor.MonitorManager;
import com.adventnet.sym.adsm.auditing.server.util.ADcustomQuery.ADAPFilterCustomQueryHandler;
import com.adventnet.sym.adsm.common.server.DCHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.DomainProcess;
import com.adventnet.sym.adsm.common.server.PolicyHandler;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.AlertMe;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDUtil;
import com.adventnet.sym.adsm.common.server.autoconfig.AutoConfigUtil;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DailyUpdateTask  implements Task
{
    private static Logger reportLogger = Logger.getLogger("ReportLogger");

    public DailyUpdateTask()
    {
    }

    public void executeTask(TaskContext taskContext) 
    throws TaskExecutionException
    {
        // Runs before anything else, including the schedule lookup, so it still runs if that
        // lookup fails.
        ADAPFilterCustomQueryHandler.runUpdateFilterCustomQuery(null);
        reportLogger.log(Level.INFO,"Scheduling the Daily Report Task.......scheduleId:"+taskContext.getScheduleID()+", taskId:  "+
            taskContext.getTaskID() + ", InstanceId: " + taskContext.getID());
        Criteria crit = new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), taskContext.getScheduleID(), 0);
        // Stays empty if the lookup below fails, because the exception is only printed.
        String scheduleName = "";
        try{
            DataObject obj = CommonUtil.getPersistence().get("Schedule", crit);
            Row r = obj.getFirstRow("Schedule");
            scheduleName = (String)r.get("SCHEDULE_NAME");
        }catch(Exception e){
            e.printStackTrace();
        }

        AgentReinstallTaskUtil.updateAgentUpgradePrivileges(false,null, null);    
        // Read once and reused for every domain; a null value makes the domain check throw, and
        // the per-domain catch absorbs that.
        String isGPOUpdated = ADSMPersUtil.getSyMParameter("IS_GPO_UPDATED");
       
		// Created once and shared by every domain in the loop. The same updates list is mutated
		// for each domain and stored again under actionList, so it always reflects the domain
		// being processed. For example, domain A with auto-config on gives [Add Policy,
		// Computers], and domain B with it off then gives [Add Policy].
		Hashtable props = new Hashtable();
		ArrayList updates = new ArrayList();
		updates.add("Add Policy");
		
		try{
	        Hashtable theDomains = DomainHandler.getConfiguredDomainsforObjectUpdate();
	        String dn =null;
                String domainName=null;
	        Enumeration e = theDomains.keys();
		while (e.hasMoreElements())
		{
		    // An exception here skips the rest of this domain's steps, but the loop goes on with
		    // the next domain.
		    try{
				   dn = (String) e.nextElement();
				   Properties p = (Properties)theDomains.get(dn);
				   domainName = (String)p.getProperty("DOMAIN_NAME");
                               
			       Row r = AutoConfigUtil.getRow(domainName);
                               
			       // Stays false when the domain has no auto-config row; otherwise it becomes true
			       // if any one of the four add or remove flags is set.
			       Boolean autoConfOn=false;
                               
				   if(r != null)
				   {
				       Boolean removeMS = AutoConfigUtil.getAutoBool(r,"AUTO_REMOVE_MS");
				       Boolean removeWS = AutoConfigUtil.getAutoBool(r,"AUTO_REMOVE_WS");
				       Boolean addMS = AutoConfigUtil.getAutoBool(r,"AUTO_ADD_MS");
				       Boolean addWS = AutoConfigUtil.getAutoBool(r,"AUTO_ADD_WS");
				       if(removeMS || removeWS || addMS || addWS)
					    autoConfOn=true;
				   }
				   if(autoConfOn)
				   {
					   if(!updates.contains("Computers"))
						   updates.add("Computers");
				   }
				   else
					   updates.remove("Computers");
				   props.put("actionList", updates);
				   if(isGPOUpdated.equalsIgnoreCase("yes")){ 
                    reportLogger.log(Level.INFO,"Schedule upadte is started for domain:"+domainName);                                      
                       // The current time in milliseconds, as a string, is passed as the first
                       // argument of the process call.
                       DomainProcess.getInstance().process(Long.valueOf(System.currentTimeMillis()).toString(),domainName,1L,"update",props); 
                }
                PolicyHandler.addEventLogPropsToDB(domainName,"all",1L);		 
                PolicyHandler.addEventLogPropsToDB(domainName,"all",4L);           
                reportLogger.log(Level.INFO,"Going to check and update MonitorCriteria object of the domain "+domainName);                
                Integer reportIDs[] = {15,109,210,701};                
                for(int i=0; i<reportIDs.length; i++){
                    AudMonitorCriteriaHandler.updateMonitorCriteriaObjects(domainName,reportIDs[i]);		
                }
                AlertProfileHandler.updateFilterDetailsMap(domainName);		
    		}catch(Exception ex){
        	   ex.printStackTrace();
    		}
                
		}
        // Runs once, after every domain has been handled.
        MonitorManager.getInstance().getMonitors(null);
        
	}catch(Exception ex){
	    ex.printStackTrace();
        }
        
        // These steps run whatever happened in the domain loop; none of their calls sits inside a
        // try here.
        AuditPolicyHandler.systemParamsEntryRemover();
        reportLogger.log(Level.INFO,"Sync with Group/OU & ADAP Technician");
        TDUtil.syncWithAD();
        DCHandler.updateDCObjectGuid();
        
        
        reportLogger.log(Level.INFO,"Going to check the License Status ");
         // sending license expiry alert..
        AlertMe.getInstance().sendMail("licenseexpiry");
        
        reportLogger.log(Level.INFO,"Completed the Daily Report Scheduler Task.......scheduleId:"+taskContext.getScheduleID()+", taskId:  "+
            taskContext.getTaskID() + ", InstanceId: " + taskContext.getID());

        reportLogger.log(Level.INFO,"Starting to fetch registered user count for cloud directory tenants");
		CDSUserMgmt.getInstance().getUserCount();
  		reportLogger.log(Level.INFO,"reinitializing cache");
        // The cache is cleared before it is initialized, so the rebuild starts from an empty cache
        // and does not mix with stale entries.
        ADAPObjectCacheAPI.getInstance().clearCache();
        ADAPObjectCacheAPI.getCacheSize();

		ADAPObjectCacheAPI.initializeCache();
	    reportLogger.log(Level.INFO,"reinitializing cache completed");
		
    }
    
    /**
     * No-op: the run cannot be interrupted once it has started.
     */
    public void stopTask()
    throws TaskExecutionException
    {
    }
    
    public String toString()
    {
        return "DailyReportTask";
    }

}
