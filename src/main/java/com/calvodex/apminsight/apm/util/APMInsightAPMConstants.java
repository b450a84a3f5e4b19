/*
 * Central holder for the APM Insight agent and monitor settings: URI fragments, agent type keys,
 * folder paths, agent file and download tables, global-config key names, shared add-monitor caches
 * and a few factory methods. The path constants are computed once, when the class loads, from the
 * user.dir and apminsight.tracesdir system properties. GET_AGENT_ENVIRONMENTAL_PARAMETERS,
 * getAutoUpgradeSupportedAgents and defaultUserPref build a new object on every call, so a caller
 * can change the result without affecting other callers. defaultUserPref also reads a global
 * config value through DBUtil each time it is called.
 */
package com.calvodex.apminsight.apm.util;

import com.adventnet.appmanager.util.DBUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ScheduledFuture;

import org.json.simple.JSONObject;

public class APMInsightAPMConstants
{
	public static final String RESOURCEID = "RESOURCEID";
	public static final String SERVERSTATUS = "SERVERSTATUS";
	public static final String STATE = "STATE";
	/**
	 * APMINSIGHT_V3_URI ends with a slash and the V3 suffixes below have no leading slash, so
	 * plain concatenation gives paths such as /api/v3/apminsight/info/instances.
	 */
	public static final String APMINSIGHT_V2_URI = "/api/v2/apminsight/";
	public static final String APMINSIGHT_V3_URI = "/api/v3/apminsight/";
	public static final String APMINSIGHT_V3_INSTANCE_INFOURL = "info/instances";
	public static final String APMINSIGHT_V3_APPLICATION_INFOURL = "info/applications";
	public static final String APMINSIGHT_V3_CACHE_URL = "home/cache";

	/**
	 * Agent type keys are upper case, while GET_AGENT_ENVIRONMENTAL_PARAMETERS compares against
	 * lower-case strings, so those two must not be mixed without converting case.
	 */
	public static final String JAVA    = "JAVA";
	public static final String DOTNET  = "DOTNET";
	public static final String NODEJS   = "NODEJS";
	public static final String PHP     = "PHP";
	public static final String RUBY    = "RUBY";
	public static final String PYTHON  = "PYTHON";

	public static final String FS = File.separator;

	public static final String[] BASIC_AGENT_TYPES= {JAVA,DOTNET,NODEJS,PHP,RUBY,PYTHON};
	/**
	 * Holds ten entries: the six basic types plus four variant names that exist only as literals
	 * here.
	 */
	public static final String[] ALL_AGENT_TYPES = new String[]{JAVA,DOTNET,"DOTNET_SERVICE","DOTNET_DESKTOP","DOTNET_CORE",RUBY,PHP,"PHP_WINDOWS",NODEJS,PYTHON};

	/**
	 * Evaluated once at class load, so a later change to user.dir does not move this folder. The
	 * value ends with a separator.
	 */
	public static final String APM_RESOURCE_FOLDER = System.getProperty("user.dir")+FS+"resources"+FS;
	public static final String APMINSIGHT_RESOURCES_AGENT_FOLDER =   APM_RESOURCE_FOLDER + FS + "apminsight" + FS ;
	/**
	 * Sits directly under the working directory, separate from the resources tree above.
	 */
	public static final String APMINSIGHT_BASE_FOLDER = System.getProperty("user.dir")+File.separator+"apminsight"+File.separator;
	public static final String APMINSIGHT_ADDMONITOR_DRAFT_FOLDER = APMINSIGHT_BASE_FOLDER+File.separator+"draft-details";
 	public static final String [] DEFAULT_FOLDERS_LIST = {APMINSIGHT_ADDMONITOR_DRAFT_FOLDER};

	/**
	 * The same two archive names are the JAVA_8 and JAVA_7 values in AGENT_FILE_NAMES.
	 */
	public static final String [] JAVA_AGENTS_LIST = new String[]{"apminsight-javaagent_v16530.zip", "apminsight-javaagent.zip"};

	/**
	 * Only JAVA and DOTNET have entries, so a lookup for any other agent type returns null. The
	 * double-brace initializer creates an anonymous HashMap subclass, which is why it declares a
	 * serialVersionUID.
	 */
	public static final Map<String, String[]> AGENT_COMPLETE_FILE_LIST =  new HashMap<String, String[]>()
																						{
																							static final long serialVersionUID = 1L;
																							{
																								put(JAVA,JAVA_AGENTS_LIST);
																								put(DOTNET,new String[]{"apminsight-dotnetagent.msi"});
																							}
																						};

	/**
	 * Keys carry a Java version suffix, unlike the plain agent-type keys of
	 * AGENT_COMPLETE_FILE_LIST.
	 */
	public static final Map<String, String> AGENT_FILE_NAMES =  new HashMap<String, String>()
																						{
																							static final long serialVersionUID = 1L;
																							{
																								put("JAVA_7","apminsight-javaagent.zip");
																								put("JAVA_8","apminsight-javaagent_v16530.zip");
																								put("DOTNET","apminsight-dotnetagent.msi");
																							}
																						};

