/*
 * Scheduled task that refreshes the folder and file data of configured file servers, one domain at
 * a time. A persisted IsFileUpdateSchedulerRunning parameter acts as a guard: it is set before the
 * work starts and cleared at the end, and a run that finds it already true returns at once. For
 * each server that has configured shares, the task reads the OS version and machine type and then
 * picks one of three paths. It either updates the server directly, updates it through its cluster
 * nodes, or skips it. The helper getOsVersionInFloat turns a version string into a number, which
 * is compared against 6.0.
 */
package com.adventnet.sym.adsm.common.server.wengine;

import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.cluster.ClusterHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.cluster.ClusterUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.ntfs.FileUpdateTask;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileUpdateScheduler implements Task {
    private static Logger reportLogger = Logger.getLogger("ReportLogger");

    public void executeTask(TaskContext taskContext)
            throws TaskExecutionException {
        reportLogger.log(Level.INFO,
                "Scheduling the Folder update Task.......scheduleId:" + taskContext.getScheduleID() + ", taskId:  "
                        + taskContext.getTaskID() + ", InstanceId: " + taskContext.getID());
        // Both values come from persisted parameters. FileCreationThroughEvents is compared with
        // equals in its receiver position later, so it must not be null.
        String IsFileUpdateSchedulerRunning = ADSMPersUtil.getSyMParameter("IsFileUpdateSchedulerRunning");
        String FileCreationThroughEvents = ADSMPersUtil.getSyMParameter("FileCreationThroughEvents");
        if ("true".equals(IsFileUpdateSchedulerRunning))
            return;
        // From here until the final reset, an exception that escapes this method leaves the flag
        // at true, and every later run then returns early.
        ADSMPersUtil.updateSyMParameter("IsFileUpdateSchedulerRunning", "true");
        ArrayList domainList = DomainHandler.getConfiguredList(Long.valueOf(1L));
        for (Object domainObject : domainList) {
            Properties properties = (Properties) domainObject;
            String domainName = properties.getProperty("DOMAIN_NAME");
            HashMap hashMap = FileServerHandler.getConfiguredShares(domainName);

            // Domains with no configured shares, null or empty, are skipped.
            if (hashMap == null || hashMap.isEmpty()) {
                continue;
            }
            Set serverSet = hashMap.keySet();
            for (Object serverObject : serverSet) {
                String serverName = (String) serverObject;
                String osVersion = "";
                try {
                    // The OS version is only looked up when files are created through events;
                    // otherwise it stays empty and later parses to 0.0. The event data is tried
                    // first, then the directory object.
                    if (FileCreationThroughEvents.equals("true")) {
                        osVersion = EventDataUtil.getComputerOsVersion(serverName, domainName);
                        if (osVersion == null || osVersion.equals("")) {
                            osVersion = DirectoryObjectAPI.getInstance().getObjectOsVersion(domainName, "", serverName, "computer");
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // The two type flags decide the version used: the VServer type forces 8.0, the
                // VFiler type leaves 0.0, and any other type parses the OS version string. If the
                // type lookup fails, both flags stay false.
                float osVersionInFloat = 0.0f;
                Boolean isNetappVServerType = false;
                Boolean isNetappVFilerType = false;
                try {
                    Long fileServerType = EventDataUtil.getMachineType(domainName, serverName);
                    isNetappVServerType = MachineTypeUtil.checkMachineTypeExists(fileServerType, Arrays.asList(new Long[]{524288L}));
                    isNetappVFilerType = MachineTypeUtil.checkMachineTypeExists(fileServerType, Arrays.asList(new Long[]{256L}));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                if (!isNetappVServerType && !isNetappVFilerType) {
                    osVersionInFloat = getOsVersionInFloat(osVersion);
                } else if (isNetappVServerType) {
                    osVersionInFloat = 8.0f;
                }
                // The direct path is taken only when the server is enabled and either event-based
                // creation is off or the version is at most 6.0. With events on, 6.0 from "6.0
                // (6002)" takes the direct path, while 6.1 or a VServer's forced 8.0 goes to the
                // cluster check. A VFiler's 0.0 takes the direct path when the server is enabled.
                if (!ServerConfigAPI.isFileServerEnabled(serverName) || !(FileCreationThroughEvents.equals("false") || osVersionInFloat <= 6.0f)) {
                    // A server that leaves the direct path and has no configured cluster is
                    // skipped.
                    if (!ClusterUtil.isClusterCapConfigured(domainName, serverName)) {
                        reportLogger.log(Level.INFO, "The Disabled file server {0} is excluded from File update scheduler",new Object[]{serverName});
                        continue;
                    } else {
                        try {
                            reportLogger.log(Level.INFO, "Started fetching folders and files for CAP :" + serverName);
                            reportLogger.log(Level.INFO, "Hashmap is  :" + hashMap);
                            reportLogger.log(Level.INFO, "Hashmap get CAP name  is  :" + hashMap.get(serverName));

                            Boolean isEnabled = false;
                            // Looks for the first node whose machine type matches, and stops there
                            // in every case. With events on, the node's own OS version replaces
                            // the server's, with a fallback to the directory object if the event
                            // data has none.
                            ArrayList clusterNodes = ClusterHandler.getConfiguredClusterNodes(domainName, serverName);
                            if (clusterNodes != null) {
                                for (int i = 0; i < clusterNodes.size(); i++) {
                                    Properties nodeProps = (Properties) clusterNodes.get(i);
                                    Long machineType = (Long) nodeProps.get("MACHINE_TYPE");
                                    if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{64L}))) {
                                        isEnabled = true;
                                        if (FileCreationThroughEvents.equals("true")) {
                                            String clusterNodeName = (String) nodeProps.get("COMPUTER_NAME");
                                            osVersion = EventDataUtil.getComputerOsVersion(clusterNodeName, domainName);
                                            if (osVersion == null || osVersion.equals("")) {
                                                osVersion = DirectoryObjectAPI.getInstance().getObjectOsVersion(domainName, "", clusterNodeName, "computer");
                                            } else {
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                            if (!isEnabled) {
                                reportLogger.log(Level.INFO, "No Cluster Nodes are Enabled for CAP Name: " + serverName);
                            } else {
                                osVersionInFloat = getOsVersionInFloat(osVersion);
                                // Unlike the direct-path test, this one rejects 0.0, so with
                                // events on a cluster whose node version is unknown gets no
                                // update. The last constructor argument is true only on this
                                // cluster path.
                                if (FileCreationThroughEvents.equals("false") || (osVersionInFloat != 0.0f && osVersionInFloat <= 6.0f)) {
                                    reportLogger.log(Level.INFO, "File creation scheduler started for cluster");
                                    FileUpdateTask fileUpdateTask = new FileUpdateTask(domainName, serverName, (Properties) hashMap.get(serverName), false, true);
                                    fileUpdateTask.updateFiles();
                                }
                            }
                        } catch (Exception exception) {
                            reportLogger.log(Level.WARNING, "Error while updating files for CAP : " + serverName + ". The Error is : " + exception.getMessage());
                            exception.printStackTrace();
                        }
                        reportLogger.log(Level.INFO, "Finished fetching folders and files for server :" + serverName);
                    }
                } else {
                    try {
                        reportLogger.log(Level.INFO, "Started fetching folders and files for server :" + serverName);
                        reportLogger.log(Level.INFO, "Hashmap is  :" + hashMap);
                        reportLogger.log(Level.INFO, "Hashmap get Server name  is  :" + hashMap.get(serverName));
                        // The direct path passes false as the last constructor argument.
                        FileUpdateTask fileUpdateTask = new FileUpdateTask(domainName, serverName, (Properties) hashMap.get(serverName), false, false);
                        fileUpdateTask.updateFiles();
                    } catch (Exception exception) {
                        reportLogger.log(Level.WARNING, "Error while updating files for server : " + serverName + ". The Error is : " + exception.getMessage());
                        exception.printStackTrace();
                    }
                    reportLogger.log(Level.INFO, "Finished fetching folders and files for server :" + serverName);
                }
            }
        }
        // The completion time is recorded before the guard is cleared; neither update runs if an
        // exception escaped earlier.
        ADSMPersUtil.updateSyMParameter("LastFileUpdateScheduler", Long.valueOf(System.currentTimeMillis()).toString());
        ADSMPersUtil.updateSyMParameter("IsFileUpdateSchedulerRunning", "false");
        reportLogger.log(Level.INFO,
                "Completed the Folder update Scheduler Task.......scheduleId:" + taskContext.getScheduleID() + ", taskId:  "
                        + taskContext.getTaskID() + ", InstanceId: " + taskContext.getID());
    }

    public void stopTask()
            throws TaskExecutionException {
    }

    /**
     * Returns 0.0 for null, an empty string or "-". A string without "(" is parsed whole, and
     * otherwise only the text before "(" is parsed, with surrounding spaces ignored by
     * Float.parseFloat. For example, "6.1 (7601)" gives 6.1 and "10.0" gives 10.0. Any unparsable
     * text, such as "6.3.9600", prints the exception and gives 0.0.
     */
    public float getOsVersionInFloat(String osVersion) {
        try {
            if (osVersion == null || osVersion.equals("") || !osVersion.contains("(")) {
                return (osVersion == null || osVersion.equals("") || osVersion.equals("-")) ? 0.0f : Float.parseFloat(osVersion);
            }
            return Float.parseFloat(osVersion.substring(0, osVersion.indexOf('(')));
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0.0f;
        }
    }
}
