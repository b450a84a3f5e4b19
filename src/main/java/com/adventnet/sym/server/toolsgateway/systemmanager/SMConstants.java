/*
 * Holds the string keys and numeric codes shared by the system manager gateway classes, grouped in
 * nested classes by tool, with RequestCode and ResponseCode holders where a tool has them. Every
 * class here has a private constructor that throws, so the constants are reached only statically.
 */
package com.adventnet.sym.server.toolsgateway.systemmanager;

public class SMConstants {
	
	/**
	 * One preallocated exception is thrown from every private constructor, so even reflective
	 * instantiation fails.
	 */
	private static final IllegalStateException ILLLEGAL_STATE_EXCEPTION = new IllegalStateException("Utility Class");

	private SMConstants() {
		throw ILLLEGAL_STATE_EXCEPTION;
	}

	public static class ClientType {
		public static final String NATIVE = "SM_NATIVE";
		/**
		 * This one is package-private; SMClientManager.isValidClient compares against it to choose
		 * web client validation over native validation.
		 */
		static final String WEBCLIENT = "SM_WEBCLIENT";

		private ClientType(){
			throw ILLLEGAL_STATE_EXCEPTION;
		}
	}

	public static class RequestParams {
		
		private RequestParams(){
			throw ILLLEGAL_STATE_EXCEPTION;
		}
		/**
		 * These three keys are package-private and visible only inside this package, unlike the
		 * public keys below.
		 */
		static final String RESOURCE_ID = "resourceId";
		static final String CUSTOMER_ID = "customerId";
		static final String INITIATED_BY = "initiatedBy";
		public static final String WEBCLIENT_ID = "WebClientID";
		public static final String REQUEST = "REQUEST";
		public static final String ACTION_NAME = "ACTION_NAME";
		/**
		 * This is the key under which a message carries its numeric request code, which the
		 * registry handler reads as an Integer.
		 */
		public static final String REQUEST_CODE = "RequestCode";

	}
	
	public static class ResponseParams {
		private ResponseParams(){
			throw ILLLEGAL_STATE_EXCEPTION;
		}
		
		public static final String RESPONSE_CODE = "RESPONSE_CODE";
		public static final String TOOL_ID = "TOOL_ID";
		public static final String TOOLS_ID = "TOOLS_ID";
		public static final String WEBCLIENT_ID = "WEBCLIENT_ID";
		public static final String STATUS = "STATUS";
		public static final String UPDATED = "UPDATED";
		public static final String DATA_UPDATED = "DATA_UPDATED";
		public static final String HEADER = "HEADER";
		public static final String ERR_MSG = "ErrMsg";
		public static final String CONTENT = "Content";
	}
	
	public static class TaskManager {
		private TaskManager() {
			throw ILLLEGAL_STATE_EXCEPTION;
		}

		public static class RequestCode {
			private RequestCode() {
				throw ILLLEGAL_STATE_EXCEPTION;
			}

			/**
			 * Request codes here are Integer objects, while several response-code groups use Long
			 * or int. An equals between an Integer and a Long is always false, so a comparison
			 * must use the matching type.
			 */
			public static final Integer PROCESS_LIST = 1101;
			public static final Integer KILL_PROCESS = 1005;
		}

		public static class ResponseCode {
			private ResponseCode() {
				throw ILLLEGAL_STATE_EXCEPTION;
			}

			/**
			 * In most groups a response code is the request code plus 300, as in 15000 and 15300.
			 * This group and Service use plus 200 (1101 and 1301), and TaskScheduler uses plus 301
			 * (21001 and 21302).
			 */
			public static final int PROCESS_LIST_RESPONSE = 1301;
		}

		public static final String PROCESS = "PROCESS";

	}
	
	public static class SharesSessions {

		private SharesSessions() {
			throw ILLLEGAL_STATE_EXCEPTION;
		}

		public static class RequestCode {

			private RequestCode() {
				throw ILLLEGAL_STATE_EXCEPTION;
			}

			public static final Integer LOGS_LIST = 8000;
			public static final Integer LOGS_DETAILS = 8001;
			public static final Integer FILTER = 8002;
			public static final Integer EVENT_SOURCE = 8003;

		}

		public static class ResponseCode {
			private ResponseCode() {
				throw ILLLEGAL_STATE_EXCEPTION;
			}

			/**
			 * The lowercase l suffix makes these long literals, boxed to Long.
			 */
			public static final Long SHARES_LIST = 8300l;
			public static final Long UPDATE_SHARE = 8301l;
			public static final Long DELETE_SHARE = 8302l;
			public static final Long SESSIONS_LIST = 8305l;
			public static final Long DELETE_SESSION = 8306l;
			public static final Long OPEN_FILES = 8310l;
			public static final Long CLOSE_OPEN_FILES = 8311l;

		}

		public static final String SHARE_NAME = "SHARE_NAME";
		public static final String IS_UPDATED = "IS_UPDATED";
		public static final String SHARES_EXCEEDED = "SHARES_EXCEEDED";
		public static final String SHARES_SESSIONS = "SHARES_SESSIONS";
		public static final String SHARE_COUNT = "SHARE_COUNT";

	}
	
	public static class DeviceManager {
		private DeviceManager() {
			throw ILLLEGAL_STATE_EXCEPTION;
		}

		public static class RequestCode {
			private RequestCode() {
				throw ILLLEGAL_STATE_EXCEPTION;
			}

