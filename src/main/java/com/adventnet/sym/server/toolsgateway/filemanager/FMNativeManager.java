/*
 * Handles the gateway socket of a native agent for the file manager and relays what the agent
 * sends to the listening web clients. On connect, onSocketReady validates the client, joins it to
 * the session under tool id 12 and stores resource and customer ids in the shared fmSession. Text
 * messages are parsed by handleNonPagedFileManagerData into a reduced JSON reply that is broadcast
 * to listeners, while binary messages are decompressed into fmSession's byte queue. The SEND_FILE
 * response toggles fmSession's transfer-completed flag, which decides whether binary chunks are
 * queued, and the abort and close paths broadcast CLOSE messages.
 */
package com.adventnet.sym.server.toolsgateway.filemanager;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.tools.filemanager.RemoteFileManagerHandler;
import com.adventnet.sym.server.tools.filemanager.RemoteFileManagerUtil;
import com.adventnet.sym.server.tools.filemanager.RemoteFileMgrFileHandler;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FMNativeManager extends FMClientManager {

    public FMNativeManager(ClientDetails clientObj) {
        super(clientObj);
    }

    /**
     * Acts only for a client validated as native; super.onSocketReady runs first, then the client
     * joins the session, then the ids are parsed. A non-numeric resourceId or customerId throws
     * NumberFormatException after the session join, and the catch only logs it without undoing the
     * join.
     */
    @Override
    public void onSocketReady() {
        try {
            if (isValidClient(FMConstants.ClientType.NATIVE)) {
                super.onSocketReady();

                GatewaySessionManager.getInstance().addClientToSession(12, this.sessionId, this);

                fmSession.setResourceId(Long.valueOf(getRequestParameter(FMConstants.RequestParams.RESOURCE_ID)));
                fmSession.setNativeCustomerId(Long.valueOf(getRequestParameter(FMConstants.RequestParams.CUSTOMER_ID)));
            }
        } catch (Exception ex) {
            fmLogger.log(Level.SEVERE, uniqueId + " - Exception at FMNativeManager::onSocketReady", ex);
        }
    }

    /**
     * True only when both resourceId and customerId parameters are present; they are not checked
     * here for being numeric, which onSocketReady depends on when parsing them.
     */
    @Override
    public boolean isValidInitParams() {
        String resourceId = getRequestParameter(FMConstants.RequestParams.RESOURCE_ID);
        String customerId = getRequestParameter(FMConstants.RequestParams.CUSTOMER_ID);
        return resourceId != null && customerId != null;
    }

    /**
     * Text from a client that failed validation is dropped silently. The tool id is read from the
     * payload by ToolsGatewayUtil, and only id 12 is handed on; any exception is logged together
     * with the raw text.
     */
    @Override
    public void onTextMessage(String textData) {
        if (isValidClient) {
            super.onTextMessage(textData);
            fmLogger.log(Level.FINE, "{0} - Message received from agent : {1}", new Object[]{uniqueId, textData});
            try {
                if (textData != null) {
                    Integer toolID = ToolsGatewayUtil.getInstance().checkToolForData(textData);
                    switch (toolID) {
                        case 12:
                            handleFileManagerTextResponse(textData);
                            break;
                        default:
                            fmLogger.log(Level.WARNING, "{0} - Could not identify Response Tool Type", uniqueId);
                            break;
                    }

                } else {
                    fmLogger.log(Level.WARNING, "{0} - Null Reponse received from Agent ", uniqueId);
                }

            } catch (Exception ex) {
                fmLogger.log(Level.SEVERE, uniqueId + " - Exception while processing text message : " + textData, ex);
            }
        }
    }

    /**
     * Binary frames are handed to handleFileManagerBinaryData only for a validated client; the
     * returned JSON is used just for logging.
     */
    @Override
    public void onBinaryMessage(byte[] binaryData) {
        try {
            if (isValidClient) {
                super.onBinaryMessage(binaryData);
                fmLogger.log(Level.FINE, "{0} - Binary data Message received from agent : {1}", new Object[]{uniqueId, binaryData});
                fmLogger.log(Level.FINE, " Binary data length -  {0}", binaryData.length);
                JSONObject jsonObj = handleFileManagerBinaryData(binaryData);
                fmLogger.log(Level.FINE, "{0} - Binary message Handled Response : {1}", new Object[]{uniqueId, jsonObj.toString()});
            }
        } catch (Exception ex) {
            fmLogger.log(Level.SEVERE, uniqueId + " - Exception while processing onBinaryMessage : " + Arrays.toString(binaryData), ex);
        }
    }

    /**
     * Parses the agent text as JSON and, for a non-empty object, broadcasts the reply built by
     * handleNonPagedFileManagerData. That reply is broadcast even when it is empty, as happens
     * after a path-traversal match, so listeners then get {}. Text that is not a JSON object
     * throws JSONException, which the catch logs.
     */
    private void handleFileManagerTextResponse(String textData) {
        try {
            JSONObject jsonObj = new JSONObject(textData);

            if (jsonObj.length() != 0) {
                HashMap fileManagerHash = new HashMap();
                fileManagerHash.put("JSON_DATA", jsonObj);
                fmLogger.log(Level.FINE, "{0} - Non - Paged Response received ", new Object[]{uniqueId});

                JSONObject fileManagerRespJSON = handleNonPagedFileManagerData(jsonObj);
                fmLogger.log(Level.FINE, "{0} - Message to be sent to the listener WebClients : {1}", new Object[]{uniqueId, jsonObj.toString()});
                broadcastToListeners(fileManagerRespJSON.toString(), true);

            } else if (jsonObj == null) {
                fmLogger.log(Level.WARNING, " Null Response JSON Object - {0}", jsonObj);
            }

        } catch (Exception ex) {
            fmLogger.log(Level.SEVERE, uniqueId + "Exception while handleFileManagererResponse : ", ex);
        }
    }

    /**
     * Tells the listeners the agent side closed, with tool id 12, response code 12998, error
     * AGENT_DISCONNECTED and status CLOSE.
     */
    @Override
    public void onClientClose() {
        try {
            JSONObject retJSON = new JSONObject();
            retJSON.put("TOOL_ID", 12);
            retJSON.put("RESPONSE_CODE", 12998);
            retJSON.put("ERROR", "AGENT_DISCONNECTED");
            retJSON.put("STATUS", "CLOSE");

            fmLogger.log(Level.INFO, "{0} - On Agent Closing - Message to be sent to webclient : {1}", new Object[]{uniqueId, retJSON.toString()});

            broadcastToListeners(retJSON.toString(), true);

        } catch (Exception ex) {
            fmLogger.log(Level.SEVERE, uniqueId + " - Exception while handling idle session timeout", ex);
        }
    }

    /**
     * Decompresses a chunk with the session's customer, resource and session ids and appends it to
     * fmSession's byte queue, but only while the transfer-completed flag is false; the flag is
     * cleared when a SEND_FILE response reports zero bytes transferred and set at the end or on
     * abort. IS_UPDATED is true even when a chunk is skipped, while any exception leaves the
     * returned object empty.
     */
    public JSONObject handleFileManagerBinaryData(byte[] binaryData) {

        JSONObject jsonObj = new JSONObject();
        try {

            HashMap sessionHash = new HashMap();
            sessionHash.put("CUSTOMER_ID", fmSession.getCustomerID());
            sessionHash.put("RESOURCE_ID", fmSession.getResourceId());
            sessionHash.put("SESSION_ID", fmSession.getSessionId());

            byte[] decompressByteArray = null;
            if (!fmSession.isFileTransferCompleted()) {
                decompressByteArray = RemoteFileMgrFileHandler.getInstance().decompressBinaryData(binaryData, sessionHash);
                fmSession.addByteArrayToQueue(decompressByteArray);
                fmLogger.log(Level.FINE, " ADDED BYTE SIZE - {0} QUEUE SIZE - {1}", new Object[]{decompressByteArray.length, fmSession.getByteArrayQueue().size()});
            } else {
                fmLogger.log(Level.INFO, " SKIPPED DUE TO ERROR ");
            }

            jsonObj.put("IS_UPDATED", true);
            fmLogger.log(Level.FINE, " ---------- Byte Data Received and Added to Queue ---------");

        } catch (Exception ex) {
            fmLogger.log(Level.SEVERE, "Exception while handleFileManagerBinaryData - ", ex);
        }
        return jsonObj;
    }

    /**
     * Maps one agent response to the reply sent to web clients. A false isSuccess turns
     * errorOutput into ERROR_MESSAGE with status ERROR; otherwise responseCode picks a branch, and
     * an unmatched code yields only RESPONSE_CODE. Missing keys or wrong types throw inside the
     * try, so the caller receives whatever fields were set before the failure.
     */
    private JSONObject handleNonPagedFileManagerData(JSONObject jsonObj) throws JSONException {
        JSONObject retJSON = new JSONObject();
        Long responseCode = null;
        try {

            boolean isSuccess = jsonObj.getBoolean("isSuccess");

            if (isSuccess) {
                JSONObject respJSON = (JSONObject) jsonObj.get("responseMessage");
                responseCode = Long.valueOf(respJSON.get("responseCode").toString());
                // List, details and rename replies carry paths; if ToolsGatewayUtil flags
                // traversal anywhere in the responseMessage, an empty object is returned without
                // RESPONSE_CODE.
                if ((Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.FILES_LIST)
                        || Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.FILE_DETAILS) || Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.RENAME_FILE)) && ToolsGatewayUtil.getInstance().hasFilePathTraversalVul(respJSON.toString())) {
                    fmLogger.log(Level.INFO, "File path traversal attempt found.. Skipping this message {0} ", new Object[]{respJSON.toString()});
                    return retJSON;
                }
                if (Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.FILES_LIST)) {

                    // The listing is forwarded as a JSON string under DIRECTORY_LIST rather than
                    // as a nested object.
                    JSONObject json = (JSONObject) respJSON.get("responseData");
                    retJSON.put("DIRECTORY_LIST", json.toString());
                    retJSON.put("STATUS", "SUCCESS");

                } else if (Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.FILE_DETAILS)) {
                    JSONObject json = (JSONObject) respJSON.get("responseData");

                    // addFileList receives the session and resource ids inside the data, the same
                    // values the delete below matches on.
                    json.put("SESSION_ID", fmSession.getSessionId());
                    json.put("RESOURCE_ID", fmSession.getResourceId());

                    // Rows of RemoteFileDetails selected by this resource and session are deleted
                    // before addFileList stores the new listing, so a details response replaces
                    // the earlier one instead of adding to it.
                    Criteria criteria = new Criteria(Column.getColumn("RemoteFileDetails", "RESOURCE_ID"), fmSession.getResourceId(), 0);
                    criteria = criteria.and(new Criteria(Column.getColumn("RemoteFileDetails", "SESSION_ID"), fmSession.getSessionId(), 0));
                    DataAccess.delete("RemoteFileDetails", criteria);
                    Boolean isUpdated = RemoteFileManagerHandler.getInstance().addFileList(json);
                    retJSON.put("UPDATED", isUpdated);
                    retJSON.put("STATUS", "SUCCESS");

                } else if (Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.RENAME_FILE)) {
                    JSONObject json = (JSONObject) respJSON.get("responseData");
                    String status = "";

                    // RESULT is compared case-insensitively, so Success or SUCCESS gives SUCCESS
                    // and any other text gives FAILED; the same rule is used by delete, copy, cut
                    // and create folder.
                    if (((String) json.get("RESULT")).equalsIgnoreCase("Success")) {
                        status = "SUCCESS";
                    } else {
                        status = "FAILED";
                    }
                    // A rename reply also forwards NEW_SUB_PATH and DRIVE_NAME as strings; a value
                    // of another type throws ClassCastException, which the outer catch logs.
                    retJSON.put("NEW_SUB_PATH", (String) json.get("NEW_SUB_PATH"));
                    retJSON.put("DRIVE_NAME", (String) json.get("DRIVE_NAME"));
                    retJSON.put("STATUS", status);

                } else if (Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.DELETE_FILE)) {
                    JSONObject json = (JSONObject) respJSON.get("responseData");
                    String status = "";

                    if (((String) json.get("RESULT")).equalsIgnoreCase("Success")) {
                        status = "SUCCESS";
                    } else {
                        status = "FAILED";
                    }

                    retJSON.put("STATUS", status);

                } else if (Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.SEND_FILE)) {
                    JSONObject json = (JSONObject) respJSON.get("responseData");
                    String firstBytes = (String) json.get("BYTES_TRANSFERED");
                    String bytesRemain = (String) json.get("BYTES_REMAINING");
                    Boolean isFileTransComp = (Boolean) json.get("IS_FILE_TRANSFER_COMPLETED");
                    String filePath = (String) json.get("FILE_PATH");

                    // BYTES_TRANSFERED of 0 marks the first message of a file: its BYTES_REMAINING
                    // is the file size, and clearing the flag lets handleFileManagerBinaryData
                    // start queuing chunks. For example, transferred "0" and remaining "5000" set
                    // FILE_SIZE to "5000".
                    if (firstBytes.equalsIgnoreCase("0")) {  // File Started
                        fmLogger.log(Level.FINE, filePath + " --> SETTING FILE TRASNFER STARTED");
                        retJSON.put("FILE_SIZE", bytesRemain);
                        fmSession.setFileSize(Long.valueOf(bytesRemain));
                        fmSession.setFileTransferCompleted(false);
                    }

                    // Only zero remaining bytes together with the completion flag ends the
                    // transfer; a single message with transferred 0, remaining 0 and completion
                    // true passes both checks, so FILE_SIZE ends as "0" and the flag ends set.
                    if (bytesRemain.equalsIgnoreCase("0") && isFileTransComp) {
                        fmLogger.log(Level.FINE, filePath + " --> SETTING FILE TRASNFER ENDED");
                        fmSession.setFileTransferCompleted(true);
                        retJSON.put("FILE_SIZE", bytesRemain);
                    }

                    retJSON.put("BYTES_TRANSFERED", firstBytes);
                    retJSON.put("BYTES_REMAINING", bytesRemain);
                    retJSON.put("IS_FILE_TRANSFER_COMPLETED", isFileTransComp);
                    retJSON.put("STATUS", "SUCCESS");

                } else if (Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.COPY_FILE)) {
                    JSONObject json = (JSONObject) respJSON.get("responseData");
                    String status = "";
                    String remarks = null;

                    if (((String) json.get("RESULT")).equalsIgnoreCase("Success")) {
                        status = "SUCCESS";
                    } else {
                        status = "FAILED";
                    }

                    // The agent's optional STATUS becomes REMARKS; when it is absent, remarks
                    // stays null and org.json's put with a null value leaves REMARKS out.
                    if (json.has("STATUS")) {
                        remarks = (String) json.get("STATUS");
                    }

                    retJSON.put("STATUS", status);
                    retJSON.put("REMARKS", remarks);

                } else if (Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.CUT_FILE)) {
                    JSONObject json = (JSONObject) respJSON.get("responseData");
                    String status = "";
                    String remarks = null;

                    if (((String) json.get("RESULT")).equalsIgnoreCase("Success")) {
                        status = "SUCCESS";
                    } else {
                        status = "FAILED";
                    }

                    if (json.has("STATUS")) {
                        remarks = (String) json.get("STATUS");
                    }

                    retJSON.put("STATUS", status);
                    retJSON.put("REMARKS", remarks);
                } else if (Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.CREATE_FOLER)) {
                    JSONObject json = (JSONObject) respJSON.get("responseData");
                    String status = "";

                    if (((String) json.get("RESULT")).equalsIgnoreCase("Success")) {
                        status = "SUCCESS";
                    } else {
                        status = "FAILED";
                    }

                    retJSON.put("STATUS", status);

                } else if(Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.FILE_SEND_AGENT_ACK)) {
                    JSONObject json = (JSONObject) respJSON.get("responseData");
                    // A chunk acknowledgement carries CURR_CHUNK_ID and CHUNK_STATUS as integers;
                    // without them, RESULT is forwarded if present, and STATUS is SUCCESS either
                    // way.
                    if(json.has("CURR_CHUNK_ID")){
                        retJSON.put("CURR_CHUNK_ID", (Integer)json.get("CURR_CHUNK_ID"));
                        retJSON.put("CHUNK_STATUS", (Integer)json.get("CHUNK_STATUS"));
                    }
                    else if(json.has("RESULT")){
                        retJSON.put("RESULT", (String)json.get("RESULT"));
                    }

                    retJSON.put("STATUS", "SUCCESS");
                } else if(Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.USER_CONFIRMATION_REJECTED)) {
                    // A rejected confirmation records an event with the session's initiator name,
                    // while the timed-out case below records one with no initiator; both report
                    // SUCCESS to listeners.
                    RemoteFileManagerUtil.getInstance().addFileManagerEvents(fmSession.getResourceId(), fmSession.getInitiatorName(), null, null, "--", 12005, 0L);
                    retJSON.put("STATUS", "SUCCESS");
                } else if(Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.USER_CONFIRMATION_TIMEDOUT)) {
                    RemoteFileManagerUtil.getInstance().addFileManagerEvents(fmSession.getResourceId(), null, null, null, "--", 12006, 0L);
                    retJSON.put("STATUS", "SUCCESS");
                }
            } else {

                JSONObject respJSON = (JSONObject) jsonObj.get("responseMessage");
                String errorMessage = (String) respJSON.get("errorOutput");
                retJSON.put("ERROR_MESSAGE", errorMessage);
                retJSON.put("STATUS", "ERROR");

            }
            // Reached by every branch except the traversal return; on the error path responseCode
            // is still null, so org.json's put leaves RESPONSE_CODE out of the reply.
            retJSON.put("RESPONSE_CODE", responseCode);

        } catch (Exception ex) {
            fmLogger.log(Level.SEVERE, "Exception while handleNonPagedFileManagerData - ", ex);
        }
        return retJSON;

    }

    /**
     * Broadcasts a CLOSE message with SESSION_TIMED_OUT when message is non-null; the message text
     * is not copied into it, and this call passes false to broadcastToListeners where the others
     * pass true.
     */
    void sendIdleTimeoutMsgToWebclient(String message) {
        try {
            if (message != null) {

                long respCode = FMConstants.FileManager.ResponseCode.SESSION_TIMED_OUT;
                JSONObject retJSON = new JSONObject();
                retJSON.put("RESPONSE_CODE", respCode);
                retJSON.put("STATUS", "CLOSE");

                broadcastToListeners(retJSON.toString(), false);
            }
        } catch (Exception ex) {
            fmLogger.log(Level.SEVERE, "Exception while sendIdleTimeoutMsgToWebclient - ", ex);
        }
    }
    /**
     * Sets the transfer-completed flag before telling listeners, so binary chunks arriving after
     * the abort are skipped by handleFileManagerBinaryData rather than queued; the reply carries
     * FILE_DOWNLOAD_ABORTED with status CLOSE.
     */
    protected void sendFileTransferToWebClientAbort() {
        try {
            fmSession.setFileTransferCompleted(true);
            long respCode = FMConstants.FileManager.ResponseCode.FILE_DOWNLOAD_ABORTED;
            JSONObject retJSON = new JSONObject();
            retJSON.put("RESPONSE_CODE", respCode);
            retJSON.put("STATUS", "CLOSE");
            broadcastToListeners(retJSON.toString(), true);
            fmLogger.log(Level.INFO, "{0} - Send Abort File Transfer Command to WebClient : {1}", new Object[]{uniqueId, retJSON.toString()});

        } catch (Exception ex) {
            // Failures here go to this class's own logger rather than fmLogger, without the
            // uniqueId prefix.
            Logger.getLogger(FMNativeManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