	/**
	 * Keyed by the Java version as a string, "8" or "7", matching the JAVA_8 and JAVA_7 file
	 * names.
	 */
	public static final Map<String, String> JAVA_AGENT_DOWNLOAD_LINKS = new HashMap<String, String>()
																						{
																							static final long serialVersionUID = 1L;{
																								put("8","https://www.downloads.example/agents/54974026/apminsight-javaagent_v16530.zip");
																								put("7","https://archives.downloads.example/agents/16430/apminsight-javaagent.zip");
																							}
																						};

	public static final String DOTNET_AGENT_DOWNLOAD_LINKS	= 	"https://www.downloads.example/agents/54974026/apminsight-dotnetagent.msi";
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000, stored as a boxed Long.
	 */
	public static final Long ONE_DAY_IN_MILLISECONDS = 86400000L;

	/**
	 * These three plain HashMaps are static, so their entries last for the life of the JVM unless
	 * code removes them.
	 */
	public static final Map<String, List<String>> ADDMONITOR_SCRIPT_EXEC_CACHE_MAP_START =  new HashMap<>();
	public static final Map<String, List<String>> ADDMONITOR_SCRIPT_EXEC_CACHE_MAP_END 	 =  new HashMap<>();
	public static final Map<String, Map<String, String>> ADDMONITOR_MONITOR_ADD_CACHE_MAP =  new HashMap<>();

	public static final String MONITOR_DISPLAY_NAME_CACHE = "MONITOR_DISPLAY_NAME_CACHE" ;
	
	/**
	 * Returns a new LinkedHashMap on each call, so the entries keep insertion order. Keys are the
	 * parameter names and values are their labels. agentType must be lower case. Any value no
	 * branch matches, including null or an upper-case "JAVA", falls to the final branch and gets
	 * the pythonVersion set. Example: "php_windows" yields seven entries, beginning with
	 * agentInstallPath → installPath.
	 */
	public static Map<String, String> GET_AGENT_ENVIRONMENTAL_PARAMETERS(String agentType)
	{
		Map<String, String> AGENT_ENVIRONMENTAL_PARAMETERS= new LinkedHashMap<String, String>();		//No I18N

		if("java".equals(agentType))																	//No I18N
		{
			AGENT_ENVIRONMENTAL_PARAMETERS.put("agentInstallPath", "Agent Install Path");						//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("os", "OS");												//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osArch", "OS Arch");									//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osVersion", "OS Version");								//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("javaVersion", "Java Version");							//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("appserver", "Application Server");						//No I18N
		}
		else if("dotnet".equals(agentType) || "dotnet_core".equals(agentType))							//No I18N
		{
			AGENT_ENVIRONMENTAL_PARAMETERS.put("agentInstallPath", "AgentInstallPath");					//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("os", "OS");												//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osArch", "OSArch");										//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osVersion", "OSVersion");								//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("dotNetVersion", ".NET version");						//No I18N
		}
		else if("ruby".equals(agentType))																//No I18N
		{
			// The ruby branch yields a single entry and no install path or OS fields.
			AGENT_ENVIRONMENTAL_PARAMETERS.put("rubyVersion", "Ruby Version");							//No I18N
		}
		else if("nodejs".equals(agentType))																//No I18N
		{
			AGENT_ENVIRONMENTAL_PARAMETERS.put("agentInstallPath", "AgentInstallPath");					//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("os", "OS");												//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osArch", "OSArch");										//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osVersion", "OSVersion");								//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("nodeJsVersion", "NODEJS version");						//No I18N
		}
		else if("php".equals(agentType) || "php_windows".equals(agentType))								//No I18N
		{
			// In the PHP branch the values are snake_case names such as os_type rather than spaced
			// labels, and it is one of two branches that add exporter_installpath.
			AGENT_ENVIRONMENTAL_PARAMETERS.put("agentInstallPath", "installPath");						//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("os", "os_type");										//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osArch", "os_arch");									//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osVersion", "os_version");								//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("phpVersion", "php_version");							//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("exporter_installpath","exporter_installpath");			//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("actualHostName","MachineName");							//No I18N
		}
		else
		{
			AGENT_ENVIRONMENTAL_PARAMETERS.put("agentInstallPath", "AgentInstallPath");					//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("os", "OS");												//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osArch", "OSArch");										//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osVersion", "OSVersion");								//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("exporter_installpath","exporter_installpath");			//No I18N
			AGENT_ENVIRONMENTAL_PARAMETERS.put("pythonVersion", "Python version");						//No I18N
		}

		return AGENT_ENVIRONMENTAL_PARAMETERS;
	}

	/**
	 * The field is neither final nor copied, so any code that changes this array changes it for
	 * every reader.
	 */
	public static String[] unUsedJsfilesToBeRemoved = {
														"apminsight-action-events.js",
														"apminsight-event-handler.js",
														"apminsight-globals.js",
														"apminsight-hash-handler.js",
														"apminsight.js",
														"ie-fix.js",
														"jquery.datetimepicker.js",
														"jquery.htmlClean.min.js",
														"jquery.tablesorter.min.js",
														"jquery.tablesorter.pager.min.js"
														};

