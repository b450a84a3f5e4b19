/*
 * Helpers exposed through a lazily created singleton: classifying incoming text as JSON or System
 * Manager data and extracting its tool id, reading fields from nested agent responses, reading NAT
 * and server settings, formatting the current time for a user, and testing paths for
 * parent-directory segments. Most methods catch exceptions, log them at SEVERE and return a
 * default such as null, "0" or 2; getWebClientID and getResponseForAction instead propagate
 * failures to the caller.
 */
package com.adventnet.sym.server.toolsgateway.util;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

public class ToolsGatewayUtil {

	private static ToolsGatewayUtil toolsUtil = null;
	private static Logger logger = Logger.getLogger("ToolsLogger");

	private ToolsGatewayUtil() {

	}

	/**
	 * Created on the first call; later calls return the same instance.
	 */
	public static ToolsGatewayUtil getInstance() {
		if (toolsUtil == null) {
			toolsUtil = new ToolsGatewayUtil();
		}
		return toolsUtil;
	}

	/**
	 * Read NAT port. Returns "0" when no NAT port is configured
	 * 
	 * @return
	 */
	public String getNatToolsGatewayPort() {
		Integer natGwPort = 0;
		try {
			final Properties natProps = ApiFactoryProvider.getServerSettingsAPI().getNATConfigurationProperties();
			if (natProps != null && natProps.get("NAT_RDS_HTTPS_PORT") != null) {
				// The setting must be stored as an Integer; any other type throws on the cast,
				// which is logged, and the method returns "0".
				natGwPort = (Integer) natProps.get("NAT_RDS_HTTPS_PORT");
			}
		} catch (final Exception ex) {
			logger.log(Level.SEVERE, "Exception while fetching NAT tools gateway port", ex);
		}
		return String.valueOf(natGwPort);
	}

	/**
	 * Find the tool for the received data. Non JSON data is treated as System Manager data
	 * 
	 * @return
	 */
	public Integer checkToolForData(final String textData) {
		Integer toolID = null;

		// Any text json-simple cannot parse, such as "hello", is classified as System Manager data
		// with id 2.
		final boolean isJSONData = isJson(textData);
		if (isJSONData) {
			toolID = getToolID(textData);
			logger.log(Level.FINE, "Received JSON Data - {0}", new Object[] { textData });
		}
		else {
			toolID = ToolConstants.ToolID.SM;
			logger.log(Level.FINE, "Received System Manager Data - {0}", new Object[] { textData });
		}
		return toolID;
	}

	public boolean isJson(final String data) {
		boolean isJson;
		try {
			final JSONParser jsonParser = new JSONParser();
			// json-simple accepts any JSON value, not only objects, so text such as "123" counts
			// as JSON here and getToolID then falls back to 2.
			jsonParser.parse(data);
			isJson = true;
		} catch (final Exception ex) {
			isJson = false;
		}
		return isJson;
	}

	public Integer getToolID(final String textData) {

		// Default of 2 (SM) is returned whenever any step below throws, since toolIDInt is
		// reassigned only after a conversion succeeds.
		Object toolID = 2;
		Integer toolIDInt = 2;

		try {
			final JSONObject jsonObj = new JSONObject(textData);
			// org.json's get throws when the key is missing, so a message without toolId also
			// falls back to 2.
			if (jsonObj.get("toolId") != null) {
				toolID = jsonObj.get("toolId");
			}

			// A string value such as "5" gives 5; a non-numeric string, or a number that is not an
			// Integer such as 3.5, throws and falls back to 2.
			if (toolID instanceof String) {
				toolIDInt = Integer.valueOf((String) toolID);
			} else {
				toolIDInt = (Integer) toolID;
			}
		} catch (final Exception ex) {
			logger.log(Level.SEVERE, "Exception while reading Tool Type - Tool ID - ", ex);
		}
		return toolIDInt;
	}

