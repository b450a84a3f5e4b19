/*
 * Shared helpers for RUM and EUM web agents. They turn agent status codes into text, run lookups
 * and parameterised updates against an allowed set of agent tables, work out the next agent id,
 * cache EUM availability ids, and return an API key once an OTP token is valid. They also build
 * agent download links and install-script values. The TOTP secret and window used in
 * getInstallScriptProperties match the ones fetchAPIKeyUsingOtp checks against, so a token
 * generated there validates there. Only getAgentCount depends on the instance's agentType.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.APMMultiFactorAuthUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.IPHandler;
import com.calvodex.appmanager.download.ExternalDownload;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WEBAgentUtil {
	public static final String ADMIN_MAPPING_FAILED = "AGENT MAPPING NOT ALLOWED TO ENTERPRISE ADMIN";
	public static final String INVALID_KEY = "INVALID KEY";
	public static final String INCOMPATIBLE_VERSION = "INCOMPATIBLE VERSION";
	public static final String INCOMPATIBLE_EDITION = "INCOMPATIBLE EDITION";
	public static final String LICENSE_ERROR = "ADDON NOT PRESENT License Error";
	public static final String LICENSE_LIMIT_EXCEED_ERROR = "ALLOWED AGENT COUNT EXCEEDED";
	public static final String AGENT_HIGHER_VERSION = "AGENTVERSION_HIGHER";
	public static final String AGENT_MAPPING_FAILED = "AGENT MAPPING FAILED";
	public static final String AGENT_NOT_FOUND = "AGENT NOT FOUND";
	public static final String INTERAL_ERROR = "INTERNAL ERROR";
	public static final int AGENT_UP = 0;
	public static final int AGENT_DOWN = 1;
	public static final int AGENT_MAIL_SENT = 2;
	public static final String AGENT_RESULT = "RESULT";
	public static final String AGENT_DATA = "DATA";
	public static final String AGENT_ID = "AGENTID";
	public static final String AGENT_MESSAGE = "MESSAGE";
	public static final String COLLECT_METRACK_DATA = "COLLECTMETRACKDATA";
	public static final String SUCCESSFUL = "SUCCESSFUL";
	public static final String FAILED = "FAILED";
	public static final String RUM_COLLECT_USAGE_STATISTICS = "rumUsageStatistics";
	public static final String EUM_COLLECT_USAGE_STATISTICS = "eumUsageStatistics";

	private static HashSet<Long> eumAvailabilityIDs = null;
	/**
	 * Only these table names may be joined into SQL text by isAgentPresentinDB and getMaxAgentID;
	 * any other name makes those methods return their default without running a query.
	 */
	private static List<String> agentTables = new ArrayList<>(Arrays.asList("AM_RBMAGENTDATA","EUMAGENT_METRACKDATA",
			"AM_RUMAGENTDATA","RUMAGENT_METRACKDATA"));
	public String agentType;
	
	public WEBAgentUtil(String agentType) {
		this.agentType = agentType;
	}
	
	public int getAgentCount() {
		// Only the exact value "RUM" selects the RUM query; any other agentType, including null,
		// counts EUM agents.
		String query = "RUM".equals(agentType)? WEBAgentUtil.RUM.AGENT_LIST_QUERY.getValue() : WEBAgentUtil.EUM.AGENT_LIST_QUERY.getValue();
		return DBUtil.getRows(query).size();
	}

	/**
	 * To check whether the agent is present in respective agent table. Returns 'true' if agent is present in DB. 
	 */
	public static boolean isAgentPresentinDB(String agentId, String tableName) {

		boolean toReturn = false;
		if (agentTables.contains(tableName)) {
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				ps = AMConnectionPool.getPreparedStatement("SELECT AGENTID FROM " + tableName + " WHERE AGENTID=?");
				// A non-numeric agentId throws here; the exception is logged and the method
				// returns false.
				ps.setLong(1, Long.parseLong(agentId));
				rs = AMConnectionPool.executeQuery(ps);

				if (rs.next()) {
					toReturn = true;
				}
			} catch (Exception e) {
				AMLog.debug("WEBAgentUtil :: isAgentPresentinDB() :: Exception occured while checking whether agent is present. Error Message: "+e.getMessage());
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
		return toReturn;
	}

	/**
	 * To execute both update and insert queries
	 */
	public static void updateOrInsertQuery(String query, String[] params, String[] datatypes) {
		AMLog.debug("WEBAgentUtil :: updateOrInsertQuery() :: Going to execute query :: "+query);
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			int index = 1;
			// params and datatypes are parallel arrays, and datatypes must be at least as long as
			// params. Type names are case-insensitive and unknown types are bound as strings. For
			// example, params {"5", " abc "} with types {"LONG", "text"} binds setLong(1, 5) and
			// setString(2, "abc"). Failures, including a null element or a short datatypes array,
			// are only logged, so the caller cannot tell whether the update ran.
			for (int i = 0; i < params.length; i++) {
				String value = params[i].trim();
				final String datatype = datatypes[i].toLowerCase().trim();
				switch (datatype) {
					case "long":ps.setLong(index++, Long.valueOf(value));
						break;
					case "int":ps.setInt(index++, Integer.valueOf(value));
						break;
					// Boolean.valueOf gives true only for "true" (ignoring case), so any other
					// text binds false instead of failing.
					case "boolean":ps.setBoolean(index++, Boolean.valueOf(value));
						break;
					default:ps.setString(index++, value);
						break;
				}
			}
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			AMLog.debug("WEBAgentUtil :: updateOrInsertQuery() :: Exception occured. Error Message: "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Method to fetch the current status of an agent
	 */
	public static String getAgentStatus(int status) {

		// Codes 0 to 2 match AGENT_UP, AGENT_DOWN and AGENT_MAIL_SENT, and 3 means disabled; any
		// other code falls back to "Running".
		String toReturn = "Running";
		switch (status) {
			case 0:
				toReturn = "Running";
				break;
			case 1:
				toReturn = "Down";
				break;
			case 2:
				toReturn = "Down and notified user";
				break;
			case 3:
				toReturn = "Disabled";
				break;
			default:
				toReturn = "Running";
		}
		return toReturn;
	}

	/**
	 * Method to get the next agent id, based on the stored value or the maximum agent id in DB
	 */
	public static int getMaxAgentID(String agentKey,String tableName) {

		int id = -1;
		if (agentTables.contains(tableName)) {
			// Sources are tried in order: the stored global config value, then the largest AGENTID
			// in the table, then the distributed start resource id. The first non-empty one is
			// incremented, so with no stored value and MAX(AGENTID) = 41 the result is 42.
			String maxId = DBUtil.getGlobalConfigValue(agentKey);
			try {
				if (StringUtils.isEmpty(maxId)) {
					maxId = DBUtil.getSingleDataFromDB("SELECT MAX(AGENTID) AS AGENTID FROM " + tableName);
					if (StringUtils.isEmpty(maxId)) {
						maxId = EnterpriseUtil.getDistributedStartResourceId();
					}
				}
				// Integer.parseInt rejects values outside int range or non-numeric text, and the
				// method then returns -1, as it does for a table that is not allowed.
				id = Integer.parseInt(maxId) + 1;
			} catch (Exception ex) {
				AMLog.debug("WEBAgentUtil :: getMaxAgentID() :: Exception occured while getting maxId! :: Message :: "+ex.getMessage());
				ex.printStackTrace();
			}
		}
		return id;
	}

	/**
	 * Method to get the Availability IDs of all EUM monitor types
	 */
	public static HashSet<Long> getEUMMonitorsAvailabilityIDs() {
		// The static set is assigned before it is filled and there is no locking. If an exception
		// occurs part way through, the ids gathered so far stay cached and are not retried.
		// Callers receive this shared set itself.
		if(eumAvailabilityIDs == null) {
			eumAvailabilityIDs = new HashSet<>();
			try {
				List<String> resourceTypesEUMList = Constants.resourceTypesEUMList;
				for (String resourceType : resourceTypesEUMList) {
					long availabilityId = AttributesGlobalCache.getAvailabilityId(resourceType);
					eumAvailabilityIDs.add(availabilityId);
				}
			} catch (Exception ex) {
				AMLog.debug("WEBAgentUtil :: getEUMMonitorsAvailabilityIDs() :: Exception occured while getting Availability IDs :: Error :: "+ex.getMessage());
				ex.printStackTrace();
			}
		}
		return eumAvailabilityIDs;
	}

	public static JSONObject fetchAPIKeyUsingOtp(String token, String apiKey, String module) throws JSONException {
		JSONObject result = new JSONObject();
		String message = "INTERNAL_ERROR";
		try {
			// The checks run in this order, and the message of the first one that fails is
			// returned. An exception at any point leaves the message as INTERNAL_ERROR.
			if(StringUtils.isEmpty(token)) {
				message = "EMPTY_TOKEN";
				AMLog.debug("WEBAgentUtil :: fetchAPIKeyUsingOtp() :: Empty token provided.");
			} else if(StringUtils.isEmpty(apiKey)) {
				message = "KEY_NOT_GENERATED";
				AMLog.debug("WEBAgentUtil :: fetchAPIKeyUsingOtp() :: API is not generated.");
			} else if(EnterpriseUtil.isAdminServer()) {
				message = "BAD_REQUEST";
				AMLog.debug("WEBAgentUtil :: fetchAPIKeyUsingOtp() :: Request not supported in admin server.");
			} else {
				String secretKey = apiKey;
				// On a managed server the TOTP secret is the module name followed by the sync key,
				// which matches the secret getInstallScriptProperties generates tokens with.
				// Otherwise the API key itself is the secret.
				if(EnterpriseUtil.isManagedServer()) {
					secretKey = module + Constants.getSyncKey();
				}
				boolean validToken = APMMultiFactorAuthUtil.validateTOTP(token, secretKey, 28800,6);
				if(validToken) {
					result.put("status", "success");
					result.put("apiKey", apiKey);
					// On success the method returns early, so the result holds only status and
					// apiKey, never a message.
					return result;
				} else {
					message = "INVALID_TOKEN";
					AMLog.debug("WEBAgentUtil :: fetchAPIKeyUsingOtp() :: Token provided is invalid.");
				}
			}
		} catch(Exception e) {
			AMLog.debug("WEBAgentUtil :: fetchAPIKeyUsingOtp() :: Failed to fetch the API key :: Error :: "+e.getMessage());
		}
		result.put("status", "failed");
		result.put("message", message);
		return result;
	}

	public enum RUM {
		AGENT_LIST_QUERY("SELECT * FROM AM_RUMAGENTDATA"),
		BINARY_NAME("RUM_Agent_64bit"),
		ME_LINK("https://www.vendor.example/agents/rumagentSilentInstallation.properties"),
		ARCHIVES_VERSION("172700");

		private final String value;
		RUM(final String value){
			this.value = value;
		}

		public String getValue(){
			return value;
		}
	}

	public enum EUM {
		/**
		 * Agent ids that are exact multiples of 10000000 are left out of the count; for example
		 * 20000000 is excluded and 20000001 is counted.
		 */
		AGENT_LIST_QUERY("SELECT * FROM AM_RBMAGENTDATA WHERE (AGENTID % 10000000) > 0"),
		BINARY_NAME("EUM_Agent_64bit"),
		ME_LINK("https://www.vendor.example/agents/eumagentSilentInstallation.properties"),
		ARCHIVES_VERSION("16790");

		private final String value;
		EUM(final String value){
			this.value = value;
		}

		public String getValue(){
			return value;
		}
	}

	/**
	 * The literal "param1" is replaced by the module's ARCHIVES_VERSION in
	 * getArchivesDownloadLink.
	 */
	private static final String ARCHIVES_LINK = "https://archives.vendor.example/agents/param1/";

	public static Properties getAgentDownloadLink(String module,String osType) throws org.json.JSONException {
		// This archives link is the result whenever the ME link returns no properties.
		String agentDownloadLink = getArchivesDownloadLink(module,ARCHIVES_LINK,osType);

		String meLink = "RUM".equals(module) ? WEBAgentUtil.RUM.ME_LINK.getValue() : WEBAgentUtil.EUM.ME_LINK.getValue();
		Properties externalLinks = ExternalDownload.getDownloadLinksFromME(meLink);
		if(!externalLinks.isEmpty()) {
			String creatorAPI = externalLinks.getProperty("compatibleVersion");
			String buildNumber = AppManagerUtil.getAPMBuildNumber();
			// The creator lookup gets the server build number and the OS type in place of param1
			// and param2. Its Package_Location wins over the baseDownloadUrl fallback.
			JSONObject downloadObj = ExternalDownload.getDownloadLinkFromCreator(creatorAPI, new String[]{"param1","param2"},new String[]{buildNumber,osType});
			if(downloadObj != null && downloadObj.has("Package_Location")) {
				agentDownloadLink = downloadObj.getString("Package_Location");
			} else {
				// A missing baseDownloadUrl property would make replaceAll throw inside
				// getArchivesDownloadLink, and that exception leaves this method.
				agentDownloadLink = getArchivesDownloadLink(module,externalLinks.getProperty("baseDownloadUrl"),osType);
			}
		}
		AMLog.debug("WEBAgentUtil :: getAgentDownloadLink() :: Agent download link :: "+agentDownloadLink);
		// The chosen link is returned inside the fetched properties under agent-download-link,
		// alongside whatever other keys the ME link supplied.
		externalLinks.setProperty("agent-download-link",agentDownloadLink);
		return externalLinks;
	}

	private static String getArchivesDownloadLink(String module, String link,String osType) {
		String version;
		String binaryName;
		if("RUM".equals(module)){
			version = WEBAgentUtil.RUM.ARCHIVES_VERSION.getValue();
			binaryName = WEBAgentUtil.RUM.BINARY_NAME.getValue();
		} else {
			version = WEBAgentUtil.EUM.ARCHIVES_VERSION.getValue();
			binaryName = WEBAgentUtil.EUM.BINARY_NAME.getValue();
		}
		link = link.replaceAll("param1", version);
		StringBuilder archivesLink = new StringBuilder(link);
		archivesLink.append(binaryName);
		// Any osType other than exactly "windows" gets the .bin extension.
		if("windows".equals(osType)) {
			archivesLink.append(".exe");
		} else {
			archivesLink.append(".bin");
		}
		return archivesLink.toString();
	}

	/**
	 * Get the HostName, SSLPort and OTP Token for the agent install script
	 * @param module RUM/EUM
	 * @param masId managed server id, or 0 to use this server's details
	 */
	public static Map<String, String> getInstallScriptProperties(String module, int masId) throws Exception {
		Map<String, String> replacementMap = new HashMap<>();
		String host      = Constants.getAppHostName().toLowerCase();
		String sslPort   = IPHandler.getAMServerProperties().getProperty("am.ssl.port");
		String secretKey = "RUM".equals(module) ? Constants.getRUMAPIKey() : Constants.getEUMAPIKey();
		// An admin server uses the sync key stored for the given managed server, a managed server
		// uses its own sync key, and a standalone server uses the module's API key. These secrets
		// match the ones fetchAPIKeyUsingOtp validates against.
		if(EnterpriseUtil.isAdminServer) {
			secretKey = module + Constants.getSyncKeyMap(String.valueOf(masId));
		} else if(EnterpriseUtil.isManagedServer) {
			secretKey = module + Constants.getSyncKey();
		}
		// The token is generated before host and port may be replaced, so it depends only on the
		// secret and not on masId's address.
		String token = APMMultiFactorAuthUtil.generateTOTP(secretKey, 28800);
		if(masId > 0) {
			// The managed server record is looked up by masId multiplied by EnterpriseUtil.RANGE.
			// The host taken from it is not lowercased, unlike the local host name.
			Properties masDetails = EnterpriseUtil.getManagedServerProperties(String.valueOf(masId * EnterpriseUtil.RANGE), false);
			host = masDetails.getProperty("HOST");
			sslPort = masDetails.getProperty("SSLPORT");
		}

		replacementMap.put("HOST_NAME",host);
		replacementMap.put("SSL_PORT",sslPort);
		replacementMap.put("OTP_TOKEN",token);

		return replacementMap;
	}
}
