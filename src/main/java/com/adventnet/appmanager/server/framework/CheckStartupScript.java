/*
 * Startup program run from the working directory. It keeps the setEnv script and its backup in
 * step, creates the log folders one level up, packs chosen files from apminsight/self-monitor into
 * a zip under resources/apminsight/java, and prepares that folder's conf and info files. The steps
 * share only the static isMASServer flag: checkforAdminServer writes it and
 * checkIfDefaultMonitorEnabled reads it, so the admin check must run first. Each step handles its
 * own exceptions and returns nothing, so main runs them in a fixed order without checking any
 * results.
 */
package com.adventnet.appmanager.server.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

public class CheckStartupScript {
    /**
     * The zip step runs before the conf step, so on a first start the zip holds apminsight.conf as
     * it was before a license key gets written into it.
     */
    public static void main(String[] args) {
        checkSetEnvScript();
        createLogDir();
        zipAPMInsightJavaAgent();
	      manageDefaultAPMInsightMonitor();
    }

    /**
     * Set only by checkforAdminServer, when the server type reads MAS in any case; while it is
     * false, the default-monitor setting defaults to TRUE.
     */
    static boolean isMASServer = false;

    /**
     * Builds the zip once. If the zip already exists the method returns at once, so changed source
     * files are never repacked. Only files whose names exactly match the six listed names are
     * added, each as a flat entry under its own name.
     */
    private static void zipAPMInsightJavaAgent(){
        String FS = File.separator;
        String[] fileToBeZipped = new String[]{"apminsight.conf", "apminsight-javaagent.jar", "apminsight-javaagent-api.jar","background-transaction.conf", "custom_instrumentation.conf", "readme.txt"};
        String javaLocation = new StringBuilder(System.getProperty("user.dir")).append(FS).append("resources").append(FS).append("apminsight").append(FS).append("java").append(FS).toString();
        String zipPath=javaLocation+"apminsight-javaagent_v16530.zip";
        File javaAgentFile = new File(zipPath);
        if(javaAgentFile.exists()){
            return;
        }
        File f= new File(javaLocation);
        f.mkdirs();
        File agentDir = new File(System.getProperty("user.dir")+FS+"apminsight"+FS+"self-monitor"+FS);
        // listFiles returns null when self-monitor is missing or is not a directory; the loop then
        // throws inside the try, and the catch below handles it.
        File[] agentFiles = agentDir.listFiles();
        try(ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (File fileToZip : agentFiles) {
                if (Arrays.stream(fileToBeZipped).anyMatch(fileToZip.getName()::equals)) {
                    zipOut.putNextEntry(new ZipEntry(fileToZip.getName()));
                    Files.copy(fileToZip.toPath(), zipOut);
                }
            }
        }catch (Exception e){
            printStr("Error occured while zipping the java agent"+e);
            // try-with-resources has already closed the stream, so the half-written zip can be
            // deleted and the exists check lets the next start rebuild it.
            javaAgentFile.delete();
        }
    }

