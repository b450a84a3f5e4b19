package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ProcessBuilderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the nmap binary from an Nmap folder under the JVM's working directory.
 */
public class NMapUtil {

    private static final String NMAPPATH = System.getProperty("user.dir");  //NOT-LOCALIZED
    /**
     * Matches lines such as "80/tcp open http". Only the part before "/" is kept, giving "80".
     * "open" must be followed by whitespace, so a state like "open|filtered" is not matched.
     */
    private static final String PATTERN_FOR_NMAP_PORTS_EXTRACTION = "(^\\d+\\/.+)\\s+(open)\\s+(\\S+)";  //NOT-LOCALIZED
    /**
     * The first line matching either form wins. Group 1 holds the aggressive guesses and group 2
     * the exact OS details.
     */
    private static final String PATTERN_FOR_NMAP_OS_TYPE = "Aggressive OS guesses: (.+)|OS details: (.+)";  //NOT-LOCALIZED
    /**
     * Read once when the class loads. A missing or non-numeric config value leaves 60, because the
     * parse error is caught below.
     */
    private static int nmapTimeout = 60; //NOT-LOCALIZED
    static {
        try {
            if (DBUtil.hasGlobalConfigValue("am.addm.nmap.timeout")) {
                nmapTimeout = Integer.parseInt(DBUtil.getGlobalConfigValue("am.addm.nmap.timeout"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            String errorMessage = e.getMessage();
            if(errorMessage!=null) {
                AMLog.logDiscoveryInfo("NMap Integration : Exception while getting am.addm.nmap.timeout value from AM_GLOBALCONFIG, Error is : "+errorMessage);
            } else {
                AMLog.logDiscoveryInfo("NMap Integration : Exception while getting am.addm.nmap.timeout value from AM_GLOBALCONFIG.");
            }
        }
    }

    /**
     * A single comma-joined string such as "80,443" also works, since ports are joined with commas
     * anyway.
     */
    public static Map<String,ArrayList<String>> nmapUtilScanning(String ipAddress,String ports) {
    	ArrayList<String> arrayOfPorts = new ArrayList<>();
    	arrayOfPorts.add(ports);
    	return nmapUtilScanning(ipAddress,arrayOfPorts);
    }

    /**
     * Returns an empty map when nmap gives no output or fails. Otherwise the map holds exactly one
     * key, ipAddress.
     */
    public static Map<String, ArrayList<String>> nmapUtilScanning(String ipAddress, ArrayList<String> ports){
    	Map<String, ArrayList<String>> nMapDetails = new HashMap<>();
        try {
            String outputOfCommand = performNMapForGivenIpAndPorts(ipAddress, ports);
            AMLog.logDiscoveryInfo("NMap Integration : output of nmap command for Ip address "+ipAddress+" :\n"+outputOfCommand); //NOT-LOCALIZED
            if (outputOfCommand.length() > 0) {
                nMapDetails = convertCommandOutputToMapOfOpenPorts(ipAddress,outputOfCommand);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nMapDetails;
    }
    
    /**
     * If nmap gave no output, openPorts.get(ipAddress) is null and the copy in
     * getOnlyOpenPortsAndType throws. The catch then returns the configured ports unchanged, so
     * every port is treated as open.
     */
    public static Properties doNmapScanningForUserConfiguredPorts(String ipAddress, Properties userConfiguredPorts) {
        Properties openPortsAfterNmapScanning = new Properties();
        try {
        	Map<String, ArrayList<String>> openPorts = nmapUtilScanning(ipAddress, getPortsForNmapScanning(userConfiguredPorts));
            AMLog.logDiscoveryInfo("NMap Integration : Open Ports for Given IpAddress "+ipAddress+" after NMap Scanning : "+openPorts); //NOT-LOCALIZED
            openPortsAfterNmapScanning  = getOnlyOpenPortsAndType(userConfiguredPorts,openPorts.get(ipAddress));
        } catch (Exception e) {
            openPortsAfterNmapScanning = userConfiguredPorts;
            String errorMessage = e.getMessage();
            if(errorMessage!=null) {
                AMLog.logDiscoveryInfo("NMap Integration : Exception occured during Nmap Scanning for Ip address : "+ipAddress+" and Exception is : "+errorMessage);
            } else {
                AMLog.logDiscoveryInfo("NMap Integration : Exception occured during Nmap Scanning for Ip address : "+ipAddress);
            }
            e.printStackTrace();
        }
        AMLog.logDiscoveryInfo("NMap Integration : Monitor Type with its Open Ports for Remote Discovery of Ip address "+ipAddress+" After NMap Scanning "+openPortsAfterNmapScanning); //NOT-LOCALIZED
        return openPortsAfterNmapScanning;
    }

    public static Map<String, ArrayList<String>> convertCommandOutputToMapOfOpenPorts(String ipAddress,String outputOfCommand) {
        Map<String, ArrayList<String>> nMapDetails = new HashMap<>();
        // With CRLF output each line keeps a trailing "\r". The port pattern still matches, and
        // the OS result is trimmed.
        String[] eachLinesOfCommand = outputOfCommand.split("\n");  //NOT-LOCALIZED
        Pattern pattern = Pattern.compile(PATTERN_FOR_NMAP_PORTS_EXTRACTION);
        ArrayList<String> openPorts = new ArrayList<>();
        for (String eachLine : eachLinesOfCommand) {
            Matcher m1 = pattern.matcher(eachLine);
            if (m1.find()) {
                String portAndService = m1.group(1);
                openPorts.add(portAndService.substring(0,portAndService.indexOf("/")));  //NOT-LOCALIZED
            }
        }
        // The ipAddress key is always present, possibly with an empty list.
        nMapDetails.put(ipAddress, openPorts);
        return nMapDetails;
    }

    public static String performNMapForGivenIpAndPorts(String ipAddress, ArrayList<String> ports) {
        String outputOfCommand = "";
        try {
            String combinationOfPorts = String.join(",", ports);  //NOT-LOCALIZED
            String path = ""; //NOT-LOCALIZED
            List<String> scriptArgs = new ArrayList<>();
            String os = System.getProperty("os.name");
            // On Windows nmap is launched through cmd.exe /C. Any other or unknown OS runs the
            // binary directly.
            if(os!=null && (os.trim().toLowerCase().indexOf("windows")!=-1)) {  //NOT-LOCALIZED
                path = "cmd.exe";  //NOT-LOCALIZED
                scriptArgs.add("/C");  //NOT-LOCALIZED
                scriptArgs.add(NMAPPATH +File.separator+ "Nmap" +File.separator+"nmap");  //NOT-LOCALIZED
            } else {
                path = NMAPPATH +File.separator+ "Nmap" +File.separator+"nmap";  //NOT-LOCALIZED
            }
            scriptArgs.add("-p");  //NOT-LOCALIZED
            scriptArgs.add(combinationOfPorts);
            // Makes nmap list only open ports, so every matched line is an open port.
            scriptArgs.add("--open");  //NOT-LOCALIZED
            scriptArgs.add(ipAddress);
            AMLog.logDiscoveryInfo("NMap Integration : Nmap command executed for Ip address : "+ipAddress+" is : "+String.join(" ", scriptArgs));  //NOT-LOCALIZED
            ProcessBuilderUtil processBuilderUtil = new ProcessBuilderUtil(path, scriptArgs, null,nmapTimeout);
            if(os!=null && (os.trim().toLowerCase().indexOf("windows")!=-1)) {  //NOT-LOCALIZED
                processBuilderUtil.setAddWindowsPath(true);
            }
            // When runProcess fails, the output stays "" and callers treat the scan as having no
            // result.
            if (processBuilderUtil.runProcess()) {
                if(processBuilderUtil.getOutputBuff() != null) {
                    outputOfCommand = processBuilderUtil.getOutputBuff().toString();
                }
                if (processBuilderUtil.getErrorMsg() != null && !processBuilderUtil.getErrorMsg().isEmpty()) {
                    AMLog.logDiscoveryInfo("NMap Integration : Error while executing Nmap : "+ipAddress+" is : "+processBuilderUtil.getErrorMsg()); //NOT-LOCALIZED
                }
                if (processBuilderUtil.getErrorBuff() != null && !processBuilderUtil.getErrorBuff().toString().isEmpty()) {
                    // Output is discarded when Npcap could not load, so callers see no result
                    // rather than a partial scan.
                    if (processBuilderUtil.getErrorBuff().toString().contains("Could not import all necessary Npcap functions")) { // No I18N
                        outputOfCommand = "";
                    }
                    AMLog.logDiscoveryInfo("NMap Integration : Error while executing Nmap : "+ipAddress+" is : "+processBuilderUtil.getErrorBuff().toString()); //NOT-LOCALIZED

                }
            } else if (processBuilderUtil.getErrorMsg() != null && !processBuilderUtil.getErrorMsg().isEmpty()) {
                AMLog.logDiscoveryInfo("NMap Integration : Error while executing Nmap : "+ipAddress+" is : "+processBuilderUtil.getErrorMsg()); //NOT-LOCALIZED
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputOfCommand;
    }

    public static String performNMapOsScanForGivenIp(String ipAddress) {
        String outputOfCommand = "";
        try {
            String path = ""; //NOT-LOCALIZED
            List<String> scriptArgs = new ArrayList<>();
            String os = System.getProperty("os.name");
            if(os!=null && (os.trim().toLowerCase().indexOf("windows")!=-1)) {  //NOT-LOCALIZED
                path = "cmd.exe";  //NOT-LOCALIZED
                scriptArgs.add("/C");  //NOT-LOCALIZED
                scriptArgs.add(NMAPPATH +File.separator+ "Nmap" +File.separator+"nmap");  //NOT-LOCALIZED
            } else {
                path = NMAPPATH +File.separator+ "Nmap" +File.separator+"nmap";  //NOT-LOCALIZED
            }
            scriptArgs.add("-O");  //NOT-LOCALIZED
            scriptArgs.add("-v");  //NOT-LOCALIZED
            scriptArgs.add(ipAddress);
            scriptArgs.add("-osscan-guess");  //NOT-LOCALIZED
            // nmap's own per-host limit in seconds, separate from the nmapTimeout given to the
            // process runner.
            scriptArgs.add("--host-timeout");  //NOT-LOCALIZED
            scriptArgs.add("60");  //NOT-LOCALIZED
            AMLog.logDiscoveryInfo("NMap Integration : Nmap OS command executed for Ip address : "+ipAddress+" is : "+String.join(" ", scriptArgs));  //NOT-LOCALIZED
            ProcessBuilderUtil processBuilderUtil = new ProcessBuilderUtil(path, scriptArgs, null,nmapTimeout);
            if(os!=null && (os.trim().toLowerCase().indexOf("windows")!=-1)) {  //NOT-LOCALIZED
                processBuilderUtil.setAddWindowsPath(true);
            }
            if (processBuilderUtil.runProcess()) {
                if(processBuilderUtil.getOutputBuff() != null) {
                    outputOfCommand = processBuilderUtil.getOutputBuff().toString();
                }
                if (processBuilderUtil.getErrorMsg() != null && !processBuilderUtil.getErrorMsg().isEmpty()) {
                    AMLog.logDiscoveryInfo("NMap Integration : Error while executing Nmap : "+ipAddress+" is : "+processBuilderUtil.getErrorMsg()); //NOT-LOCALIZED
                }
                if (processBuilderUtil.getErrorBuff() != null && !processBuilderUtil.getErrorBuff().toString().isEmpty()) {
                    if (processBuilderUtil.getErrorBuff().toString().contains("Could not import all necessary Npcap functions")) { // No I18N
                        outputOfCommand = "";
                    }
                    AMLog.logDiscoveryInfo("NMap Integration : Error while executing Nmap : "+ipAddress+" is : "+processBuilderUtil.getErrorBuff().toString()); //NOT-LOCALIZED
                }
            } else if (processBuilderUtil.getErrorMsg() != null && !processBuilderUtil.getErrorMsg().isEmpty()) {
                AMLog.logDiscoveryInfo("NMap Integration : Error while executing Nmap : "+ipAddress+" is : "+processBuilderUtil.getErrorMsg()); //NOT-LOCALIZED
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputOfCommand;
    }

    /**
     * Returns "unknown" for empty output or when no line matches.
     */
    public static String convertCommandOutputToOsType(String outputOfCommand) {
        String[] eachLinesOfCommand = outputOfCommand.split("\n");  //NOT-LOCALIZED
        Pattern pattern = Pattern.compile(PATTERN_FOR_NMAP_OS_TYPE);
        String osType = "unknown";  //NOT-LOCALIZED
        ArrayList<String> openPorts = new ArrayList<>();
        for (String eachLine : eachLinesOfCommand) {
            Matcher m1 = pattern.matcher(eachLine);
            if (m1.find()) {
                osType = m1.group(1) != null ? m1.group(1).trim() : m1.group(2).trim();
                break;
            }
        }
        return osType;
    }

    /**
     * Each open port goes only to the first key enumerated that lists it, and is then removed so
     * no other key gets it. Properties order is not defined. For {A:"80,443", B:"443,8080"} with
     * 443 and 8080 open, visiting A first gives A="443", B="8080". Keys with no open port are left
     * out. Ports are compared as exact strings, so " 80" does not match "80". A null list throws.
     */
    public static Properties getOnlyOpenPortsAndType(Properties portDetails, ArrayList<String> nmapOpenPorts) {
        Properties typeWithOpenPorts = new Properties();
        ArrayList<String> openPorts = new ArrayList<>(); //this list to keep track of open ports
        openPorts.addAll(nmapOpenPorts);
            Enumeration e = portDetails.propertyNames();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                String[] ports = portDetails.getProperty(key).split(",");  //NOT-LOCALIZED
                String openPortsOfAType = "";  //NOT-LOCALIZED
                for(String port : ports) {
                    if(openPorts.contains(port)) {
                        openPortsOfAType+=port+",";  //NOT-LOCALIZED
                        openPorts.remove(port);
                    }
                }
                    if (openPortsOfAType.length() > 0) {
                    // Drops the trailing comma, e.g. "443,8080," becomes "443,8080".
                    typeWithOpenPorts.setProperty(key, openPortsOfAType.substring(0, openPortsOfAType.length() - 1));
                }
            }

        return typeWithOpenPorts;
    }

    /**
     * Collects the union of all ports without duplicates, e.g. {A:"80,443", B:"443,8080"} gives
     * 80, 443, 8080 in first-seen order.
     */
    public static ArrayList<String> getPortsForNmapScanning(Properties portDetails){
        ArrayList<String> portsForScanning = new ArrayList<>();
        Enumeration e = portDetails.propertyNames();
        while (e.hasMoreElements()) {
        	String key = (String) e.nextElement();
        	String[] eachServiceTypePorts = portDetails.getProperty(key).split(",");
        	for(String ePorts : eachServiceTypePorts) {
        		if(!portsForScanning.contains(ePorts)) {
        			portsForScanning.add(ePorts);
        		}
        	}
        }
        return portsForScanning;
    }
    
}
