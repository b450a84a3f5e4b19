/*
 * Handles native chat client connections. When its socket is ready, it checks the client against
 * the session's native client ids and the required request parameters, and only a client that
 * passes joins the session through the inherited registration.
 */
package com.adventnet.sym.server.toolsgateway.chat;

import com.me.devicemanagement.framework.server.websockets.ClientDetails;

import java.util.logging.Level;

public class ChatNativeManager extends ChatClientManager {
    private Long resourceId;

    void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }
    
    Long getResourceId() {
        return resourceId;
    }
    
    public ChatNativeManager(ClientDetails clientObj) {
        super(clientObj);
    }
    
    /**
     * Exceptions from validation or registration are logged here and not rethrown.
     */
    @Override public synchronized void onSocketReady() {
        try {
            this.chatLogger.log(Level.INFO, "{0} - onSocketReady", this.uniqueId);
            if(isValidClient(ChatConstants.ClientType.NATIVE)) {
                super.onSocketReady();
            }
        } catch (Exception ex) {
            this.chatLogger.log(Level.SEVERE, this.uniqueId +" - Exception at ChatNativeManager::onSocketReady", ex);
        }
    }
    
    /**
     * All four parameters, customerId, senderName, resourceId and userResId, must be non-null;
     * their values are not checked here.
     */
    @Override
    protected boolean isValidInitParams() {
        String customerId = getRequestParameter(ChatConstants.RequestParams.CUSTOMER_ID);
        String strSender = getRequestParameter(ChatConstants.RequestParams.SENDER_NAME);
        String resId = getRequestParameter(ChatConstants.RequestParams.RESOURCE_ID);
        String userResId = getRequestParameter(ChatConstants.RequestParams.USER_RESOURCE_ID);
        return (customerId != null && resId != null && strSender != null && userResId != null);
    }
}
