/*
 * Starts session-monitoring work for agent machines, mostly by handing it to other components or
 * to new background threads. Enabling on agent install first checks the stored session-monitoring
 * status of one object GUID and then picks a DC or non-DC path. Pushing status to agents and
 * installing agents each start a fresh thread and return immediately, so callers get no result or
 * error back. Disabling on uninstall builds a one-server disable request and runs it on the
 * caller's thread.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil;

import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdateAction;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdateHandler;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdateHandlerUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdater;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.toggle.SMEnabler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

public class SMClientAgentHandler
{
    private static volatile SMClientAgentHandler instance = null;
    private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    public static SMClientAgentHandler getInstance()
    {
        // Double-checked locking, valid because the field is volatile; the second check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (SMClientAgentHandler.class) {
                if (instance == null) {
                    instance = new SMClientAgentHandler();
                }
            }
        }
        return instance;
    }

    public static void enableSMOnAgentInstall(String objectGuid,boolean isDC){
        try{
            boolean smStatus = SMClientHandlerUtil.getSMStatus(objectGuid);
            // When the stored status is off, nothing is enabled or updated.
            if(smStatus){
                ArrayList<String> objectGuidList = new ArrayList<String>();
                objectGuidList.add(objectGuid);
                // isDC picks which enabler and which configuration update run; each gets a
                // one-element list holding the given GUID.
                if(isDC) {
                    SMEnabler.enableSessionMonitoringStatusForDC(objectGuidList);
                    SMServerUpdateHandlerUtil.updateFSConfiguration(objectGuid, true);
                }else {
                    SMEnabler.enableSessionMonitoringStatus(objectGuidList);
                    SMServerUpdateHandlerUtil.updateDCConfiguration(objectGuid, true);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void updateSMStatusToAgent(long syncConfigId, ArrayList<String> objectGuidList,boolean isDC) {
        // Copies into locals the inner class can capture; the list is shared, not copied, so later
        // changes by the caller can reach the sync thread.
        Long configIdFinal = syncConfigId;
        ArrayList<String> agentComputerIdListFinal = objectGuidList;
        // A new unnamed thread per call; the method returns before the sync has run and its errors
        // never reach the caller.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AgentSyncTaskUtil.syncAgentConfigurationByGUID(agentComputerIdListFinal,isDC,configIdFinal);
            }
        });
        thread.start();
    }


    public static void installAgentForSMServers(ArrayList<Long> computerIdList, String agentAction, Long machineType,boolean isDC){
        try{
            // Runs on the caller's thread, so a null machineType throws here, is caught below and
            // no thread is started.
            String machineTypeStr = machineType.toString();
            ArrayList<Long> computerIdListFinal = computerIdList;
            String action = agentAction;
            boolean isDCFinal = isDC;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ManageAgentConfig.installUninstallAgentAction(computerIdListFinal,machineTypeStr,action,isDCFinal,false);
                }
            });
            // The name marks the install thread in thread dumps and logs.
            thread.setName("installThreadForSM");
            thread.start();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void disableSMAgentUninstall(ComputerAgent serverAgent) throws Exception {
        // Wraps the single server's GUID and name in one-element lists with the DISABLE_SM action;
        // Long.parseLong throws NumberFormatException on a non-numeric machine type, which reaches
        // the caller.
        SMServerUpdater smServerUpdater = new SMServerUpdater(new ArrayList<String>(Arrays.asList(serverAgent.getServerObjectGuid())), new ArrayList<String>(Arrays.asList(serverAgent.getServerName())), serverAgent.getServerDomainName(),SMServerUpdateAction.DISABLE_SM, Long.parseLong(serverAgent.getServerMachineType()), 0L);
        SMServerUpdateHandler.updateSMServers(smServerUpdater);
    }

}
