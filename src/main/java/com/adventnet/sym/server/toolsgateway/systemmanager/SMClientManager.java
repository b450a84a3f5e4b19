/*
 * Base for the system manager's socket handlers. The constructor looks up the shared session and
 * socket for the connection, and isValidClient sets the flag that binary messages check.
 * Validation closes the socket for a missing session, an unknown client id or an id already in the
 * session, while missing init parameters leave the socket open but the client invalid.
 * onSocketReady copies the session's formatters into fields, each text message refreshes the
 * contact time, and close or error run the subclass cleanup and remove the client from the
 * session.
 */
package com.adventnet.sym.server.toolsgateway.systemmanager;

import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;
import com.me.devicemanagement.framework.server.websockets.AsyncClientManager;
import com.me.devicemanagement.framework.server.websockets.AsyncSocket;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class SMClientManager extends AsyncClientManager
{
	protected String sessionId;
	protected Long webClientID;
	String uniqueId;
	protected AsyncSocket clientSocket;
	protected SMSession smSession;
	protected static final boolean BLOCKING_SEND = true;
	protected ToolsJSONDataFormatter sharesJsonFormatter, devMgrJsonFormatter, startupJsonFormatter,cmpRenameJSONFormatter;
	protected boolean isDuplicateClient, isValidClient;
	protected Logger smLogger = Logger.getLogger("SystemManagerLogger");

	public SMClientManager(ClientDetails clientObj) {
		super(clientObj);
		sessionId = getSessionId();
		// The session is looked up under key 2, the same key used for removal on close. A null
		// result is handled in isValidClient by closing the socket.
		smSession = (SMSession) GatewaySessionManager.getInstance().getSessionObject(2,sessionId);
		clientSocket = (AsyncSocket) getClientSocket();
		// Every log line is prefixed with this value, in the form clientType:clientId.
		uniqueId = getClientType()+":"+getClientId();	
		webClientID = getClientId();
		isDuplicateClient = false;
		isValidClient = false;
		smLogger.log(Level.INFO,"#######################################################################");
		smLogger.log(Level.INFO,"SMClientManager : Client connection received : Unique ID - {0}",uniqueId);
	}

	protected boolean isValidClient(String clientType){
		if(smSession != null){
			// An id already in the participants map means another socket holds this client id, so
			// this one is marked as a duplicate and closed.
			if(smSession.getParticipantsMap().get(getClientId()) == null){

				boolean isClientValid=false;
				if(clientType.equals(SMConstants.ClientType.WEBCLIENT)){
					isClientValid = smSession.isWebClientValid(getClientId());
				}else{
					isClientValid = smSession.isNativeClientValid(getClientId());
				}

				if(isClientValid){
					// With a valid id but missing parameters, the flag stays false and the socket
					// is left open.
					if(isValidInitParams()){
						isValidClient = true;
					}
					else{
						smLogger.log(Level.WARNING,"{0} - Missing mandatory parameters",uniqueId);
					}
				}else{
					closeSocket();
					smLogger.log(Level.WARNING,"{0} - Client ID is not generated for this session. Closed the socket",uniqueId);
				}
			}else{
				isDuplicateClient = true;
				closeSocket();
				smLogger.log(Level.WARNING,"{0} - Client already present in session. Duplicate client. Closed the socket",uniqueId);
			}
		}else{
			closeSocket();
			smLogger.log(Level.WARNING,"{0} - System Manager session is null. Closed the socket",uniqueId);
		}
		return isValidClient;
	}


	@Override
	public void onSocketReady()
	{
		try{

			smLogger.log(Level.INFO,"{0} - onSocketReady", uniqueId);
			// Throws if smSession is null; the catch only logs, which leaves the formatters null.
			sharesJsonFormatter = smSession.getSharesJsonFormatter();
			devMgrJsonFormatter = smSession.getDevMgrJsonFormatter();
			startupJsonFormatter = smSession.getStartupJsonFormatter();
			cmpRenameJSONFormatter = smSession.getCmpRenameJsonFormatter();
		}
		catch (Exception ex) 
		{
			smLogger.log(Level.SEVERE,uniqueId+" - Exception at OnSocketReady",ex);
		}
	}

	protected abstract boolean isValidInitParams();
	
	public void onTextMessage(String textData)
	{
		// This only refreshes the session's last contact time, and it throws when smSession is
		// null.
		smSession.setLastSessionContactTime();
	}

	public void onBinaryMessage(byte[] binaryData)
	{
		if(isValidClient)
		{
			smLogger.log(Level.INFO,"{0} - Binary data received : {1}",new Object[]{uniqueId,binaryData});
		}
	}

	public void onSocketClose(String closeReason)
	{
		smLogger.log(Level.INFO,"{0} - OnSocketClose with CloseReason : {1}",new Object[]{uniqueId,closeReason});
		// A duplicate shares its client id with the participant already in the session. Skipping
		// cleanup keeps removeClientFromSession, which works by client id, from removing that
		// participant.
		if(!isDuplicateClient) 
		{
			onClientClose();
			GatewaySessionManager.getInstance().removeClientFromSession(2,sessionId,getClientId());
		}
	}

	public void onSocketError(Throwable error)
	{
		smLogger.log(Level.INFO,"{0} - OnSocketError with Message : {1}",new Object[]{uniqueId,error.getMessage()});
		if(!isDuplicateClient)
		{
			// Runs the same cleanup as onSocketClose, triggered on error instead of close.
			onClientClose();
			GatewaySessionManager.getInstance().removeClientFromSession(2,sessionId,getClientId());
		}
	}

	public abstract void onClientClose();
}