    /**
     * Acts only when apminsight.conf exists. A license.key that is present but blank (e.g. "   ")
     * becomes "APMI_" plus 64 random hex digits, and name and log level are set before the file is
     * rewritten. A missing key (null) or a non-blank key leaves the file untouched.
     */
    private static void manageDefaultAPMInsightMonitor(){
        String selfMonitorFilePath = System.getProperty("user.dir") +
                                            File.separator+"apminsight"+File.separator+
                                                "self-monitor"+File.separator;
        String confFilePath = selfMonitorFilePath+"apminsight.conf";
        File file = new File(confFilePath);
        if(file.exists()){
            try (FileInputStream fis = new FileInputStream(confFilePath)) {
                Properties props = new Properties();
                props.load(fis);
                String licenseKey = props.getProperty("license.key");
                if(null != licenseKey && licenseKey.trim().isEmpty()){
                    String dummyLicenseKey = "APMI_"+getRandomHexString(64);
                    props.setProperty("license.key",dummyLicenseKey);
                    props.setProperty("application.name","APM Default Monitor");
                    props.setProperty("apminsight.log.level","OFF");
                    updateConfFileWithUpdatedProps(props,confFilePath);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Must come before checkIfDefaultMonitorEnabled, because it sets isMASServer, which
            // that method uses as its default.
            boolean isAdminServer = checkforAdminServer();
            boolean isDefMonitorEnabled = checkIfDefaultMonitorEnabled();
            if(isAdminServer || !isDefMonitorEnabled){
                createDummyInfoFileWithDeletedState(selfMonitorFilePath);
            }
        }
    }

    /**
     * createNewFile returns false without error when the file exists; the FileOutputStream then
     * truncates it, so the three properties always replace the old content.
     */
    private static void createDummyInfoFileWithDeletedState(String filePath){
        try{
            String infoFilePath = filePath+"apminsight.info";
            File file = new File(infoFilePath);
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(infoFilePath)) {
                Properties props = new Properties();
                props.put("agent.state","MARKED_FOR_DELETE");
                props.put("agent.id","1000000");
                props.put("host.type","");
                props.store(fos,"Updated with delete state for shutdown");
            } catch (IOException e) {
                printStr("Error while updating dummy info file");
                e.printStackTrace();
            }
        }catch(IOException e){
            printStr("Error while creating and updating dummy info file");
            e.printStackTrace();
        }
    }

    /**
     * A missing key defaults to TRUE, or to FALSE when isMASServer is set. Any value but "true" in
     * any case, e.g. "yes", counts as disabled, and an unreadable file also returns false.
     */
    private static boolean checkIfDefaultMonitorEnabled(){
        Properties startUpProps = new Properties();
        String startupFilePath = System.getProperty("user.dir") +
                        File.separator+".."+File.separator+"conf"+File.separator+"Startup.properties";
        boolean allowDefaultAPMInsightMonitor = false;
        try(FileInputStream startUpFIS = new FileInputStream(startupFilePath)) {
            startUpProps.load(startUpFIS);
            String isDefMonitorAllowed = isMASServer ? "FALSE" : "TRUE";
            String isDefMonitorEnabledByKey = startUpProps.getProperty("APMINSIGHT_DEFAULT_MONITOR_ENABLED",isDefMonitorAllowed);
            allowDefaultAPMInsightMonitor = isDefMonitorEnabledByKey.equalsIgnoreCase("TRUE");
        }catch (Exception e){
            e.printStackTrace();
        }
        return allowDefaultAPMInsightMonitor;
    }

    /**
     * Reads install.txt with key ServerType when that file exists, otherwise AMServer.properties
     * with key am.server.type, both in the parent folder's conf. Returns true only for AAM. On a
     * read error it returns false and leaves isMASServer unchanged.
     */
    private static boolean checkforAdminServer() {
        Path currentDirectory = Paths.get(System.getProperty("user.dir"));
        String homeDirectoryPath = currentDirectory.getParent().toAbsolutePath().toString();
        final String amServerPropsFilePath = homeDirectoryPath+File.separator+"conf"+File.separator+"AMServer.properties";
        final String installTxtFilePath = homeDirectoryPath+File.separator+"conf"+File.separator+"install.txt";
        Map<String,String> propsMap = new HashMap<>();
        File propsFile = new File(installTxtFilePath);
        if(propsFile.isFile()){
            propsMap.put("propsfilePath", installTxtFilePath);
            propsMap.put("propsKey", "ServerType");
        }else{
            propsMap.put("propsfilePath", amServerPropsFilePath);
            propsMap.put("propsKey", "am.server.type");
        }

        Properties amServerProps = new Properties();
        boolean isAdminServer = false;
        try (FileInputStream fis = new FileInputStream(propsMap.get("propsfilePath"))) {
            amServerProps.load(fis);
            isAdminServer = "AAM".equalsIgnoreCase(amServerProps.getProperty(propsMap.get("propsKey")));
            isMASServer = "MAS".equalsIgnoreCase(amServerProps.getProperty(propsMap.get("propsKey")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isAdminServer;
    }

    private static void updateConfFileWithUpdatedProps(Properties props, String confFilePath) {
        try (FileOutputStream fos = new FileOutputStream(confFilePath)) {
            props.store(fos,"Updated Dummy License Key");
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Each of the size characters is drawn from the 16 lowercase hex digits, so 64 gives 64
     * characters and 0 or less gives an empty string.
     */
    public static String getRandomHexString(int size)
    {
        StringBuffer sb = new StringBuffer();
        SecureRandom secureRandom = new SecureRandom();
        char[] HEXDIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        for (int i = 0; i < size; ++i) {
            sb.append(HEXDIGITS[secureRandom.nextInt(HEXDIGITS.length)]);
        }
        return sb.toString();
    }

    /**
     * A non-empty script overwrites the backup when their contents differ, which includes a
     * missing backup. An empty or missing script is restored from a non-empty backup. If neither
     * is usable, only a message is printed.
     */
    private static void checkSetEnvScript() {
        final String filename = "setEnv"+(isWindows() ? ".bat" : ".sh");
        File file = new File("."+File.separator+filename);
        File bkpfile = new File("."+File.separator+"backup"+File.separator+"configfiles"+File.separator+filename);
        try {
            if(file.exists() && file.length()!=0)
                {if (!FileUtils.contentEquals(file, bkpfile)) {
                    FileUtils.copyFile(file, bkpfile);
                }
                }
            else if(bkpfile.exists() && bkpfile.length()!=0)
            {
            	FileUtils.copyFile(bkpfile, file);
                printStr("File "+filename + " taken from backup.");
              } 
            else {
                        printStr("File "+filename + " is corrupted and cannot be accessed. Please check the file located in apm_home/working/"+filename+" and try again.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

public static void printStr(String s) {
            System.out.println(s);
    }

    private static boolean isWindows() {
        return (System.getProperty("os.name").toLowerCase().contains("windows"));
    }

    /**
     * mkdir creates one level only, so ../logs must exist before its two subfolders are made;
     * otherwise those calls just return false.
     */
    private static void createLogDir(){
        try{
            File logDir = new File(".."+File.separator+"logs");
            File TomcatLogsDir = new File(".."+File.separator+"logs"+File.separator+"tomcat");
            File TPLogsDir = new File(".."+File.separator+"logs"+File.separator+"TPLogs");
            if (!logDir.exists()) {
                logDir.mkdir();
            }
            if (!TomcatLogsDir.exists()) {
                TomcatLogsDir.mkdir();
            }
            if(!TPLogsDir.exists()){
                TPLogsDir.mkdir();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    
}
