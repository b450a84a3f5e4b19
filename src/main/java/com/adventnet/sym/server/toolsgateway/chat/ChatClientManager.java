/*
 * Represents one chat participant's websocket connection and relays its messages to the other
 * members of a chat session held by GatewaySessionManager. ChatNativeManager's onSocketReady first
 * calls isValidClient, and only a client that passes reaches onSocketReady here. That method adds
 * the client to the session and then runs handleRegistration to exchange "is online" notices with
 * each listener. Incoming text flows from onTextMessage into processTextMessage, which sends a
 * JSON copy to every participant, appends an HTML rendering to the session's history file and
 * stores the session end time. The isValidClient flag gates text and binary handling, and
 * isClientRemovableFromSession decides whether close and error events remove the client from the
 * session.
 */
package com.adventnet.sym.server.toolsgateway.chat;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.chat.DCChatUtil;
import com.adventnet.sym.webclient.chat.HtmlFileWriter;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.server.websockets.AsyncClientManager;
import com.me.devicemanagement.framework.server.websockets.AsyncSocket;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.ClientManager;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChatClientManager extends AsyncClientManager {
    /**
     * Selects the chat history folder in processTextMessage, together with sessionId.
     */
    private Long customerId;
    /**
     * Name shown with this client's messages and in the online notice other participants receive
     * about it.
     */
    private String senderName;
    /**
     * Set true only when isValidClient passes every check; until then, text and binary frames are
     * ignored.
     */
    private boolean isValidClient;
    /**
     * Cleared only for a duplicate client, so that closing the duplicate's socket does not remove
     * the participant already registered under the same client id.
     */
    protected boolean isClientRemovableFromSession;
    /**
     * Copied once in the constructor and used as the key for every session lookup, as well as for
     * the history file name.
     */
    protected String sessionId;
    /**
     * Passed as the blocking flag to every send made in this class.
     */
    protected static final boolean BLOCKING_SEND = true;
    public static final String INITIAL_TEXT = "INITIAL_TEXT";
    public static final String OFFLINE_TEXT = "OFFLINE_TEXT";
    public static final String MESSAGE = "MESSAGE";
    public static final String PRE_TIMEOUT_TEXT = "PRE_TIMEOUT_TEXT";
    public static final String IDLE_TIMEOUT_TEXT = "IDLE_TIMEOUT_TEXT";
    /**
     * Built as "client type:client id" and put at the start of every log line, to tell connections
     * apart.
     */
    String uniqueId;
    protected AsyncSocket clientSocket;
    protected Logger chatLogger;
    
    Long getCustomerId() {
        return customerId;
    }

    void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    String getSenderName() {
        return senderName;
    }

    void setSenderName(String senderName) {
        this.senderName = senderName;
    }
    
    {
        // Instance initializers run before the constructor body, so the logger is already set when
        // the constructor logs.
        this.chatLogger = Logger.getLogger("ChatGatewayLogger");
    }
    
    public ChatClientManager(ClientDetails clientObj) {
        super(clientObj);
        // For example, client type CHAT_NATIVE with client id 42 gives "CHAT_NATIVE:42".
        this.uniqueId = getClientType() + ":" + getClientId();
        this.sessionId = getSessionId();
        this.clientSocket = (AsyncSocket) getClientSocket();
        this.isClientRemovableFromSession = true;
        // Starts out invalid; only isValidClient can set it true.
        this.isValidClient = false;
        this.chatLogger.log(Level.INFO, "#######################################################################");
        this.chatLogger.log(Level.INFO, "ChatClientManager : Client connection received : Unique ID - {0}", this.uniqueId);
    }

    /**
     * Runs its checks in this order: the session exists, the client id is not already a
     * participant, the id was issued for this session for the given client type, and the subclass
     * init parameters are present. Any failure closes the socket, logs the reason and leaves the
     * flag false. Because the return value is the field, a client that was validated earlier still
     * reports true.
     */
    protected boolean isValidClient(String clientType) {
        // Session type 3 is the chat session
        ChatSession chatSession = (ChatSession) GatewaySessionManager.getInstance().getSessionObject(3, sessionId);
        if (chatSession != null) {
            if (chatSession.getParticipantsMap().get(getClientId()) == null) {
                // WEBCLIENT ids are checked against the session's web client list; every other
                // type is checked against the native list.
                boolean isClientValid = clientType.equals(ChatConstants.ClientType.WEBCLIENT) ? chatSession.isWebClientValid(getClientId()) : chatSession.isNativeClientValid(getClientId());
                if (isClientValid) {
                    if (isValidInitParams()) {
                        isValidClient = true;
                    } else {
                        closeSocket();
                        this.chatLogger.log(Level.WARNING, "{0} - Missing mandatory parameters. Closed the socket", this.uniqueId);
                    }
                } else {
                    closeSocket();
                    this.chatLogger.log(Level.WARNING, "{0} - Client ID is not generated for this session. Closed the socket", this.uniqueId);
                }
            } else {
                this.isClientRemovableFromSession = false;
                closeSocket();
                this.chatLogger.log(Level.WARNING, "{0} - Client already present in this session. Duplicate client. Closed the socket", this.uniqueId);
            }
        } else {
            closeSocket();
            this.chatLogger.log(Level.WARNING, "{0} - Chat session is null. Closed the socket", this.uniqueId);
        }
        return isValidClient;
    }

    /**
     * Adds this client to the session before handleRegistration, so the session already holds it
     * when the notices are exchanged.
     */
    public synchronized void onSocketReady() {
        GatewaySessionManager.getInstance().addClientToSession(3, sessionId, this);
        handleRegistration();
    }
    
    /**
     * Subclasses report whether the required request parameters are present; false makes
     * isValidClient close the socket.
     */
    protected abstract boolean isValidInitParams();
    
    /**
     * For each listener id, sends that listener a notice that this client is online, then sends
     * this client a matching notice naming the listener, whose manager it looks up in the
     * participants map. It also refreshes the session's last contact time. A null session does
     * nothing. An exception is logged and ends the loop, so the remaining listeners get no notice.
     */
    protected void handleRegistration() {
        try {
            this.chatLogger.log(Level.INFO, "{0} - handleRegistration : Start", this.uniqueId);
            ChatSession session = (ChatSession) GatewaySessionManager.getInstance().getSessionObject(3, sessionId);
            if (session != null) {
                session.setLastSessionContactTime();
                Set<Long> clientIdSet = getListenerClientIdSet();
                for (Long clientId : clientIdSet) {
                    sendToListener(clientId, getDefaultMessagesJSON(session.getUserLocale(), senderName, ChatClientManager.INITIAL_TEXT).toString(), BLOCKING_SEND);
                    this.chatLogger.log(Level.INFO, "{0} - Message sent to {1} : {2}", new Object[]{this.uniqueId, clientId, senderName});
                    ChatClientManager existingClient = (ChatClientManager) session.getParticipantsMap().get(clientId);
                    clientSocket.sendString(getDefaultMessagesJSON(session.getUserLocale(), existingClient.getSenderName(), ChatClientManager.INITIAL_TEXT).toString(), BLOCKING_SEND);
                    this.chatLogger.log(Level.INFO, "{0} - Message sent to {1} : {2}", new Object[]{this.uniqueId, this.getClientId(), existingClient.getSenderName()});
                }
            }
        } catch (Exception ex) {
            this.chatLogger.log(Level.SEVERE, this.uniqueId + " - Exception while handling registration", ex);
        }
    }

    /**
     * Builds {messageStyle: bold, italic and underline all false; messageProperty: senderName,
     * messageTime, messageType; rawMessage}. rawMessage is set only for INITIAL_TEXT,
     * PRE_TIMEOUT_TEXT and IDLE_TIMEOUT_TEXT, so any other type yields an object without it.
     * Exceptions are logged and the partly built object is returned.
     */
    protected JSONObject getDefaultMessagesJSON(Locale userLocale, String userName, String messageType) {
        JSONObject initialMessageJSON = new JSONObject();
        JSONObject messagePropertyJSON = new JSONObject();
        JSONObject messageStyleJSON = new JSONObject();
        String defaultText = "";
        String messageToSend = "";
        String time = DCChatUtil.timeinString();
        try {
            messageStyleJSON.put(ChatConstants.MessageParams.ITALIC, Boolean.FALSE);
            messageStyleJSON.put(ChatConstants.MessageParams.BOLD, Boolean.FALSE);
            messageStyleJSON.put(ChatConstants.MessageParams.UNDERLINE, Boolean.FALSE);
            initialMessageJSON.put(ChatConstants.MessageParams.MESSAGE_STYLE, messageStyleJSON);
            if( userName == null )
            {
                // A null name becomes empty, so the senderName key is present and the notice reads
                // " is online…" rather than "null is online…".
                userName = "";
            }
            messagePropertyJSON.put("senderName", userName);
            messagePropertyJSON.put("messageTime", "");
            messagePropertyJSON.put("messageType", messageType);
            initialMessageJSON.put("messageProperty", messagePropertyJSON);
            // Matched case-insensitively. For example, userName "Admin" gives "Admin " followed by
            // the localized online text, and messageTime stays empty.
            if (messageType.equalsIgnoreCase(INITIAL_TEXT)) {
                defaultText = "%s " + I18N.getMsgFromPropFile("dc.chat.chatPage.isOnline", userLocale, new Object[0]);
                messageToSend = String.format(defaultText, userName);
                initialMessageJSON.put(ChatConstants.MessageParams.RAW_MESSAGE, messageToSend);
            } else if (messageType.equals(PRE_TIMEOUT_TEXT)) {
                messageToSend = I18N.getMsgFromPropFile("dc.chat.session_timeout_warning", userLocale, new Object[0]);
                // Timeout notices carry the current time, unlike the online notice.
                messagePropertyJSON.put("messageTime", time);
                initialMessageJSON.put(ChatConstants.MessageParams.RAW_MESSAGE, messageToSend);
            } else if (messageType.equals(IDLE_TIMEOUT_TEXT)) {
                messageToSend = I18N.getMsgFromPropFile("dc.tools.session_timedout_message", userLocale, new Object[0]);
                messagePropertyJSON.put("messageTime", time);
                initialMessageJSON.put(ChatConstants.MessageParams.RAW_MESSAGE, messageToSend);
            }
        } catch (Exception e) {
            this.chatLogger.log(Level.SEVERE, this.uniqueId + " - Exception while getDefaultMessageJSON", e);
        }
        return initialMessageJSON;
    }

    @Override public void onTextMessage(String textData) {
        try {
            // Text from a client that never passed validation is dropped without a reply.
            if (isValidClient) {
                ChatSession session = (ChatSession) GatewaySessionManager.getInstance().getSessionObject(3, sessionId);
                // Records activity on the session before the message is broadcast.
                session.setLastSessionContactTime();
                this.processTextMessage(textData, this.getSenderName());
            }
        } catch (Exception ex) {
            this.chatLogger.log(Level.SEVERE, this.uniqueId + " - Exception at onTextMessage", ex);
        }
    }

    /**
     * Opens the history file sessionId.html in the customer's chat history folder. For each
     * participant, it then adds messageProperty (time, sender name, type) to the message JSON and
     * sends the result. A null sender means textData is a message type name, which
     * getDefaultMessagesJSON turns into a system notice. Afterwards it appends the HTML text to
     * the history file, closes the file and stores END_TIME. Errors are logged rather than thrown.
     */
    public void processTextMessage(String textData, String sender) {
        HtmlFileWriter htmlfile = new HtmlFileWriter();
        JSONObject messageProperty = new JSONObject();
        String strChatHistoryFolder = null;
        String rawMessage = "";
        String rawMessageToHistory = "";
        try {
            rawMessageToHistory = textData;
            rawMessage = textData;
            
            strChatHistoryFolder = DCChatUtil.getInstance().getChatHistoryFolder(sessionId, customerId);
            htmlfile.initialize(strChatHistoryFolder, sessionId + ".html");
            String htmlMsg = "";
            String clientType = "";
            ChatSession session = (ChatSession) GatewaySessionManager.getInstance().getSessionObject(3, sessionId);
            if (session != null) {
                // A count of 1 means the sender is the only participant.
                if (session.getParticipantsCount() == 1) {
                    this.chatLogger.log(Level.INFO, "{0} - No listeners available to receive this message. SessionId : {1}, SenderId : {2}, Msg : {3}", new Object[]{this.uniqueId, sessionId, this.getClientId(), rawMessage});
                } else {
                    this.chatLogger.log(Level.FINE, "{0} - Session Member count is {1}, Session Id : {2}, SenderId : {3}, Msg :{4}", new Object[]{this.uniqueId, session.getParticipantsCount(), sessionId, this.getClientId(), rawMessage});
                }
                Map<Long, ClientManager> participantsMap = session.getParticipantsMap();
                for (Long clientId : participantsMap.keySet()) {
                    ChatClientManager chatClient = (ChatClientManager) participantsMap.get(clientId);
                    this.chatLogger.log(Level.INFO, "{0} - Received message from : {1}, sending to : {2}", new Object[]{this.uniqueId, sender, chatClient.getSenderName()});
                    clientType = chatClient.getClientType();
                    String time = DCChatUtil.timeinString();
                    messageProperty.put("messageTime", time);
                    messageProperty.put("senderName", sender);
                    JSONObject rawMessageJSON = new JSONObject();
                    // This is the sender's own copy. When the sender is alone, it is typed
                    // OFFLINE_TEXT and the history line notes that the user is offline; otherwise
                    // it is typed MESSAGE, with "Me" as the history label.
                    if (clientId.longValue() == this.getClientId() && sender != null) {
                        if (session.getParticipantsCount() == 1) {
                            I18N.getMsgFromPropFile("dc.chat.chat_user_offline", session.getUserLocale(), new Object[0]);
                            rawMessageJSON = new JSONObject(rawMessage);
                            messageProperty.put("messageType", ChatClientManager.OFFLINE_TEXT);
                            rawMessageJSON.put("messageProperty", messageProperty);
                            htmlMsg = getRenderText(rawMessage, "Me", clientType);
                            htmlMsg = htmlMsg + "<div><span style=\"color:#999;font:12px Lato, Roboto;float:left\">You cannot send messages ! User is Offline. </span></div><br>";
                        } else {
                            rawMessageJSON = new JSONObject(rawMessage);
                            messageProperty.put("messageType", ChatClientManager.MESSAGE);
                            rawMessageJSON.put("messageProperty", messageProperty);
                            htmlMsg = getRenderText(rawMessage, "Me", clientType);
                        }
                    } else if (sender != null) {
                        rawMessageJSON = new JSONObject(rawMessage);
                        messageProperty.put("messageType", ChatClientManager.MESSAGE);
                        rawMessageJSON.put("messageProperty", messageProperty);
                        htmlMsg = getRenderText(rawMessage, sender, clientType);
                    } else {
                        // For a system notice, textData is the message type. For example,
                        // PRE_TIMEOUT_TEXT yields the localized timeout warning with the current
                        // time, rendered without a sender label.
                        rawMessage = getDefaultMessagesJSON(session.getUserLocale(), senderName, textData).toString();
                        htmlMsg = getRenderText(rawMessage, null, clientType);
                        rawMessageJSON = new JSONObject(rawMessage);
                    }
                    rawMessage = rawMessageJSON.toString();
                    // The sender's copy goes straight out on its own socket; other participants
                    // are reached through sendToListener by client id.
                    if (clientId.longValue() == this.getClientId()) {
                        this.clientSocket.sendString(rawMessage, BLOCKING_SEND);
                        continue;
                    }
                    this.sendToListener(clientId, rawMessage, BLOCKING_SEND);
                }
            }
            htmlfile.append(htmlMsg);
            htmlfile.close();
            // Stores a millisecond END_TIME against the session id, refreshed on every broadcast.
            Map gatewayHash = new HashMap();
            gatewayHash.put("SESSION_ID", this.getSessionId());
            gatewayHash.put("END_TIME", System.currentTimeMillis());
            DCChatUtil.getInstance().addOrUpdateSessionDetail(gatewayHash);
            this.chatLogger.log(Level.FINE, "{0} - Message broadcasted", this.uniqueId);
        } catch (Exception ex) {
            this.chatLogger.log(Level.SEVERE, this.uniqueId + " - Exception while broadcasting message", ex);
        } finally {
            // Ensures the history file is closed when an exception skips the close above.
            htmlfile.close();
        }
    }

    /**
     * Builds one HTML history entry: a header holding the HTML-encoded sender name (left out when
     * null) and the time, floated right, then the formatted message body from getFormattedMessage.
     */
    private String getRenderText(String message, String senderName, String clientType) throws JSONException {
        String time = DCChatUtil.timeinString();
        StringBuilder htmlMsg = new StringBuilder();
        htmlMsg.append("<div style=\"border-bottom:1px solid #f6f6f6;padding-bottom:3px;margin: 2px 4px 0px 5px;\">");
        if (senderName != null) {
            htmlMsg.append("<span style=\"color:#999;font:bold 12px Lato, Roboto;float:left\">");
            htmlMsg.append(DMIAMEncoder.encodeHTML(senderName));
            htmlMsg.append("</span>");
        }
        htmlMsg.append(" <span style=\"float:right;font-size:9px;color:#999;font-family:Lato;padding-top:3px;\">");
        htmlMsg.append(time).append("</span><div style=\"clear:both;\"></div></div>");
        htmlMsg.append("<div style=\"font:11px Lato, Roboto;padding:1px 0 10px 0;margin: 2px 4px 0px 5px;\">");
        String messageEncoded = getFormattedMessage(message, clientType);
        htmlMsg.append(messageEncoded);
        htmlMsg.append("</div>");
        return htmlMsg.toString();
    }

    /**
     * Binary frames are only logged, and only for validated clients.
     */
    public void onBinaryMessage(byte[] binaryData) {
        if (isValidClient) {
            this.chatLogger.log(Level.INFO, "{0} - Binary data received : {1}", new Object[]{this.uniqueId, binaryData});
        }
    }

    /**
     * Parses the message JSON and reads rawMessage and messageStyle. Style flags may be Integers,
     * where 1 means on, or Booleans. It wraps the HTML-encoded text in a span with tags for each
     * flag. For example, bold 1, italic 0 and underline 0 give "<b><span
     * id='textMessageSpan'>text</span></b>". Plain text or missing keys raise JSONException, and
     * the whole message is then returned HTML-encoded.
     */
    public String getFormattedMessage(String message, String clientType) {
        String textToSend = null;
        Boolean isBold = false;
        Boolean isItaic = false;
        Boolean isUnderline = false;
        try {
            JSONObject chatMessageJSONObj = new JSONObject(message);
            textToSend = (String) chatMessageJSONObj.get(ChatConstants.MessageParams.RAW_MESSAGE);
            JSONObject messagStyleJSONObj = (JSONObject) chatMessageJSONObj.get(ChatConstants.MessageParams.MESSAGE_STYLE);
            Object messageStyleObj = messagStyleJSONObj.get(ChatConstants.MessageParams.BOLD);
            // When bold is an Integer, italic and underline are read as Integers too.
            if (messageStyleObj instanceof Integer) {
                Integer intVal = (Integer) messageStyleObj;
                isBold = (intVal == 1) ? Boolean.TRUE : Boolean.FALSE;
                intVal = (Integer) messagStyleJSONObj.get(ChatConstants.MessageParams.ITALIC);
                isItaic = (intVal == 1) ? Boolean.TRUE : Boolean.FALSE;
                intVal = (Integer) messagStyleJSONObj.get(ChatConstants.MessageParams.UNDERLINE);
                isUnderline = (intVal == 1) ? Boolean.TRUE : Boolean.FALSE;
            } else {
                isBold = (Boolean) messagStyleJSONObj.get(ChatConstants.MessageParams.BOLD);
                isItaic = (Boolean) messagStyleJSONObj.get(ChatConstants.MessageParams.ITALIC);
                isUnderline = (Boolean) messagStyleJSONObj.get(ChatConstants.MessageParams.UNDERLINE);
            }
            String startFormat = "";
            String endFormat = "";
            if (isBold) {
                startFormat += "<b>";
                endFormat += "</b>";
            }
            if (isItaic) {
                startFormat += "<i>";
                endFormat += "</i>";
            }
            if (isUnderline) {
                startFormat += "<u>";
                endFormat += "</u>";
            }
            textToSend = startFormat + "<span id='textMessageSpan'>" + DMIAMEncoder.encodeHTML(textToSend) + "</span>" + endFormat;
        } catch (JSONException e) {
            textToSend = DMIAMEncoder.encodeHTML(message);
            this.chatLogger.log(Level.WARNING, "{0} String Message/Session Timeout Message : {1}", new Object[]{this.uniqueId, e});
        } catch (Exception ex) {
            this.chatLogger.log(Level.SEVERE, "{0} - getFormattedMessage : {1}", new Object[]{this.uniqueId, ex});
        }
        return textToSend;
    }
    
    /**
     * Removes the client from the session unless it was rejected as a duplicate.
     */
    @Override public void onSocketClose(String closeReason) {
        this.chatLogger.log(Level.INFO, "{0} - OnSocketClose with CloseReason : {1}", new Object[]{this.uniqueId, closeReason});
        if (isClientRemovableFromSession) {
            GatewaySessionManager.getInstance().removeClientFromSession(3, sessionId, getClientId());
        }
    }
    
    /**
     * Applies the same removal rule as onSocketClose.
     */
    @Override public void onSocketError(Throwable error) {
        this.chatLogger.log(Level.INFO, "{0} - OnSocketError with Messagge : {1}", new Object[]{this.uniqueId, error.getMessage()});
        if (isClientRemovableFromSession) {
            GatewaySessionManager.getInstance().removeClientFromSession(3, sessionId, getClientId());
        }
    }
}
