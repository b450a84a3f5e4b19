/*
 * Web-browser side of a chat session: it continues socket setup only for a valid CHAT_WEBCLIENT.
 * Its init check demands both customerId and senderName, the two parameters that
 * ChatSession.onAddingClient reads for every client.
 */
package com.adventnet.sym.server.toolsgateway.chat;

import com.me.devicemanagement.framework.server.websockets.ClientDetails;

import java.util.logging.Level;

public class ChatWebClientManager extends ChatClientManager
{
    
    public ChatWebClientManager(ClientDetails clientObj)
    {
        super(clientObj);
    }
    
    @Override
    public synchronized void onSocketReady() 
    {
        try 
        {
            chatLogger.log(Level.INFO, uniqueId+" - onSocketReady");
            if(isValidClient("CHAT_WEBCLIENT"))
            {
                super.onSocketReady();
            }
        } 
        catch (Exception ex) 
        {
            chatLogger.log(Level.SEVERE, uniqueId+" - Exception at ChatWebClientManager::onSocketReady", ex);
        }        
    }

    @Override
    protected boolean isValidInitParams() 
    {
        String customerId = getRequestParameter("customerId");
        String senderName = getRequestParameter("senderName");
        // Both parameters must be present; an empty string passes, since only null is rejected.
        if(customerId!= null && senderName != null)
        {
            return true;
        }
        return false;
    }
}
