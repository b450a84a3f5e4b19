/*
 * Groups the integer codes and JSON key names used by the tools gateway into nested holders of
 * static constants. ToolSession reads the idle-check timings and connection status codes, and
 * ToolsGatewayUtil falls back to the System Manager id when incoming text is not JSON or its tool
 * id cannot be read.
 */
package com.adventnet.sym.server.toolsgateway.util;

public class ToolConstants {
	public static final String TOOLS_METRACK_CLASSNAME = "com.adventnet.sym.server.medc.MEDCTrackerToolsImpl";

	/**
	 * Numeric tool ids as carried in the toolId key of messages; SM, value 2, is also the default
	 * ToolsGatewayUtil returns when text is not JSON or its toolId cannot be read.
	 */
	public static class ToolID {
		public static final int RDS = 1;
		
		public static final int PROCESS = 1;
		public static final int SM = 2;
		public static final int CHAT = 3;
		public static final int RCP = 4;
		public static final int EVENT_VIEWER = 5;
		public static final int LOCAL_GROUPS = 6;
		public static final int PRINTERS = 7;
		public static final int SHARES_SESSIONS = 8;
		public static final int REGISTRY = 9;
		public static final int DEVICE_MANAGER = 10;
		
		public static final int FILE_MANAGER = 12;
		public static final int USERS = 13;
		public static final int SOFTWARE = 14;
		public static final int STARTUP_PROGRAMS = 15;
		public static final Integer COMPUTER_RENAME = 19;
		public static final int FILE_TRANSFER = 20;
		public static final int TASK_SCHEDULER = 21;
	
	}
	
	/**
	 * Millisecond timings for ToolSession's checker threads, visible only inside this package: the
	 * interval is both the single wait before the start check and the period of the idle loop, and
	 * 600000 ms of idle time triggers the pre-idle step.
	 */
	static class IdleSessionCheck {
		static final Integer IDLE_TIME_OUT_CHECK_INTERVAL = 60000;	// 1 minute
		static final Integer IDLE_TIMEOUT = 10 * 60000;	// 10 minutes
	}
	
	/**
	 * Values of the status key in an agent connection status message; ToolSession forwards the
	 * stored status to web clients only for 0 and 3, never for 1 or 2.
	 */
	public static class ConnectionStatus {
		
		public static final int GATEWAY_NOT_REACHABLE_FROM_AGENT = 0;
		
		public static final int AGENT_INITIATED = 1;
		public static final int AGENT_DISCONNECTED = 2;
		
		public static final int AGENT_INIT_FAILURE = 3;
	}
	
	/**
	 * JSON keys of that status message; ToolSession parses the STATUS_CODE value through toString,
	 * so both a number and a quoted number such as "3" are accepted.
	 */
	public static class ConnectionStatusKeys {
		public static final String RESOURCE_ID = "resourceId";
		public static final String CUSTOMER_ID = "customerId";
		public static final String TOOL_ID = "toolId";
		public static final String SESSION_ID = "sessionId";
		public static final String STATUS_CODE = "status";
		public static final String STATUS_MESSAGE = "statusMessage";
		public static final String TOOL_PROPS = "toolProps";
		public static final String CHAT_TYPE = "chatType";
	}
	
	public static class ServerRequestParams {
		public static final String MESSAGE_VERSION = "messageVersion";
		public static final String TOOL_ID = "toolId";
		public static final String WEBCLIENT_ID = "webClientId";
		public static final String REQUEST_ID = "requestId";
		public static final String REQUEST_MESSAGE = "requestMessage";
		public static final String REQUEST_CODE = "requestCode";
		public static final String REQUEST_DATA = "requestData";
	}
	
	/**
	 * Keys of agent response messages; ToolsGatewayUtil reads the nested responseMessage and
	 * responseData objects by literal strings that match RESPONSE_MESSAGE and RESPONSE_DATA.
	 */
	public static class AgentResponseParams {
		public static final String MESSAGE_VERSION = "messageVersion";
		public static final String TOOL_ID = "toolId";
		public static final String RESPONSE_ID = "responseId";
		public static final String IS_SUCCESS = "isSuccess";
		public static final String RESPONSE_MESSAGE = "responseMessage";
		public static final String RESPONSE_CODE = "responseCode";
		public static final String IS_PAGED_RESPONSE = "isPagedResponse";
		public static final String RESPONSE_DATA = "responseData";
		public static final String ERROR_CODE = "errorCode";
		public static final String ERROR_OUTPUT = "errorOutput";
	}
	
	public static class ReservedCodes {
		public static final int TERMINATE_EXE = 0;
		public static final int SESSION_COMPLETE = 1;
	}
}
