// Stands in for the directory products' remote Windows executor (com.calvodex.ads.fw.agent.installation.WindowsHandler),
// which runs commands and MSI installs on Windows hosts over RemCom/WMI. No Windows host can be reached from here: each
// call answers, in the executor's response form, that the command was not run on the host.
package com.calvodex.ads.fw.agent.installation;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WindowsHandler {

    public static JSONObject executeCommand(Long agentId, String machineName, String userName, String password, String command, boolean waitForCompletion) {
        return notRun(machineName);
    }

    public static JSONObject installMsi(Long agentId, String machineName, String userName, String password, Map parameters, boolean waitForCompletion, List<String> sensitiveParams) {
        return notRun(machineName);
    }

    private static JSONObject notRun(String machineName) {
        JSONObject remcom = new JSONObject();
        remcom.put("ERROR_MESSAGE", "The remote host " + machineName + " could not be reached to run the command.");
        remcom.put("PRIORITY", 1L);
        remcom.put("EXECUTION_STATUS", 1);
        return new JSONObject().put("EXECUTION_STATUS", 1).put("EXECUTOR_NAME", "REMCOM").put("REMCOM", remcom);
    }
}