	public static final String APMINSIGHT_DEFAULT_MONITOR = "am.diagnostics.apminsight";
	public static final String APMINSIGHT_DEFAULT_MONITOR_PROFILE = "SelfMonitor-CustomProfile-JAVA";
	public static final String APMINSIGHT_DEFAULT_MONITOR_PROFILE_KEY = "APMINSIGHT_SELFMONITOR_PROFILE";

	public static final String APMINSIGHT_DIRECTORY 			  =    "apminsight";
	public static final String SELF_MONITOR 					  = "self-monitor";
	public static final String APMINSIGHT_CONF_FILE 			  =    "apminsight.conf";
	public static final String APMINSIGHT_INFO_FILE 			  =    "apminsight.info";
	public static final String APMINSIGHT_DEF_MON_NAME            = "APM Default Monitor";
	public static final String APM_HOST 						  = "apm.host";
	public static final String AGENT_SERVER_PORT 				  = "agent.server.port";
	public static final String INSIDS_VS_APPIDS                   = "INSIDS_VS_APPIDS";


	/**
	 * Builds a new Properties on each call with seven entries. Variant keys are joined at runtime,
	 * for example PHP+"_WINDOWS" gives "PHP_WINDOWS" and DOTNET+"_CORE" gives "DOTNET_CORE".
	 * NODEJS, RUBY and PYTHON have no entry, so a lookup for them returns null.
	 */
	public static Properties getAutoUpgradeSupportedAgents()
	{
		Properties autoUpgradeSupportedAgents = new Properties();
		autoUpgradeSupportedAgents.put ( JAVA , "/resources/apminsight-javaagent.zip");
		autoUpgradeSupportedAgents.put ( PHP , "/resources/agent_php.zip");
		autoUpgradeSupportedAgents.put ( PHP+"_WINDOWS" , "/resources/agent_php.msi");
		autoUpgradeSupportedAgents.put ( PHP+"_ALPINE" , "/resources/agent_php_alpine.zip");
		autoUpgradeSupportedAgents.put ( PHP+"_ARM" , "/resources/agent_php_arm.zip");
		autoUpgradeSupportedAgents.put ( DOTNET , "/resources/apminsight-dotnetagent.msi");
		autoUpgradeSupportedAgents.put ( DOTNET + "_CORE" , "/resources/apminsight-dotnetcoreagent.zip");
		return autoUpgradeSupportedAgents;
	}

	/**
	 * The constants are declared from DEBUG to OFF, and their ordinals follow that order.
	 */
	public enum LogLevel {
		DEBUG, INFO, WARNING, CRITICAL, ERROR, OFF
	}
	/**
	 * Falls back to the relative directory "apminsight" when the property is unset. These fields
	 * are not final and are joined at class load, so reassigning trace_dir_home later does not
	 * update trace_home or ins_trace_home_prefix. Example on Unix with the default:
	 * apminsight/traces/I-.
	 */
	public static String trace_dir_home = System.getProperty("apminsight.tracesdir", "apminsight");
	public static String trace_home = trace_dir_home + File.separatorChar + "traces";
	public static String ins_trace_home_prefix = trace_home + File.separatorChar + "I-";
	/**
	 * Stays null until code assigns a scheduled task. Because it is one static field, only one
	 * handle is kept at a time.
	 */
	public static ScheduledFuture<?> logRevertTask  = null;
	public static final String ENABLE_AUTOSCLAE_BYDEFAULT	= "apminsight.isautoscale.enabled";
	public static final String ENABLE_ZEROREQ_SUPPORT		= "am.apminsight.request.threshold.enable";
	public static final String USER_PREFERENCE_GCKEY		= "am.apminsight.home.user-pref";
	public static final String APMINSIGHT_LOG_LEVEL=			"apminsight.log.level";
	public static final String APMINSIGHT_INS_CREATION_ALERT_ENABLED = "am.apminsight.inscreation.alert.enabled";
	public static final String APMINSIGHT_INS_CREATION_ALERT_MESSAGE = "am.apminsight.instance.creation.alert.message";
	 
	/**
	 * Starts with a space and an unclosed parenthesis, so whoever appends it must supply the
	 * closing one.
	 */
	public static final String APP_NAME_PREFIX = " (App Name: "; //NO I18N
	public static final Map<String, String> MISMATCHED_HOST_DETAILS =	new HashMap<String, String>();
	public static final String INSID_VS_MIGRATIONID=   "INSID_VS_MIGRATIONID";
    public static final String APMINSIGHT_INS_IDMIGRATION_ENABLED="am.apminsight.instance.idmigration.enabled";
	/**
	 * Each call returns a new JSONObject. defaultRefreshTime is the string "20", not a number.
	 * groupTypeView is read from the APMINSIGHTVIEW global config on every call, so it follows the
	 * current configuration.
	 */
	public static JSONObject defaultUserPref() {
		JSONObject userPref = new JSONObject();
		userPref.put("defaultRefreshTime", "20");
		userPref.put("dataTypeView", "table");
		userPref.put("groupTypeView", DBUtil.getGlobalConfigValue("APMINSIGHTVIEW"));
		return userPref;
	}
}
