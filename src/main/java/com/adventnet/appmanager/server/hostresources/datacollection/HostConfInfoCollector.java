/*
 * Collects a host's configuration details and hands them to HostConfInfoUpdate. run picks the path
 * from the MODE property. SNMP goes to HostSnmpConfInfoCollector. Telnet, SSH and WMI instead load
 * OS-family command lists from ConfigInfoCommands.properties into the static resTypeVsConfCMDs
 * map, run them through a protocol class created by reflection, and reshape the raw per-command
 * output into a map of attribute name to value lines. For Windows resource types the detected OS
 * name is registered for attribute migration before the update. Every step shares the same
 * hostProps object, and collectData adds removeCmdPrompt to it.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.hostresources.util.HostConfInfoGeneric;
import com.adventnet.appmanager.server.hostresources.util.HostConfInfoUpdate;
import com.adventnet.appmanager.server.hostresources.util.HostConfOSInfoParser;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class HostConfInfoCollector {

    /**
     * Shared by every instance: maps an OS family key (Linux, SUN, Windows, AIX) to its
     * configuration commands. It is filled lazily by loadConfigCmdsFile, and this class only
     * appends to it.
     */
    public static Hashtable<String, ArrayList<String>> resTypeVsConfCMDs = new Hashtable<String, ArrayList<String>>();

    /**
     * Connection and resource settings; run reads MODE, resourceId and resourceType, and the same
     * object is passed to the protocol class and to HostConfInfoUpdate.
     */
    private Properties hostProps = new Properties();

    /**
     * With this constructor hostProps is empty, and run and getFormattedOutputs need MODE, so this
     * suits only helpers such as getConfigCmds and loadConfigCmdsFile.
     */
    public HostConfInfoCollector() {

    }

    public HostConfInfoCollector(Properties hostProps) {
        this.hostProps = hostProps;
    }

    /**
     * Precondition: MODE must be present, and for Windows resource types resourceId must parse as
     * an int. An empty result from either collection path ends the run without an update. For
     * Windows types collected over telnet or SSH no OS name is derived, so null is passed to the
     * migrator.
     */
    public void run() {
        String mode = hostProps.getProperty("MODE");
        String resourceId = hostProps.getProperty("resourceId");
        HashMap<String, Vector<String>> formattedOutputs = null;
        String resourceType = hostProps.getProperty("resourceType");
        HostSnmpConfInfoCollector snmp = null;
        if (mode.equalsIgnoreCase("snmp")) {
            snmp = new HostSnmpConfInfoCollector();
            formattedOutputs = snmp.getData(hostProps);
        } else {
            AMLog.serverOut("Server Configuration Info: Run : Command Execution stared for Resource Id: " + resourceId);
            // collectData returns null on any failure, including an ErrorMsg entry in the output,
            // and that stops the run here.
            Hashtable cmdOutputs = collectData();
            AMLog.serverOut("Server Configuration Info: Resource Id: " + resourceId + "  command outputs [before formatting]: " + cmdOutputs);
            if (cmdOutputs == null || cmdOutputs.size() == 0) {
                return;
            }

            formattedOutputs = getFormattedOutputs(cmdOutputs);
            AMLog.serverOut("Server Configuration Info: Resource Id: " + resourceId + "  command outputs [after formatting]: " + formattedOutputs);
        }
        if (formattedOutputs == null || formattedOutputs.size() == 0) {
            return;
        }
        // The OS name comes from the SNMP collector, or for WMI is parsed from the formatted
        // outputs and mapped to a supported Windows type name; it is registered before
        // HostConfInfoUpdate runs.
        if (Constants.server_windows.contains(resourceType)) {
            String osNameCollected = null;
            if (mode.equalsIgnoreCase("snmp")) {
                osNameCollected = snmp.getAPMSpecificMonitorTypeName();
            } else if (mode.equalsIgnoreCase("wmi")) {
                HostConfOSInfoParser parser = new HostConfOSInfoParser();
                osNameCollected = parser.parseOSNameValue(resourceType, mode, formattedOutputs);
                DiscoveryUtil discUtil = new DiscoveryUtil();
                osNameCollected = discUtil.convertWindowsTypeToAPMSupportedType("WMI", osNameCollected);
            }
            WindowsOsSpecificAttributeMigrator.addResourceIDToCheckForMigration(Integer.parseInt(resourceId), osNameCollected);
        }
        HostConfInfoUpdate updateObj = new HostConfInfoUpdate();
        updateObj.update(hostProps, formattedOutputs);

    }

    /**
     * Runs the configured commands and returns the protocol's raw output table, keyed by command.
     * It returns null when no protocol class matches MODE, the type has no commands, the output
     * carries an ErrorMsg entry, or an exception is thrown.
     */
    private Hashtable collectData() {
        try {
            String resourceId = hostProps.getProperty("resourceId");
            PerformDataCollectionIfc pdcifc = getProtocolInstance();
            if (pdcifc == null) {
                AMLog.serverOut("Server Configuration Info: Resource Id: " + resourceId + "  Protocol Class For this Object " + hostProps.getProperty("resourceType") + " is null. Cannot proceed datacollection.");
                return null;
            }

            String resourceType = hostProps.getProperty("resourceType");

            Hashtable<String, Vector> cmdsVsOutputVec = getConfigCmdsTable(resourceType);
            if (cmdsVsOutputVec == null || cmdsVsOutputVec.size() == 0) {
                return null;
            }
            AMLog.serverOut("Server Configuration Info: configuration Command Execution started for Resource Id: " + resourceId + " cmdsVsOutputVec " + cmdsVsOutputVec.toString());

            // Set on the shared hostProps before execution, so both the protocol and the later
            // update call see it.
            hostProps.setProperty("removeCmdPrompt", "true");
            Hashtable outputs = null;
            // Types containing "windows" in any case send one comma-joined script list to the WMI
            // implementation; every other type sends the command table built by
            // getConfigCmdsTable.
            if (resourceType.toLowerCase().indexOf("windows") != -1) {
                try {
                    String cmdVsArguments = createCommandString(resourceType);
                    if (!"".equals(cmdVsArguments)) {
                        WindowsPerformDataCollectionIfcImpl wpdcifc = (WindowsPerformDataCollectionIfcImpl) pdcifc;
                        outputs = wpdcifc.doAndGetResult(hostProps, cmdVsArguments);
                    } else {
                        AMLog.serverOut("(HostConfInfoCollector):(collectData) no conf scripts are available to form cmdVsArguments object and hence unable to collect configuration info of the host: " + resourceId);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                outputs = pdcifc.doAndGetResult(hostProps, cmdsVsOutputVec);
            }

            // The protocol reports failure through an ErrorMsg entry, and any such entry discards
            // the whole result.
            String errorFromOutput = (String) outputs.get("ErrorMsg");
            if (errorFromOutput != null) {
                AMLog.serverOut("Server Configuration Info: configuration Command Execution completed for Resource Id: " + resourceId + " and there are some errors : " + errorFromOutput);
                return null;
            }
            AMLog.serverOut("Server Configuration Info: configuration Command Execution completed for Resource Id: " + resourceId);
            return outputs;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the command table from the family's command list; null when the type has no commands.
     */
    private Hashtable<String, Vector> getConfigCmdsTable(String resourceType) {
        ArrayList cmdsList = getConfigCmds(resourceType);
        Hashtable<String, Vector> cmdsVsOutputVec = createOutputVector(cmdsList);
        return cmdsVsOutputVec;
    }

    /**
     * Any resource type starting with "windows", ignoring case, uses the shared "Windows" list;
     * other types must match a family key exactly, for example "Linux". A missing or empty list
     * causes one reload of the file and a second lookup, so the result can still be null. The list
     * returned is the one held in resTypeVsConfCMDs.
     */
    public ArrayList<String> getConfigCmds(String resourceType) {
        ArrayList<String> aListCMDs = null;
        if (resourceType.toLowerCase().startsWith("windows")) {
            aListCMDs = resTypeVsConfCMDs.get("Windows");
        }
        else{
            aListCMDs = resTypeVsConfCMDs.get(resourceType);
        }
        if (aListCMDs == null || aListCMDs.size() == 0) {
            loadConfigCmdsFile();
            if (resourceType.toLowerCase().startsWith("windows")) {
                aListCMDs = resTypeVsConfCMDs.get("Windows");
            }
            else{
               aListCMDs = resTypeVsConfCMDs.get(resourceType);
            }
        }
        AMLog.serverOut("Server Configuration Info: Configuration Info Commands for resource type " + resourceType + " is " + aListCMDs);
        return aListCMDs;
    }

    /**
     * Rereads the file on every call and adds commands not already present to the shared lists. A missing or empty file
     * leaves the map unchanged.
     */
    public void loadConfigCmdsFile() {
        Properties allCMDs = new Properties();
        BufferedInputStream bin = null;
        try {
            // The file sits under NmsUtil.AIM_ROOT; a failed open or load is printed and leaves
            // allCMDs empty.
            bin = new BufferedInputStream(new FileInputStream(NmsUtil.AIM_ROOT + "/conf/ConfigInfoCommands.properties"));
            allCMDs.load(bin);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closed in finally so the stream is released even when load throws.
            if (bin != null) {
                try {
                    bin.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (allCMDs == null || allCMDs.size() == 0) {
            return;
        }
        groupCommands(allCMDs);
    }

    /**
     * Sorts each property by its key prefix into a family list and appends the value, which is the
     * command, unless the list already holds it. That check keeps repeated reloads from adding
     * duplicates. Properties enumerates keys in hash order, so list order need not follow the
     * file.
     */
    private void groupCommands(Properties allCMDs) {
        String type = "";
        ArrayList<String> al = null;
        Enumeration keys = allCMDs.keys();
        while (keys.hasMoreElements()) {
            String cmd = (String) keys.nextElement();
            if (cmd.startsWith("Linux_")) {
                type = "Linux";
                al = resTypeVsConfCMDs.get("Linux");
            }
            if (cmd.startsWith("SUN_")) {
                type = "SUN";
                al = resTypeVsConfCMDs.get("SUN");
            }
            if (cmd.startsWith("Windows_")) {
                type = "Windows";
                al = resTypeVsConfCMDs.get("Windows");
            }
            if (cmd.startsWith("AIX_")) {
                type = "AIX";
                al = resTypeVsConfCMDs.get("AIX");
            }
            // The first command for a family creates its list and registers it in the shared map.
            if (al == null) {
                al = new ArrayList<String>();
                resTypeVsConfCMDs.put(type, al);
            }
            if (!al.contains(allCMDs.getProperty(cmd))) {
                al.add(allCMDs.getProperty(cmd));
            }
        }
    }

    /**
     * Maps each command to an empty Vector, the table passed to doAndGetResult for non-Windows
     * types. An entry of the form SET_PATH:<path> becomes the key SET_PATH with the path as its
     * only element, e.g. "SET_PATH:/usr/bin" gives {"SET_PATH": ["/usr/bin"]}. Repeated commands
     * collapse to one key, and an empty or null list gives null.
     */
    private Hashtable<String, Vector> createOutputVector(ArrayList<String> cmdsList) {
        Hashtable<String, Vector> ht = null;
        if (cmdsList == null || cmdsList.size() == 0) {
            return ht;
        } else {
            ht = new Hashtable<String, Vector>();
        }
        for (int i = 0; i < cmdsList.size(); i++) {
            String cmd = cmdsList.get(i);
            if (cmd != null && cmd.startsWith("SET_PATH:")) {
                cmd = cmd.substring("SET_PATH:".length());
                Vector v = new Vector();
                v.add(cmd);
                ht.put("SET_PATH", v);
            } else {
                ht.put(cmd, new Vector());
            }
        }

        return ht;
    }

    /**
     * Joins the Windows command list with commas, e.g. ["a.vbs", "b.vbs"] gives "a.vbs,b.vbs". A
     * command is skipped when its text already occurs anywhere in the string built so far. That
     * drops exact repeats and also any command contained in an earlier one. An empty list returns
     * "", which collectData treats as nothing to run.
     */
    private String createCommandString(String resourceType) throws Exception {
        ArrayList cmdsList = getConfigCmds(resourceType);
        String output = "";
        
        if (cmdsList == null || cmdsList.size() == 0) {
            return output;
        }
        int sz = cmdsList.size();
            
        for (int i = 0; i < sz; i++) {
            String cmd = (String) cmdsList.get(i);
            if(output.contains(cmd))
            {
                continue;
            }
            if (i == sz - 1) {
                output += cmd;
            } else {
                output += cmd + ",";
            }
        }
        return output;
    }

    /**
     * Creates the class named by getProtocolClassName through its no-argument constructor and
     * initializes it with hostProps. It returns null when MODE has no class or construction fails;
     * exceptions are printed, not thrown.
     */
    private PerformDataCollectionIfc getProtocolInstance() {
        String className = getProtocolClassName();
        if (className == null || className.length() == 0) {
            return null;
        }
        PerformDataCollectionIfc pfdc = null;
        try {
            pfdc = (PerformDataCollectionIfc) Class.forName(className).newInstance();
            pfdc.initialize(hostProps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pfdc;
    }

    /**
     * Telnet and SSH share the CLI implementation and WMI uses the Windows one; any other MODE,
     * snmp included, yields null.
     */
    private String getProtocolClassName() {
        String type = null;
        String mode = hostProps.getProperty("MODE");
        if (mode.equalsIgnoreCase("telnet") || mode.equalsIgnoreCase("ssh")) {
            type = "com.adventnet.appmanager.util.CLIPerformDataCollectionIfcImpl";
        }
        else if (mode.equalsIgnoreCase("wmi")) {
            type = "com.adventnet.appmanager.server.hostresources.datacollection.WindowsPerformDataCollectionIfcImpl";
        }
        return type;
    }

    /**
     * Turns raw output into a map of attribute name to value lines, by MODE; any other mode gives
     * an empty map. An exception ends formatting, and the entries gathered so far are returned.
     */
    public HashMap<String, Vector<String>> getFormattedOutputs(Hashtable<String, Vector> outputs) {
        HashMap<String, Vector<String>> formattedOutputs = new HashMap<String, Vector<String>>();
        try {
            String mode = hostProps.getProperty("MODE");
            if (mode.equalsIgnoreCase("telnet") || mode.equalsIgnoreCase("ssh")) {
                // For telnet and SSH each command's lines are cloned. Leading lines are dropped
                // until one starts with a marker (CONF_, PROC_INFO:, MEM_INFO:, NET_ADAP_INFO:,
                // PRINT_INFO:). That marker line is removed too, and its text before the first ':'
                // becomes the key for all later lines. Example: ["$ ", "CONF_OS:", "a", "b"] gives
                // {"CONF_OS": ["a", "b"]}. Only the first marker in each command's output counts.
                Enumeration en = outputs.keys();
                while (en.hasMoreElements()) {
                    String cmd = (String) en.nextElement();

                    Vector outputLines = outputs.get(cmd);
                    Vector outputForCmd = (Vector) outputLines.clone();
                    if (outputForCmd == null || outputForCmd.size() == 0) {
                        continue;
                    }
                    boolean removeJunkLine = true;
                    int size = outputForCmd.size();
                    for (int i = 0; i < size; i++) {
                        try {
                            String line = (String) outputForCmd.get(i);
                            boolean validLineStarted = line.startsWith("CONF_") || line.startsWith("PROC_INFO:") || line.startsWith("MEM_INFO:") || line.startsWith("NET_ADAP_INFO:") || line.startsWith("PRINT_INFO:");
                            if (removeJunkLine && !validLineStarted) { //to remove junk lines from the response
                                outputForCmd.remove(i);
                                --i;
                                continue;
                            }else if (validLineStarted) {//to stop removing lines from here
                                removeJunkLine = false;
                                outputForCmd.remove(i);
                                --i;
                            }
                            // If the marker line is an error message, nothing is stored for this
                            // command.
                            boolean errorMsg = HostConfInfoGeneric.checkErrorMsg(line);
                            if (errorMsg) { //stop on error messages
                                break;
                            }
                                // A marker line without ':' makes substring throw; the catch logs
                                // the command and formatting moves on to the next one.
                                line = line.substring(0, line.indexOf(":")); //asset info

                            formattedOutputs.put(line, outputForCmd);
                            break;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            AMLog.serverErr("ERROR: SERVER CONFIGURATION INFO -> Formatting outputs -> command: " + cmd + " -> output: " + outputLines);
                            break;
                        }
                    }
                }
            } else if (mode.equalsIgnoreCase("wmi")) {
                // WMI vectors are changed in place, so removals here also change the caller's
                // table. The scriptExecutionTime and timedout entries are not treated as script
                // output.
                Enumeration en = outputs.keys();
                while (en.hasMoreElements()) {
                    String cmd = (String) en.nextElement();
                    if(cmd.equalsIgnoreCase("scriptExecutionTime") || cmd.equalsIgnoreCase("timedout")) {
                        continue;
                    }
                    Vector outputForCmd = (Vector) outputs.get(cmd);
                    if (outputForCmd == null || outputForCmd.size() == 0) {
                        continue;
                    }
                    String line = (String) outputForCmd.get(0);
                    // When the Windows Script Host banner opens the output, it and the line after
                    // it are dropped, and the next line becomes the first line.
                    if (line.startsWith("Microsoft (R) Windows Script")) {
                        outputForCmd.remove(0);
                        outputForCmd.remove(0);
                        if (outputForCmd.size() == 0) {
                            continue;
                        }
                        line = (String) outputForCmd.get(0);
                    }

                    // These three scripts open with a header line whose text before ':' names the
                    // group. The header is removed and the remaining lines are stored under that
                    // name. A header without ':' throws and ends formatting through the outer
                    // catch.
                    if (cmd.equals("conf-proc-info.vbs") || cmd.equals("conf-net-info.vbs") || cmd.equals("conf-prnt-info.vbs")) {
                        outputForCmd.remove(0);
                        int index = line.indexOf(":");
                        line = line.substring(0, index);
                        formattedOutputs.put(line, outputForCmd);
                        continue;
                    }

                    // Other scripts emit "key: value" lines, each stored as a one-element entry,
                    // e.g. "OS Name: X" gives {"OS Name": ["X"]}. A repeated key overwrites. A
                    // line without ':' is skipped.
                    for (int i = 0; i < outputForCmd.size(); i++) {
                        line = (String) outputForCmd.get(i);
                        int index = line.indexOf(":");
                        if (index == -1) {
                            continue;
                        }

                        String key = line.substring(0, index).trim();
                        String val = line.substring(index + 1).trim();

                        Vector<String> v = new Vector<String>();
                        v.add(val);
                        formattedOutputs.put(key, v);
                    }

                }
            }
        } catch (Exception ex) {
            AMLog.serverErr("HostConfInfoGeneric : getHostConfInfoValues() : Exception occoured while getting command outputs........");
            ex.printStackTrace();
        }
        return formattedOutputs;
    }
}
