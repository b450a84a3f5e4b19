/*
 * Turns cloud-directory audit events, held as a map of event fields, into database rows for the
 * auditing server. getEventRow writes the tenant and API id into the map, then picks a handler by
 * CDS type id and API id: Azure or O365 helpers, or the parent listener with an optional
 * format-message template. The other helpers write origin, actor/target details, target names and
 * modified-property values into that same map. setModifiedProps builds and stores one row per
 * modified property, and the static lookup tables are filled in the static initializer.
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.EventManager;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSAccountsAPI;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSConstants;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSManager;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.siem.SIEMForwarder;
import com.adventnet.sym.adsm.common.server.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CdsListener extends DefaultCategoryListener {
	private static Logger reportLogger = Logger.getLogger("ReportLogger");

	protected static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

	/**
	 * Maps each raw MESSAGE from AUDAzureFormatMessages to the bundle text for its FORMAT_MESSAGE
	 * key. If a MESSAGE value repeats, the later row overwrites the earlier one.
	 */
	public static HashMap<String, String> azureFormatMessage = new HashMap<String, String>();

	/**
	 * Activities whose target name setTargetName takes from newValue; removeActivityList entries
	 * take it from oldValue instead.
	 */
	public static ArrayList<String> addActivityList = null;

	public static ArrayList<String> removeActivityList = null;

	static {
		// If loading fails, the trace is printed and the map keeps only the rows read so far.
		// Later lookups that miss return null, which setFormatMessage treats as having no
		// template.
		try {
			loadAzureFormatMessages();
		} catch (DataAccessException e) {
			e.printStackTrace();
		}

		addActivityList = new ArrayList<String>(
				Arrays.asList("Add member to role", "Add member to group", "Add owner to group",
						"Add registered users to device", "Add registered owner to device"));

		removeActivityList = new ArrayList<String>(
				Arrays.asList("Remove member from role", "Remove member from group", "Remove owner from group",
						"Remove registered users from device", "Remove registered owner from device"));
	}

	private static void loadAzureFormatMessages() throws DataAccessException {
		DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDAzureFormatMessages", null);
		Iterator iterator = dataObject.getRows("AUDAzureFormatMessages");
		while (iterator.hasNext()) {
			Row row = (Row) iterator.next();
			azureFormatMessage.put((String) row.get("MESSAGE"), RB.getString((String) row.get("FORMAT_MESSAGE")));
		}
	}

	/**
	 * Returns null rather than an empty list when no row is produced.
	 */
	@Override
	public ArrayList<Row> getEventRowList(String domainName, HashMap<String, Object> eventTbl, Long monitorId,
			String objectClass, Long categoryId) throws Exception {
		ArrayList<Row> rowList = null;
		Row row = getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);
		if (row != null) {
			rowList = new ArrayList<Row>();
			rowList.add(row);
		}
		return rowList;
	}

	@Override
	public Row getEventRow(String domainName, HashMap<String, Object> eventTbl, Long monitorId, String objectClass,
			Long categoryId) throws Exception {
		try {
			if(ADAPObjectCacheAPI.iS_Event_print_Needed){
				reportLogger.log(Level.INFO, "CdsListener - eventTbl : " + eventTbl);	
			}

			// A missing CDS_TYPE_ID or APIID fails on unboxing below; the catch prints the trace
			// and rethrows.
			Long cdsTypeId = (Long) eventTbl.get("CDS_TYPE_ID");
			String tenantName = (String) eventTbl.get("tenantName");
			Long apiId = (Long) eventTbl.get("APIID");
			Row row = null;
			eventTbl.put("AccountDomain", tenantName);
			// Narrows the API id to int, so ids beyond the int range wrap around.
			eventTbl.put("EventNumber", (int) apiId.longValue());
			// The order of checks matters. Type 1 and type 2/O365 are handled first, then
			// risk-event API ids of any other type, then the Microsoft API type. A risk-event id
			// under the Microsoft type therefore gets the parent row plus a template, not
			// getEventRowMicrosoft.
			if (cdsTypeId.equals(1L)) {

				AzureListener azureListener = new AzureListener();
				row = azureListener.getAzureGraphEventRow(eventTbl, tenantName, apiId, monitorId, objectClass,
						categoryId);
				return row;
			}
			if (cdsTypeId.equals(2L)||cdsTypeId.equals(CDSConstants.o365APICDSTypeId)) {

				O365Listener o365Listener = new O365Listener();
				row = o365Listener.getEventRowO365(eventTbl, tenantName, apiId, monitorId, objectClass, categoryId,cdsTypeId);
				return row;
			}

			if (CDSConstants.MICROSOFT_RISK_EVENTS_API_IDS.contains(apiId)) {
				row = super.getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);
				// The raw message in EXTRA_COLUMN5 selects the template; with no match, the row is
				// returned unchanged.
				String message = (String) row.get("EXTRA_COLUMN5");
				String messageFormat = azureFormatMessage.get(message);
				row = setFormatMessage(messageFormat, row);
				return row;
			}
			if (cdsTypeId.equals(CDSConstants.microsoftAPICDSTypeId)) {
				
				AzureListener azureListener = new AzureListener();
				row = azureListener.getEventRowMicrosoft(eventTbl, tenantName, apiId, monitorId, objectClass, categoryId);
				return row;
			}
			
			row = super.getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);
			return row;

		}

		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Counts the actor as synced from AD when syncUser contains actorUPN as a substring; a null
	 * for either means in-cloud.
	 */
	public void setOrigin(String syncUser, String actorUPN, HashMap<String, Object> eventTbl) {
		if (syncUser != null && actorUPN != null && syncUser.contains(actorUPN)) {
			eventTbl.put("Origin", RB.getString("adap.AzureAD.Synced_With_AD"));
		} else {
			eventTbl.put("Origin", RB.getString("adap.AzureAD.In_Cloud"));
		}
	}
	
	
	/**
	 * A null template returns the row untouched; otherwise FormatUtil fills the template from the
	 * row's values.
	 */
	public Row setFormatMessage(String messageFormat,Row row) {
		if (messageFormat != null) {
			String formatMes = FormatUtil.getFormatMessage(row, messageFormat, true);
			row.set("FORMAT_MESSAGE", formatMes);
		}
		return row;
	}
	
	public void setActorTargetDetails(HashMap<String, Object> eventTbl, String actorUPN, String targetUPN,String activity, String accessToken, String tenantName, Long cdsType, long plan, String targetKey) throws Exception {
		// On-premises lookups run only for UPNs without "onmicrosoft.com" and only when
		// CDSConstants.isOnpremNeeded is set. Results are written into eventTbl under the "actor"
		// or "targetUser" role.
		if (actorUPN != null && !actorUPN.contains("onmicrosoft.com") && CDSConstants.isOnpremNeeded) {
			CDSManager.getInstance().getAzureObjectDetails(actorUPN, tenantName, accessToken, cdsType, eventTbl,"actor", plan);
		}
		
		if (targetUPN != null && !targetUPN.equalsIgnoreCase("Not Available")) {
			if (activity.equals("Delete user.") || activity.equals("Delete user")) {
				// For deletes, a target longer than 32 characters loses its first 32; a
				// 40-character value keeps its last 8.
				eventTbl.put(targetKey, (targetUPN.length() > 32)?(targetUPN.substring(32)):(targetUPN));
			} else if (!targetUPN.contains("onmicrosoft.com") && CDSConstants.isOnpremNeeded) {
				CDSManager.getInstance().getAzureObjectDetails(targetUPN, tenantName, accessToken, cdsType, eventTbl, "targetUser", plan);
			} else {
				reportLogger.log(Level.INFO,"Azure object details fetch call blocked for user : " + targetUPN);
			}
		}
	}
	
	public void setTargetName(HashMap<String, Object> eventTbl, String activity, String modifiedProp , String nameKey, String targetNameKey) {
		boolean isAddActivity = false;
		boolean isRemoveActivity = false;
		// Only add/remove activities set targetModiPropName and search for a target name; other
		// activities leave the map unchanged.
		if (addActivityList.contains(activity)) {
			eventTbl.put("targetModiPropName", "-");
			isAddActivity = true;
		} else if (removeActivityList.contains(activity)) {
			eventTbl.put("targetModiPropName", "-");
			isRemoveActivity = true;
		}

		if ((isAddActivity || isRemoveActivity) && modifiedProp != null) {
			JSONArray modiArr = new JSONArray(modifiedProp);
			for (int i = 0; i < modiArr.length(); i++) {
				JSONObject modiObj = modiArr.getJSONObject(i);
				if (modiObj.get(nameKey).equals("Group.DisplayName") || modiObj.get(nameKey).equals("Role.DisplayName")
						|| modiObj.get(nameKey).equals("Device.DisplayName")) {
					if (isAddActivity) {
						// Strips double quotes, so a newValue of "\"Sales\"" is stored as Sales.
						// If several entries match, the last one wins.
						eventTbl.put(targetNameKey, modiObj.get("newValue").toString().replaceAll("\"", ""));
					} else {
						eventTbl.put(targetNameKey, modiObj.get("oldValue").toString().replaceAll("\"", ""));
					}
				}
			}
		}
	}
	
	public void setModifiedProps(HashMap<String, Object> eventTbl, String modifiedProp, String messageFormat, String nameKey, String targetKey,String domainName, Long monitorId ,String objectClass, Long categoryId) throws Exception {
		// Produces one row per entry in the modified-property array; a null array produces no rows
		// and only resets the keys.
		if (modifiedProp != null) {
			JSONArray modiArr = new JSONArray(modifiedProp);
			for (int i = 0; i < modiArr.length(); i++) {
				JSONObject modiObj = modiArr.getJSONObject(i);
				eventTbl.put("targetModiPropName", modiObj.get(nameKey));
				// A value is treated as absent when it is JSON null or the string "null".
				// Otherwise it is reparsed as a JSON array, so "[\"a\"]" becomes ["a"]; a
				// non-array such as "abc" is kept as given.
				if(!modiObj.get("oldValue").equals("null") && !JSONObject.NULL.equals(modiObj.get("oldValue")))
				{
					try
					{
						eventTbl.put("targetModiPropOldValue", new JSONArray(modiObj.optString("oldValue")).toString());
					}
					catch(Exception ex)
					{
						eventTbl.put("targetModiPropOldValue", modiObj.optString("oldValue"));
					}
				}
				else
				{
					eventTbl.put("targetModiPropOldValue", "-");
				}

				if(!modiObj.get("newValue").equals("null") && !JSONObject.NULL.equals(modiObj.get("newValue")))
				{
					try
					{
						eventTbl.put("targetModiPropNewValue", new JSONArray(modiObj.optString("newValue")).toString());
					}
					catch(Exception ex)
					{
						eventTbl.put("targetModiPropNewValue", modiObj.optString("newValue"));
					}
				}
				else
				{
					eventTbl.put("targetModiPropNewValue", "-");
				}

				if (modiObj.get(nameKey).equals("Group.DisplayName") || modiObj.get(nameKey).equals("Role.DisplayName")
						|| modiObj.get(nameKey).equals("Device.DisplayName")) {
					// Stores newValue as-is, quotes included, unlike setTargetName.
					eventTbl.put(targetKey, modiObj.get("newValue"));
				}

				// Each row is built from the map's current state, so keys not rewritten in this
				// iteration, such as targetKey, carry over from earlier entries.
				Row row = super.getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);
				row = setFormatMessage(messageFormat, row);
				ArrayList<Row> rowList = new ArrayList<Row>();
				if (row != null) {
					rowList.add(row);
					// Each row is stored and forwarded to SIEM as soon as it is built; a null row
					// is skipped.
					EventManager.getInstance().addEventRows(rowList, domainName, eventTbl);
					SIEMForwarder.getInstance().sendToSIEMTool(rowList);
				}

			}
		}
		// Resets the modified-property keys so later rows built from the same map don't repeat the
		// last property.
		eventTbl.put("targetModiPropName", "-");
		eventTbl.put("targetModiPropNewValue", "-");
		eventTbl.put("targetModiPropOldValue", "-");
	}
	
	
	
	/**
	 * Caches userPrincipalName in CDSAccountsAPI.userDetails by userKey, fetching it by id from
	 * the "users" endpoint on a miss. Any exception, including a response without
	 * userPrincipalName, prints a trace and returns null without caching.
	 */
	public String getActorUPN(String userKey,String access_token, long plan){
		
		try{

			if (CDSAccountsAPI.userDetails.get(userKey) == null) {
				String logUrl = CDSManager.getInstance().getCdsUrl(CDSConstants.microsoftAPICDSTypeId, plan, "users" );
				JSONObject jobj = CDSManager.getInstance().getObjectDetailsFromApi(logUrl, userKey, access_token, "id");
				CDSAccountsAPI.userDetails.put(userKey, jobj.getString("userPrincipalName"));
					
			}
			return CDSAccountsAPI.userDetails.get(userKey);

		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

}
