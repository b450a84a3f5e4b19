/*
 * Handles the agent (native) socket of a remote command prompt session. On ready, the client must
 * pass the native check, which also requires a resourceId request parameter. It is then added to
 * session group 4, and the resource id is stored on the session. The first agent response with a
 * known code becomes the session's agent-connected info. Later responses are converted and
 * broadcast to the web-client listeners, with response codes reduced modulo 1000. Codes for a
 * rejected prompt, a timed-out prompt or an inactive user also write action log entries. Agent
 * disconnect and session timeout send JSON responses that this class builds itself.
 */
package com.adventnet.sym.server.toolsgateway.rcp;

import com.adventnet.sym.server.tools.rcp.RemoteCommandPromptUtil;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class RCPNativeManager extends RCPClientManager {

    /**
     * Passed as the second argument of every broadcastToListeners call in this class. It holds the
     * opposite value of FTConstants.BLOCKING_SEND.
     */
    private final boolean nonBlockingSend = false;
    /**
     * Filled in by isValidInitParams during validation; it is null until then.
     */
    private String resourceId;  
    
    public RCPNativeManager(ClientDetails clientObj) 
    {
        super(clientObj);
    }
    
    @Override
    public void onSocketReady() 
    {
        try
        {
        	if(isValidClient(RCPConstants.ClientType.NATIVE)) { 
        		super.onSocketReady();
        		GatewaySessionManager.getInstance().addClientToSession(4, sessionId, RCPNativeManager.this);
        		//Set resource id to RCP Session
        	   	rcpSession.setResourceId(resourceId);
        	}
        }
        catch(Exception ex)
        {
        	rcpLogger.log(Level.SEVERE, uniqueId + " - Exception at RCPNativeManager::onSocketReady",ex);
        }      
    }
    
    @Override
    public boolean isValidInitParams() 
    {
        // This check also stores the request parameter in resourceId. A client without it fails
        // validation even when it has a session id.
        resourceId = getRequestParameter(RCPConstants.RequestParams.RESOURCE_ID);
        if(sessionId != null && resourceId != null) {
            return true;
        }
        return false;
    }
    
    @Override
    public void onTextMessage(String textData) 
    {
		JSONObject jsonResponse = null;
		try 
		{
			if(isValidClient) 
			{
				super.onTextMessage(textData);
				
				JSONObject agentConnectedInfo = rcpSession.getAgentConnectedInfo();
				// Non-JSON text leaves jsonResponse null, so the first branch below cannot match
				// it.
				if(textData != null && ToolsGatewayUtil.getInstance().isJson(textData)) 
				{
					jsonResponse=new JSONObject(textData);
				}
				else 
				{
					rcpLogger.log(Level.WARNING, uniqueId + " - Invalid data received. Data - " + textData);
				}
				
				// Until the session holds agent-connected info, every parsed message is tried as
				// that info. A code that setAgentConnectedInfoToSession does not handle leaves the
				// info null, so the next message is tried again. Once the info is set, messages go
				// to the forwarding branch. A non-JSON message that reaches handleDataFromNative
				// passes it a null object, and the generic catch below logs the result.
				if(agentConnectedInfo == null && jsonResponse!=null) //First message from Native, we store this as agent connected Info
				{
					setAgentConnectedInfoToSession(jsonResponse);
				}
				else if(textData != null && !getListenerClientIdSet().isEmpty()) 
				{ //Forward the data to webclient	
				    handleDataFromNative(jsonResponse);					
				}
				else //Invalid or NULL or webclient disconnected Message 
				{   
				    // Reached for null text, and for text that arrives while no web-client
				    // listeners are present.
				    if(textData != null) 
				    {
				        rcpLogger.log(Level.WARNING, uniqueId + " - Agent not available in the session!");
				    }
				    else 
				    {
				        rcpLogger.log(Level.WARNING, uniqueId + " - NULL data received from agent");
				    }
				}
			}
		}
		catch(JSONException je) 
		{
			rcpLogger.log(Level.SEVERE, uniqueId + " - Exception while processing json response",je);
		}
		catch(Exception ex)
		{
			rcpLogger.log(Level.SEVERE, uniqueId + " - Exception while processing text message : "+textData,ex);
		}
    }
    
    private void handleDataFromNative(JSONObject jsonResponse) throws JSONException, Exception
    {
        // org.json's getJSONObject and getInt throw JSONException when a key is missing. A
        // response without responseMessage, responseData or responseCode therefore ends in
        // onTextMessage's JSONException handler.
        JSONObject respMsgJson = jsonResponse.getJSONObject("responseMessage");
        if(respMsgJson != null) 
        {
            JSONObject respDataJson = respMsgJson.getJSONObject("responseData");   
            JSONObject finalResponse = null;
            if(respDataJson != null) 
            {
                int respCode = respMsgJson.getInt("responseCode");          
                if(respCode == RCPConstants.ResponseCode.INVALID_CREDENTIALS) 
                {
                    // Builds a new response in place of the agent's data: the message, two line
                    // separators, then the current directory. Code 4302 becomes 302.
                    String commandOutput = "Invalid Domain Credentials!"+System.lineSeparator()+System.lineSeparator()+ respDataJson.get(RCPConstants.CommandResponseKeys.CURRENT_DIRECTORY).toString();
                    finalResponse = constructJsonCommandResponse(respCode, commandOutput);
                    rcpLogger.log(Level.WARNING, uniqueId + " - Invalid Domain Credentials!");
                }
                else 
                {
                    if(respCode == RCPConstants.ResponseCode.AGENT_USER_PROMPT_REJECTED)
                    {
                        // A rejected prompt is logged with the initiator's name, and a timed-out
                        // prompt is logged without a user.
                        RemoteCommandPromptUtil.getInstance().addRCPActionLogViewerEntry(rcpSession.getResourceId(), rcpSession.getRcpInitiatorName(), null, null, "--", 4, 0, rcpSession.isPowerShell);
                    }
                    else if(respCode == RCPConstants.ResponseCode.AGENT_USER_PROMPT_TIMEDOUT)
                    {
                        RemoteCommandPromptUtil.getInstance().addRCPActionLogViewerEntry(rcpSession.getResourceId(), null, null, null, "--", 5, 0, rcpSession.isPowerShell);
                    }
                    // The forwarded object is the inner responseData, without the responseMessage
                    // wrapper, and with the code reduced; 4301 becomes 301.
                    respDataJson.put("responseCode", respCode % 1000);
                    finalResponse = respDataJson;
                }
                // Both branches above assign finalResponse, so it is set whenever responseData was
                // read.
                broadcastToListeners(finalResponse.toString(), nonBlockingSend);
            }
        }
    }
    
    private void setAgentConnectedInfoToSession(JSONObject jsonResponse) throws JSONException, Exception{
        JSONObject respMsgJson = jsonResponse.getJSONObject("responseMessage");
        if(respMsgJson != null) 
        {
            JSONObject respDataJson = respMsgJson.getJSONObject("responseData");   
            // Agent-connected info also has to pass the formatter's response check. The formatter
            // is cached in super.onSocketReady.
            if(respDataJson!=null && rcpJsonFormatter.isValidResponse(jsonResponse)) 
            {
                int respCode = respMsgJson.getInt("responseCode");          
                // Only four codes are stored as agent-connected info. Each is reduced modulo 1000,
                // so 4300 becomes 300, and then saved.
                if(respCode == RCPConstants.ResponseCode.AGENT_CONNECTED)
                {
                    rcpLogger.log(Level.INFO, uniqueId + " - Agent connected info to be sent to WebClient : "+ respDataJson);
                    respDataJson.put("responseCode", respCode % 1000);
                    rcpSession.setAgentConnectedInfo(respDataJson);					
                    // The stored info is broadcast right away only if web clients are already
                    // listening. Otherwise it stays on the session.
                    if(!getListenerClientIdSet().isEmpty()) 
                    {
                        broadcastToListeners(respDataJson.toString(), nonBlockingSend);
                    } 							
                } 
                else if(respCode == RCPConstants.ResponseCode.AGENT_USER_PROMPT_REJECTED) 
                {
                    rcpLogger.log(Level.INFO, uniqueId + " User confirmation prompt rejected : response code - " + respCode);
                    RemoteCommandPromptUtil.getInstance().addRCPActionLogViewerEntry(rcpSession.getResourceId(), rcpSession.getRcpInitiatorName(), null, null, "--", 4, 0, rcpSession.isPowerShell);
                    respDataJson.put("responseCode", respCode % 1000);
                    rcpSession.setAgentConnectedInfo(respDataJson);
                    if(!getListenerClientIdSet().isEmpty()) 
                    {
                        broadcastToListeners(respDataJson.toString(), nonBlockingSend);
                    }
                }
                else if(respCode == RCPConstants.ResponseCode.AGENT_USER_PROMPT_TIMEDOUT) 
                {
                    rcpLogger.log(Level.INFO, uniqueId + " User confirmation prompt timedout : response code - " + respCode);
                    RemoteCommandPromptUtil.getInstance().addRCPActionLogViewerEntry(rcpSession.getResourceId(), null, null, null, "--", 5, 0, rcpSession.isPowerShell);
                    respDataJson.put("responseCode", respCode % 1000);
                    rcpSession.setAgentConnectedInfo(respDataJson);
                    if(!getListenerClientIdSet().isEmpty()) 
                    {
                        broadcastToListeners(respDataJson.toString(), nonBlockingSend);
                    }
                }
                else if(respCode == RCPConstants.ResponseCode.AGENT_USER_INACTIVE) 
                {
                    rcpLogger.log(Level.INFO, uniqueId + " User Not Available : response code - " + respCode);
                    // An inactive user is logged with the same action entry arguments as a
                    // timed-out prompt.
                    RemoteCommandPromptUtil.getInstance().addRCPActionLogViewerEntry(rcpSession.getResourceId(), null, null, null, "--", 5, 0, rcpSession.isPowerShell);
                    respDataJson.put("responseCode", respCode % 1000);
                    rcpSession.setAgentConnectedInfo(respDataJson);
                    if(!getListenerClientIdSet().isEmpty()) 
                    {
                        broadcastToListeners(respDataJson.toString(), nonBlockingSend);
                    }
                }
            }
        }
    }
    

    /**
     * Reduces the code modulo 1000, so 303 stays 303 and 4302 becomes 302. Pairs it with the text
     * under the commandOutput key.
     */
    private JSONObject constructJsonCommandResponse(long respCode, String commandMessage) throws JSONException {
		JSONObject jsonData = new JSONObject();
		jsonData.put("responseCode", respCode % 1000);   //responseCode    
		jsonData.put(RCPConstants.CommandResponseKeys.COMMAND_OUTPUT,commandMessage); //commandOutput
		return jsonData;
	}
	
    /**
     * A null message sends nothing. Otherwise listeners receive code 304 with the given text.
     */
    void sendSessionTimeoutMessageToWebClient(String message) throws Exception 
	{
		if(message!=null) {
		    long respCode = RCPConstants.ResponseCode.SESSION_TIMED_OUT; //Session timed out, send 304 to the webclients
			JSONObject jsonResponse = constructJsonCommandResponse(respCode, message);	
			broadcastToListeners(jsonResponse.toString(), nonBlockingSend);					
		}
	}
    
	@Override
	protected void onClientClose() throws Exception {
		// When the agent's socket closes, listeners get code 303 with "Agent disconnected!".
		JSONObject jsonObject = constructJsonCommandResponse(RCPConstants.ResponseCode.AGENT_TERMINATED, "Agent disconnected!");
		broadcastToListeners(jsonObject.toString(), nonBlockingSend);  
	}

}
