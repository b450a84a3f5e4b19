/*
 * Holds the constants for the remote command prompt gateway: client type tags, request parameter
 * names, command keywords, request and response codes, and JSON keys for command requests and
 * responses. Many members are package-private, so only classes in this package can use them.
 */
package com.adventnet.sym.server.toolsgateway.rcp;

public class RCPConstants {

	public static class ClientType{
		public static final String NATIVE = "RCP_NATIVE";
		/**
		 * RCPClientManager.isValidClient compares against this value to choose between the
		 * web-client id check and the native id check.
		 */
		static final String WEBCLIENT = "RCP_WEBCLIENT";
	}

	public static class RequestParams{
		public static final String INITIATOR_NAME = "initiatorName";
		/**
		 * RCPNativeManager requires this parameter, together with the session id, before it
		 * accepts a native client.
		 */
		public static final String RESOURCE_ID="resourceId";
	}

	static class Command {
		static final String BREAK_WEBCLIENT = "break";
		static final String BREAK_NATIVE = "dc_remcom_break";
		static final String TERMINATE_NATIVE = "dc_remcom_terminate";
		
	}

	static class RequestCode {
		static final int CTRL_COMMAND = 4001;
		static final int NORMAL_COMMAND = 4000;
		static final int USER_COMMAND = 4002;
		static final int SET_VIEWER_HEIGHT_WIDTH = 4004;
	}

	public static class ResponseCode {
		/**
		 * Codes of 4000 and above are reduced with % 1000 before they reach web clients, so 4302
		 * is sent as 302 and 4300 as 300. Codes 303 and 304 are already below 1000 and go out
		 * unchanged.
		 */
		static final long INVALID_CREDENTIALS = 4302L;

		public static final long AGENT_TERMINATED = 303L;
		static final long AGENT_CONNECTED = 4300L;
		static final long NORMAL_RESP = 4301L;
		static final long SESSION_TIMED_OUT = 304L;
		static final long AGENT_USER_PROMPT_REJECTED = 4305L;
		static final long AGENT_USER_PROMPT_TIMEDOUT = 4306L;
		static final long AGENT_USER_INACTIVE = 4307L;
	}

	static class CommandRequestKeys {
		static final String COMMAND = "command";
		static final String LOGGED_ON_USER = "loggedOnUser";
		static final String STYLE = "style";
	}

	public static class CommandResponseKeys {
		static final String CURRENT_DIRECTORY = "currentDirectory";
		public static final String COMMAND_OUTPUT = "commandOutput";
	}

	public static class WebClientCommand 
	{
		public static final String IS_NORMAL = "isNormal";
		public static final String IS_TAB_SWITCH = "isTabSwitch";
		static final String IS_TERMINAL = "isTerminal";
		static final String IS_FIRST_COMMAND = "isFirstCommand";
		public static final String COMMAND = "command";
		public static final String USERNAME = "userName";
		static final String REQUEST_CODE = "requestCode";
		static final String STYLE = "style";
	}

}
