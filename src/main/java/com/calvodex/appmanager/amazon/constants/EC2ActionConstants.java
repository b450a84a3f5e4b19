/*
 * Runs start, stop or reboot on a single EC2 instance. getResponseForAction maps the action word
 * to an EC2 Action name, puts it with the instance id into the inherited query parameters, and
 * sends a POST through AWSUtil. It then reads the instance's current and previous state from the
 * XML reply. The caller gets back a map holding the instance id plus either both states or an
 * error text.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;

public class EC2ActionConstants extends AmazonAPIConstants {

	public static final String TIMESTAMP_PATH = "/GetConsoleOutputResponse/timestamp";
	public static final String OUTPUT_PATH = "/GetConsoleOutputResponse/output";

	public EC2ActionConstants() {
		serviceName = "ec2";

	}

	/**
	 * Writes into the inherited queryParameters map. It is shared by every call on this object,
	 * and each call overwrites the same three keys.
	 */
	private APIRequests getAPIRequestObjectForAction(String action, String instanceId) {

		queryParameters.put("Action", getActionValue(action));
		queryParameters.put("Version", "2016-11-15");
		queryParameters.put("InstanceId", instanceId);
		APIRequests apiRequest = new APIRequests(getServiceName(), "POST", "/", null, getQueryParameters(), "/");
		apiRequest.setResponseType("text/xml");
		return apiRequest;
	}

	/**
	 * credentials must hold at least two entries, since elements 0 and 1 are passed on. The
	 * returned map always has "instanceId". It gets "currentState" and "previousState" only when
	 * both are non-blank, and "error" when the reply lacks a response. Exceptions are logged and
	 * whatever was collected is returned.
	 */
	public Map<String, String> getResponseForAction(String[] credentials, String region, String action, String instanceId) {
		Map<String, String> responseMap = new HashMap<>();
		try {
			responseMap.put("instanceId", instanceId);
			Properties apiResponse;
			APIRequests apiRequest = getAPIRequestObjectForAction(action, instanceId);
			apiResponse = AWSUtil.getResponseForAPI(apiRequest, region, credentials[0], credentials[1]);
			// A "response" key marks a successful call. Without it, the error text is parsed from
			// the same Properties.
			if (apiResponse.containsKey("response")) {
				Document document = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));
				if (document != null) {
					String currentState = AWSUtil.getValueForXMLPath(document,"//currentState/name");
					String previousState = AWSUtil.getValueForXMLPath(document,"//previousState/name");
					if (StringUtils.isNoneBlank(currentState, previousState)) {
						responseMap.put("currentState", currentState);
						responseMap.put("previousState", previousState);
					}
				}
			}
			else {
				String error = AWSUtil.parseErrorMessage(apiResponse);
				responseMap.put("error", error);
				AMLog.debug("Amazon::" + "Action::" + action + "::" + "Region::" + region + "::" + "InstanceId::" + instanceId + "::" + "Unable to execute EC2 action::" + "Error::" + error);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Amazon::" + "Action::" + action + "::" + "Region::" + region + "::" + "InstanceId::" + instanceId + "::" + "Unable to execute EC2 action::" + "Error::" + e.getMessage());
		}

		return responseMap;
	}

	/**
	 * Matching ignores case, and "restart" is treated the same as "reboot". Any other word yields
	 * null.
	 */
	private static String getActionValue(String actionName) {
		String actionValue = null;
		if (actionName.equalsIgnoreCase("start")) {
			actionValue = "StartInstances";
		}
		else if (actionName.equalsIgnoreCase("stop")) {
			actionValue = "StopInstances";
		}
		else if (actionName.equalsIgnoreCase("reboot") || actionName.equalsIgnoreCase("restart")) {
			actionValue = "RebootInstances";
		}
		return actionValue;
	}


	@Override
	public boolean isServiceSupportedForAccountType(String accountType)
	{
		// Reports the service as unsupported for every account type.
		return false;
	}

	@Override
	public String getDefaultRegion(Properties props)
	{
		return null;
	}

}
