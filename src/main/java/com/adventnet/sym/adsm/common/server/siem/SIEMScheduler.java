/*
 * For each tool in the enabled configuration, checkServers tries every server and collects the
 * error of each failing one rather than stopping at the first. The collected text decides the
 * status written through checkAndUpdateStatus, and only a tool with no errors has its stop flag
 * cleared. The folder size is refreshed after all tools are checked.
 */
package com.adventnet.sym.adsm.common.server.siem;

import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The check of SIEM forwarding (task SIEMScheduler; SIEM/updateStatus runs it at once): every enabled tool's servers
 * (CONFIG_1) are reached on its port (CONFIG_2; over UDP a server can only be resolved). The tool's STATUS becomes
 * "success" or its servers' errors, and a tool whose forwarding stopped after failures forwards its pending files again
 * once its servers answer.
 */
public class SIEMScheduler implements Task
{
    private static final Logger REPORTLOGGER = Logger.getLogger("ReportLogger");
    /**
     * Connect timeout per server; each unreachable TCP server can hold the task for about ten
     * seconds.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    public void executeTask(TaskContext taskContext) throws TaskExecutionException
    {
        SIEMConfigUtil config = SIEMConfigUtil.getInstance();
        for (Map.Entry<String, JSONObject> siem : config.getEnabledSIEMConfig().entrySet())
        {
            String type = siem.getKey();
            String errors = checkServers(siem.getValue());
            REPORTLOGGER.log(Level.INFO, "SIEM check of {0}: {1}", new Object[]{type, errors.isEmpty() ? "success" : errors});
            // The status is "success", or "Error : " followed by each failing server with its
            // exception.
            config.checkAndUpdateStatus(type, errors.isEmpty() ? "success" : "Error : " + errors);
            // Resuming needs every server to pass; a single error leaves the stop flag as it was.
            if (errors.isEmpty())
            {
                resumeForwarding(type);
            }
        }
        // Its result is not used here.
        SIEMConfigUtil.getFolderSize();
    }

    private static String checkServers(JSONObject siem)
    {
        StringBuilder errors = new StringBuilder();
        // Any protocol text containing "udp" in any case selects the resolve-only check.
        boolean udp = siem.optString("CONFIG_3").toUpperCase().contains("UDP");
        for (String server : SIEMTextForwarder.splitServers(siem.optString("CONFIG_1")))
        {
            try
            {
                if (udp)
                {
                    // UDP needs no connection, so the only test is that the name resolves.
                    InetAddress.getByName(server);
                }
                else
                {
                    try (Socket socket = new Socket())
                    {
                        // The port is read from CONFIG_2 and trimmed; a non-numeric value throws
                        // NumberFormatException, which is reported as that server's error. The
                        // socket is closed as soon as the connect succeeds.
                        socket.connect(new InetSocketAddress(server, Integer.parseInt(siem.optString("CONFIG_2").trim())), TIMEOUT_MILLIS);
                    }
                }
            }
            catch (Exception e)
            {
                // Entries are joined by " \n ", each written as "server: exception".
                errors.append(errors.length() == 0 ? "" : " \n ").append(server).append(": ").append(e);
            }
        }
        return errors.toString();
    }

    private static void resumeForwarding(String type)
    {
        // Compared ignoring case; any other type changes no flag.
        if (type.equalsIgnoreCase("splunk"))
        {
            SplunkAPI.isSplunkStopForward = false;
        }
        else if (type.equalsIgnoreCase("syslog"))
        {
            SyslogAPI.isSyslogStopForward = false;
        }
        else if (type.equalsIgnoreCase("arcsight"))
        {
            ArcSightAPI.isArcsightStopForward = false;
        }
    }

    /**
     * Does nothing; the task keeps no state between runs to release.
     */
    public void stopTask() throws TaskExecutionException
    {
    }
}
