package com.adventnet.sym.adsm.common.server.workflow.interfaces;

import org.json.JSONObject;

/**
 * The part of a workflow provider that raises requests, named by the providerActionClass of a
 * workflow configuration.
 */
public interface WFProviderAction
{
	/**
	 * wfrequest holds REQUEST_DETAILS and INPUT_DETAILS. The answer holds the provider's
	 * REQUEST_ID, or ERROR_CODE.
	 */
	JSONObject createRequest(JSONObject wfrequest) throws Exception;
}
