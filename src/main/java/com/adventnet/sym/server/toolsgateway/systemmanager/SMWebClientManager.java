/*
 * Serves the web client that starts a system manager tool. It joins that client to a gateway
 * session and forwards its tool requests to the session's listeners. When the socket is ready and
 * the client validates, it is added to the session and may get an immediate success message built
 * from cached tool status. Each text message then goes to the parent handler and, if a listener
 * exists, is classified by tool ID and broadcast. Some operations are also written to the security
 * one-line logger, and some tool types are reshaped by SMWebClientDatatHandler with a formatter
 * from the parent first. Closing only stamps the session's last contact time.
 */
package com.adventnet.sym.server.toolsgateway.systemmanager;

import com.adventnet.sym.server.tools.liveconnect.LiveConnectToolStatus;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.tools.taskscheduler.TaskSchedulerHandler;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.HashMap;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Session manager for system manager client ( which initiates the tool )
 */
public class SMWebClientManager extends SMClientManager {

    public SMWebClientManager(ClientDetails clientObj) {
        super(clientObj);
    }

    @Override
    public void onSocketReady() {
        try {
            // All socket-ready work is gated on this check; a client that fails it is never added
            // to the gateway session and gets no status message.
            if (isValidClient("SM_WEBCLIENT")) {
                super.onSocketReady();
                // Joining happens only after the parent's socket-ready handling. If a later step
                // throws, the client stays joined even though no status message is sent.
                GatewaySessionManager.getInstance().addClientToSession(2, sessionId, this);
                // Only the first client to reach this point sets the initiator; later clients in
                // the same session do not overwrite it.
                if (smSession.getInitiatorName() == null) {
                    smSession.setInitiatorName(getRequestParameter("initiatedBy"));
                }
                // Long.valueOf throws NumberFormatException for a null or non-numeric parameter.
                // The catch below logs it, so the status message is skipped but the session join
                // already done stays in place.
                Long resourceId = Long.valueOf(getRequestParameter("resourceId"));
                LiveConnectToolStatus toolStatus = LiveConnectUtil.getInstance().getToolStatusFromCache(resourceId);
                if (toolStatus != null) {
                    long currentTime = System.currentTimeMillis();
                    // Cached status counts only if it was ever updated (time above zero) and no
                    // more than 60000 ms ago. Example: updated at 1,000,000 and now 1,045,000
                    // gives 45,000, so the message is sent; at 1,061,000 it gives 61,000, so
                    // nothing is sent.
                    if(toolStatus.getUpdateTime() > 0L && (currentTime - toolStatus.getUpdateTime()) <= 60000L) {
                        JSONObject jsonObj = new JSONObject();
                        // The message ID is a fresh millisecond reading, so it may differ slightly
                        // from currentTime above.
                        String msgId = String.valueOf(System.currentTimeMillis());
                        jsonObj.put("HEADER", LiveConnectUtil.getInstance().getJSONHeaderObject(msgId, 0, "process"));
                        jsonObj.put("ErrMsg", LiveConnectUtil.getInstance().getMessageSettings("System Explorer", "/images/success.gif", "Success"));
                        jsonObj.put("Users", LiveConnectUtil.getInstance().getUserNames(resourceId));
                        jsonObj.put("DateTime", ToolsGatewayUtil.getInstance().getEventTime(smSession.getInitiatorName()));
                        clientSocket.sendString(jsonObj.toString(), true);
                    }
                }
            }
        } catch (Exception ex) {
            // Failures are logged and swallowed, so the socket stays open in whatever state was
            // reached.
            smLogger.log(Level.SEVERE, uniqueId + " - Exception at SMWebClientManager::onSocketReady", ex);
        }
    }

    @Override
    public boolean isValidInitParams() {
        // Only presence is checked here: a value like "12ab" passes but later fails in
        // onSocketReady when parsed as a Long.
        String resourceId = getRequestParameter("resourceId");
        return (resourceId != null);
    }

