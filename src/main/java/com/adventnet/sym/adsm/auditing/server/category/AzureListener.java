/*
 * Builds audit rows for cloud directory events, from either an older graph-style feed or a
 * Microsoft API feed, and picks audit or sign-in handling by the API id. Both paths first fill the
 * event map with derived keys (source, fallback actor, origin, target details, optional
 * on-premises lookups and old/new values). They then build the row with a fresh
 * DefaultCategoryListener and attach a format message keyed by the activity or login status. The
 * caller's map is mutated in place, so the derived keys stay visible to the caller afterwards.
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSAccountsAPI;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSConstants;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSManager;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.HashMap;

public class AzureListener extends CdsListener {
	protected static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

	/**
	 * Returns null when apiId is neither the audit nor the sign-in id. Requires eventTbl to hold
	 * "timeFilter", the key it names, and "azureRecentTime" as long values, or the unboxing casts
	 * throw.
	 */
	public Row getAzureGraphEventRow(HashMap<String, Object> eventTbl, String tenantName, Long apiId, Long monitorId,
			String objectClass, Long categoryId) throws Exception {
		Row row = null;
		eventTbl.put("source", "AzureAD");
		String timeFilter = (String) eventTbl.get("timeFilter");

		// The time under the key named by timeFilter is divided by 1000 and written back, e.g.
		// 1700000000123 becomes 1700000000.
		long timeGeneratedMillis = (long) eventTbl.get(timeFilter) / 1000;
		eventTbl.put(timeFilter, timeGeneratedMillis);
		String access_token = (String) eventTbl.get("access_token");

		Long azureRecentTime = (long) eventTbl.get("azureRecentTime") / 1000;

		if (apiId.equals(CDSConstants.AZURE_AUDIT_API_ID)) {
			String syncUser = CDSAccountsAPI.syncUserTableDetails.get(tenantName);

			String actorUPN = (String) eventTbl.get("actor.userPrincipalName");
			// With no actor UPN, the actor name stands in and is stored under the UPN key, so
			// later steps and the row read the same value.
			if (actorUPN == null) {
				actorUPN = (String) eventTbl.get("actor.name");
				eventTbl.put("actor.userPrincipalName", actorUPN);
			}

			setOrigin(syncUser, actorUPN, eventTbl);

			String activity = (String) eventTbl.get("activity");
			String targetUPN = (String) eventTbl.get("targets0.userPrincipalName");

			setActorTargetDetails(eventTbl, actorUPN, targetUPN, activity, access_token, tenantName, 1L,
					CDSConstants.DEFAULT_PLAN, "targets0.userPrincipalName");

			String targetType = (String) eventTbl.get("targets0.targetResourceType");
			// Only "Group" targets trigger the extra object lookup, and only when on-premises
			// details are enabled.
			if (targetType != null && targetType.equals("Group")) {
				if (CDSConstants.isOnpremNeeded)
					CDSManager.getInstance().getAzureObjectDetails((String) eventTbl.get("targets0.objectId"),
							tenantName, access_token, 1L, eventTbl, "targetGroup", CDSConstants.DEFAULT_PLAN);
			}

			// The message format comes from the activity name, which is also what drives target
			// naming and the "Update" check.
			String messageFormat = azureFormatMessage.get(activity);

			String modifiedProp = (String) eventTbl.get("targets0.modifiedProperties");

			setTargetName(eventTbl, activity, modifiedProp, "name", "targets1.name");

			// Old and new values are parsed only for activities whose name contains "Update".
			if (CDSConstants.isNewOldValueNeeded && activity.contains("Update")) {
				setModifiedProps(eventTbl, modifiedProp, messageFormat, "name", "targets1.name", tenantName, monitorId,
						objectClass, categoryId);
			}

			row = new DefaultCategoryListener().getEventRow(tenantName, eventTbl, monitorId, objectClass, categoryId);
			row = setFormatMessage(messageFormat, row);

		} else if (apiId.equals(CDSConstants.AZURE_SIGNIN_API_ID)) {

			// UPNs containing "onmicrosoft.com" skip the on-premises lookup.
			String userPrincipalName = (String) eventTbl.get("userPrincipalName");
			if (userPrincipalName != null && !userPrincipalName.contains("onmicrosoft.com")) {

				if (CDSConstants.isOnpremNeeded)
					CDSManager.getInstance().getAzureObjectDetails(userPrincipalName, tenantName, access_token, 1L,
							eventTbl, "signinUser", CDSConstants.DEFAULT_PLAN);
			}
			row = new DefaultCategoryListener().getEventRow(tenantName, eventTbl, monitorId, objectClass, categoryId);

			// The sign-in message format is chosen from the LOGIN_STATUS column of the built row,
			// so it must be read after the row exists.
			String login_status = (String) row.get("LOGIN_STATUS");
			String messageFormat = azureFormatMessage.get(login_status);

			row = setFormatMessage(messageFormat, row);

		}
		return row;
	}

	/**
	 * Same flow as the graph variant but with the Microsoft field names and CDS type id, plus a
	 * plan type. Returns null when apiId is in neither id set.
	 */
	public Row getEventRowMicrosoft(HashMap<String, Object> eventTbl, String tenantName, Long apiId, Long monitorId,
			String objectClass, Long categoryId) throws Exception {
		Row row = null;

		eventTbl.put("source", "AzureAD");
		String access_token = (String) eventTbl.get("access_token");
		long planType = CDSConstants.DEFAULT_PLAN;
		// planType stays DEFAULT_PLAN unless the map carries its own "planType" Long.
		if (eventTbl.containsKey("planType")) {
			planType = (long) (Long) eventTbl.get("planType");
		}

		if (CDSConstants.MICROSOFT_AUDIT_API_IDS.contains(apiId)) {
			String syncUser = CDSAccountsAPI.syncUserTableDetails.get(tenantName);

			String userUPN = (String) eventTbl.get("initiatedBy.user.userPrincipalName");
			if (userUPN == null) {
				// With no user UPN, the initiating app's display name is used and written back
				// under the user UPN key.
				userUPN = (String) eventTbl.get("initiatedBy.app.displayName");
				eventTbl.put("initiatedBy.user.userPrincipalName", userUPN);
			}
			setOrigin(syncUser, userUPN, eventTbl);

			String targetUPN = (String) eventTbl.get("targetResources0.userPrincipalName");
			String activity = (String) eventTbl.get("activityDisplayName");
			setActorTargetDetails(eventTbl, userUPN, targetUPN, activity, access_token, tenantName,
					CDSConstants.microsoftAPICDSTypeId, planType, "targetResources0.userPrincipalName");

			String targetType = (String) eventTbl.get("targetResources0.type");
			if (targetType != null && targetType.equals("Group")) {
				if (CDSConstants.isOnpremNeeded)
					CDSManager.getInstance().getAzureObjectDetails((String) eventTbl.get("targetResources0.id"),
							tenantName, access_token, CDSConstants.microsoftAPICDSTypeId, eventTbl, "targetGroup",
							planType);
			}

			String messageFormat = azureFormatMessage.get(activity);

			String modifiedProp = (String) eventTbl.get("targetResources0.modifiedProperties");

			setTargetName(eventTbl, activity, modifiedProp, "displayName", "targetResources1.displayName");

			if (CDSConstants.isNewOldValueNeeded && activity.contains("Update")) {
				setModifiedProps(eventTbl, modifiedProp, messageFormat, "displayName", "targetResources1.displayName",
						tenantName, monitorId, objectClass, categoryId);
			}
			// When a user id is present and the app field is "-", the user id is copied into the
			// app service principal id key.
			if (eventTbl.get("initiatedBy.user.id") != null && eventTbl.get("initiatedBy.app").equals("-")) {
				eventTbl.put("initiatedBy.app.servicePrincipalId", eventTbl.get("initiatedBy.user.id"));
			}
			
			// Gives a "-" default only when the key is missing, so an existing method value is
			// kept.
			eventTbl.putIfAbsent("mfaAuthMethod", "-");
			row = new DefaultCategoryListener().getEventRow(tenantName, eventTbl, monitorId, objectClass, categoryId);
			row = setFormatMessage(messageFormat, row);

		} else if (CDSConstants.MICROSOFT_SIGNIN_API_IDS.contains(apiId)) {

			String userPrincipalName = (String) eventTbl.get("userPrincipalName");
			if (userPrincipalName != null && !userPrincipalName.contains("onmicrosoft.com")) {

				if (CDSConstants.isOnpremNeeded)
					CDSManager.getInstance().getAzureObjectDetails(userPrincipalName, tenantName, access_token,
							CDSConstants.microsoftAPICDSTypeId, eventTbl, "signinUser", planType);
			}

			// Joins three device fields with ";", e.g. "PC1;Windows;Edge"; a missing field becomes
			// the text "null".
			eventTbl.put("deviceInformation", eventTbl.get("deviceDetail.displayName") + ";"
					+ eventTbl.get("deviceDetail.operatingSystem") + ";" + eventTbl.get("deviceDetail.browser"));
			// mfaRequired is "true" only for "multiFactorAuthentication", and only then is a "-"
			// method default supplied.
			if (eventTbl.get("authenticationRequirement") != null
					&& eventTbl.get("authenticationRequirement").equals("multiFactorAuthentication")) {
				eventTbl.put("mfaRequired", "true");
				eventTbl.putIfAbsent("authenticationDetails.authenticationMethod", "-");
			} else {
				eventTbl.put("mfaRequired", "false");
			}
			row = new DefaultCategoryListener().getEventRow(tenantName, eventTbl, monitorId, objectClass, categoryId);

			String login_status = (String) row.get("LOGIN_STATUS");
			String messageFormat = azureFormatMessage.get(login_status);
			row = setFormatMessage(messageFormat, row);
		}
		return row;
	}
}
