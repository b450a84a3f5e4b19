/*
 * Shared steps for action profiles: choosing IDs, validating display names, reconciling
 * business-hour settings, queueing sync tasks through MASSyncUtil and checking a user's access.
 * createActionProfile runs them in order: it validates and escapes the name, chooses an ID,
 * inserts the row and, when a user is given, adds a config-user entry. The create and update sync
 * helpers queue work only on an admin server, while syncAction and syncDeleteAction queue on any
 * server.
 */
package com.me.apm.actions.api.v3.util;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.ActionProfile;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.api.v3.ActionsErrorCodesImpl;
import com.me.apm.actions.api.v3.dao.AMActionsDAO;
import com.me.apm.actions.api.v3.model.AMActionDTO;
import com.me.apm.actions.api.v3.model.ActionBHConfig;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import java.util.HashMap;
import java.util.Vector;

public class AMActionsUtil {
	public static long getActionID(boolean viaSyncKey, long adminActionID) {
		long actionID;
		if ((EnterpriseUtil.isManagedServer() && EnterpriseUtil.isResourceRunningInAdmin(String.valueOf(adminActionID)) && viaSyncKey)) {//Action synced from the admin server keeps the admin's ID
			actionID = adminActionID;
		} else {
			actionID = DBQueryUtil.getIncrementedID("ID", "AM_ACTIONPROFILE");
			// For example, a next ID of 37 on an admin server becomes 10000, while 10012 is kept.
			if (EnterpriseUtil.isAdminServer() && actionID < 10000) {//Admin action ids start at 10000
				actionID = 10000;
			}
		}
		return actionID;
	}

	public static String processAndValidateDisplayName(final String displayName, final boolean viaSyncKey) {
		// createActionProfile calls this before any ID exists, so 0L is passed as the action ID.
		return processAndValidateDisplayName(0L, displayName, viaSyncKey);
	}

