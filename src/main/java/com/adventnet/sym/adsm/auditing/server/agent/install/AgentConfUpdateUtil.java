/*
 * After a computer selection changes, decides for each selected agent-installed server whether its
 * agent is uninstalled or resynced. It also resets agent jobs that are in progress.
 * uninstallOrSyncUpdatedServers derives DC and workgroup flags from the machine type and keeps the
 * selected servers that have an agent. It splits them by membership in deleteComputerList, clears
 * their pending-install entries, and starts background threads for uninstall and for a
 * general-configuration sync. updateAgentJobStatus moves AUDAgentMSIDetails rows from progress to
 * pending.
 */
package com.adventnet.sym.adsm.auditing.server.agent.install;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentInstallationStatus;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.uninstall.AgentUninstallTask;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentConfUpdateUtil {

        private static Logger agentLogger = Logger.getLogger("AgentLogger");

	public static void uninstallOrSyncUpdatedServers(final ArrayList<Long> selectedcomputerIdList, ArrayList<Long> deleteComputerList, String action, long machineType){
		

		ArrayList<Long> agentListFromComputerList = new ArrayList<Long>();
		final ArrayList<Long> deleteAgentComputerIdList = new ArrayList<Long>();
		final ArrayList<Long> syncAgentComputerIdList = new ArrayList<Long>();
		ArrayList<Long> scheduleModeList = new ArrayList<Long>();
		try{

			boolean isDC = false;
			boolean isWG = false;
			// isDC and isWG are computed separately, and both are passed to every AgentUtil call
			// below.
			if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{1L, 2L}))){
				isDC = true;
			}
			if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{4194304L, 8388608L}))){
				isWG = true;
			}	

			agentListFromComputerList = (ArrayList<Long>)(ArrayList)AgentUtil.getAgentInstalledServersFromServerList(selectedcomputerIdList, isDC, isWG, new ArrayList<>(),false);
			scheduleModeList = AgentUtil.getAgentNotInstalledServersFromServerList(selectedcomputerIdList, isDC, isWG);
			


			// Each agent-installed server goes into exactly one list. It goes to the delete list
			// when deleteComputerList contains its ID, and to the sync list otherwise.
			for(int i = 0;  i<agentListFromComputerList.size();i++){
				if(deleteComputerList.contains(agentListFromComputerList.get(i))){
					deleteAgentComputerIdList.add(agentListFromComputerList.get(i));
				}else{
					syncAgentComputerIdList.add(agentListFromComputerList.get(i));	
				}
			}
			// The GUIDs come from all agent-installed servers in the selection, in both the delete
			// and the sync group. Their pending-install entries are removed before either thread
			// starts.
			final ArrayList<String> serverObjectGuidList = AgentUtil.getObjectGuidListFromServerList(agentListFromComputerList,isDC, isWG);
			AgentInstallTaskUtil.deleteAgentInstallPendingServer(serverObjectGuidList);

			
			if(!deleteAgentComputerIdList.isEmpty()){
				// The delete group is marked pending with the deleted-server uninstall status
				// before the thread starts.
				AgentInstallTaskUtil.updateAgentAction(deleteAgentComputerIdList, AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PENDING.toValue().intValue(), machineType, AgentInstallationStatus.UNINSTALL_DELETED_SERVER.toValue().intValue());
				// The anonymous Runnable can only capture final or effectively final locals, which
				// is why these copies exist.
				final long   machineTypeStrFinal = machineType;
				// The uninstall thread receives the GUID list built from every agent-installed
				// server, not one limited to deleteAgentComputerIdList.
				final ArrayList<String> deleteAgentGuidListFinal = serverObjectGuidList; 
				Thread deletethread = new Thread(new Runnable(){
						public void run(){
							try{ 
								AgentUninstallTask.uninstallAgentForDeletedServer(deleteAgentGuidListFinal,machineTypeStrFinal);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
				// The thread keeps running after this method returns. Its exceptions are only
				// printed and never reach the outer catch.
				deletethread.start();
			}

			if(!syncAgentComputerIdList.isEmpty()){
				final ArrayList<Long> syncComputerListFinal = syncAgentComputerIdList;
				final boolean isDCFinal = isDC;
				final boolean isWGFinal = isWG;
				Thread syncthread = new Thread(new Runnable(){
						public void run(){
							try{
								AgentSyncTaskUtil.syncAgentConfiguration(syncComputerListFinal, isDCFinal, isWGFinal, ManageAgentConfig.GENERAL_CONF);
							}catch(Exception e){
								e.printStackTrace();
							}
						}

					});
				// The sync runs asynchronously in the same way, with exceptions only printed.
				syncthread.start();
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	public static void updateAgentJobStatus(){
		String agentName = "";
		try{
	
			DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails","JOB_STATUS",AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PROGRESS.toValue(), 0);
			if(!dataObject.isEmpty()){
				Iterator it = dataObject.getRows("AUDAgentMSIDetails");
				Row rw = null;
				while(it.hasNext()){
					rw = (Row)it.next();
					rw.set("JOB_STATUS",AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PENDING.toValue());
					dataObject.updateRow(rw);
					// Names are collected with a trailing comma, for example "A,B,", for the log
					// line.
					agentName = agentName + rw.get("AGENT_NAME") + ",";
				}
				// All row changes are written in a single update call after the loop.
				CommonUtil.getPersistence().update(dataObject);
				agentLogger.log(Level.INFO,"Agent Status changing from progress to pending are {0}",new Object[]{agentName});
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

}
