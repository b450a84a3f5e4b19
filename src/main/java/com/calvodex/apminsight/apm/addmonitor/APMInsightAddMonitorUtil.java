/*
 * Generates a per-application agent install script (PowerShell on Windows, shell otherwise) for
 * the add-monitor flow. checkAndProccedScriptCreation drives it: it parses the instance name,
 * makes sure the agent binary is present, saves the request as a JSON draft, copies a template
 * script and fills in its placeholders. Placeholder values come from
 * getReplaceablePropertiesForScript, are escaped for the target shell by quoteScriptValue, and are
 * substituted line by line in UpdateScriptFileParams. formFileName and the download-link helpers
 * map the agent type and Java version to a file name and URL, and getFileStatus reports which
 * agent files exist on disk.
 */
package com.calvodex.apminsight.apm.addmonitor;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvodex.apminsight.apm.util.APMInsightAPMConstants;
import com.calvodex.apminsight.apm.util.APMInsightServerUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.dto.APMInsightAddMonitorDTO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class APMInsightAddMonitorUtil {

	/**
	 * Returns a map with one entry, "outputFileName", which is the generated script's name inside
	 * the resource script folder.
	 */
	public static Map<String, String> checkAndProccedScriptCreation(APMInsightAddMonitorDTO addMonitorConfig) throws Exception{
		Map<String, String> dataToReturn = new HashMap<>();

		String applicationName = "";
		String applicationPort = "";
		boolean isApplicationNameAvailable = false;
		boolean isApplicationPortAvailable = false ;
		String instanceName = (String) addMonitorConfig.getConfiguration().get("instanceName");
		String[] configuration = new String[2];
		// The instance name is "name" or "name:port". For example, "Shop App:8080" gives name
		// "Shop App" and port "8080". Any text after a second colon is ignored.
		if(!StringUtils.isEmptyString(instanceName)) {
			configuration = ((String) addMonitorConfig.getConfiguration().get("instanceName")).split(":");
			applicationName = configuration[0];
			isApplicationNameAvailable = true;
			if(configuration.length>1) {
				isApplicationPortAvailable = true;
				applicationPort = configuration[1];
			}
		}
		
		// Runs before any file is written, so a failed download or a missing manual file aborts
		// the whole creation.
		CheckAndDownloadAgent(addMonitorConfig);//To download the agent or verify that it exists.
		String agentType = addMonitorConfig.getAgentType();
		String extension = addMonitorConfig.getOperatingSystem().contains("windows")?"ps1":"sh";
		String fileName = new StringBuilder(agentType).append(".").append(extension).toString();
		// Result is "<build>_<agentType>", later extended. For example, with agent java, "Shop
		// App:8080" and Linux it becomes "<build>_java_Shop_App_8080.sh".
		String outputScriptName = new StringBuilder(AppManagerUtil.getAPMBuildNumber()).append("_").append(agentType).toString();
		// Whitespace runs become one underscore so the name is usable in a file name.
		String modifiedApplicationName = applicationName.replaceAll("\\s+", "_");
		if(configuration.length>0) {
			if(isApplicationNameAvailable) {
				outputScriptName = new StringBuilder(outputScriptName).append("_").append(modifiedApplicationName).toString();
			}
			if(isApplicationPortAvailable) {
				outputScriptName = new StringBuilder(outputScriptName).append("_").append(applicationPort).toString();
			}
		}				
		
		// Called before the extension is appended, so the draft is saved as
		// "<build>_java_Shop_App_8080.json" next to a script of the same base name.
		storeAddMonitorConfigToProps(addMonitorConfig, outputScriptName);		
		
		outputScriptName = new StringBuilder(outputScriptName).append(".").append(extension).toString();
		dataToReturn.put("outputFileName", outputScriptName);
		File preBatchFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APMINSIGHT_TEMPLATE_SCRIPTFILES_FOLDER, fileName);
		File postBatchFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APMINSIGHT_RESOURCE_SCRIPTFILES_FOLDER, outputScriptName);
		// The template is copied over any earlier script of the same name; placeholders are filled
		// only after this copy.
		FileUtils.copyFile(preBatchFile, postBatchFile, StandardCopyOption.REPLACE_EXISTING);
		
		Map<String, String> propertyReplacements = getReplaceablePropertiesForScript(addMonitorConfig,applicationName,applicationPort,isApplicationNameAvailable);
		
		UpdateScriptFileParams(addMonitorConfig,propertyReplacements,outputScriptName);

		return dataToReturn;
	}
	
	public static void storeAddMonitorConfigToProps(APMInsightAddMonitorDTO addMonitorConfig, String fileName) {
		// The draft folder is created if needed. Any write failure is only logged, so script
		// creation goes on without a draft.
		File draftFile = new File(APMInsightAPMConstants.APMINSIGHT_ADDMONITOR_DRAFT_FOLDER + File.separator + fileName + ".json");
		ObjectMapper objectMapper = new ObjectMapper();
		try {			
			draftFile.getParentFile().mkdirs();
			objectMapper.writeValue(draftFile, addMonitorConfig);
		}catch(Exception e) {
			APMInsightLogger.getLogger().severe("Error occured while trying to store the addmonitor value "+ e.getMessage());
		}		
	}

	public static void CheckAndDownloadAgent(APMInsightAddMonitorDTO addMonitorConfig) throws IOException {

		// Only "auto_download" and "manual_download" act; any other value neither downloads nor
		// checks.
		String downloadType = addMonitorConfig.getDownloadMethod();

		if(downloadType.equals("auto_download")) {
			initateDownloadAgent(addMonitorConfig);
		}else if (downloadType.equals("manual_download")){

			// A manually placed agent must sit at the agent folder, then the agent type, then the
			// name from formFileName, or a FileNotFoundException stops the flow.
			String downloadLocation = APMInsightAPMConstants.APMINSIGHT_RESOURCES_AGENT_FOLDER +addMonitorConfig.getAgentType()+APMInsightAPMConstants.FS+ formFileName(addMonitorConfig);
			File agentFile = new File(downloadLocation);
			if(!agentFile.exists()) {
				throw new FileNotFoundException();
			}
		}
	}

	/**
	 * Keys are literal placeholder words in the template script, and values are the text that
	 * replaces them, mostly already double-quoted.
	 */
	public static Map<String, String> getReplaceablePropertiesForScript(APMInsightAddMonitorDTO addMonitorConfig,
			String applicationName, String applicationPort, boolean isApplicationPortAvailable) {
		String agentType = addMonitorConfig.getAgentType();
		Map<String,String> propertyReplacements = new HashMap<String,String>();
		String hostName = (String) addMonitorConfig.getConfiguration().get("apmHost");
		String apmUrl = APMInsightServerUtil.getAPMHostDetails(hostName); 
		boolean isWindowsScript = addMonitorConfig.getOperatingSystem().contains("windows");
		propertyReplacements.put("application_name_value", quoteScriptValue(applicationName, isWindowsScript));
		// The port placeholder is set only when the boolean argument is true; otherwise any port
		// placeholder in the template stays unchanged.
		if(isApplicationPortAvailable) {
			propertyReplacements.put("application_port_value", quoteScriptValue(applicationPort, isWindowsScript));
		}
		propertyReplacements.put("appmanager_url_value", quoteScriptValue(apmUrl, isWindowsScript));
		// Points the script at the agent file served by this server, using the same file name that
		// CheckAndDownloadAgent stores or checks.
		propertyReplacements.put("apm_download_url", quoteScriptValue(apmUrl + "/resources/apminsight/" + agentType + "/" + formFileName(addMonitorConfig), isWindowsScript));	
		propertyReplacements.put("me_download_url", APMInsightServerUtil.wrapDoubleQuotes(getMeDownloadAgentUrl(addMonitorConfig)));	
		propertyReplacements.put("toDownloadFromServer_value", APMInsightServerUtil.wrapDoubleQuotes("true"));

		if(addMonitorConfig.getAgentType().equals("dotnet")) {
			// The dotnet path reads "appFilters" and "iisreset" as strings and compares them to
			// "true", so both keys are expected in the configuration.
			boolean isAppFiltersEnabled = ((String) addMonitorConfig.getConfiguration().get("appFilters")).equals("true");
			boolean isIISResetEnabled = ((String) addMonitorConfig.getConfiguration().get("iisreset")).equals("true");
			Map<String, String> hostData = APMInsightServerUtil.getApmHostData();

			// A non-empty "apmHost" from the request wins; otherwise the host comes from the
			// server's own host data.
			String apmHostName = hostName!=null && hostName.length()!=0? hostName : hostData.get("host");
			propertyReplacements.put("appmanager_host_value", quoteScriptValue(apmHostName, isWindowsScript));
			propertyReplacements.put("appmanager_port_value", APMInsightServerUtil.wrapDoubleQuotes(hostData.get("port")));
			propertyReplacements.put("appFilters_value", APMInsightServerUtil.wrapDoubleQuotes(String.valueOf(isAppFiltersEnabled)));
			propertyReplacements.put("iisreset_value", APMInsightServerUtil.wrapDoubleQuotes(String.valueOf(isIISResetEnabled)));
			propertyReplacements.put("ishttpsprotocol_value", APMInsightServerUtil.wrapDoubleQuotes(String.valueOf(hostData.get("protocol").equals("https"))));
		}
		// Inserted without shell quoting, unlike the other values.
		propertyReplacements.put("onboarding_ui_value", addMonitorConfig.toString());
		return propertyReplacements;
	}

	/**
	 * Escapes characters that stay special inside a double-quoted string and then wraps the result
	 * in quotes. PowerShell uses a backtick before a backtick, $, " and the typographic double
	 * quotes, so My$App becomes My`$App. POSIX shells use a backslash before \, $, ` and ", so
	 * My$App becomes My\$App. A null value is passed to wrapDoubleQuotes without escaping.
	 */
	private static String quoteScriptValue(String value, boolean isWindowsScript) {
		if(value == null) {
			return APMInsightServerUtil.wrapDoubleQuotes(value);
		}
		StringBuilder escaped = new StringBuilder();
		for(char c : value.toCharArray()) {
			if(isWindowsScript) {
				if(c == '`' || c == '$' || c == '"' || c == '\u201C' || c == '\u201D' || c == '\u201E') {
					escaped.append('`');
				}
			}else if(c == '\\' || c == '$' || c == '`' || c == '"') {
				escaped.append('\\');
			}
			escaped.append(c);
		}
		return APMInsightServerUtil.wrapDoubleQuotes(escaped.toString());
	}
	
	public static String getMeDownloadAgentUrl(APMInsightAddMonitorDTO addMonitorConfig) {
		String agentType = addMonitorConfig.getAgentType();
		String url = "";
		// Matches "java" case-sensitively; every other type, whatever its case, gets the .NET URL.
		if(agentType.equals("java")) {
			url= APMInsightAPMConstants.JAVA_AGENT_DOWNLOAD_LINKS.get(addMonitorConfig.getJava_version());
		}else {
			url = "https://agent-downloads.example/dotnetagent.msi";
		}
		return url;		
	}
	
	/**
	 * Reads the copied script fully into memory, applies every replacement to each line, then
	 * overwrites the same file. Keys are compiled as regular expressions, while values are quoted
	 * with quoteReplacement so a $ or a backslash in them is inserted literally. Each line,
	 * including the last, ends with CRLF for Windows or LF otherwise, whatever the template used.
	 */
	public static  void UpdateScriptFileParams(APMInsightAddMonitorDTO addMonitorConfig, Map<String,String>   propertyReplacements,String outputScriptName) throws Exception{	

		File postBatchFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APMINSIGHT_RESOURCE_SCRIPTFILES_FOLDER, outputScriptName);

		StringBuilder content = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new FileReader(postBatchFile))) {
			String line;
			while ((line = reader.readLine()) != null) {

				for (Map.Entry<String,String> entry : propertyReplacements.entrySet()) {
					String oldProperty = entry.getKey();
					String newValue = entry.getValue();
					Pattern pattern = Pattern.compile(oldProperty);
					Matcher matcher = pattern.matcher(line);
					line = matcher.replaceAll(Matcher.quoteReplacement(newValue));
				}
				if(addMonitorConfig.getOperatingSystem().contains("windows")) {
					content.append(line).append("\r\n");
				}else {
					content.append(line).append("\n");
				}				
			}
		}		
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(postBatchFile))) {
			writer.write(content.toString());
		}

	}
	
	public static void initateDownloadAgent(APMInsightAddMonitorDTO addMonitorConfig) throws IOException{	
		String downloadLink = getAgentDownloadLink(addMonitorConfig);		
		try {
			// A failure to create the agent folder is only logged; the download below then fails
			// on its own if the folder is missing.
			File downloadFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.INSIGHT_RESOURCES, APMInsightAPMConstants.APMINSIGHT_RESOURCES_AGENT_FOLDER + addMonitorConfig.getAgentType(), true);
			downloadFile.mkdirs();
		}
		catch(Exception e) {
			APMInsightLogger.getLogger().severe("Error occured while trying to create the agent folder " + e.getMessage());
		}

		// Any type other than "java" is saved into the .NET resource folder.
		AMSecurityUtil.AMFolders downloadLocation = addMonitorConfig.getAgentType().equals("java")?AMSecurityUtil.AMFolders.INSIGHT_RESOURCES_JAVA:AMSecurityUtil.AMFolders.INSIGHT_RESOURCES_DOTNET;
		downloadFileFromServer(downloadLink, downloadLocation, formFileName(addMonitorConfig));
	}


	private static void downloadFileFromServer(String downloadUrl, AMSecurityUtil.AMFolders destinationPath, String fileName) throws IOException{

		URL url = new URL (downloadUrl);
		try(InputStream in = url.openStream()) {
			// The target is resolved from the folder's canonical path, and an existing file of the
			// same name is replaced.
			Path destination = Paths.get(destinationPath.getCanonicalPath()+File.separator+fileName);
			Files.copy(in, destination,StandardCopyOption.REPLACE_EXISTING );
		}
	}

	/**
	 * Looks up the file name with the key "<TYPE>_<version>" when a Java version is set, for
	 * example "JAVA_8", and with the upper-cased type alone otherwise.
	 */
	public static String formFileName(APMInsightAddMonitorDTO addMonitorConfig) {
		String fileName="";
		if(addMonitorConfig.getJava_version()!=null) {
			fileName = APMInsightAPMConstants.AGENT_FILE_NAMES.get(addMonitorConfig.getAgentType().toUpperCase()+"_"+addMonitorConfig.getJava_version());
		}else {
			fileName = APMInsightAPMConstants.AGENT_FILE_NAMES.get(addMonitorConfig.getAgentType().toUpperCase());
		}
		return fileName;
	}

	public static String getAgentDownloadLink(APMInsightAddMonitorDTO addMonitorConfig) {

		String buildLink = "";
		String agentType = addMonitorConfig.getAgentType();
		// Unlike getMeDownloadAgentUrl, this match ignores case. A type that is neither JAVA nor
		// DOTNET yields an empty link, which initateDownloadAgent then hands to the URL
		// constructor.
		if(agentType.equalsIgnoreCase("JAVA")) {
			buildLink = APMInsightAPMConstants.JAVA_AGENT_DOWNLOAD_LINKS.get(addMonitorConfig.getJava_version());
		}else if(agentType.equalsIgnoreCase("DOTNET")) {
			buildLink = "https://agent-downloads.example/dotnetagent.msi";
		}
		return buildLink;
	}


	/**
	 * Returns "true" or "false" strings, one per entry of the agent's complete file list and in
	 * the same order, telling whether each file is in that agent's folder.
	 */
	public static String[] getFileStatus(String agentType) {

		File agentFolder = new File(new StringBuilder(APMInsightAPMConstants.APMINSIGHT_RESOURCES_AGENT_FOLDER).append(agentType).append(APMInsightAPMConstants.FS).toString());
		APMInsightLogger.getLogger().info("APMInsightAddMonitorUtil::getFileStatus Check file status for "+agentType);

		String[] fileList = APMInsightAPMConstants.AGENT_COMPLETE_FILE_LIST.get(agentType.toUpperCase());
		String[] fileStatus = new String[fileList.length];
		for(int i=0;i<fileList.length;i++) {
			File agentFile = new File (new StringBuilder(agentFolder.getAbsolutePath()).append(APMInsightAPMConstants.FS).append(fileList[i]).toString());
			fileStatus[i] = String.valueOf(agentFile.exists());						
		}		
		return fileStatus;

	}	
}