	public static String processAndValidateDisplayName(final Long actionID, String displayName, final boolean viaSyncKey) throws ActionException {
		try {
			if((EnterpriseUtil.isManagedServer() && viaSyncKey)){//Action synced from the admin server gets an "(Admin)" suffix
			displayName = displayName + "(Admin)";
			}
			// The suffix is added before escaping and the duplicate check, so a synced copy is
			// compared under its suffixed name; callers get back the escaped form.
			displayName = DBQueryUtil.addEscapeSequence(displayName);
			if (ActionProfile.isDisplayNameAlreadyExist(displayName, actionID)) {
				throw new ActionException(ActionsErrorCodesImpl.DUPLICATE_ACTION_NAME);
			}
			return displayName;
		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.DUPLICATE_ACTION_NAME);
		}
	}

	public static void updateBusinessHourConfigForAction(long actionID, ActionBHConfig oldConfig, ActionBHConfig newConfig) {
		// Null stands for no business-hour config; when both are null nothing is written.
		boolean oldBHConfigEnabled = oldConfig != null;
		boolean newBHConfigEnabled = newConfig != null;
		AMActionsDAO actionsDAO = new AMActionsDAO();
		if (oldBHConfigEnabled) {
			// Old bh config present
			if (newBHConfigEnabled) {
				// Old Present + New Present, need to update.
				actionsDAO.updateBusinessHourConfigForAction(actionID, newConfig);
			} else {
				// Old Present + null -> Remove config
				actionsDAO.deleteBusinessHourConfigForAction(actionID);
			}
		} else {
			if(newBHConfigEnabled) {
				// Old not present + New Present -> create
				actionsDAO.insertBusinessHourConfigForAction(actionID, newConfig);
			}
		}
	}

	public static void syncUpdateAction(final Object actionDetails, String baseUri) {
		syncUpdateAction(actionDetails, baseUri, "all");
	}

	public static void syncCreateAction(final Object actionDetails, String baseUri) {
		syncCreateAction(actionDetails, baseUri, "all");
	}

	public static void syncUpdateAction(final Object actionDetails, String baseUri, String serverID) {
		try {
			// Serializes the details to JSON with Jackson and queues them with method U; on other
			// servers nothing happens, and errors are printed, not thrown.
			if (EnterpriseUtil.isAdminServer()) {
				ObjectMapper objectMapper = new ObjectMapper();
				String jsonString = objectMapper.writeValueAsString(actionDetails);
				MASSyncUtil.addTasktoSync(jsonString, baseUri, serverID, "U", 8,
						2);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void syncCreateAction(final Object actionDetails, String baseUri, String serverID) {
		try {
			// Same as syncUpdateAction, but queued with method P.
			if (EnterpriseUtil.isAdminServer()) {
				ObjectMapper objectMapper = new ObjectMapper();
				String jsonString = objectMapper.writeValueAsString(actionDetails);
				MASSyncUtil.addTasktoSync(jsonString, baseUri, serverID, "P", 8,
						2);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Queues the action's request for the server with the method given; errors are printed, not
	 * thrown.
	 */
	public static void syncAction(final Object actionDetails, String baseUri, String serverID, String method) {
		// No admin-server check is made here, so the task is queued on any server type.
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			String jsonString = objectMapper.writeValueAsString(actionDetails);
			MASSyncUtil.addTasktoSync(jsonString, baseUri, serverID, method, 8,
					2);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void syncDeleteAction(Long actionID) {
		syncDeleteAction(actionID, "all");
	}

	public static void syncDeleteAction(Long actionID, String serverID) {
		// Only the ID is sent, as the actionIDs parameter on /api/v3/notifications with method D;
		// no admin-server check is made.
		try {
			HashMap<String, String> params = new HashMap<>();
			params.put("actionIDs", String.valueOf(actionID));
			MASSyncUtil.addTasktoSync(params, "/api/v3/notifications", serverID, "D", 8,
					2);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void createActionProfile(AMActionDTO action, APMUser userDetails) throws Exception {
		// With the sync flag false, getActionID ignores the -1 admin ID and always draws a new
		// one.
		createActionProfile(action, false, -1L, userDetails);
	}
	
	public static void createActionProfile(AMActionDTO action, boolean viaSyncKey, long adminActionID, APMUser userDetails) {
		// Validation runs first, so a duplicate name throws before an ID is taken or a row
		// inserted.
		String displayName = processAndValidateDisplayName(action.getDisplayName(), viaSyncKey);
		action.setDisplayName(displayName);
		long actionID = getActionID(viaSyncKey, adminActionID);
		action.setActionId(actionID);
		AMActionsDAO actionsDAO = new AMActionsDAO();
		actionsDAO.insertIntoActionProfileTable(action);
		// Without a user or user ID no config-user entry is made; both IDs go through int parsing,
		// so values beyond int range throw NumberFormatException.
		if (userDetails != null && userDetails.getUserID() != null) {
			DelegatedUserRoleUtil.addEntryToConfigUserTable(Integer.parseInt(String.valueOf(actionID)), Integer.parseInt(String.valueOf(userDetails.getUserID())), -1, 2);
		}
	}
	
	public static void updateActionProfileTable(AMActionDTO actionDetails) throws ActionException {
		AMActionsDAO actionsDAO = new AMActionsDAO();
		boolean result = actionsDAO.updateActionProfileTable(actionDetails);
		// A false result from the DAO is reported as an invalid action ID.
		if (!result) {
			throw new ActionException(ActionsErrorCodesImpl.INVALID_ACTION_ID);
		}
	}
	
	public static boolean isActionAccessibleForUser(long actionID, String userName){
		// Delegated admins may reach only actions whose ID, as a string such as "10003", is in
		// their config ID list; every other user gets true.
		if (DBUtil.isDelegatedAdmin(String.valueOf(userName))) {
			Vector<String> actionIDs = DelegatedUserRoleUtil.getConfigIDsforDelegatedAdmin(Integer.parseInt(DBUtil.getUserID(userName)));
			return actionIDs.contains(String.valueOf(actionID));
		}
		return true;
	}
}
