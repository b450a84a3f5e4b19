/*
 * Handles the browser side of an event viewer session: it registers the client with the session
 * manager and relays its JSON requests to the native agent as coded request JSON. onSocketReady
 * validates the client, registers it under tool number 5 and records the initiator name.
 * onTextMessage forwards data only when listeners exist and otherwise tells the browser that no
 * agent is available. Each request goes through handleEventViewerWebClientData, getRequestCode and
 * createRequestDataJSON into evJsonFormatter, and the result is broadcast to listeners. When the
 * web client closes before the session has started, a terminate request is sent to the agent.
 */
package com.adventnet.sym.server.toolsgateway.eventviewer;

import com.adventnet.sym.server.tools.eventmanager.RemoteEventLogsHandler;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.HashMap;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class EVWebClientManager extends EVClientManager {

    public EVWebClientManager(ClientDetails clientObj) {
        super(clientObj);

    }

    @Override
    public void onSocketReady() {
        try {
            if (isValidClient(EVConstants.ClientType.WEBCLIENT)) {
                super.onSocketReady();

                // Registration runs after the parent's setup and only for a valid client, under
                // the same tool number 5 that handleDataFromWebClient accepts.
                GatewaySessionManager.getInstance().addClientToSession(5, sessionId, this);

                // Only the first web client's initiatorName is kept; later clients do not
                // overwrite it.
                if (evSession.getInitiatorName() == null) {
                    evSession.setInitiatorName(getRequestParameter(EVConstants.RequestParams.INITIATOR_NAME));
                }
            }

        } catch (Exception ex) {
            evLogger.log(Level.SEVERE, uniqueId + " - Exception at EVWebClientManager::onSocketReady", ex);

        }
    }

    @Override
    public boolean isValidInitParams() {
        String resourceId = getRequestParameter(EVConstants.RequestParams.RESOURCE_ID);
        // Only resourceId is required at connect time; customerId and initiatorName are optional
        // here.
        if (resourceId != null) {
            return true;
        }
        return false;
    }

    @Override
    public void onTextMessage(String textData) {
        // Messages from a client that failed validation are ignored entirely, and the parent
        // handler is not called.
        if (isValidClient) {
            evLogger.log(Level.FINE, uniqueId + " Message received from WebClient : " + textData);
            try {
                super.onTextMessage(textData);

                // Data is relayed only when at least one listener exists; non-null data with no
                // listener gets the no-agent reply, and null data is only logged.
                if (textData != null && !getListenerClientIdSet().isEmpty()) {

                    handleDataFromWebClient(textData);

                } else if (textData != null) {
                    evLogger.log(Level.WARNING, uniqueId + " - Agent not available in the session!");
                    handleAgentNotAvailable();

                } else {
                    evLogger.log(Level.WARNING, uniqueId + " - NULL data received from WebClient");
                }

            } catch (Exception ex) {
                evLogger.log(Level.SEVERE, uniqueId + " - Exception while processing text message : " + textData, ex);
            }
        }
    }

    private void handleAgentNotAvailable() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(EVConstants.ResponseParams.EVENT_VIEWER, "TRUE");
            jsonObject.put("NO_AGENT_AVAILABLE", "TRUE");
            jsonObject.put("STATUS", "SUCCESS");

            // The reply goes to this web client's own socket, not to the listeners, as
            // {EVENT_VIEWER: TRUE, NO_AGENT_AVAILABLE: TRUE, STATUS: SUCCESS}.
            clientSocket.sendString(jsonObject.toString(), true);

        } catch (Exception ex) {
            evLogger.log(Level.SEVERE, "{0} - Exception while handleAgentNotAvailable text message : {1}", new Object[]{uniqueId, ex});
        }

    }

    private void handleDataFromWebClient(String textData) throws Exception {
        // A null tool id throws during switch unboxing, and that exception is caught and logged by
        // onTextMessage.
        Integer toolID = ToolsGatewayUtil.getInstance().checkToolForData(textData);
        HashMap dataHash = new HashMap();
        dataHash.put("TEXT_DATA", textData);

        switch (toolID) {

            // Only messages classified as tool 5 are converted and broadcast; every other id is
            // logged and dropped.
            case 5:
                JSONObject jsonData = handleEventViewerWebClientData(dataHash);
                broadcastToListeners(jsonData.toString(), true);
                break;
            default:
                evLogger.log(Level.WARNING, "{0} - Could not identify Tool Type", uniqueId);
                break;
        }
    }

    @Override
    public void onClientClose() {
        try {
            if (evSession != null) {
                // When evSession reports not started, the agent gets a kill request; otherwise
                // only the session's last contact time is refreshed.
                if (!evSession.isSessionStarted()) {
                    JSONObject jSONObject = terminateEventViewerNative();
                    evLogger.log(Level.INFO, uniqueId + " - On WebClient Closing - Message to be sent to agent : " + jSONObject.toString());
                    broadcastToListeners(jSONObject.toString(), true);
                } else {
                    evSession.setLastSessionContactTime();
                }
            } else {
                evLogger.log(Level.INFO, "{0} - Event Viewer session is already cleared : {1}", new Object[] {uniqueId});
            }
        } catch (Exception ex) {
            evLogger.log(Level.SEVERE, uniqueId + " - Exception while performing client closing operations", ex);
        }
    }

    public JSONObject terminateEventViewerNative() {
        JSONObject requestJSON = new JSONObject();
        try {
            JSONObject requestDataJson = new JSONObject();
            requestDataJson.put("ACTION_NAME", "REQUEST_KILL_EXE");
            // The request data {ACTION_NAME: REQUEST_KILL_EXE} is wrapped under code 5010; if
            // building it fails, the empty object created above is returned.
            requestJSON = evJsonFormatter.createRequestJson(1,EVConstants.EventViewer.RequestCode.TERMINATE_EVENT_VIEWER,requestDataJson);
            return requestJSON;
        }catch (JSONException ex) {
            evLogger.log(Level.SEVERE,uniqueId + " - Exception while terminateEventViewerNative", ex);
        }
        return requestJSON;
    }
    public JSONObject handleEventViewerWebClientData(HashMap dataHash) {

        String textData = null;
        JSONObject jsonData = null;
        JSONObject requestJSON = null;
        try {

            textData = (String) dataHash.get("TEXT_DATA");
            evLogger.log(Level.FINE, "{0} Message received from WebClient for Event Viewer: {1}", new Object[]{uniqueId, textData});

            if (textData != null) {
                // Parsing fails and is logged when textData is not JSON or lacks RequestType or
                // RequestAction as strings; in that case the method returns null.
                jsonData = new JSONObject(textData);

                String requestType = (String) jsonData.get(EVConstants.RequestParams.REQUEST_TYPE);
                String requestAction = (String) jsonData.get(EVConstants.RequestParams.REQUEST_ACTION);
                // The action is stored on the session before the request is built, so it is
                // recorded even if building the request later fails.
                evSession.setLastAction(requestAction);
                evLogger.log(Level.INFO, "Request Type - {0} Requset Action - {1}", new Object[]{requestType, requestAction});

                Integer requestCode = getRequestCode(requestType, requestAction);
                requestJSON = createRequestDataJSON(jsonData, requestCode,evJsonFormatter);

            } else {
                evLogger.log(Level.WARNING, "{0} - Received text data is null", uniqueId);
                jsonData = new JSONObject();
            }

            // This logs the incoming web-client JSON, not the request returned to the caller.
            evLogger.log(Level.INFO, "{0} - Data to be sent to the listener : {1}", new Object[]{uniqueId, jsonData.toString()});

        } catch (Exception ex) {
            evLogger.log(Level.SEVERE, uniqueId + " - Exception while handling handleEventViewerWebClientData: " + textData, ex);
        }
        // The result stays null when textData is null or any step above throws.
        return requestJSON;
    }

    private JSONObject createRequestDataJSON(JSONObject jsonData, Integer requestCode,ToolsJSONDataFormatter evJsonFormatter) {
        JSONObject serverRequestJSON = new JSONObject();
        try {
            String requestDataJSONString= (String) jsonData.get(EVConstants.RequestParams.REQUEST_DATA);
            // Example: RequestData "{\"PerPageLimit\":500}" is parsed here, and the 500 is then
            // replaced by the server's configured event log page length.
            JSONObject requestDataJSON = new JSONObject(requestDataJSONString);
            if(requestDataJSON.has("PerPageLimit")){
                requestDataJSON.put("PerPageLimit",RemoteEventLogsHandler.getInstance().getEventLogsPageLen()); // No I18N
            }
            // The wrapper is built with the same leading 1 that terminateEventViewerNative uses;
            // on any exception the empty object created at the top is returned.
            serverRequestJSON = evJsonFormatter.createRequestJson(1,requestCode,requestDataJSON);

        } catch (Exception ex) {
            evLogger.log(Level.SEVERE, "Exception while createRequestDataJSON: ", ex);
        }
        return serverRequestJSON;
    }

    private Integer getRequestCode(String requestType, String requestAction) {
        // Example: "LOGS_LIST" gives 5000 and "LOAD_LOGS" gives 5001; a null or unknown
        // RequestType leaves 0.
        Integer requestCode = 0;
        if(requestType !=null){
            switch(requestType){
                case        "LOGS_LIST"        :
                    requestCode = EVConstants.EventViewer.RequestCode.LOGS_LIST;
                    break;
                case        "LOAD_LOGS"        :
                    requestCode = EVConstants.EventViewer.RequestCode.LOGS_DETAILS;
                    break;
                case        "FILTER"    :
                    requestCode = EVConstants.EventViewer.RequestCode.FILTER;
                    // Only FILTER requests also update tracking counters, keyed by the code 5002
                    // and the request action.
                    RemoteEventLogsHandler.getInstance().incrementMETrackValues(requestCode,requestAction);
                    break;
                case        "EVENT_SOURCE"  :
                    requestCode = EVConstants.EventViewer.RequestCode.EVENT_SOURCE;
                    break;
            }
        }
        return requestCode;
    }

}
