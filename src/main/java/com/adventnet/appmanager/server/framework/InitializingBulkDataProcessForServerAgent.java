/*
 * Server-agent bulk-data job that reschedules itself on the APM_ServerAgent scheduler five minutes
 * after every run, whether the run succeeded or failed. Until one run gets through the whole
 * raw-data list, each run replays that list through DataCollectionProcessor and then triggers
 * failover actions for all agents. Every run ends by calling checkAndUpdateAgentStatus(30).
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.serveragent.model.AgentBulkDataInfo;
import com.adventnet.appmanager.serveragent.util.DataCollectionProcessor;
import com.adventnet.appmanager.serveragent.util.ServerAgentUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.util.List;

class InitializingBulkDataProcessForServerAgent implements Runnable {
    
    /**
     * The same instance is rescheduled, so a run that throws before this flag is set repeats the
     * whole replay next time.
     */
    private boolean isbulkProcessDone = false;
    public void run() {
        try {
            AMLog.serverAgent("Bulkdata initilaizing process started "+isbulkProcessDone);
            if(!isbulkProcessDone) {
                List<AgentBulkDataInfo> dataList = ServerAgentUtil.getRawData();
                for(AgentBulkDataInfo data : dataList) {
                    Long lastDataCollectionTime = DBUtil.getMonitorLastDataCollectionTime((int) data.getResourceId());
                    // Example: data at 1500 against a last collection at 1200 is newer and goes
                    // with false; data at 1200 or earlier goes with true.
                    boolean isDataNewer = data.getCollectionTime() > lastDataCollectionTime;
                    if(isDataNewer) {
                        DataCollectionProcessor.getInstance().processData(data.getResourceId(), data.getCollectionTime(), false);
                    } else {
                        DataCollectionProcessor.getInstance().processData(data.getResourceId(), data.getCollectionTime(), true);
                    }                    
                }
                isbulkProcessDone = true;
                ServerAgentUtil.triggerFailOverActionsForAllAgents();
            }
            ServerAgentUtil.checkAndUpdateAgentStatus(30);
        } catch (Exception e){
            AMLog.serverAgent("Bulkdata initilaizing process is failed due to this exception : "+e.getMessage());
            e.printStackTrace();
        } finally {
            // 1000 ms × 60 × 5 = 300000 ms, i.e. five minutes from now.
            long nextSchedule = System.currentTimeMillis()+(1000L*60*5);
            Scheduler.getScheduler("APM_ServerAgent").scheduleTask(this, nextSchedule);
        }
    }
}
