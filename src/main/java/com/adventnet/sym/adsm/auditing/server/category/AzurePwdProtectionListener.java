/*
 * Builds rows for password protection events and tags each row with the policy whose event numbers
 * include the event. At class load, the AzurePolicyParams table is read once into the static
 * policyList and eventPolicyMap, and the IS_EXTRA_DETAILS_NEEDED flag is set from the same table.
 * getEventRowList then adds a format message, a fixed management type, the matched policy and,
 * when the flag is on, account details from the object cache. Map keys are 1-based positions into
 * policyList, so the two structures must be filled together and in the same order.
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.EventFormatMessageAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.objects.AdObjectCache;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class AzurePwdProtectionListener extends DefaultCategoryListener {
	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	private static Logger logger = Logger.getLogger(AzurePwdProtectionListener.class.getName());
	private static final EventFormatMessageAPI EVENT_FORMAT_MESSAGE_API = EventFormatMessageAPI.getInstance();
	/**
	 * Key n maps to the event numbers of the policy at policyList index n-1.
	 */
	private static HashMap<Integer, ArrayList> eventPolicyMap = new HashMap<Integer, ArrayList>();
	static ArrayList<String> policyList = new ArrayList<String>();
	/**
	 * Stays false when the table has no IS_EXTRA_DETAILS_NEEDED row or its value is not "true".
	 */
	static boolean isExtraDetailsNeeded;

	static {
		try {
			// Failures are caught and printed, leaving whatever maps were filled before the error.
			setAzureSystemParams();
		} catch (Exception e) {
			e.printStackTrace();
		}
		logger.info("Event Number and corresponding policy map: "+eventPolicyMap);
		logger.info("is Extra Details Needed: "+isExtraDetailsNeeded);
	}

		
	/**
	 * Reads every parameter row; rows whose PARAM_VALUE is "1", "2" or "3" add their event list
	 * text and policy name at the same position. Keys are then numbered from 1 in that order.
	 * Exceptions are caught inside, so the throws clause is not reached from the shown body.
	 */
	public static void setAzureSystemParams() throws Exception{
		int i=1;
		ArrayList<String> tempEventList=new ArrayList<String>();
		try{
		DataObject dataObject = CommonUtil.getPersistence().get("AzurePolicyParams", (Criteria)null);
		Iterator<Row> iterator = dataObject.getRows("AzurePolicyParams");

		while (iterator.hasNext()) {
			Row row = iterator.next();
			if (((String) row.get("PARAM_VALUE")).equals("1") || ((String) row.get("PARAM_VALUE")).equals("2")
					|| ((String) row.get("PARAM_VALUE")).equals("3")) {
				tempEventList.add( (String) row.get("EVENT_PARAM_VALUE"));
				policyList.add((String)row.get("PARAM_NAME"));
			}
			if(((String)row.get("PARAM_NAME")).equals("IS_EXTRA_DETAILS_NEEDED")) {
				if(((String)row.get("PARAM_VALUE")).equals("true"))
					isExtraDetailsNeeded=true;
				else
					isExtraDetailsNeeded=false;
			}
		}
		
		Iterator itr=tempEventList.iterator();
		
		while(itr.hasNext()) {
			String tempStr=(String)itr.next();
			// A comma-separated value such as "10016,10017" becomes [10016, 10017]; a non-numeric
			// token throws and stops the remaining parsing.
			StringTokenizer st=new StringTokenizer(tempStr,",");
			ArrayList<Integer> eventList=new ArrayList<Integer>();
			while(st.hasMoreTokens()) {
			    eventList.add(Integer.parseInt(st.nextToken()));
			}
			eventPolicyMap.put(i, eventList);
			i++;
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Any exception is printed and swallowed; if it occurs after the list is created but before
	 * the row is added, an empty list is returned instead of null.
	 */
	@Override
	public ArrayList<Row> getEventRowList(String domainName, HashMap<String, Object> eventTbl, Long monitorId,
			String objectClass, Long categoryId) throws Exception {
		ArrayList<Row> rowList = null;
		try {
			Row row = super.getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);
			if (row != null) {
				rowList = new ArrayList<Row>();
				int eventNumber = (int) row.get("EVENT_NUMBER");
				String formatmsg = EVENT_FORMAT_MESSAGE_API.getFormatMessage(row, eventNumber, objectClass);
				row.set("FORMAT_MESSAGE", formatmsg);
				row.set("USER_MGMT_TYPE", "AzureAD Password Protection");
				
				String policy="-";
				// Takes the first key in map iteration whose list holds the event number; with no
				// match the column keeps "-".
				Iterator itr=eventPolicyMap.keySet().iterator();
				while(itr.hasNext()) {
					Integer temp=(Integer)itr.next();
					ArrayList<Integer> tempEventList=eventPolicyMap.get(temp);
					if(tempEventList.contains(eventNumber)) {
						policy=policyList.get(temp-1);
						break;
					}
				}
				row.set("EXTRA_COLUMN6",policy);
							
				if(isExtraDetailsNeeded) {
					String userSid = "-";
					String dcName = (String) row.get("SOURCE");
					String columnName = "SAM_ACCOUNT_NAME";
					String userName = (String) row.get("ACCOUNT_NAME");
					// Account attributes are looked up by SAM name only when name-to-SID
					// resolution is enabled; SAM_ACCOUNT_NAME is set either way.
					if (AdObjectCache.nameToSIDResolve) {
						List<String> userDet = ADAPObjectCacheAPI.getInstance().getObjectAttrsFromSAM(domainName, userName,
								"user", dcName);
						userSid = userDet.get(ADAPObjectCacheAPI.ADAttrs.SID.attrId);
						if (userSid != null) {
							// Strips a "%{...}" wrapper, e.g. "%{ABC}" becomes "ABC".
							userSid = userSid.replace("%{", "");
							userSid = userSid.replace("}", "");
						}
						row.set("USER_PRINCIPAL_NAME", userDet.get(ADAPObjectCacheAPI.ADAttrs.LOGON_NAME.attrId));
						row.set("ACCOUNT_SID", userSid);
						row.set("ACCOUNT_DISTINGUISH_NAME", userDet.get(ADAPObjectCacheAPI.ADAttrs.DN.attrId));
						row.set("ACCOUNT_USER_GUID", userDet.get(ADAPObjectCacheAPI.ADAttrs.GUID.attrId));
					}
					row.set("SAM_ACCOUNT_NAME", userName);
				}
				rowList.add(row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rowList;
	}
}
