/*
 * Constants for MDM-related agent tasks: two numeric task codes and the string keys under which
 * task data such as user name, serial number, customer id and server URL are stored. The nested
 * ModernMacConstants class groups the enrollment command name and its header keys.
 */
package com.me.dc.integration.mdm;

public class AgentTaskConstants 
{
		/**
		 * This code is a boxed Integer, unlike the int below, so compare it with equals or by
		 * unboxing rather than ==.
		 */
		public static final Integer MODERN_MGMT_ENROLLMENT =201;
		public static final int INSTALL_MDM_PROFILE=202;
		public static final String USER_NAME = "UserName";
		public static final String TEMPLATE_TOKEN = "templateToken";
		public static final String ZAPIKEY = "zapikey";
		public static final String CUSTOMER_ID = "Customer_id";
		public static final String SERIAL_NUMBER="SerialNumber";
		public static final String MDM_USER_NAME="MDMUserName";
		public static final String SERVER_URL="ServerUrl";
	
		public static class ModernMacConstants
		{
			public static final String MDM_ENROLLMENT_COMMAND = "MDMEnrollment";
			public static final String COMMAND_UUID = "CommandUUID";
			public static final String AUTHORIZATION_USERNAME ="Authorization-header-username";
			public static final String AUTHORIZATION_PASSWORD ="Authorization-header-password";
		}
}