			public static final Integer GET_DEVICES_LIST = 10000;
			public static final Integer GET_DEVICE_DRIVERS = 10001;
			public static final Integer GET_DEVICE_INFO = 10002;
			public static final Integer GET_DRIVER_ACTION = 10003;
		}

		public static class ResponseCode {
			private ResponseCode() {
				throw ILLLEGAL_STATE_EXCEPTION;
			}

			public static final Long DEVICE_LIST = 10300L;
			public static final Long DRIVERS_LIST = 10301L;
			public static final Long DRIVER_INFO = 10302L;
			public static final Long DRIVER_ACTION = 10303L;
		}

	}

	public static class StartupPrograms {

		private StartupPrograms() {
			throw ILLLEGAL_STATE_EXCEPTION;
		}

		public static class RequestCode {
			private RequestCode() {
				throw ILLLEGAL_STATE_EXCEPTION;
			}

			public static final Integer STARTUP_LIST = 15000;
			public static final Integer STARTUP_OPERATION = 15001;
		}

		public static class ResponseCode {
			private ResponseCode() {
				throw ILLLEGAL_STATE_EXCEPTION;
			}

			public static final Long STARTUP_RESPONSE = 15300l;
			public static final Long ACTION_RESPONSE = 15301l;
		}
		public static final String STARTUP_PROGRAMS = "STARTUP_PROGRAMS";

	}
	/**
	 * Sits at the top level rather than in a tool group, and as a primitive int it compares with
	 * == against an unboxed code.
	 */
	public static final int TERMINATE_REQUEST_CODE = 1105;

	
	public static class Software {

		private Software() {
			throw ILLLEGAL_STATE_EXCEPTION;
		}

		public static class RequestCode {
			private RequestCode() {
				throw ILLLEGAL_STATE_EXCEPTION;
			}

			public static final Integer ALL_APPS = 14028;
		}

		public static class ResponseCode {
			private ResponseCode() {
				throw ILLLEGAL_STATE_EXCEPTION;
			}

			public static final Long SOFTWARE_LIST = 14328L;
			public static final Long UNINSTALL_STATUS = 14329L;
		}
		public static final String REMOTE_SOFTWARE = "REMOTE_SOFTWARE";

	}

	public static class Users {

		private Users() {
			throw ILLLEGAL_STATE_EXCEPTION;
		}

		public static class RequestCode {
			private RequestCode() {
				throw ILLLEGAL_STATE_EXCEPTION;
			}

			public static final Integer ALL_USERS = 13001;
		}

		public static class ResponseCode {
			private ResponseCode() {
				throw ILLLEGAL_STATE_EXCEPTION;
			}

			public static final Long LOCAL_USERS_RESPONSE = 13301L;
			public static final Long DOMAIN_USERS_RESPONSE = 13302L;
		}
		public static final String REMOTE_USERS = "REMOTE_USERS";
	}

	public static class TaskScheduler {
		private TaskScheduler() {
			throw ILLLEGAL_STATE_EXCEPTION;
		}

		public static class RequestCode {
			private RequestCode() {
				throw ILLLEGAL_STATE_EXCEPTION;
			}

			public static final Integer ALL_TASKS = 21001;
		}

		public static class ResponseCode {
			private ResponseCode() {
				throw ILLLEGAL_STATE_EXCEPTION;
			}

			/**
			 * This group uses Integer, unlike the Long response codes in the SharesSessions,
			 * DeviceManager, StartupPrograms, Software and Users groups.
			 */
			public static final Integer ALL_TASKS_RESPONSE = 21302;
		}
	}

	public static class ComputerRename {
		private ComputerRename() {
			throw ILLLEGAL_STATE_EXCEPTION;
		}

		public static class RequestCode {
			private RequestCode() {
				throw ILLLEGAL_STATE_EXCEPTION;
			}

			public static final Integer IS_DOMAIN_COMPUTER = 19001;
		}

		public static class ResponseCode {
			private ResponseCode() {
				throw ILLLEGAL_STATE_EXCEPTION;
			}

			public static final Integer DOMAIN_COMPUTER_RESPONSE =  19301;
		}
		public static final String MACHINE_TYPE = "MACHINE_TYPE";

	}

	public static class Service {

		private Service() {
			throw ILLLEGAL_STATE_EXCEPTION;
		}

		public static class RequestCode {
			private RequestCode() {
				throw ILLLEGAL_STATE_EXCEPTION;
			}

			public static final Integer GET_SERVICE_LIST = 2101;
		}

		public static class ResponseCode {
			private ResponseCode() {
				throw ILLLEGAL_STATE_EXCEPTION;
			}

			public static final Integer SERVICE_LIST_RESPONSE = 2301;
		}
		public static final String SERVICES = "SERVICES";

	}

	
	public static class Printers {

		private Printers() {
			throw ILLLEGAL_STATE_EXCEPTION;
		}

		public static class RequestCode {
			private RequestCode() {
				throw ILLLEGAL_STATE_EXCEPTION;
			}

			/**
			 * Printers and Group define request codes only, with no ResponseCode holder.
			 */
			public static final Integer GET_PRINTERS = 7000;
		}
		public static final String PRINTER_NAME = "PrinterName";

	}

	
	public static class Group {

		private Group() {
			throw ILLLEGAL_STATE_EXCEPTION;
		}

		public static class RequestCode {
			private RequestCode() {
				throw ILLLEGAL_STATE_EXCEPTION;
			}

			public static final Integer ALL_GROUPS = 6000;
		}
		public static final String GROUPS = "Groups";

	}

}
