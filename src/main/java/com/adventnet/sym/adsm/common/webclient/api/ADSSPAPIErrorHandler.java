package com.adventnet.sym.adsm.common.webclient.api;

import com.calvodex.ads.fw.api.RestAPIErrorHandlerImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The self-service API's error codes (eight-digit strings) and the resource keys of their
 * messages. A code without a message of its own is shown as the code.
 */
public class ADSSPAPIErrorHandler extends RestAPIErrorHandlerImpl
{
	public static final String DOMAIN_NOT_FOUND = "00000010";
	public static final String REQUEST_CREATION_ERROR = "00001005";
	public static final String NOT_AUTHORIZED = "00001007";

	private static final Map<String, String> MESSAGES = new HashMap<>();

	static
	{
		MESSAGES.put(DOMAIN_NOT_FOUND, "adssp.domain_user.workflow.error.domain_not_found");
		MESSAGES.put(REQUEST_CREATION_ERROR, "adssp.domain_user.workflow.request.groups_subscription.request_creation_error");
		MESSAGES.put(NOT_AUTHORIZED, "adssp.common.error.not_authorized");
	}

	/** ERROR_CODE and the resource key of its message, STATUS_MESSAGE. */
	public Properties getErrorProperties(String errorCode)
	{
		Properties errorProperties = new Properties();
		if (errorCode == null)
		{
			return errorProperties;
		}
		errorProperties.setProperty("ERROR_CODE", errorCode);
		errorProperties.setProperty("STATUS_MESSAGE", MESSAGES.getOrDefault(errorCode, errorCode));
		return errorProperties;
	}
}
