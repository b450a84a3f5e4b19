/*
 * Manages one text chat session: it records each participant and the session in chat history
 * storage, and it closes and archives the session's HTML transcript once the last participant
 * leaves. addClient registers a client and then calls onAddingClient to write session and member
 * records. removeClient writes an offline line and a leave time; when no participants remain it
 * calls onSessionClose, which sets the end time and compresses the transcript, and then terminates
 * the session. The idle-check thread that the constructor starts is paired with the two timeout
 * overrides, which send notice texts and then close the participants' sockets.
 */
package com.adventnet.sym.server.toolsgateway.chat;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.tools.ToolsArchiveUtil;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.toolsgateway.util.ToolSession;
import com.adventnet.sym.webclient.chat.DCChatUtil;
import com.adventnet.sym.webclient.chat.HtmlFileWriter;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.websockets.ClientManager;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChatSession extends ToolSession
{
    /**
     * Static, so one logger serves every chat session; the constructor also passes it to
     * ToolSession.
     */
    private static Logger chatLogger = Logger.getLogger("ChatGatewayLogger");
    private static final int TEXT_CHAT=1;

    /**
     * Stays null until setInitiatedUserLocale is called, and getUserLocale returns it unchanged.
     */
    private Locale initiatedUserLocale=null;

    public Locale getUserLocale(){
        return this.initiatedUserLocale;
    }

    public void setInitiatedUserLocale(Locale initiatorLocale ){
        this.initiatedUserLocale= initiatorLocale;
    }

    public ChatSession(String sessionId)
    {
        super(sessionId, chatLogger);
        // Starts the idle check when the session is built, so every ChatSession is watched for
        // idleness from creation and not from its first client.
        startIdleSessionCheckThread();        
    }
    
    public void addClient(Long clientId, ClientManager newClient) {
        ChatClientManager newChatClient = (ChatClientManager)newClient;
        // Runs before onAddingClient, so the participantsMap.size()==1 first-participant test in
        // onAddingClient is made after this registration.
        addParticipantAndListeners(clientId, newClient);
        // Once a listener exists the session is flagged as started; nothing in this class ever
        // sets the flag back to false.
        if(!newClient.getListenerClientIdSet().isEmpty())
        {
            isSessionStarted = true;
        }
        onAddingClient(newChatClient);
        // Only web clients get the agent error status, and only after their member records have
        // been written.
        if(newChatClient.getClientType().equals("CHAT_WEBCLIENT"))
        {
            sendAgentErrorStatusToWebClient(newChatClient);
        }
    }
    
    private void onAddingClient(ChatClientManager newChatClient)
    {
        try
        {
            chatLogger.log(Level.INFO,"{0} - onAddingClient started",newChatClient.uniqueId);
            // A missing or non-numeric customerId throws here, and the catch at the end logs it,
            // so no records are written even though addClient has already registered the client.
            Long custId=Long.valueOf(newChatClient.getRequestParameter("customerId"));
            String senderName=newChatClient.getRequestParameter("senderName");
            Long resId = null;
            if(newChatClient.getClientType().equals("CHAT_NATIVE"))
            {
                resId = Long.valueOf(((ChatNativeManager)newChatClient).getRequestParameter("resourceId"));
                ((ChatNativeManager)newChatClient).setResourceId(resId);
            }
            newChatClient.setCustomerId(custId);
            newChatClient.setSenderName(senderName);

            // When exactly one participant is present, the session row is created with START_TIME
            // and END_TIME both set to the current time; onSessionClose later overwrites END_TIME.
            if(participantsMap.size()==1)
            {
                Map sessionHash=new HashMap();
                sessionHash.put("CUSTOMER_ID", newChatClient.getCustomerId());
                sessionHash.put("SESSION_ID", newChatClient.getSessionId());
                sessionHash.put("CHAT_TYPE",1);//for text chat
                Long curTime=System.currentTimeMillis();
                sessionHash.put("START_TIME", curTime);
                sessionHash.put("END_TIME", curTime);            
                String strSessionPath = DCChatUtil.getInstance().constructPathForSessionID(newChatClient.getSessionId(),newChatClient.getCustomerId());
                sessionHash.put("SESSION_PATH", strSessionPath);
                DCChatUtil.getInstance().addOrUpdateSessionDetail(sessionHash);
            }
            // Native agents are stored as participant type 1 and everything else as type 2.
            int participantType=2;//Web            
            if(newChatClient.getClientType().equals("CHAT_NATIVE"))
            {
                participantType=1;
            }            
            Map gatewayHash=new HashMap();
            gatewayHash.put("CUSTOMER_ID", newChatClient.getCustomerId());
            gatewayHash.put("SESSION_ID", newChatClient.getSessionId());
            gatewayHash.put("PARTCIPANT_ID", newChatClient.getClientId());
            gatewayHash.put("PARTICIPANT_NAME", newChatClient.getSenderName());
            gatewayHash.put("PARTICIPANT_TYPE", participantType);
            gatewayHash.put("JOINED_TIME", System.currentTimeMillis());
            
            DCChatUtil.getInstance().addorUpdateMemberDetails(gatewayHash);
            
            if(newChatClient.getClientType().equals("CHAT_NATIVE"))
            {
                // Native clients also link the session, client, resource and userResId; both the
                // session id and userResId must parse as Long, or the catch below swallows the
                // failure.
                DCChatUtil.getInstance().addComputerChatSession(Long.valueOf(newChatClient.getSessionId()), newChatClient.getClientId(), ((ChatNativeManager)newChatClient).getResourceId(),Long.valueOf(newChatClient.getRequestParameter("userResId")));
            }
            chatLogger.log(Level.INFO,"{0} - onAddingClient ended",newChatClient.uniqueId);
        }
        catch (Exception ex)
        {
            chatLogger.log(Level.SEVERE,newChatClient.uniqueId+" - Exception while performing client adding operations",ex);
        }
    }
    
    @Override
    public void removeClient(Long clientId) {
        HtmlFileWriter htmlFWriter = null;
        String strChatHistoryFolder = null;
        // A client id that is not in participantsMap leaves chatClient null, and the method then
        // does nothing.
        ChatClientManager chatClient = (ChatClientManager)participantsMap.get(clientId);
        try {
            if(chatClient != null)
            {
                strChatHistoryFolder = DCChatUtil.getInstance().getChatHistoryFolder(String.valueOf(getSessionId()), chatClient.getCustomerId());
                chatLogger.log(Level.INFO, "{0} - Removing Client. SessionID : {1} , ClientID :{2}", new Object[]{chatClient.uniqueId, getSessionId(), chatClient.getClientId()});
                ChatSession session = (ChatSession) GatewaySessionManager.getInstance().getSessionObject(3, getSessionId());
                // Removal work happens only while the manager still holds this session under type
                // 3; otherwise the client is left as it is.
                if (session != null) 
                {
                    super.removeClient(clientId);
                    //initialize
                    htmlFWriter = new HtmlFileWriter();
                    htmlFWriter.initialize(strChatHistoryFolder, getSessionId() + ".html");
                    // The sender name is escaped before it goes into the transcript, so a name
                    // like <b> is written as &lt;b&gt; and is not rendered as markup.
                    htmlFWriter.append("<br/><span style=\"color:#999;font:12px Lato, Roboto;float:left\">"+escapeHtml(chatClient.getSenderName())+" is Offline.</span><br/>");
                    
                    Map gatewayHash = new HashMap();
                    gatewayHash.put("CUSTOMER_ID", chatClient.getCustomerId());
                    gatewayHash.put("SESSION_ID", getSessionId());
                    gatewayHash.put("PARTCIPANT_ID", chatClient.getClientId());
                    long lEndTime = chatClient.getLastContactTime();
                    // A last contact time of zero or less is treated as unset and replaced by the
                    // current time; onSessionClose uses the same rule for END_TIME.
                    if(lEndTime<=0L){
                        lEndTime = System.currentTimeMillis();
                    }
                    gatewayHash.put("LEFT_TIME", lEndTime);
                    DCChatUtil.getInstance().addorUpdateMemberDetails(gatewayHash);
                    // The last participant has left, so the session is finished and closed.
                    if (getParticipantsCount() == 0) {
                        chatLogger.log(Level.INFO, "{0} - No participants available. Removing the session...", chatClient.uniqueId);
                        // The writer is closed before onSessionClose compresses and deletes the
                        // transcript, so the file is complete and no longer held open; setting the
                        // writer to null stops the finally block from closing it again.
                        htmlFWriter.close();
                        htmlFWriter = null;
                        onSessionClose(chatClient);
                        GatewaySessionManager.getInstance().terminateSession(3, getSessionId());
                        String strComputer = "--";
                        String strDomain = "--";                        
                        long resourceId = 0L;
                        if(chatClient.getClientType().equals("CHAT_NATIVE"))
                        {
                            resourceId = ((ChatNativeManager)chatClient).getResourceId();
                            HashMap resMap = SoMUtil.getInstance().getResourceHashMap(resourceId);
                            if(resMap != null)
                            {
                                strComputer = (String) resMap.get("NAME");
                                strDomain = (String) resMap.get("DOMAIN_NETBIOS_NAME");
                            }
                        }
                    }
                }
            }
        } 
        catch (Exception ex)
        {
            chatLogger.log(Level.SEVERE, chatClient.uniqueId+" - Exception while performing client removal tasks", ex);
        }
        finally
        {
            // Covers every path where the writer stayed open, including exceptions raised after it
            // was initialized.
            if(htmlFWriter != null)
            {
                htmlFWriter.close();
            }
        }
    }
    
    /**
     * Escapes the five HTML-special characters, and null passes through as null. Example: Tom &
     * "Jo" becomes Tom &amp; &quot;Jo&quot;.
     */
    private static String escapeHtml(String text)
    {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private void onSessionClose(ChatClientManager chatClient)
    {
        // Wakes the idle-check thread, so it can react to the session closing.
        notifyIdleSessionCheckThread();
        Map<String,Object> gatewayHash = new HashMap<>();
        gatewayHash.put("SESSION_ID", getSessionId());
        long lEndTime = chatClient.getLastContactTime();
        if(lEndTime<=0L){
            lEndTime = System.currentTimeMillis();
        }
        gatewayHash.put("END_TIME", lEndTime);
        // This write is outside the try below, so an exception here reaches removeClient's catch
        // and skips both compression and terminateSession.
        DCChatUtil.getInstance().addOrUpdateSessionDetail(gatewayHash);
        try {
            String password = ToolsCommonUtil.getInstance().getCompressPassword(chatClient.getCustomerId());
            // With no compress password the HTML transcript is left as it is.
            if (password != null) {
                ToolsArchiveUtil archive = new ToolsArchiveUtil(password);
                String strChatHistoryFolder = DCChatUtil.getInstance().getChatHistoryFolder(String.valueOf(getSessionId()), chatClient.getCustomerId());
                String html = strChatHistoryFolder + getSessionId() + ".html";
                // The original file is deleted only when compress reports success, so a failed
                // archive keeps the readable transcript.
                if (archive.compress(html)) {
                    ApiFactoryProvider.getFileAccessAPI().deleteFile(html);
                }
            }
        } catch (Exception ex) {
            chatLogger.log(Level.WARNING, chatClient.uniqueId+" - Exception while compressing file during session close", ex);
        }
    }

    @Override
    protected void handlePreIdleSessionTimeout(Long idleTime) throws Exception
    {
        try 
        {
            // Integer division truncates to whole minutes: 900000 ms gives 15, and 119999 ms gives
            // 1.
            Long minutes = (idleTime/(1000*60));
            chatLogger.log(Level.INFO, "{0} - Session has been idle for more than {1} minutes. Handling timeout...", new Object[] {getSessionId(), minutes});
            String echoMessage = "PRE_TIMEOUT_TEXT"; // NO I18N
            broadcastMessageToParticipants(echoMessage);
        } 
        catch (Exception ex) 
        {
            chatLogger.log(Level.SEVERE, getSessionId()+" - Exception while handling idle session timeout", ex);
            // The exception is rethrown after logging so the caller in ToolSession sees the
            // failure, unlike handleIdleSessionTimeout, which swallows it.
            throw ex;
        }        
    }

    private void broadcastMessageToParticipants(String message) 
    {
        // Only the first key the iterator returns is used, and its client gets the message through
        // processTextMessage with a null second argument; an empty map sends nothing.
        Iterator iterator = participantsMap.keySet().iterator();
        if (iterator.hasNext()) {
            Long cliId = (Long) iterator.next();
            ChatClientManager chatClient = (ChatClientManager)participantsMap.get(cliId);
            chatClient.processTextMessage(message, null);
        }
    }

    @Override
    protected void handleIdleSessionTimeout() {
        chatLogger.log(Level.INFO, "{0} - Terminating the session due to idle timeout...", getSessionId()); 
        try 
        {
            String echoMessage = "IDLE_TIMEOUT_TEXT"; // NO I18N
            broadcastMessageToParticipants(echoMessage);
            // With no participants the session is terminated directly; otherwise this branch only
            // closes each participant's socket and does not call terminateSession.
            if(participantsMap.isEmpty())
            {
                GatewaySessionManager.getInstance().terminateSession(3, getSessionId());
            }
            else
            {
                for (Long cliId : participantsMap.keySet()) 
                {                    
                    ChatClientManager chatClient = (ChatClientManager)participantsMap.get(cliId);
                    chatClient.closeSocket();
                }
            }            
        } catch (Exception ex) {
            chatLogger.log(Level.SEVERE, getSessionId()+" - Exception while terminating the session", ex);
        }
    }

}
