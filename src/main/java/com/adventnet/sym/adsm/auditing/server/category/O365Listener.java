/*
 * Turns one Office 365 audit or sign-in record, held as a key-value map, into an event row and
 * picks its path by the API id. Before the row is built, the map is enriched in place. The
 * creation time is normalised and an actor principal name is filled in. Target, application or
 * signed-in user details are then looked up, through PowerShell cmdlets or through the web API
 * depending on the CDS type. Each path hands the enriched map to
 * DefaultCategoryListener.getEventRow and attaches a format message from azureFormatMessage, keyed
 * by the operation for audit records and by LOGIN_STATUS for sign-ins. Looked-up application names
 * are kept in the shared CDSManager.applicationsMap.
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSAccountsAPI;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSConstants;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSManager;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSUtil;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.O365Manager;
import com.adventnet.sym.adsm.common.server.ManagedADHandler;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

public class O365Listener extends CdsListener {
    /**
     * Used to create event row
     * @param eventTbl
     * @param domainName
     * @param apiId
     * @param monitorId
     * @param objectClass
     * @param categoryId
     * @return
     * @throws Exception
     */
	public Row getEventRowO365(final HashMap<String, Object> eventTbl, final String domainName, final Long apiId, final Long monitorId, final String objectClass, final Long categoryId, final Long cdsType) throws Exception {
		// Stays null, and is returned as null, when apiId matches none of the three handled APIs.
		Row row = null;
		// Every record is tagged with its source before any branch, so the built row carries it
		// whichever path is taken.
		eventTbl.put("source", "O365FromAzureAD");
		final Object eventtime = eventTbl.get("CreationTime");
		// Only a string time is converted through CDSUtil; any other value is left as it is.
		if (eventtime instanceof String) {
			eventTbl.put("CreationTime", CDSUtil.getEventTimeFromDate((String) eventtime));
		}
		// Actor fallback: an existing Actor.userPrincipalName wins. Otherwise UserId is used, and
		// a UserId of "Not Available" is resolved from UserKey and the access token through
		// getActorUPN. The chosen value is written back so the row builder finds it under the
		// actor key.
		String actionDoneByUser = (String)eventTbl.get("Actor.userPrincipalName");
		if((actionDoneByUser == null) && (eventTbl.get("UserId")!=null)) {
			actionDoneByUser = (String)eventTbl.get("UserId");
			if (actionDoneByUser.equalsIgnoreCase("Not Available") && (eventTbl.get("UserKey")!=null)) {
				actionDoneByUser = getActorUPN((String)eventTbl.get("UserKey"), (String)eventTbl.get("accessToken"), CDSConstants.DEFAULT_PLAN);//No I18N
			}
			eventTbl.put("Actor.userPrincipalName", actionDoneByUser);
		}
		if(apiId.equals(CDSConstants.O365_AUDIT_API_ID)) {
			// The origin is looked up per domain in the account sync table and passed with the
			// actor to setOrigin.
			final String origin = CDSAccountsAPI.syncUserTableDetails.get(domainName);
			// With no target principal name, ObjectId is copied into that key so the target
			// lookups below have a value to work with.
			if(eventTbl.get("Target.userPrincipalName")==null && eventTbl.get("ObjectId")!=null) {
			    eventTbl.put("Target.userPrincipalName", eventTbl.get("ObjectId"));
			}
			setOrigin(origin, actionDoneByUser, eventTbl);
			String activity = (String)eventTbl.get("Operation");

			// Cmdlet lookups run only for the cmdlet CDS type when the Azure AD module is
			// installed, and the API type uses web calls with the access token. Any other
			// combination skips target enrichment.
			if (cdsType.equals(CDSConstants.o365CDSTypeId) && ManagedADHandler.isAzureADInstalled) {
				setTargetDetailsFromCmdlet(eventTbl, actionDoneByUser, activity, domainName);
			} else if (cdsType.equals(CDSConstants.o365APICDSTypeId)) {
				setTargetDetailsFromApi(eventTbl, actionDoneByUser, activity, domainName);
			}
			final String modifiedProp = (String)eventTbl.get("ModifiedProperties");		
			// The operation name is passed without its last character, so a 12-character operation
			// is passed as its first 11. The operation must therefore be present and non-empty
			// here.
			setTargetName(eventTbl, activity.substring(0, activity.length()-1), modifiedProp, "name", "targets1.name");//No I18N
			final String formatMessage = (String)azureFormatMessage.get(activity);
			// For update operations, when old and new values are wanted, ExtendedProperties is
			// processed before ModifiedProperties. Both use the same format message and
			// target-name keys.
			if(CDSConstants.isNewOldValueNeeded && activity.contains("Update")) {
				final String extendedProp = (String)eventTbl.get("ExtendedProperties");
				setModifiedProps(eventTbl, extendedProp, formatMessage, "name", "targets1.name", domainName, monitorId, objectClass, categoryId);//No I18N
				setModifiedProps(eventTbl, modifiedProp, formatMessage, "name", "targets1.name", domainName, monitorId, objectClass, categoryId);//No I18N
			}
			// The row is built only after all enrichment, because getEventRow reads its columns
			// from the map.
			row = new DefaultCategoryListener().getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);
			row = setFormatMessage(formatMessage, row);
		} else if (apiId.equals(CDSConstants.O365_STS_SIGNIN_API_ID)) {
			// The display name starts as the raw application id and is kept as the id when
			// on-premises lookups are off, the id is null, or the CDS type matches neither lookup
			// path.
			final String applicationId = (String) eventTbl.get("ApplicationId");
			String appDisplayName = applicationId;
			if (CDSConstants.isOnpremNeeded && (applicationId != null)) {
				if (cdsType.equals(CDSConstants.o365CDSTypeId) && ManagedADHandler.isAzureADInstalled) {
					appDisplayName = getAppDetailsFromCmdlet(applicationId, domainName);
					setUserDetailsCmdlet(eventTbl, actionDoneByUser, domainName);
				} else if (cdsType.equals(CDSConstants.o365APICDSTypeId)) {
					appDisplayName = getAppDetailsFromApi(applicationId, (String)eventTbl.get("accessToken"));
					setUserDetailsApi(eventTbl, actionDoneByUser, domainName);
				}
			}
			eventTbl.put("appDisplayName", appDisplayName);
			row = new DefaultCategoryListener().getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);
			// The format message depends on LOGIN_STATUS, which exists only once the row is built,
			// so this lookup must follow getEventRow.
			String login_status = (String) row.get("LOGIN_STATUS");
			final String formatMessage = (String) azureFormatMessage.get(login_status);
			row = setFormatMessage(formatMessage, row);
		} else if(apiId.equals(CDSConstants.O365_SIGNIN_API_ID)) {
			// Same user enrichment as the STS sign-in branch, without an application lookup.
			if (CDSConstants.isOnpremNeeded) {
				if (cdsType.equals(CDSConstants.o365CDSTypeId) && ManagedADHandler.isAzureADInstalled) {
					setUserDetailsCmdlet(eventTbl, actionDoneByUser, domainName);
				} else if (cdsType.equals(CDSConstants.o365APICDSTypeId)) {
					setUserDetailsApi(eventTbl, actionDoneByUser, domainName);
				}
			}
			row = new DefaultCategoryListener().getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);
			String login_status = (String) row.get("LOGIN_STATUS");
			final String formatMessage = (String)azureFormatMessage.get(login_status);
			row = setFormatMessage(formatMessage, row);
		}
		return row;
	}

    /**
     * Used to Sync Target details from Cmdlets
     * @param eventTbl
     * @param actionDoneByUser
     * @param activity
     * @throws Exception
     */
	public void setTargetDetailsFromCmdlet(final HashMap<String, Object> eventTbl, final String actionDoneByUser, String activity, final String domainName) throws Exception {
		final String targetUPN = (String)eventTbl.get("Target.userPrincipalName");
		// The cmdlet variant passes no access token and the literal type 2 to the shared actor and
		// target lookup.
		setActorTargetDetails(eventTbl, actionDoneByUser, targetUPN, activity, null, domainName, 2L, CDSConstants.DEFAULT_PLAN, "Target.userPrincipalName");
		// A target object id carrying Group_ has it removed and is looked up as a group, so
		// Group_abc becomes abc. The results are stored under the targetGroup key. Other ids get
		// no group lookup.
		if(eventTbl.get("Target.objectId")!=null && CDSConstants.isOnpremNeeded) {
			String targetType = (String)eventTbl.get("Target.objectId");
			if (targetType.startsWith("Group_"))	{
				targetType = targetType.replace("Group_", "");
				CDSManager.getInstance().getAzureObjectDetails(targetType, domainName, null, 2L, eventTbl, "targetGroup", CDSConstants.DEFAULT_PLAN);//No I18N
			}
		}
	}

    /**
     * Used to Sync Target details from Api
     * @param eventTbl
     * @param actionDoneByUser
     * @param activity
     * @param domainName
     * @throws Exception
     */
	public void setTargetDetailsFromApi(final HashMap<String, Object> eventTbl, final String actionDoneByUser, String activity, final String domainName) throws Exception {
		final String targetUPN = (String)eventTbl.get("Target.userPrincipalName");
		final String accessToken = (String)eventTbl.get("accessToken");
		// The API variant of the cmdlet method above sends the record's access token and the API
		// CDS type id to the same lookups.
		setActorTargetDetails(eventTbl, actionDoneByUser, targetUPN, activity, accessToken, domainName, CDSConstants.o365APICDSTypeId, CDSConstants.DEFAULT_PLAN, "Target.userPrincipalName");						
			
		if(eventTbl.get("Target.objectId")!=null && CDSConstants.isOnpremNeeded) {
			String targetType = (String)eventTbl.get("Target.objectId");					
			if (targetType.startsWith("Group_"))	{
				targetType = targetType.replace("Group_", "");
				CDSManager.getInstance().getAzureObjectDetails(targetType, domainName, accessToken, CDSConstants.o365APICDSTypeId, eventTbl, "targetGroup", CDSConstants.DEFAULT_PLAN);//No I18N
			}
		}
	}

    /**
     * Used to Sync Application Details into CDSManager Map
     * @param applicationId
     * @param domainName
     * @return
     * @throws Exception
     */
	public String getAppDetailsFromCmdlet(final String applicationId, final String domainName) throws Exception {
		// On a cache miss the service principal is fetched by AppId. If nothing comes back, the id
		// itself is cached and returned as the name, so the cmdlet runs once per id while its
		// cache entry lasts.
		String appDisplayName = applicationId;
		final HashMap<String, Object> hMap = new HashMap<String, Object>();
		if (!CDSManager.applicationsMap.containsKey(applicationId)) {
			final Hashtable<String, Object> ht = O365Manager.getInstance().getObjectDetailsFromCmdlets(applicationId, domainName, "Get-AzureADServicePrincipal", "AppId", CDSConstants.AZUREADSERVICEPRINCIPAL_COLUMNS);//No I18N
			if (ht != null) {
				hMap.putAll(ht);
				appDisplayName = (String) hMap.get("AppDisplayName");
			}
			CDSManager.applicationsMap.put(applicationId, appDisplayName);
		} else {
			appDisplayName = CDSManager.applicationsMap.get(applicationId);
		}
		return appDisplayName;
	}

    /**
     * Used to Sync Application Details from Api into CDSManager Map
     * @param applicationId
     * @param access_token
     * @return
     * @throws Exception
     */
	private String getAppDetailsFromApi(String applicationId, String access_token) throws Exception {
		String applicationName = null;
		// On a miss the servicePrincipals endpoint is queried by appId and appDisplayName is
		// cached. When no object is returned, the name returned stays null rather than falling
		// back to the id.
		if (!CDSManager.applicationsMap.containsKey(applicationId)) {
			final String logurl = CDSManager.getInstance().getCdsUrl(CDSConstants.microsoftAPICDSTypeId, CDSConstants.DEFAULT_PLAN, "servicePrincipals");//No I18N
			final JSONObject jobj= CDSManager.getInstance().getObjectDetailsFromApi(logurl, applicationId, access_token, "appId");//No I18N
			if (jobj!=null) {
				applicationName = jobj.getString("appDisplayName");//No I18N
			}
			CDSManager.applicationsMap.put(applicationId, applicationName);
		} else {
			applicationName = CDSManager.applicationsMap.get(applicationId);
		}
		return applicationName;
	}

    /**
     * Used to Sync User Details from Cmdlets
     * @param eventTbl
     * @param actionDoneByUser
     * @throws Exception
     */
	public void setUserDetailsCmdlet(HashMap<String, Object> eventTbl, String actionDoneByUser, final String domainName) throws Exception {
		// A null actor, or one containing onmicrosoft.com, is skipped; details found are stored
		// under the signinUser key.
		if ((actionDoneByUser != null) && (!actionDoneByUser.contains("onmicrosoft.com"))) {
			CDSManager.getInstance().getAzureObjectDetails(actionDoneByUser, domainName, null, 2L, eventTbl, "signinUser", CDSConstants.DEFAULT_PLAN);
		}
	}

    /**
     * Used to Sync User Details from Api into CDSManager Map
     * @param eventTbl
     * @param actionDoneByUser
     * @param domainName
     * @throws Exception
     */
	public void setUserDetailsApi(HashMap<String, Object> eventTbl, String actionDoneByUser, final String domainName) throws Exception {
		final String accessToken = (String)eventTbl.get("accessToken");
		// Unlike the cmdlet variant, an actor of "Not Available" is also skipped here.
		if ((actionDoneByUser != null) && (!actionDoneByUser.contains("onmicrosoft.com")) && (!actionDoneByUser.equals("Not Available"))) {//No I18N
			CDSManager.getInstance().getAzureObjectDetails(actionDoneByUser, domainName, accessToken, CDSConstants.o365APICDSTypeId, eventTbl, "signinUser", CDSConstants.DEFAULT_PLAN);//No I18N
		}
	}
}