	/**
	 * Returns the toolId value cast to Integer, or null after logging when parsing or either cast
	 * fails.
	 */
	public Integer getResponseCose(final String textData) {
		Integer toolID = null;
		try {
			final JSONParser jsonParser = new JSONParser();
			final JSONObject jsonObj = (JSONObject) jsonParser.parse(textData);
			toolID = (Integer) jsonObj.get("toolId");
		} catch (final Exception ex) {
			logger.log(Level.SEVERE, "Exception while reading Tool Type - Tool ID - ", ex);
		}

		return toolID;
	}

	/**
	 * Follows responseMessage, then responseData, then WebClientId, which must hold a string:
	 * {"responseMessage":{"responseData":{"WebClientId":"1001"}}} gives 1001. A missing key throws
	 * JSONException; a non-string value throws ClassCastException.
	 */
	public Long getWebClientID(final JSONObject jsonObj) throws JSONException {

		final JSONObject respJSON = (JSONObject) jsonObj.get("responseMessage");
		final JSONObject json = (JSONObject) respJSON.get("responseData");
		final String destWebClientID = (String) json.get("WebClientId");
		return Long.valueOf(destWebClientID);

	}

	/**
	 * Same nested path as getWebClientID, returning the string under RequestAction.
	 */
	public String getResponseForAction(final JSONObject jsonObj) throws JSONException {

		final JSONObject respJSON = (JSONObject) jsonObj.get("responseMessage");
		final JSONObject json = (JSONObject) respJSON.get("responseData");
		final String respForAction = (String) json.get("RequestAction");
		return respForAction;

	}

	public String getNatServerName() {
		// Stays null when no NAT settings or no NAT_ADDRESS exist, or when reading them fails.
		String natServerName = null;
		try {
			final Properties natProps = ApiFactoryProvider.getServerSettingsAPI().getNATConfigurationProperties();
			if (natProps != null && natProps.get("NAT_ADDRESS") != null) {
				natServerName = natProps.getProperty("NAT_ADDRESS");
			}
		} catch (final Exception ex) {
			logger.log(Level.SEVERE, "Exception while fetching NAT server name", ex);
		}
		return natServerName;
	}

	public String getServerFqdn() {
		String serverFqdn = null;
		try {
			Properties natProps = SyMUtil.getDCServerInfo();
			// Null when SERVER_FQDN is absent or reading server info fails.
			serverFqdn = natProps.getProperty("SERVER_FQDN");
		} catch (final Exception ex) {
			logger.log(Level.SEVERE, "Exception while fetching server FQDN", ex);
		}
		return serverFqdn;

	}

	/**
	 * Resolves the user id from the name and delegates; returns null after logging on any failure.
	 */
	public String getEventTime(final String userName) {
		Long userID = null;
		String userTimeTZ = null;
		try {
			userID = DMUserHandler.getUserID(userName);
			userTimeTZ = getEventTime(userID);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while fetching getEventTime for userName", e);
		}
		return userTimeTZ;
	}

	public String getEventTime(final Long userID) {
		String dateTimeInTZ = null;
		try {
			String timeZoneID = DMUserHandler.getUserTimeZoneIDFromDB(userID);
			// Java's TimeZone falls back to GMT for an unrecognised id, so an unknown zone still
			// yields a time.
			TimeZone timeZone = TimeZone.getTimeZone(timeZoneID);
			Locale userLocale = DMUserHandler.getUserLocaleFromDB(userID);
			String dateTimeFormat = DMUserHandler.getUserTimeFormat();

			dateTimeInTZ = Utils.getTime(SyMUtil.getCurrentTimeInMillis(), dateTimeFormat, userLocale, timeZone);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while fetching getEventTime", e);
		}
		return dateTimeInTZ;
	}
	
	public boolean hasFilePathTraversalVul(String filePath) {
		// Plain substring test anywhere in the path with both separator styles: "logs/../conf" and
		// "logs\\..\\conf" give true, "logs/conf" gives false; a null path throws
		// NullPointerException.
		return (filePath.contains("../") || filePath.contains("..\\")) ? true : false;
	}

}
