/*
 * Groups the constants shared by the file-transfer gateway: session parameter keys, the text
 * commands exchanged over the socket, client type tags, a request parameter name and file or
 * folder labels. FTViewerManager matches incoming commands against the Commands values by prefix
 * and relays them using the BLOCKING_SEND flag.
 */
package com.adventnet.sym.server.toolsgateway.filetransfer;

public class FTConstants {
	
	/**
	 * Passed as the second argument of every broadcastToListeners call in FTViewerManager.
	 */
	public static final boolean BLOCKING_SEND = true;
	
	public static class SessionParams {
		public static final String NATIVE_CLIENT_ID = "NATIVE_CLIENT_ID";
		public static final String VIEWER_CLIENT_ID = "VIEWER_CLIENT_ID";
		public static final String NATIVE_AUTH_TICKET = "NATIVE_AUTH_TICKET";
		public static final String VIEWER_AUTH_TICKET = "VIEWER_AUTH_TICKET";
		public static final String SESSION_ID = "SESSION_ID";
	}

	public static class Commands {
		/**
		 * INIT_COMMAND and END_SESSION end with a newline and are sent whole, while most other
		 * commands are prefixes that FTViewerManager tests with startsWith.
		 */
		public static final String INIT_COMMAND = "START\n";
		public static final String NEW_FILE = "NEW_FILE";
		public static final String FILE_DATA = "FILE_DATA";
		public static final String END_FILE = "END_FILE";
		public static final String FILETRANSFER_END = "FILETRANSFER END";
		public static final String SENDBYTES = "SENDBYTES";
		public static final String BATCHTIME = "BATCHTIME";
		public static final String EVENT_MESSAGE = "EVENT MESSAGE";
		public static final String VIEWER_CONNECTED = "VIEWER CONNECTED";
		public static final String PUT_FILE = "PUTFILE";
		public static final String END_SESSION = "END SESSION\n";
		public static final String FT_INITIATE = "FILETRANSFER INITIATE";
		public static final String SESSION_TIMEDOUT = "SESSION TIMEDOUT";
	}

	public static class ClientType {
		/**
		 * The viewer manager passes VIEWER to isValidClient to state which kind of client it
		 * expects on its socket.
		 */
		public static final String NATIVE = "FT_NATIVE";
		public static final String VIEWER = "FT_VIEWER";
	}
	
	public static class RequestParams{
		public static final String RESOURCE_ID="resourceId";
	}
	
   public static class FileType{
	   public static final String FILE = "File";
	   public static final String FOLDER = "Folder";
   }
}
