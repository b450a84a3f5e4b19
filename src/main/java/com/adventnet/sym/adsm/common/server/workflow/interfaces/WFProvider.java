package com.adventnet.sym.adsm.common.server.workflow.interfaces;

import org.json.JSONObject;

/**
 * A workflow provider, named by the providerClass of a workflow configuration: it lists the
 * requests of a user.
 */
public interface WFProvider
{
	/**
	 * userDetails holds userName, domainName and requestAction. The answer holds REQUEST_LIST, each
	 * entry with REQUEST_DETAILS (REQUEST_ID, REQUEST_STATUS, REQUEST_ACTION_TYPE, WORKFLOW_STATUS)
	 * and TASK_DETAILS, or ERROR_CODE when the provider refused.
	 */
	JSONObject getAllRequests(JSONObject userDetails) throws Exception;
}
