/*
 * Drives group subscribe and remove requests through an approval workflow attached to a policy. A
 * policy counts as workflow-enabled when its group-subscription workflow configuration has a
 * configurations array. The first entry of that array supplies the provider class names and the
 * providerActionId used by the other methods. createWorkflowRequest builds a request from servlet
 * parameters, hands it to a provider action loaded by class name, and saves it locally when the
 * request is accepted. getPendingApprovalGroups first syncs local records with the provider's
 * request list, then collects the groups still awaiting approval. Most failures are logged at FINE
 * and turn into empty or default results.
 */
package com.adventnet.sym.adsm.common.webclient.workflow;

import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAuthHandler;
import com.adventnet.sym.adsm.common.server.configuration.WorkflowConfigHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.workflow.WFConstants;
import com.adventnet.sym.adsm.common.server.workflow.WFRequestHandler;
import com.adventnet.sym.adsm.common.server.workflow.interfaces.WFProvider;
import com.adventnet.sym.adsm.common.server.workflow.interfaces.WFProviderAction;
import com.adventnet.sym.adsm.common.webclient.api.ADSSPAPIErrorHandler;

import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class WFGroupSubscription implements WFConstants
{
	private static Logger logger = Logger.getLogger("ADSLogger");
	/**
	 * True only when getWorkflowConfiguration finds a non-empty configuration that has a
	 * configurations key.
	 */
	public static boolean isWorkflowEnabled(Long policyId)
	{
		return getWorkflowConfiguration(policyId)!= null;
	}
	
	/**
	 * Returns 0 when workflow is off and also when any lookup throws, for example on an empty
	 * configurations array, so 0 does not distinguish the two cases.
	 */
	public static int getPendingRequestCount(Long loginId, Long policyId)
	{
	    try
	    {
	    	JSONObject workflowConfiguration = getWorkflowConfiguration(policyId);
	    	if(workflowConfiguration==null){
	    		return 0;
	    	}
	        // Only the first configuration entry is consulted, and a missing providerActionId
	        // makes getLong throw.
	        Long providerActionId = workflowConfiguration.getJSONArray("configurations").getJSONObject(0).getLong("providerActionId");
            return WFRequestHandler.getPendingRequestCount(loginId,providerActionId);
	    }
	    catch(Exception e)
	    {
	    	logger.log(Level.FINE, "", e);
	    }
		return 0;
	}
	
	/**
	 * Returns a map of group name to value for the login's pending group requests. The first phase
	 * refreshes local records from the provider and may add groups from its open requests. The
	 * second phase runs even after a failure in the first, and with a null providerActionId when
	 * no configuration was found. It adds groups from locally stored pending requests, so a key
	 * found in both phases keeps the local value.
	 */
	public static JSONObject getPendingApprovalGroups(Long loginId, Long policyId)
	{
		JSONObject pendingGroups = new JSONObject();
		Long providerActionId = null;
		try
	    {
			JSONObject workflowConfiguration = getWorkflowConfiguration(policyId);
            // Login details are fetched even when workflow is off. Their LOGIN_NAME and
            // LOGIN_DOMAIN_NAME identify the requester to the provider.
            Properties domainDetails=ADAuthHandler.getLoginUserDetails(loginId);
            String domainName = domainDetails.getProperty("LOGIN_DOMAIN_NAME");
            String loginName = domainDetails.getProperty("LOGIN_NAME");
	        if(workflowConfiguration != null)
	        {
	            String providerClass = (workflowConfiguration.getJSONArray("configurations").getJSONObject(0).optString("providerClass",null));
	            providerActionId = (workflowConfiguration.getJSONArray("configurations").getJSONObject(0).getLong("providerActionId"));
	            // The provider is created by reflection from providerClass through its no-argument
	            // constructor. A missing class name throws, and control skips to the second phase.
	            WFProvider groupSubscriptionProvider= (WFProvider)(Class.forName(providerClass)).newInstance();
	            JSONObject userDetails=new JSONObject();
	            userDetails.put("userName", loginName);
	            userDetails.put("domainName", domainName);
	            userDetails.put("requestAction", "adssp.config.admin_tools.helpdesk.action_grp_subscription");           
	            JSONObject groupSubscriptionRequests = groupSubscriptionProvider.getAllRequests(userDetails);
	            // A response without ERROR_CODE is treated as the full request list. Local records
	            // are updated from it, records absent from it are deleted for this login, and the
	            // user's open group requests are extracted.
	            if(!groupSubscriptionRequests.has("ERROR_CODE"))
	            {	            	
	                WFRequestHandler.updateRequests(groupSubscriptionRequests,providerActionId);	                	    
	    	        WFRequestHandler.deleteUnMatchedRequests(groupSubscriptionRequests,providerActionId, loginId);
	    	        pendingGroups = getPendingApprovalGroups(loginName, domainName,groupSubscriptionRequests);
	            }
	            else if((groupSubscriptionRequests.optString("ERROR_CODE",null)).equalsIgnoreCase("00000010"))
	        	{
	            	WFRequestHandler.deleteAllRequests(domainName);	            	
	        	}
	        }	        
	    }
	    catch(Exception e)
	    {
	    	logger.log(Level.FINE, "", e);
	    }
		try
		{
			// Reads locally stored pending requests, so groups submitted through
			// createWorkflowRequest appear even when the provider call failed.
			JSONArray pendingRequests = WFRequestHandler.getPendingRequestDetails(loginId, providerActionId);
			for(int i=0; i< pendingRequests.length(); i++)
			{
				JSONObject inputDetails = pendingRequests.getJSONObject(i).getJSONObject("INPUT_DETAILS");
				JSONArray names = inputDetails.names();
		        for (int j=0; j<names.length(); j++) {
		        	String key = names.getString(j);
		        	// INPUT_DETAILS holds group name to sid entries plus the operation key written
		        	// by createWorkflowRequest. For example,
		        	// {"Sales":"sid1","operation":"subscribe"} adds only Sales.
		        	if(!key.equalsIgnoreCase("operation")){
		        		pendingGroups.put(key, inputDetails.optString(key, null));
		        	}
		        }
			}
		}
	    catch(Exception e)
	    {
	    	logger.log(Level.FINE, "", e);
	    }
		return pendingGroups;
	}
	
	/**
	 * Null, empty or configurations-less results all become null, so callers test a single
	 * condition.
	 */
	private static JSONObject getWorkflowConfiguration(Long policyId)
	{
	    JSONObject workflowConfiguration = WorkflowConfigHandler.getWorkflowConfiguration(policyId, "adssp.config.admin_tools.helpdesk.action_grp_subscription");
	    if(workflowConfiguration != null && workflowConfiguration.length() > 0 && workflowConfiguration.has("configurations"))
	    {
	        return workflowConfiguration;
	    }

	    return null;
	}
	
	/**
	 * Builds a request whose REQUEST_DETAILS name the requester and action, and whose
	 * INPUT_DETAILS map the groupName parameter to the sid parameter. It submits the request
	 * through the provider action class and returns a status with operation, errMsg, buttonText
	 * and isWorkflowEnabled. A missing configuration or operation parameter throws into the outer
	 * catch, and the status comes back empty.
	 */
	public static JSONObject createWorkflowRequest(Long loginId, Long policyId, HttpServletRequest request) 
	{
		JSONObject status = new JSONObject();
		JSONObject wfrequest = new JSONObject();
		JSONObject inputDetails = new JSONObject();
		JSONObject requestDetails = new JSONObject();
		try
	    {
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject workflowConfiguration = getWorkflowConfiguration(policyId);
			String providerClass = (workflowConfiguration.getJSONArray("configurations").getJSONObject(0).optString("providerActionClass",null));
			Long providerActionId = workflowConfiguration.getJSONArray("configurations").getJSONObject(0).getLong("providerActionId");
			WFProviderAction groupSubscriptionProvider=(WFProviderAction)(Class.forName(providerClass)).newInstance();
			Properties domainDetails=ADAuthHandler.getLoginUserDetails(loginId);
	        String domainName = domainDetails.getProperty("LOGIN_DOMAIN_NAME");
	        String loginName = domainDetails.getProperty("LOGIN_NAME");
	        requestDetails.put("userName", loginName);
	        requestDetails.put("domainName", domainName);
	        
			// Any operation other than subscribe, compared case-insensitively, is treated as a
			// removal.
			if(request.getParameter("operation").equalsIgnoreCase("subscribe")){
				requestDetails.put("SUBJECT","Add to Group");
				requestDetails.put("DESCRIPTION","Workflow API - 'Add to Group' action is triggered.");
			}else{
				requestDetails.put("SUBJECT","Remove From Group");
				requestDetails.put("DESCRIPTION","Workflow API - 'Remove from Group' action is triggered.");
			}
			requestDetails.put("PRIORITY","adssp.workflow.request_priority.normal");
			requestDetails.put("ASSIGNED_TO","-");
			// The group name is used as the key, so a null groupName makes put throw, and the
			// method returns an empty status.
			inputDetails.put(request.getParameter("groupName"), request.getParameter("sid"));
			inputDetails.put("operation", request.getParameter("operation"));
	        wfrequest.put("REQUEST_DETAILS", requestDetails);
	        wfrequest.put("INPUT_DETAILS", inputDetails);	      
	        try
	        {
	        	JSONObject requestStatus = groupSubscriptionProvider.createRequest(wfrequest);
	        	// REQUEST_ID signals acceptance. Its value goes into requestDetails, the same
	        	// object already placed in wfrequest, so the saved record carries it.
	        	if(requestStatus.has("REQUEST_ID"))
	        	{	        		
	        		requestDetails.put("REQUEST_ID", requestStatus.optString("REQUEST_ID", null));
	        		status.put("operation",request.getParameter("operation"));
	        		status.put("errMsg", rb.getString("adssp.domain_user.my_group_pendingApproval.text"));
	        		status.put("buttonText",rb.getString("adssp.domain_user.my_group_pendingApproval.text"));
	        		status.put("isWorkflowEnabled",true);
	        	}
	        	else if(requestStatus.has("ERROR_CODE"))
	        	{
	        		ADSSPAPIErrorHandler errorHandler = new ADSSPAPIErrorHandler();
		        	Properties errorProperties = errorHandler.getErrorProperties(requestStatus.optString("ERROR_CODE",null));
		        	String errorMsg = errorProperties.getProperty("STATUS_MESSAGE");
		        	String errorCode = requestStatus.optString("ERROR_CODE", null);
		        	// Two codes get dedicated message keys. Any other code uses the error
		        	// handler's STATUS_MESSAGE as the bundle key.
		        	if(errorCode.equalsIgnoreCase("00001005"))
		        	{
		        		errorMsg = "adssp.domain_user.workflow.request.groups_subscription.request_creation_error";
		        	}
		        	else if(errorCode.equalsIgnoreCase("00000010"))
		        	{
		        		errorMsg = "adssp.domain_user.workflow.error.domain_not_found";
		        	}
		        	// operation becomes "failed" instead of the requested operation.
		        	status.put("operation", "failed");	        	
		        	status.put("errMsg", rb.getString(errorMsg));	        	
		        	status.put("buttonText", rb.getString(errorMsg));
		        	status.put("isWorkflowEnabled",true);
	        	}
	        	else
	        	{	        		
	        		status.put("operation", "failed");	        	
	        		status.put("errMsg", rb.getString("adssp.domain_user.workflow.request.groups_subscription.request_creation_error"));	        	
	        		status.put("buttonText", rb.getString("adssp.domain_user.workflow.request.groups_subscription.request_creation_error"));
	        		status.put("isWorkflowEnabled",true);
	        	}	        	
	        }
	        catch(Exception e)
	        {
	        	// If the provider call throws, the status is filled exactly as for an accepted
	        	// request, so the request is still saved locally below.
	        	status.put("operation",request.getParameter("operation"));
	        	status.put("errMsg", rb.getString("adssp.domain_user.my_group_pendingApproval.text"));
	        	status.put("buttonText",rb.getString("adssp.domain_user.my_group_pendingApproval.text"));
	        	status.put("isWorkflowEnabled",true);
	        	e.printStackTrace();
	        }	        
        	// Saving depends on the message text: the request is stored only when errMsg equals
        	// the pending-approval string, which happens on REQUEST_ID or when the provider call
        	// threw. The record gets the providerActionId, the login, created and open statuses,
        	// and the current time in milliseconds.
        	if(status.optString("errMsg",null).equals(rb.getString("adssp.domain_user.my_group_pendingApproval.text")))
        	{
        		requestDetails.put("WF_PROVIDER_ACTION_ID",providerActionId);
            	requestDetails.put("LOGIN_ID",loginId);            	
            	requestDetails.put("WORKFLOW_STATUS","adssp.workflow.workflow_status.created");
            	requestDetails.put("REQUEST_STATUS","adssp.workflow.request_status.open");   
            	requestDetails.put("UPDATED_TIME",new Date().getTime());
            	WFRequestHandler.saveRequest(wfrequest);
        	}       
	    }
	    catch(Exception e)
	    {
	    	logger.log(Level.FINE, "", e);
	    }
		return status;
	}
	
	/**
	 * Walks REQUEST_LIST, then each request's TASK_DETAILS, OBJECT_DETAILS and INPUT_DETAILS,
	 * collecting label-to-value pairs. It keeps open group-subscription requests whose object
	 * matches the user by sAMAccountName and the domain by its DNS or flat name. A missing status,
	 * action type, sAMAccountName or domainName makes equalsIgnoreCase run on null and throw. That
	 * ends the walk, and the groups collected so far are returned.
	 */
	private static JSONObject getPendingApprovalGroups(String userName,String domainName, JSONObject requestDetails)
	{
		JSONObject result = new JSONObject();
		String domainDNSName = null;
		String domainFlatName = null;
		try
		{
			JSONObject domainDetails = DomainHandler.getDomainDetails(domainName);
			// With no domain details both names stay null, and no object can match, since
			// equalsIgnoreCase(null) is false.
			if(domainDetails.length() > 0)
			{
				domainDNSName = domainDetails.optString("DOMAIN_DNS_NAME",null);
				domainFlatName = domainDetails.optString("DOMAIN_FLAT_NAME",null);
			}
			if(requestDetails != null && requestDetails.length() > 0)
			{
				JSONArray requestList = requestDetails.getJSONArray("REQUEST_LIST");				
				for(int i=0; i<requestList.length(); i++)
				{
					JSONObject requestDetail = requestList.getJSONObject(i).getJSONObject("REQUEST_DETAILS");
					if((requestDetail.optString("REQUEST_STATUS", null)).equalsIgnoreCase("adssp.workflow.request_status.open") && (requestDetail.optString("REQUEST_ACTION_TYPE",null)).equals("adssp.config.admin_tools.helpdesk.action_grp_subscription"))
					{
						JSONArray taskList = requestList.getJSONObject(i).getJSONArray("TASK_DETAILS");
						for(int j=0; j< taskList.length(); j++)
						{
							JSONObject task = taskList.getJSONObject(j);							
							JSONArray objectList = task.getJSONArray("OBJECT_DETAILS");
							for(int k=0; k<objectList.length(); k++)
							{
								JSONObject objectDetail = objectList.getJSONObject(k);
								if((objectDetail.optString("sAMAccountName", null)).equalsIgnoreCase(userName) && ((objectDetail.optString("domainName", null)).equalsIgnoreCase(domainDNSName) || (objectDetail.optString("domainName", null)).equalsIgnoreCase(domainFlatName)))
								{
									JSONArray groupList = task.getJSONArray("INPUT_DETAILS");
									for(int l=0; l<groupList.length(); l++)
									{
										JSONObject groupDetail = groupList.getJSONObject(l);
										// Input entries without a label are skipped, and a later
										// entry with the same label overwrites an earlier one.
										if(groupDetail.has("label"))
											result.put(groupDetail.optString("label", null), groupDetail.optString("value",null));
									}
								}
							}
						}
					}
				}
			}
		}
		catch(Exception e)
	    {
	    	logger.log(Level.FINE, "", e);
	    }
		return result;
	}
}
