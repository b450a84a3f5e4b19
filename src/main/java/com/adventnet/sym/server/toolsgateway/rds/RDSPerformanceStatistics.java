/*
 * Accumulates per-client traffic and echo latency, and builds a JSON snapshot of an RDS session's
 * participants along with host CPU and memory figures. Client managers add byte counts through
 * setUploadData and setDownloadData as commands pass. getPerformanceStatistics reads every
 * participant's interval counters, which return the bytes since the previous read and reset, while
 * overall totals keep growing. Each snapshot therefore starts a new interval for every
 * participant, and it blocks while getCPUUsage samples the operating system.
 */
package com.adventnet.sym.server.toolsgateway.rds;

import com.me.devicemanagement.framework.server.websockets.ClientManager;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The real time performance statistics can be obtained from this class.
 */
public class RDSPerformanceStatistics {

    /**
     * Interval counters cleared by getUploadData and getDownloadData; the overall fields below are
     * never reset.
     */
    private long lastMinuteUploadData = 0;
    private long lastMinuteDownloadData = 0;
    /**
     * Holds only the latest echo round trip in milliseconds; it is not cleared on read and stays 0
     * until the first reply.
     */
    private long lastMinuteLatency;
    private long overallUploadData = 0;
    private long overallDownloadData = 0;
    private static Logger rdsGatewayLogger = Logger.getLogger("RDSGatewayLogger");
    /**
     * Replaced by a fresh map on each addCPUStatistics call.
     */
    private Map<String, Integer> cpuPerformance = new HashMap<>();

    /**
     * Upload data corresponds to commands received from this client.
     */
    public void setUploadData(long uploadData) {
        lastMinuteUploadData += uploadData;
        overallUploadData += uploadData;
    }

    /**
     * Download data corresponds to commands sent to this client.
     */
    public void setDownloadData(long downloadData) {
        overallDownloadData += downloadData;
        lastMinuteDownloadData += downloadData;
    }

    /**
     * Latency corresponds to time taken for a single echo between the gateway
     * and this client.
     */
    public void setLatency(long lastMinuteLatency) {
        this.lastMinuteLatency = lastMinuteLatency;
    }

    public long getUploadData() {
        // Read-and-clear: a second call with no traffic in between returns 0.
        long lastMinData = this.lastMinuteUploadData;
        this.lastMinuteUploadData = 0L;
        return lastMinData;
    }

    public long getDownloadData() {
        long lastMinData = this.lastMinuteDownloadData;
        this.lastMinuteDownloadData = 0L;
        return lastMinData;
    }

    public long getLatency() {
        return this.lastMinuteLatency;
    }

    /**
     * If an exception occurs while building, the entries added so far are returned, and cpustats
     * is absent if the failure comes before addCPUStatistics.
     */
    public JSONObject getPerformanceStatistics(RDSSession session) {
        JSONObject performanceStatusResp = new JSONObject();
        JSONArray clients = new JSONArray();
        Map<Long, ClientManager> participants = session.getParticipantsMap();
        try {
            for (Iterator clientList = participants.keySet().iterator(); clientList.hasNext();) {
                Long clientId = (Long) clientList.next();
                ClientManager cliMgr = (ClientManager) participants.get(clientId);
                addClientsStatistics(cliMgr, clients);
            }
            performanceStatusResp.put("participants", clients);
            addCPUStatistics(performanceStatusResp);
        } catch (Exception e) {
        }
        return performanceStatusResp;
    }

    private void addCPUStatistics(JSONObject performanceStatusResp) {
        cpuPerformance = RDSPerformanceStatistics.getCPUUsage();
        JSONObject cpuStats = new JSONObject();
        cpuStats.put("CPU_USAGE", cpuPerformance.get("cpuUsage"));
        cpuStats.put("CPU_MEMORY", cpuPerformance.get("memoryUsage"));
        cpuStats.put("TOTAL_MEMORY", cpuPerformance.get("totalMemory"));
        cpuStats.put("USED_MEMORY", cpuPerformance.get("usedMemory"));
        performanceStatusResp.put("cpustats", cpuStats);
    }

