/*
 * Base class for the sockets of a remote command prompt session. The constructor builds a
 * "type:id" log prefix and looks up the RCPSession stored under session type code 4 for this
 * session id. Subclasses call isValidClient before anything else. It sets either the isValidClient
 * flag or the isDuplicateClient flag, and these flags later decide whether messages are processed
 * and whether close cleanup runs. Each text message refreshes the session's last contact time.
 * Close and error both remove the client from session group 4 and then call the subclass hook
 * onClientClose, except for duplicate clients.
 */
package com.adventnet.sym.server.toolsgateway.rcp;

import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;
import com.me.devicemanagement.framework.server.websockets.AsyncClientManager;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.framework.server.websockets.SocketFrameworkException;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class RCPClientManager extends AsyncClientManager {
    
    protected String sessionId; 
    /**
     * Holds "clientType:clientId" and prefixes every log line from this connection.
     */
    String uniqueId;    
    protected ToolsJSONDataFormatter rcpJsonFormatter;
    protected RCPSession rcpSession;    
    /**
     * Set when another connection with the same client id is already a participant. Close handling
     * is then skipped, so that removing by getClientId does not drop the earlier connection's
     * entry.
     */
    protected boolean isDuplicateClient;
    protected boolean isValidClient;
    protected Logger rcpLogger = Logger.getLogger("RCPGatewayLogger");
    
    public RCPClientManager(ClientDetails clientObj) 
    {
        super(clientObj);
        this.uniqueId = super.getClientType() + ":" +super.getClientId();       
        this.sessionId = super.getSessionId();
        // Is null if no session is stored for this id; isValidClient rejects that case before the
        // session is used.
        this.rcpSession = ((RCPSession)GatewaySessionManager.getInstance().getSessionObject(4, sessionId));
        this.isDuplicateClient = false;
        this.isValidClient = false;
        rcpLogger.log(Level.INFO, "#######################################################################");
        rcpLogger.log(Level.INFO, "RCPClientManager : Client connection received : Unique ID - {0}", uniqueId);
    }
    
    /**
     * Checks in order that the session exists, that the client id is not already a participant,
     * that the id was issued for this client type, and that the init parameters are present. The
     * first three failures close the socket. Invalid parameters are only logged and leave the
     * socket open with isValidClient false.
     */
    protected boolean isValidClient(String clientType) 
    {
            
        if(rcpSession != null) 
        {               
            if(rcpSession.getParticipantsMap().get(getClientId())==null)
            {
                // Any type other than WEBCLIENT, including NATIVE, is checked against the native
                // client ids.
                boolean isClientValid = clientType.equals(RCPConstants.ClientType.WEBCLIENT) ? rcpSession.isWebClientValid(getClientId()) : rcpSession.isNativeClientValid(getClientId());
                if(isClientValid) //Session Initiation flow completed already
                {
                    // Subclasses may override isValidInitParams. RCPNativeManager also captures
                    // resourceId there, so its value exists only after this call.
                    if(isValidInitParams()) 
                    {                        
                        isValidClient = true;
                    }
                    else 
                    {                
                        rcpLogger.log(Level.WARNING, "{0} - Invalid mandatory parameters", uniqueId);
                    }
                }
                else 
                {
                    closeSocket();          
                    rcpLogger.log(Level.WARNING, "{0} - Client ID is not generated for this session. Closed the socket", uniqueId);
                }                                     
            }
            else //Client already present in the session, duplicate client
            {
                isDuplicateClient = true;
                closeSocket();
                rcpLogger.log(Level.WARNING, "{0} - Client already present in session. Duplicate client. Closed the socket",uniqueId);
            }
        }
        else 
        { //Remote Command Prompt session is already closed
            closeSocket();
            rcpLogger.log(Level.WARNING, "{0} - Remote Command Prompt session is null. Closed the socket",uniqueId);
        }
        
        return isValidClient;
    }
     
    /**
     * Subclasses call this only after validation. It caches the session's JSON formatter, which
     * RCPNativeManager needs to check agent responses. Any exception, such as a null session, is
     * logged and not rethrown.
     */
    public void onSocketReady(){
    	try 
    	{
    		rcpLogger.log(Level.INFO, "{0} - onSocketReady", uniqueId);
    		rcpJsonFormatter = rcpSession.getRcpJsonFormatter();
    	}
    	catch(Exception ex) 
    	{
    		rcpLogger.log(Level.SEVERE, uniqueId + " - Exception at RCPClientManager::onSocketReady",ex);
    	}
    	
    }
    
    protected boolean isValidInitParams() {
        if(sessionId != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Subclasses call this through super only after their own validity check, so only accepted
     * clients keep the session's contact time current.
     */
    public void onTextMessage(String textData) 
    {
        rcpSession.setLastSessionContactTime();     
    }
    
    public void onBinaryMessage(byte[] binaryData) 
    {
        // Binary frames are not processed; they are only logged, and only for validated clients.
        if(isValidClient)
            rcpLogger.log(Level.WARNING,"{0} - Binary data received : {1}", new Object[] { uniqueId, binaryData });
    }
    
    public void onSocketClose(String closeReason) 
    {
        try 
        {
        	rcpLogger.log(Level.INFO, "{0} - OnSocketClose with CloseReason : {1}", new Object[] {uniqueId, closeReason });
        	
        	// Cleanup also runs for non-duplicate clients that were rejected, such as those with a
        	// missing session or an unknown id. Removal from the session comes before the subclass
        	// notifies the remaining listeners.
        	if(!isDuplicateClient) 
        	{
        		GatewaySessionManager.getInstance().removeClientFromSession(4, sessionId, getClientId());
        		onClientClose();
        	}
        } 
        catch (SocketFrameworkException sfe) 
        {
        	rcpLogger.log(Level.SEVERE, "{0} - Socket framework exception - {1}",new Object[] { uniqueId,sfe.getLocalizedMessage() });
        }
        catch (Exception e) 
        {
        	rcpLogger.log(Level.SEVERE, uniqueId + " - Exception while performing client closing operations",e);
        }
    }
    
    public void onSocketError(Throwable error) 
    {
        try 
        {
        	
        	rcpLogger.log(Level.INFO, "{0} - OnSocketError with Message : {1}", new Object[] {uniqueId, error.getMessage() });
        	// Mirrors onSocketClose, so an error and a normal close both lead to the same removal
        	// and the same listener notification.
        	if(!isDuplicateClient) {
        		GatewaySessionManager.getInstance().removeClientFromSession(4, sessionId, getClientId());
        		onClientClose();
        	}
        } 
        catch (SocketFrameworkException sfe) 
        {
        	rcpLogger.log(Level.SEVERE, "{0} - Socket framework exception - {1}",new Object[] { uniqueId, sfe.getLocalizedMessage() } );
        }
        catch (Exception e) 
        {
        	rcpLogger.log(Level.SEVERE, uniqueId + " - Exception while performing client closing operations", e);
        }
    }
    
    /**
     * Called after removal from the session. Implementations broadcast a final message to the
     * remaining listeners.
     */
    protected abstract void onClientClose() throws Exception;
    
}
