/*
 * Bridges a browser web client into a remote registry session. Once the socket is ready and the
 * client passes validation, it joins the gateway session and stores the customer and initiator on
 * the shared registry session. Each text message is either forwarded to the listening agents or
 * answered with a no-agent notice. Forwarded messages are tagged with a tool id, turned into a
 * request envelope by the registry formatter and broadcast to every listener. On close, a stopped
 * session with a completed export sends a kill request to the agent, while a started session only
 * has its contact time refreshed.
 */
package com.adventnet.sym.server.toolsgateway.registry;

import com.adventnet.sym.server.tools.registry.RemoteRegistryDataHandler;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.HashMap;
import java.util.logging.Level;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RRWebClientManager extends RRClientManager{
	
	public RRWebClientManager(ClientDetails clientObj) {
		super(clientObj);
		
	}

	@Override
	public void onSocketReady()
	{
		try
		{
			// Everything below runs only if the superclass validation for the RR_WEBCLIENT type
			// succeeds; otherwise the client never joins the session and the session values stay
			// untouched.
			if(isValidClient("RR_WEBCLIENT")){ 

				super.onSocketReady();
				// Uses the same value 9 that handleDataFromWebClient matches to pick the registry
				// handler.
				GatewaySessionManager.getInstance().addClientToSession(9,sessionId,this);

				// A customerId that is not a number makes Long.valueOf throw. The catch below logs
				// it, but by then the client has already been added to the session and
				// initiatorName is not stored.
				remRegSession.setNativeCustomerId(Long.valueOf(getRequestParameter("customerId")));
				remRegSession.setInitaitedUserName(getRequestParameter("initiatorName"));

			}

		}
		catch (Exception ex)
		{
			remRegLogger.log(Level.SEVERE, uniqueId+" - Exception at RRWebClientManager::onSocketReady", ex);
		}
	}

	@Override
	public boolean isValidInitParams() {
		// This is a presence check only: each of the three parameters must be non-null, and empty
		// strings still pass.
		String resourceId = getRequestParameter("resourceId");
		String initiatorName = getRequestParameter("initiatorName");
		String customerId = getRequestParameter("customerId");

		if(resourceId != null && customerId != null && initiatorName != null){
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onTextMessage(String textData)
	{
		try
		{
			// isValidClient is the flag left by the validation in onSocketReady, so messages from
			// a client that failed it are dropped without a reply.
			if(isValidClient) 
			{
				remRegLogger.log(Level.FINE, "{0} Message received from WebClient : {1}", new Object[]{uniqueId,textData});
				// The superclass handling runs before the listener check, and it runs for null
				// text as well.
				super.onTextMessage(textData);
				// A non-empty listener set means at least one agent has joined; only then is the
				// message routed onward.
				if(textData != null && !this.getListenerClientIdSet().isEmpty()){

					handleDataFromWebClient(textData);
				}else{
					
					if(textData != null) {
						
						remRegLogger.log(Level.WARNING, uniqueId+" - Agent not available in the session!");
						handleAgentNotAvailable();
						
					}else{
						
						remRegLogger.log(Level.WARNING, uniqueId+" - NULL data received from WebClient");
					}
				}
			}
		}
		
		catch (Exception ex)
		{
			remRegLogger.log(Level.SEVERE, uniqueId + " - Exception while processing text message : " + textData, ex);
		}
	}
	
	/**
	 * Tells the web client that no agent has joined the session yet.
	 */
	private void handleAgentNotAvailable() {
		
		try{


			// The notice carries STATUS SUCCESS alongside the NO_AGENT_AVAILABLE flag rather than
			// an error status.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("REMOTE_REGISTRY", "TRUE");
			jsonObject.put("NO_AGENT_AVAILABLE", "TRUE");
			jsonObject.put("STATUS","SUCCESS");
			remRegLogger.log(Level.SEVERE,"Agent machine not joined the session yet");
			clientSocket.sendString(jsonObject.toString(),true);
		}

		catch (Exception ex)
		{
			remRegLogger.log(Level.SEVERE,"{0} - Exception while handleAgentNotAvailable text message : {1}",new Object[]{uniqueId,ex});
		}

	}
	
	private void handleDataFromWebClient(String textData) throws Exception 
	{
		// checkToolForData decides the tool from the raw text. A null result would throw on
		// unboxing at the switch, and that exception propagates to the caller's catch.
		Integer toolID = ToolsGatewayUtil.getInstance().checkToolForData(textData); //Is the data registry specific?
		// The map carries the message with its session context (ids, resource, customer and the
		// session object itself), so the registry handler and the export DB entry read everything
		// from one place.
		HashMap dataHash = new HashMap();
		JSONObject jsonData =  null;

		dataHash.put("TEXT_DATA",textData);
		dataHash.put("UNIQUE_ID",uniqueId);
		dataHash.put("SESSION_ID",sessionId);
		dataHash.put("WEBCLIENT_ID",webClientID);
		dataHash.put("RESOURCE_ID",remRegSession.getResourceId());
		dataHash.put("CUSTOMER_ID",remRegSession.getCustomerID());
		dataHash.put("RR_SESSION",remRegSession);
		dataHash.put("TOOL_ID",toolID);
		
		switch(toolID){

		// Only tool id 9 is handled, and its envelope is broadcast to all listening agents in one
		// call; any other id is logged and the message is dropped.
		case 9:
			jsonData = handleRegistryWebClientData(dataHash);
			broadcastToListeners(jsonData.toString(),true);
			break;
			
		default : remRegLogger.log(Level.WARNING,"{0} - Could not identify Tool Type",uniqueId);
		}
	}
	
	@Override
	public void onClientClose()
	{
				
		try
		{
			if(remRegSession != null)
			{
				// While the session is still started, closing the web client only refreshes its
				// contact time. The terminate request goes out only for a stopped session whose
				// export has completed.
				if (!remRegSession.isSessionStarted())
				{
					boolean isExportCompleted = remRegSession.isExportCompleted();
					if(isExportCompleted)
					{
						JSONObject requestJSON = terminateRegistryNative();
						remRegLogger.log(Level.INFO,"{0} - On WebClient Closing - Message to be sent to agent : {1}",new Object[]{uniqueId,requestJSON.toString()});
						broadcastToListeners(requestJSON.toString(),true);	
					}
				}
				else
				{
					remRegSession.setLastSessionContactTime();
				}
			}
			else
			{
				remRegLogger.log(Level.INFO,"{0} - Registry Session is already cleared : {1}",new Object[]{uniqueId});
			}
		}
		catch (Exception ex)
		{
			remRegLogger.log(Level.SEVERE,uniqueId+" - Exception while handling idle session timeout",ex);
		}	
	}
	
	public JSONObject terminateRegistryNative()
	{
		// Starts as an empty object, so a JSONException still returns a non-null value, which the
		// caller's toString and broadcast rely on.
		JSONObject requestJSON = new JSONObject();
		try
		{
			JSONObject requestDataJson = new JSONObject();
			requestDataJson.put("ACTION_NAME","REQUEST_KILL_EXE");

			// The request data holds only the ACTION_NAME, and the formatter wraps it with the
			// fixed first argument 1 and request code 9010.
			requestJSON = registryJsonFormatter.createRequestJson(1,9010,requestDataJson);
		}
		catch (JSONException ex)
		{
			remRegLogger.log(Level.SEVERE,uniqueId+" - Exception while terminateRegistryNative",ex);
		}
		return requestJSON;
	}
	
	public JSONObject handleRegistryWebClientData(HashMap dataHash)
	{

		String textData = null;
		String uniqueId = null;
		JSONObject jsonData = null;
		JSONObject requestJSON = null;
		
		org.json.simple.JSONObject securityLoggerObject = new org.json.simple.JSONObject();
		try
		{
			// The local uniqueId shadows the field and is read from the map, which
			// handleDataFromWebClient fills from that same field.
			textData = (String) dataHash.get("TEXT_DATA");
			uniqueId = (String) dataHash.get("UNIQUE_ID");

			remRegLogger.log(Level.FINE, "{0} Message received from WebClient for Registry: {1}", new Object[]{uniqueId,textData});
			if(textData != null)
			{
				// The message is a JSON object whose requestData member is itself a JSON string,
				// so it is parsed twice.
				jsonData = new JSONObject(textData);
				JSONObject map =new JSONObject((String)jsonData.getString("requestData"));
				
				securityLoggerObject.put("Tool","Registry");
				// substringBetween with one separator returns the text between the first two
				// underscores, so REQUEST_GET_KEYS gives GET. GET actions are left out of the
				// security log, while REQUEST_KILL_EXE would record Operation KILL.
				if(!StringUtils.substringBetween((String)map.get("ACTION_NAME"), "_").equalsIgnoreCase("GET"))
				{
					securityLoggerObject.put("Operation",StringUtils.substringBetween((String)map.get("ACTION_NAME"), "_"));
				}
				// The cast to Integer fails for any other number type, and the catch below then
				// returns null.
				Integer requestCode = (Integer)jsonData.get("RequestCode");
				remRegLogger.log(Level.INFO, "Request Type - {0} ", requestCode);
				RemoteRegistryDataHandler.getInstance().incrementMETrackValues(requestCode); // To track used operations

				//Add into DB when Export operation is initiated.
				if(requestCode == 9006 )
				{
					// Clearing the export-completed flag matters because onClientClose checks it
					// before sending the terminate request; the DB entry gets both the context map
					// and the parsed message.
					remRegSession.setExportCompletedStatus(false);
					RemoteRegistryDataHandler.getInstance().addExportEntrytoDB(dataHash,jsonData);
				}
				// The reply for the listeners is built only here, so null is returned when
				// textData is null or any step above throws.
				requestJSON = createRequestDataJSON(jsonData,requestCode);
			}
			else
			{
				remRegLogger.log(Level.WARNING,"{0} - Received text data is null",uniqueId);
				jsonData = new JSONObject();
			}
			
			// The security line is also written when textData is null, with an empty object in
			// that case.
			SecurityOneLineLogger.log("Tools_Management","System_Manager", (org.json.simple.JSONObject) securityLoggerObject, Level.INFO);
			remRegLogger.log(Level.FINE,"{0} - Data to be sent to the listener : {1}", new Object[]{uniqueId, jsonData.toString()});
		}
		catch (Exception ex)
		{
			remRegLogger.log(Level.SEVERE,uniqueId+" - Exception while handling handleRegistryWebClientData: "+ textData, ex);
		}
		return requestJSON;
	}
	private JSONObject createRequestDataJSON(JSONObject jsonData,Integer requestCode)
	{
		JSONObject serverRequestJSON = new JSONObject();
		try{
				// requestData is cast to String, so it must arrive as a JSON string rather than a
				// nested object; on any failure an empty object is returned.
				String requestDataJSONString = (String)jsonData.get("requestData");
				JSONObject requestDataJSON = new JSONObject(requestDataJSONString);
				serverRequestJSON = registryJsonFormatter.createRequestJson(1, requestCode, requestDataJSON);
			
		}catch(Exception ex){
			
			remRegLogger.log(Level.SEVERE, "Exception while createRequestDataJSON: ", ex);
		}
		
		return serverRequestJSON;
	}
	
	/**
	 * Sends the initial request for the default registry keys to the agent.
	 */
	void sendInitialRequest()
	{
		try
		{
			// Builds a message in the same shape a web client sends and feeds it through
			// handleDataFromWebClient, so it takes the same tool lookup, usage tracking and
			// broadcast path.
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("toolId",9);
			jsonObj.put("RequestCode",9000);
			JSONObject requestDataObj = new JSONObject();
			requestDataObj.put("ACTION_NAME","REQUEST_GET_KEYS");
			requestDataObj.put("ROOT_KEY","DEFAULT_KEYS");
			requestDataObj.put("SUB_KEY","DEFAULT_KEYS");
			// Stored as a string because handleRegistryWebClientData and createRequestDataJSON
			// read requestData as a String and parse it again.
			jsonObj.put("requestData",requestDataObj.toString());
			handleDataFromWebClient(jsonObj.toString());
		}
		catch(Exception ex)
		{
			remRegLogger.log(Level.SEVERE,"Exception while sendIdleTimeoutMsgToWebclient - ",ex);
		}
	}

}
