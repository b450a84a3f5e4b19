/*
 * Serves the viewer end of a file-transfer session. In onSocketReady the client is checked as a
 * viewer and, only if it passes, registered with GatewaySessionManager under session type code 20
 * and its session id. Each command that reaches processCommand is routed by its leading keyword:
 * transfer commands go to the session's listeners with a blocking send, event messages are
 * recorded and counted, and a viewer-connected command stores the user name and writes an action
 * log entry before it is relayed. Any other command is relayed and followed by an "UNKNOWN
 * COMMAND" line, and closing the client sends END SESSION to the listeners.
 */
package com.adventnet.sym.server.toolsgateway.filetransfer;

import com.adventnet.sym.server.tools.FTSessionHandler;
import com.adventnet.sym.server.tools.RDSUtil;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.StringTokenizer;
import java.util.logging.Level;

import org.json.simple.JSONObject;

public class FTViewerManager extends FTClientManager {

	public FTViewerManager(ClientDetails clientObj) {
		super(clientObj);
	}
	
	public void onSocketReady() 
	{
		try 
		{
			
			if(isValidClient(FTConstants.ClientType.VIEWER)) 
			{
				super.onSocketReady();
				// Runs only for a client that passed the viewer check, so a rejected socket never
				// joins the session's client group.
				GatewaySessionManager.getInstance().addClientToSession(20, sessionId, FTViewerManager.this);
			}
		}
		catch (Exception ex) 
		{
			ftLogger.log(Level.SEVERE, uniqueId + " - Exception at RCPWebClientManager::onSocketReady", ex);
		}
	}
	
	protected void processCommand(String command) throws Exception 
	{
		ftLogger.log(Level.FINE, "command - "+command);
		// Branches test prefixes, so a command like "FILE_DATA 7 4096" is routed by its first
		// word. None of the tested prefixes begins another, so the order of the branches does not
		// change which one matches.
		if( command.startsWith( FTConstants.Commands.NEW_FILE  ) ) { //NewFile

			broadcastToListeners(command,FTConstants.BLOCKING_SEND);
		} else if( command.startsWith( FTConstants.Commands.FILE_DATA ) ) { // File Data
			String cmdFileData = command+"\n";
			StringTokenizer str = new StringTokenizer( command );
			// FILE_DATA needs a file id and a chunk size after the keyword. With fewer than three
			// whitespace tokens the command is logged and dropped instead of relayed. For
			// "FILE_DATA 7 4096" the values are fileID 7 and chunkSize 4096. A non-numeric token
			// makes parseInt throw, and the exception leaves processCommand.
			if( str.countTokens() < 3 ) {
				ftLogger.log(Level.FINE,"Invalid token count : "+command );
				return ;
			}
			str.nextToken();
			int fileID = Integer.parseInt( str.nextToken() );
			int chunkSize = Integer.parseInt( str.nextToken() );
			ftLogger.log(Level.FINE,"uniqueID : "+fileID+" limit : "+chunkSize );
			broadcastToListeners(command,FTConstants.BLOCKING_SEND);
		} else if( command.startsWith( FTConstants.Commands.END_FILE ) ) { //end file
			broadcastToListeners(command,FTConstants.BLOCKING_SEND);
		} else if(command.startsWith( FTConstants.Commands.FILETRANSFER_END )) {
			broadcastToListeners(command,FTConstants.BLOCKING_SEND);
		} else if(command.startsWith( FTConstants.Commands.BATCHTIME )) {
			broadcastToListeners(command,FTConstants.BLOCKING_SEND);
		}else if(command.startsWith( FTConstants.Commands.EVENT_MESSAGE )) {
			// Event messages are not relayed to listeners. Each one is stored and adds one to the
			// "FileTransferCount" tracking value.
			addFileSentEventMessages(command);
			RDSUtil.incrementMETrackParamValues("FileTransferCount");
		}else if(command.startsWith( FTConstants.Commands.VIEWER_CONNECTED )){
			// Takes the text after the last space. "VIEWER CONNECTED admin" gives "admin". The
			// prefix itself contains a space, so a bare "VIEWER CONNECTED" gives "CONNECTED".
			String username = command.substring(command.lastIndexOf(" ")+1);
			ftSession.setInitiatedUserName(username);
			FTSessionHandler.getInstance().addFTActionLogEntry(ftSession.getResourceId(), username, null, null, null,
		        	  FTSessionHandler.eventLogActions.FILE_TRANSFER_CONNECTED);
			broadcastToListeners(command, FTConstants.BLOCKING_SEND);
		}else {
			// Matched anywhere in the command, not as a prefix. The path starts one character
			// before the first colon: for "PUTFILE C:\dir\a.txt" the colon is at index 9, so the
			// path is "C:\dir\a.txt". With no colon, indexOf gives -1 and substring(-2) throws.
			if(command.contains(FTConstants.Commands.PUT_FILE)) {			               
                JSONObject securityLoggerObject = new JSONObject();
                securityLoggerObject.put("Operation", "File_Transfer");
                String targetPath = command.substring(command.indexOf(":")-1);
                securityLoggerObject.put("Destination_Path", targetPath);
                SecurityOneLineLogger.log("Tools_Management", "Remote_Control", securityLoggerObject, Level.INFO);
			}
			//forward to all the viewers connected...
			broadcastToListeners(command,FTConstants.BLOCKING_SEND);
			// An unmatched command reaches the listeners twice over: first unchanged, then as a
			// separate "UNKNOWN COMMAND" line.
			broadcastToListeners("UNKNOWN COMMAND\n",FTConstants.BLOCKING_SEND);
		}
		     
	}
	
	@Override
	protected void onClientClose() throws Exception {
		// Sent with its trailing newline so that listeners see the session end when the viewer
		// socket closes.
		broadcastToListeners(FTConstants.Commands.END_SESSION, FTConstants.BLOCKING_SEND);	
	}

}