    private void addClientsStatistics(ClientManager participant, JSONArray clients) {
        JSONObject clientStats = new JSONObject();
        clientStats.put("CLIENT_NAME", participant.getClientName());
        clientStats.put("CLIENT_ID", participant.getClientId());
        clientStats.put("CLIENT_TYPE", participant.getClientType());
        // Each participant must be an RDSClientManager; reading UPLOAD_DATA and DOWNLOAD_DATA also
        // resets its interval counters.
        clientStats.put("LATENCY", ((RDSClientManager) participant).rdsPerformanceStatistics.getLatency());
        clientStats.put("UPLOAD_DATA", ((RDSClientManager) participant).rdsPerformanceStatistics.getUploadData());
        clientStats.put("OVERALL_UPLOAD_DATA", ((RDSClientManager) participant).rdsPerformanceStatistics.overallUploadData);
        clientStats.put("DOWNLOAD_DATA", ((RDSClientManager) participant).rdsPerformanceStatistics.getDownloadData());
        clientStats.put("OVERALL_DOWNLOAD_DATA", ((RDSClientManager) participant).rdsPerformanceStatistics.overallDownloadData);
        if (participant.getClientType().equals("RDS_VIEWER")) {
            RDSViewerManager rdsViewer = (RDSViewerManager) participant;
            clientStats.put("CLIENT_NAME", rdsViewer.getUsername());
        } else if (participant.getClientType().equals("RDS_NEW_VIEWER")) {
            RDSNewViewerManager rdsViewer = (RDSNewViewerManager) participant;
            clientStats.put("CLIENT_NAME", rdsViewer.getUsername());
        } else {
            clientStats.put("CLIENT_NAME", participant.getClientName());
        }
        // An agent is moved to index 0 and the former first entry is appended, so [V1, V2] plus
        // agent A becomes [A, V2, V1]. With an empty array the agent is simply added.
        if ((participant.getClientType().equals("RDS_NEW_AGENT") || participant.getClientType().equals("RDS_AGENT")) && clients.length() != 0) {
            JSONObject firstClient = clients.getJSONObject(0);
            clients.put(0, clientStats);
            clients.put(firstClient);
        } else {
            clients.put(clientStats);
        }
    }

    /**
     * Samples up to 20 times, sleeping 200 ms before each, so it blocks for at least 200 ms and up
     * to about 4 seconds. A CPU reading of 0 or less is retried because getSystemCpuLoad returns a
     * negative value when unavailable. Memory is read in MiB. If no positive value arrives,
     * cpuUsage can end at 0 or below and the memory figures at 0 or -1.
     */
    public static HashMap<String, Integer> getCPUUsage() {
        OperatingSystemMXBean operatingSystemMXBean = null;
        HashMap<String, Integer> systemStats = new HashMap<>();
        int cpuUsage = -1;
        int memoryUsage = -1;
        int iterationLimit = 20;
        int totalMemory = 0;
        int availableMemory = 0;
        int usedMemory = 0;
        try {
            operatingSystemMXBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
            for (int loopIterator = 0; loopIterator < iterationLimit; loopIterator++) {
                Thread.sleep(200);
                if (cpuUsage <= 0) {
                    Double doubleCpuUse = operatingSystemMXBean.getSystemCpuLoad();
                    doubleCpuUse = doubleCpuUse * 100;
                    cpuUsage = doubleCpuUse.intValue();
                }
                if (memoryUsage <= 0) {
                    if (totalMemory <= 0) {
                        totalMemory = (int) (operatingSystemMXBean.getTotalPhysicalMemorySize() / (1024 * 1024));
                    }
                    if (availableMemory <= 0) {
                        availableMemory = (int) (operatingSystemMXBean.getFreePhysicalMemorySize() / (1024 * 1024));
                    }
                }
                // Stop sampling once CPU load and both memory figures are available
                if (cpuUsage > 0 && totalMemory > 0 && availableMemory > 0) {
                    break;
                }
            }
        } catch (Exception e) {
            rdsGatewayLogger.log(Level.SEVERE, "Exception caught while calculating CPU usage of system", e);
        }
        // Integer percentage of physical memory in use: 16384 MiB total and 4096 MiB free give
        // 12288 MiB used and 75.
        if (totalMemory > 0 && availableMemory > 0) {
            usedMemory = totalMemory - availableMemory;
            memoryUsage = usedMemory * 100 / totalMemory;
        }
        systemStats.put("cpuUsage", cpuUsage);
        systemStats.put("totalMemory", totalMemory);
        systemStats.put("memoryUsage", memoryUsage);
        systemStats.put("usedMemory", usedMemory);
        rdsGatewayLogger.log(Level.INFO, "CPU usage of system: {0}", cpuUsage);
        rdsGatewayLogger.log(Level.INFO, "Memory usage of system: {0}", memoryUsage);
        return systemStats;
    }

}
