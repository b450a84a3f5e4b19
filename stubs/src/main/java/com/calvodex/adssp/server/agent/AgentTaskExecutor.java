// Stands in for the self-service product's logon-agent task runner (com.calvodex.adssp.server.agent.AgentTaskExecutor): installing
// on Windows, Mac or Linux machines needs those machines, which are not here; the agent version offered is the
// package's (agent_versions.properties).
package com.calvodex.adssp.server.agent;

import com.calvodex.adssp.server.util.CommonUtil;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

public class AgentTaskExecutor {
    private static final Logger LOGGER = Logger.getLogger(AgentTaskExecutor.class.getName());

    /** The agent version the server offers for the OS ("Mac OS X", a Linux distribution, else Windows). */
    public static String getAgentVersion(String os) {
        HashMap v = CommonUtil.getAgentVersionDetails();
        String o = os == null ? "" : os.toLowerCase();
        Object r = o.contains("mac") ? v.get("MacAgentVersion") : o.contains("linux") || o.contains("ubuntu") || o.contains("centos")
                || o.contains("red hat") ? v.get("LinuxAgentVersion") : v.get("WindowsAgentVersion");
        return r == null ? null : r.toString();
    }

    /** Records the task's outcome on the machine's properties: it cannot run without the machine. */
    public static void handleRemoteTask(Properties machineProp, String userName, String password, String installWith) {
        machineProp.put("STATUS", "FAILED");
        machineProp.put("ERROR_MESSAGE", "adssp.logonagent.install.machine_unreachable");
        LOGGER.info("Agent task for " + machineProp.getProperty("machineName") + " not run: machine unreachable");
    }
}