    @Override
    public void onTextMessage(String textData) {
        try {
            // Reads the validation flag rather than re-running the check. Messages from a client
            // that never validated are dropped without a log entry.
            if (isValidClient == true) {
                smLogger.log(Level.FINE, "{0} Message received from WebClient : {1}", new Object[]{uniqueId, textData});
                // The parent sees every message from a valid client, including null ones, before
                // the listener check decides whether to forward.
                super.onTextMessage(textData);
                // Forwarding needs at least one listener in the session; without one, the message
                // is logged as a warning and discarded, not queued.
                if ((textData != null) && (!getListenerClientIdSet().isEmpty())) {
                    handleDataFromWebClient(textData);
                } else {
                    if (textData != null) {
                        smLogger.log(Level.WARNING, uniqueId + " - Agent not available in the session!");
                    } else {
                        smLogger.log(Level.WARNING, uniqueId + " - NULL data received from WebClient");
                    }
                }
            }
        } catch (Exception ex) {
            smLogger.log(Level.SEVERE, uniqueId + " - Exception while processing text message : " + textData, ex);
        }
    }

    @SuppressWarnings("unchecked")
    private void handleDataFromWebClient(String textData) throws Exception {
        // A null tool ID would fail when the switch unboxes it. onTextMessage catches and logs
        // that, like any other exception raised here.
        Integer toolID = ToolsGatewayUtil.getInstance().checkToolForData(textData);
        // dataHash is consumed only by the handler calls in cases 8, 10, 15 and 19; the other
        // cases parse textData directly.
        HashMap<String, Object> dataHash = new HashMap<String, Object>();
        dataHash.put("TEXT_DATA", textData);
        dataHash.put("UNIQUE_ID", uniqueId);
        dataHash.put("SM_SESSION", smSession);
        // Each case fills this audit record at most once and logs it only when its own conditions
        // hold.
        org.json.simple.JSONObject securityLoggerObject = new org.json.simple.JSONObject();
        switch (toolID) {
            case 1: {
                JSONObject jsonData = new JSONObject(textData);
                JSONObject requestMessageObjectProcesses = jsonData.getJSONObject("requestMessage");
                JSONObject requestDataObjectProcesses = requestMessageObjectProcesses.getJSONObject("requestData");
                // The kill is audited only when both cmd and requestCode are present and the code
                // matches KILL_PROCESS. The message is forwarded either way.
                if (!requestDataObjectProcesses.isNull("cmd") && !requestMessageObjectProcesses.isNull("requestCode")) {
                    if (requestMessageObjectProcesses.getInt("requestCode") == SMConstants.TaskManager.RequestCode.KILL_PROCESS.intValue()) {
                        securityLoggerObject.put("Tool","Task_Manager");
                        securityLoggerObject.put("Operation","Kill_Process");
                        securityLoggerObject.put("Process_ID",requestDataObjectProcesses.getString("cmd"));
                        SecurityOneLineLogger.log("Tools_Management","System_Manager",securityLoggerObject, Level.INFO);
                    }
                }
                smLogger.log(Level.FINE, "{0} - Data to be sent to the listener : {1}", new Object[]{uniqueId, jsonData.toString()});
                // Listeners receive the re-serialized JSON object, not the raw text, so key order
                // and spacing may differ from what the web client sent.
                broadcastToListeners(jsonData.toString(), true);
                break;
            }
            case 2: {
                JSONObject jsonData = new JSONObject(textData);
                smLogger.log(Level.FINE, "{0} - Data to be sent to the listener : {1}", new Object[]{uniqueId, jsonData.toString()});
                broadcastToListeners(jsonData.toString(), true);
                break;
            }
            case 6: {
                JSONObject jsonData = new JSONObject(textData);
                JSONObject requestMessageObject = jsonData.getJSONObject("requestMessage");
                if (!requestMessageObject.isNull("requestCode")) {
                    Integer requestCode = requestMessageObject.getInt("requestCode");
                    // Only codes 6001 and 6002 are audited. The operation name joins the request
                    // value with "User" or "Groups"; for example, request "Add" with code 6001
                    // logs "AddUser" plus a member of the form DOMAIN/user.
                    if (requestCode == 6002 || requestCode == 6001) {
                        JSONObject requestDataObject = requestMessageObject.getJSONObject("requestData");
                        securityLoggerObject.put("Tool","Groups");
                        securityLoggerObject.put("Operation",requestDataObject.get("request") + (requestCode == 6001 ? "User" : "Groups"));
                        if (requestCode == 6001) {
                            securityLoggerObject.put("Member",requestDataObject.get("domainName") + "/" + requestDataObject.get("userName"));
                        }
                        securityLoggerObject.put("Group",requestDataObject.get("Groups"));
                        SecurityOneLineLogger.log("Tools_Management","System_Manager",securityLoggerObject, Level.INFO);        
                    }
                }
                smLogger.log(Level.FINE, "{0} Group data sent to the listener : {1}", new Object[]{uniqueId, jsonData.toString()});
                broadcastToListeners(jsonData.toString(), true);
                break;
            }
            case 7: {
                JSONObject jsonData = new JSONObject(textData);
                smLogger.log(Level.FINE, "{0} Printer data sent to the listener : {1}", new Object[]{uniqueId, jsonData.toString()});
                broadcastToListeners(jsonData.toString(), true);
                break;
            }
            case 8: {
                dataHash.put("JSON_FORMATTER", sharesJsonFormatter);
                // What is broadcast is the handler's returned object, not the original text.
                JSONObject jsonData = SMWebClientDatatHandler.getInstance().handleSharesSessWebClientData(dataHash);
                broadcastToListeners(jsonData.toString(), true);
                break;
            }
            case 10: {
                dataHash.put("JSON_FORMATTER", devMgrJsonFormatter);
                JSONObject jsonData = SMWebClientDatatHandler.getInstance().handleDeviceMgrWebClientData(dataHash);
                // The audit check reads the handler's output, so it reflects the transformed
                // request rather than the raw text.
                JSONObject requestMessageObjectDM = jsonData.getJSONObject("requestMessage");
                if (!requestMessageObjectDM.isNull("requestCode")) {
                        // Only request 10003 with a DISABLE action is audited. A missing ACTION or
                        // DEVICE_ID makes getString throw, which stops the message from being
                        // forwarded.
                        if (requestMessageObjectDM.getInt("requestCode") == 10003) {
                            JSONObject requestDataObjectDM = requestMessageObjectDM.getJSONObject("requestData");
                            if (requestDataObjectDM.getString("ACTION").equalsIgnoreCase("DISABLE")) {
                                securityLoggerObject.put("Tool","Device_Manager");
                                securityLoggerObject.put("Operation",requestDataObjectDM.getString("ACTION"));
                                securityLoggerObject.put("Device_ID",requestDataObjectDM.getString("DEVICE_ID"));
                                SecurityOneLineLogger.log("Tools_Management","System_Manager",securityLoggerObject, Level.INFO);
                            }
                        }
                }
                smLogger.log(Level.FINE, "{0} Device Manager request sent to the Agent : {1}", new Object[]{uniqueId, jsonData.toString()});
                broadcastToListeners(jsonData.toString(), true);
                break;
            }
            case 13: case 14:{
                JSONObject jsonData = new JSONObject(textData);
                smLogger.log(Level.FINE, "{0} - Data to be sent to the listener : {1}", new Object[]{uniqueId, jsonData.toString()});
                broadcastToListeners(jsonData.toString(), true);
                break;
            }
            case 15: {
                dataHash.put("JSON_FORMATTER", startupJsonFormatter);
                // Its return value is not kept; the message audited and forwarded below is parsed
                // from textData itself.
                SMWebClientDatatHandler.getInstance().handleStartupProgWebClientData(dataHash);
                JSONObject jsonData = new JSONObject(textData);
                JSONObject requestMessageObjectStartup = jsonData.getJSONObject("requestMessage");
                JSONObject requestDataObjectStartup = requestMessageObjectStartup.getJSONObject("requestData");
                // Requests for ALL_APPS are not audited; for other requests only a Disable action
                // is logged, with the program name.
                if (!requestDataObjectStartup.getString("REQUEST").equalsIgnoreCase("ALL_APPS")) {
                    if (requestDataObjectStartup.getString("ACTION").equalsIgnoreCase("Disable")) {
                        if (!requestDataObjectStartup.getString("ACTION").isEmpty()) {
                            securityLoggerObject.put("Tool","Startup_Programs");
                            securityLoggerObject.put("Operation",requestDataObjectStartup.get("ACTION") + " Program");
                            securityLoggerObject.put("Program",requestDataObjectStartup.get("APP_NAME"));
                            SecurityOneLineLogger.log("Tools_Management","System_Manager",securityLoggerObject, Level.INFO);
                        }
                    }
                }
                smLogger.log(Level.FINE, "{0} Startup Programs RErequest sent to the Agent : {1}", new Object[]{uniqueId, jsonData.toString()});
                broadcastToListeners(jsonData.toString(), true);
                break;
            }
            case 19: {//Computer Rename
                dataHash.put("JSON_FORMATTER", cmpRenameJSONFormatter);
                JSONObject jsonData = SMWebClientDatatHandler.getInstance().handleCmpRenameWebClientData(dataHash);
                JSONObject requestMessageObjectRename = jsonData.getJSONObject("requestMessage");
                JSONObject requestDataObjectRename = requestMessageObjectRename.getJSONObject("requestData");
                // The rename is audited when either the AD user name or the new computer name is
                // present in the handler's output.
                if(!requestDataObjectRename.isNull("AD_USER_NAME") || !requestDataObjectRename.isNull("COMPUTER_NEW_NAME")) {
                    securityLoggerObject.put("Tool","Computer_Rename");
                    securityLoggerObject.put("AD_USER_NAME",requestDataObjectRename.getString("AD_USER_NAME"));
                    securityLoggerObject.put("COMPUTER_NEW_NAME",requestDataObjectRename.getString("COMPUTER_NEW_NAME"));
                    SecurityOneLineLogger.log("Tools_Management","System_Manager",securityLoggerObject, Level.INFO);
                }
                smLogger.log(Level.FINE, "{0} Computer Rename request sent to the Agent : {1}", new Object[]{uniqueId, jsonData.toString()});
                broadcastToListeners(jsonData.toString(), true);
                // A cleanup frame of the same length follows the rename frame. Example: a
                // 120-character rename message is followed by the marker padded with spaces to 120
                // characters.
                broadcastToListeners(getCleanupFrame(jsonData.toString().length()), true);
                break;
            }
            case 21: {//Task Scheduler
                JSONObject jsonData = new JSONObject(textData);
                Integer requestCode = jsonData.getJSONObject("requestMessage").getInt("requestCode");
                // Code 21001 is neither audited nor counted. Every other code logs the task and
                // action names and increments tracking values keyed by the request code.
                if(requestCode != 21001){
                    securityLoggerObject.put("Tool","Task_Scheduler");
                    securityLoggerObject.put("TASK_NAME",jsonData.getJSONObject("requestMessage").getJSONObject("requestData").getString("TASK_NAME"));
                    securityLoggerObject.put("ACTION_NAME",jsonData.getJSONObject("requestMessage").getJSONObject("requestData").getString("ACTION_NAME"));
                    SecurityOneLineLogger.log("Tools_Management","System_Manager", securityLoggerObject, Level.INFO);
                    TaskSchedulerHandler taskschedulerhandler = new TaskSchedulerHandler();
                    taskschedulerhandler.incrementMETrackValues(requestCode);
                }
                smLogger.log(Level.FINE, "{0} - Data to be sent to the listener : {1}", new Object[]{uniqueId, jsonData.toString()});
                broadcastToListeners(jsonData.toString(), true);
                break;
            }
            default: {
                // An unrecognized tool ID means the message reaches no listener.
                smLogger.log(Level.WARNING, "{0} - Could not identify Tool Type", uniqueId);
                break;
            }
        }
    }
    /**
     * Builds the cleanup frame, padded with spaces to the given length.
     *
     * @return the padded cleanup frame
    */
    private String getCleanupFrame(int frameCommandLength) throws Exception {
        // The "-" flag left-justifies the marker and pads it on the right. A requested width
        // shorter than the 20-character marker leaves it unpadded and untruncated.
        return String.format("%-"+frameCommandLength+"s", "##CLEANUPTEXTFRAME##");
    }

    @Override
    public void onClientClose() {
        // Closing does not remove this client from the gateway session here; it only refreshes the
        // session's last contact time.
        smSession.setLastSessionContactTime();
    }
}
