/*
 * Uninstalls the agents of a deleted domain and marks agents of deleted servers for uninstall.
 * uninstallAgentDomainDeletion runs three steps in order: it drops failed pending-install rows for
 * the domain, flags the domain's configuration rows as deleted, then uninstalls each remaining
 * agent row of that domain. Each uninstall picks the Mac or the Windows path from the row. On
 * success the row is deleted; on failure the failure is stored on the job. updateAgentAction
 * relabels the agent action for a list of object GUIDs. Exceptions are printed and not rethrown.
 */
package com.adventnet.sym.adsm.auditing.server.agent.uninstall;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentInstallationStatus;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallRetryUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallUninstall;
import com.adventnet.sym.adsm.auditing.server.agent.macos.install.MacOsAgentUninstallTask;
import com.adventnet.sym.adsm.auditing.server.agent.service.AgentStartStopServiceMgr;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentUninstallTaskUtil {

	/**
	 * Holder-class idiom: INSTANCE is created only when getInstance first touches SingletonHolder,
	 * and class initialization makes that creation happen once.
	 */
	private static class SingletonHolder {
		public static final AgentUninstallTaskUtil INSTANCE = new AgentUninstallTaskUtil();
	}

	public static AgentUninstallTaskUtil getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private static AdventNetResourceBundle rb=ResourceBundleMgr.getInstance().getBundle();
	private static Logger logger=Logger.getLogger(AgentUninstallTaskUtil.class.getName());
	
	
	
	public static void uninstallAgentDomainDeletion(String domainName){
		try{
			/*Remove already scheduled servers which are in install*/
			
			deleteAgentInstallPendingServers(domainName);
			
			/*update domain deletion values*/
			
			updateDomainDeletion(domainName);
			
			
			DataObject domainObject=DataObjectUtill.getDataObject("AUDAgentMSIDetails","DOMAIN_NAME" , domainName, 0);
			
			if(!domainObject.isEmpty()){

				Iterator<?> it = domainObject.getRows("AUDAgentMSIDetails");
				Row rw=null;
				while (it.hasNext()) {
					
					rw=(Row)it.next();
					
					String agentName=(String)rw.get("AGENT_NAME");
					
					ComputerAgent serverAgent = new ComputerAgent();
					serverAgent.setActionName("uninstall");
					serverAgent.setServerName((String) rw.get("AGENT_NAME"));
					
					
					
					AgentInstallRetryUtil.setDeletedServerCredential(serverAgent, domainName);
					
					serverAgent.setServerDomainName((String) rw.get("DOMAIN_NAME"));
					serverAgent.setServerObjectGuid((String) rw.get("OBJECT_GUID"));
					String uninstallStatus = null;
					// IS_MAC selects the uninstall path. A null value here throws, and like any
					// exception in this loop it ends the processing of all remaining rows through
					// the outer catch.
					if ((Boolean) rw.get("IS_MAC")) {
						uninstallStatus = MacOsAgentUninstallTask.uninstall(serverAgent);
					} else {
						uninstallStatus = AgentInstallUninstall.installPackage(serverAgent);
					}

					// Only this status string (case ignored) counts as success. The agent service
					// is deleted only for non-Mac agents, then the agent row is removed by object
					// GUID.
					if ("adap_admin_gina_uninstall_success".equalsIgnoreCase(uninstallStatus)) {
						if (!(Boolean) rw.get("IS_MAC")) {
							AgentStartStopServiceMgr.agentServiceActionMgr("delete", serverAgent);
						}
						logger.log(Level.INFO, "Agent Successfully UnInstalled for server through schedule (Domain deleted) : {0}", agentName);
						
						Criteria crit = new Criteria(Column.getColumn("AUDAgentMSIDetails", "OBJECT_GUID"), serverAgent.getServerObjectGuid(), 0);
						CommonUtil.getPersistence().delete(crit);
						
					}
					else{
						// For any other status, the status string itself is the resource-bundle
						// key for the failure message stored with the job, and the row is kept.
						AgentInstallTaskUtil.updateAgentJobStatus(serverAgent,AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_FAILURE.toValue(),rb.getString(uninstallStatus));
						logger.log(Level.INFO, "Agent UnInstallation Failed for server through schedule (Domain deleted) : {0}",agentName);
					}
					// This runs on both outcomes, so the in-memory entry for the GUID is dropped
					// whether or not the database row was kept.
					ComputerAgentUtil.removeAgentHashMap(serverAgent.getServerObjectGuid());

				}
			
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets IS_DOMAIN_DELETED on every configuration row of the domain and writes them in one
	 * update. Exceptions are printed only, so the caller still goes on to the uninstall loop.
	 */
	private static void updateDomainDeletion(String domainName) {
		try {
			DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentDomainConfiguration", "DOMAIN_NAME",
					domainName, 0);
			if (!dataObject.isEmpty()) {
				Iterator<?> it = dataObject.getRows("AUDAgentDomainConfiguration");
				Row rw = null;
				while (it.hasNext()) {
					rw = (Row) it.next();
					rw.set("IS_DOMAIN_DELETED", true);
					dataObject.updateRow(rw);
				}
				CommonUtil.getPersistence().update(dataObject);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * A row is deleted only if it matches all three conditions: action INSTALL, the given domain,
	 * and a failed job status. Exceptions go up to uninstallAgentDomainDeletion, whose catch then
	 * skips its remaining steps.
	 */
	private static void deleteAgentInstallPendingServers(String domainName) throws Exception{
		
		Criteria criteria=DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "AGENT_ACTION", AgentInstallationStatus.INSTALL.toValue(), 0);
		criteria=criteria.and(DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "DOMAIN_NAME", domainName, 0));
		criteria=criteria.and(DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "JOB_STATUS", AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_FAILURE.toValue(), 0));
		
		CommonUtil.getPersistence().delete(criteria);
	}
	
	
	/**
	 * Sets AGENT_ACTION to UNINSTALL_DELETED_SERVER on each agent row whose OBJECT_GUID is in the
	 * list, saving all rows in one update. An empty match writes nothing, and exceptions are
	 * printed and swallowed.
	 */
	public static void updateAgentAction(ArrayList<String> serverObjectGuidList){
		try{
			DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails", "OBJECT_GUID", serverObjectGuidList.toArray(),8);
			if(!dataObject.isEmpty()){
				Iterator<?> it = dataObject.getRows("AUDAgentMSIDetails");
				Row rw=null;
				while (it.hasNext()) {
					rw=(Row)it.next();
					rw.set("AGENT_ACTION",AgentInstallationStatus.UNINSTALL_DELETED_SERVER.toValue());
					dataObject.updateRow(rw);
				}
				CommonUtil.getPersistence().update(dataObject);
			}
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
