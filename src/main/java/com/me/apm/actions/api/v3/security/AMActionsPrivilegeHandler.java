/*
 * Decides whether a notification action type is enabled by reading one global configuration key
 * per type. ActionType ties each URL segment to its key. validatePermission takes the segment
 * after /api/v3/notifications/ from the normalized request path and returns that key's boolean
 * value. getAllowedActionTypesForDA collects every key with its raw value. Any failure makes
 * validatePermission return false.
 */
package com.me.apm.actions.api.v3.security;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.iam.security.ActionRule;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class AMActionsPrivilegeHandler {
	/**
	 * Hashtable rejects null values, so a key with no configured value throws here; the catch then
	 * returns only the types read before it.
	 */
	public static Hashtable<String, String> getAllowedActionTypesForDA() {
		Hashtable<String, String> allowedActionTypes = new Hashtable<>();
		try {
			ActionType[] allTypes = ActionType.values();
			for(ActionType actionType: allTypes){
				allowedActionTypes.put(actionType.getPermissionKey(), DBUtil.getGlobalConfigValue(actionType.getPermissionKey()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return allowedActionTypes;
	}

	public static boolean validatePermission(HttpServletRequest request, ActionRule rule) {
		boolean isAllowed = false;
		try {
			// Normalize the request path
			String actionType = "";
			String normalizedRequestPath = AMSecurityUtil.getNormalizedRequestPath(request);

			if (normalizedRequestPath.startsWith("/api/v3/notifications/")) {
				String[] parts = normalizedRequestPath.split("/");
				// For /api/v3/notifications/sms/12 the split gives "", api, v3, notifications,
				// sms, 12, so index 4 is sms; the leading empty piece comes from the first slash.
				if (parts.length > 4) {
					actionType = parts[4];  // Extracting the 5th element which should be the actionType
				}
			}
			// Paths outside the prefix, or with nothing after it, land in the catch below and are
			// denied.
			if (actionType.isEmpty()) {
				throw new Exception("Invalid URI: Action type not found.");
			}
			// Convert actionType string to enum
			ActionType actionTypeEnum = ActionType.fromString(actionType);
			// An unknown type gives null and leaves the request denied.
			if (actionTypeEnum != null) {
				String permissionKey = actionTypeEnum.getPermissionKey();
				// Check whether the action type is enabled in the global configuration
				isAllowed = DBUtil.getGlobalConfigValueasBoolean(permissionKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMActionsPrivilegeHandler :: validatePermission :: Exception has occurred : " + e.getMessage());
		}
		return isAllowed;
	}

	public enum ActionType {
		SMS("sms", "delAdmin_sms"),
		EMAIL("email", "delAdmin_sendEmail"),
		PROGRAM("execute-program", "delAdmin_program"),
		TRAP("trap", "delAdmin_trap"),
		SDP("sdp", "delAdmin_sdp"),
		MBEAN("mbean", "delAdmin_mbean"),
		HEAP("heap", "delAdmin_heap"),
		AMAZON("amazon", "delAdmin_amazon"),
		VM("vm", "delAdmin_vm"),
		CONTAINER("container", "delAdmin_container"),
		WINDOWS("windows", "delAdmin_windows"),
		WEBHOOK("webhook", "delAdmin_restapi"),
		SQL_JOB_ACTION("sqlJobAction", "delAdmin_sqlJobAction"),
		SLACK("slack", "delAdmin_slack");

		private final String type;
		private final String permissionKey;

		ActionType(String type, String permissionKey) {
			this.type = type;
			this.permissionKey = permissionKey;
		}

		/**
		 * Matching ignores case, so SMS and sms both give SMS; no match, or null input, returns
		 * null.
		 */
		public static ActionType fromString(String type) {
			for (ActionType actionType : ActionType.values()) {
				if (actionType.type.equalsIgnoreCase(type)) {
					return actionType;
				}
			}
			return null;
		}

		public String getType() {
			return type;
		}

		public String getPermissionKey() {
			return permissionKey;
		}
	}
}
