package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ServerDiscoveryService;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.me.apm.server.audit.AuditUtil;

import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PerformApplicationDiscovery {

    /**
     * Acts only for a non-null resourceId whose server type contains windows or linux. Any other
     * input returns without auditing or discovering.
     */
    public static void startApplicationDiscovery(String resourceId, String displayName, String hostName, String serverType) {
        try{
            AMLog.logDiscoveryInfo("PerformApplicationDiscovery :: Application monitor discovery started for resourceId : " + resourceId + " serverType : " + serverType);
            boolean isSupportedOS = serverType != null && resourceId != null && (serverType.toLowerCase().contains("windows") || serverType.toLowerCase().contains("linux"));
            if (isSupportedOS) {
                AuditUtil auditUtil = new AuditUtil();
                String username = MyThreadLocal.getUserName();
                // The enterprise system admin is audited with the request host and "-" as user.
                // The thread-local user name stays "-" for the rest of this thread.
                if ((username != null) && "systemadmin_enterprise".equals(username)) {
                    String hostname = (MyThreadLocal.getHostName() != null) ? MyThreadLocal.getHostName() : "-";
                    username = "-";
                    MyThreadLocal.setUserName(username);
                    auditUtil.addChangestoAudit(DiscoveryProfileUtil.ADDM_STARTDISCOVERY, 0L, "am.discovery.audit.startServerDiscoveryAdmin", new String[]{displayName, String.valueOf(resourceId), hostName}, System.currentTimeMillis(), hostname, username);
                } else {
                    auditUtil.addChangestoAudit(DiscoveryProfileUtil.ADDM_STARTDISCOVERY, 0L, "am.discovery.audit.startServerDiscovery", new String[]{displayName, String.valueOf(resourceId), hostName}, System.currentTimeMillis());
                }

                ExecutorService enableAppDiscoveryExecutor = Executors.newSingleThreadExecutor();
                // Only hands the task to the executor, so this method returns before discovery
                // starts.
                CompletableFuture.runAsync(() -> { enableAppDiscoveryExecutor.execute(() -> {
                    try {
                        // Discovery begins 1500 ms after the task is handed off.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    ServerDiscoveryService discoveryService = new ServerDiscoveryService();
                    discoveryService.setAddMonitors(true);
                    try {
                        AMLog.logDiscoveryInfo("ApplicationDiscoveryThread : initiated application discovery for resource id " + resourceId);
                        // A non-numeric resourceId throws NumberFormatException here. It is caught
                        // just below and logged.
                        discoveryService.startDiscovery(new Properties(), Long.valueOf(resourceId));
                    } catch (Exception e) {
                        AMLog.debug("ApplicationDiscoveryThread :: Exception : " + e.getMessage());
                        e.printStackTrace();
                    }
                    });
                    enableAppDiscoveryExecutor.shutdown();
                    AMLog.logDiscoveryInfo("ApplicationDiscoveryThread has been closed for resource id " + resourceId);
                    try {
                        if (!enableAppDiscoveryExecutor.awaitTermination(10, TimeUnit.MINUTES)) {
                            enableAppDiscoveryExecutor.shutdownNow();
                            AMLog.logDiscoveryInfo("ApplicationDiscoveryThread :: Task execution time exceeded the defined limit for resource id " + resourceId);
                        }
                    } catch (InterruptedException e) {
                        enableAppDiscoveryExecutor.shutdownNow();
                        AMLog.logDiscoveryInfo("ApplicationDiscoveryThread closing due to task execution time exceeded for resource id " + resourceId + ". Exception occurred: " + e.getMessage());
                    }
                });
            }
        }catch(Exception e){
            AMLog.debug("Exception occurred while initiating Application Discovery : " + e.getMessage());//No I18N
            e.printStackTrace();
        }
    }
}
