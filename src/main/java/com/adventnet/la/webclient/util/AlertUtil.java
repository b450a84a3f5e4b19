/*
 * Builds the alert-profile data a web user sees from NotificationType rows, and computes the
 * NOTIFID filter those rows are checked against. The filter is a chain of lookups:
 * getOmitedAlertProfiles maps rule ids from getOmitedRules to NOTIFIDs, getOmitedRules picks rules
 * by the action categories from getDisabledActionCategories, and that method reads app flags
 * through getSysConfiguration. Every helper in the chain catches its own exceptions and returns an
 * empty array, so a failed lookup only yields an empty filter list. getValidAlertProfiles reduces
 * the JSON from getAlertProfiles to a plain set of ids.
 */
package com.adventnet.la.webclient.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.la.i18n.ResourceBundleMgr;
import com.adventnet.la.util.PersistenceDBUtil;
import com.adventnet.la.util.ProductBundle;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertUtil {
	/**
	 * Passed with ACTIVITY_CORR_RULE_NOTIF_TYPE as the TYPE values in the first criteria of
	 * getAlertProfiles.
	 */
	public static final long DEFAULT_CORR_TYPE = -1001L;
	/**
	 * A row whose TYPE equals this value goes to correlationAlertList; a row with any other TYPE
	 * goes to alertList.
	 */
	public static final long DEFAULT_CORR_RULE_NOTIF_TYPE = -1002L;
	public static final long ACTIVITY_CORR_RULE_NOTIF_TYPE = -1003L;
	public static final String ME_APP_OPM_SYSCONFIG = "MEApp_OPM";
	public static final String ME_APP_PMP_SYSCONFIG = "MEApp_PMP";
	public static final String ME_APP_OPM = "OPM";
	public static final String ME_APP_PMP = "PMP";

	/**
	 * Calls getAlertProfiles without visual access and merges the modelId of every entry from both
	 * lists into one set, so an id found in both lists appears once.
	 */
	public static Set<Long> getValidAlertProfiles(Long userId, boolean isAdmin)
			throws DataAccessException, JSONException {
		JSONObject object = getAlertProfiles(userId, isAdmin, false);
		Set<Long> corr = new HashSet<Long>();
		Set<Long> alert = new HashSet<Long>();
		Set<Long> total = new HashSet<Long>();

		for (int i = 0; i < object.getJSONArray("correlationAlertList").length(); i++) {
			corr.add((Long) object.getJSONArray("correlationAlertList")
					.getJSONObject(i).get("modelId"));
		}

		for (int i = 0; i < object.getJSONArray("alertList").length(); i++) {
			alert.add((Long) object.getJSONArray("alertList").getJSONObject(i)
					.get("modelId"));
		}
		total.addAll(corr);
		total.addAll(alert);
		return total;

	}

	/**
	 * Returns JSON with "alertList" and "correlationAlertList" arrays plus "allAlertList", an
	 * object keyed by NOTIFID text that holds the same entry objects as the arrays.
	 */
	public static JSONObject getAlertProfiles(Long userId, boolean isAdmin,
			boolean hasVisualAccess) throws DataAccessException, JSONException {
		JSONArray alertList = new JSONArray();
		JSONArray correlationAlertList = new JSONArray();

		JSONObject allAlertList = new JSONObject();
		JSONObject tempJSON = null;

		Table ntTable = Table.getTable("NotificationType");
		Table unctTable = Table.getTable("UserToNotificationType");
		SelectQueryImpl query = new SelectQueryImpl(ntTable);
		Column first = Column.getColumn("NotificationType", "NOTIFNAME");
		Column second = Column.getColumn("NotificationType", "NOTIFID");
		Column third = Column.getColumn("NotificationType", "ISRESOLVENEEDED");
		Column fourth = Column.getColumn("NotificationType", "TYPE");
		Column fifth = Column.getColumn("NotificationType", "STATUS");
		query.addSelectColumn(first);
		query.addSelectColumn(second);
		query.addSelectColumn(third);
		query.addSelectColumn(fourth);
		query.addSelectColumn(fifth);
		query.addSelectColumn(Column.getColumn("NotificationType",
				"NOOFOCCURRENCE"));

		String[] ntId = { "NOTIFID" };
		// Joining on NOTIFID brings in UserToNotificationType, whose USER_ID column the per-user
		// criteria below needs.
		query.addJoin(new Join(ntTable, unctTable, ntId, ntId, 2));

		Criteria crit = new Criteria(
				Column.getColumn("NotificationType", "TYPE"), new long[] {
						DEFAULT_CORR_TYPE, ACTIVITY_CORR_RULE_NOTIF_TYPE },
				9);
		crit = crit
				.and(new Criteria(Column.getColumn("NotificationType",
						"NOTIFID"), getOmitedAlertProfiles(),
						9));

		// The per-user filter applies only when the caller is neither admin nor granted visual
		// access; otherwise rows for all users are read.
		if (!(isAdmin || hasVisualAccess)) {
			crit = crit
					.and(new Criteria(Column.getColumn(
							"UserToNotificationType", "USER_ID"), userId,
							0));
		}
		query.setCriteria(crit);

		DataObject doo = DataAccess.get(query);
		// A null or empty result leaves all three containers empty rather than failing.
		if ((doo != null) && (!doo.isEmpty())) {
			Iterator it = doo.getRows("NotificationType");
			while (it.hasNext()) {
				tempJSON = new JSONObject();
				Row r = (Row) it.next();

				tempJSON.put("hasDropdown", false);
				tempJSON.put("routeName", "alerts.alert");
				tempJSON.put("modelId", (Long) r.get("NOTIFID"));
				Integer status = (Integer) r.get("STATUS");
				// Any STATUS other than 0 is reported as true, for example 1 or 2.
				tempJSON.put("status", !status.equals(new Integer(0)));
				String notifName = (String) r.get("NOTIFNAME");
				Boolean isResolveNeeded = (Boolean) r.get("ISRESOLVENEEDED");
				// NOTIFNAME is treated as a bundle key and localized to the server locale only
				// when ISRESOLVENEEDED is true; a null or false flag keeps the stored name.
				if ((isResolveNeeded != null) && (isResolveNeeded.booleanValue())) {
					notifName = ProductBundle.getInstance().getString(
							ResourceBundleMgr.getInstance().getServerLocale(),
							notifName);
				}
				tempJSON.put("name", notifName);
				if (((Long) r.get("TYPE")).longValue() != DEFAULT_CORR_RULE_NOTIF_TYPE)
					alertList.put(tempJSON);
				else {
					correlationAlertList.put(tempJSON);
				}
				// These keys are added after the entry was put in a list, which still works
				// because the list holds the same object, so the keys show up there too.
				Integer noOfOccurrence = (Integer) r.get("NOOFOCCURRENCE");
				tempJSON.put("noOfOccurrence", noOfOccurrence);
				// isThreshold is true only for more than one occurrence: 1 gives false, 3 gives
				// true.
				tempJSON.put("isThreshold", noOfOccurrence.intValue() > 1);

				// Keyed by the id's string form, so two rows with the same NOTIFID leave only the
				// later entry here.
				allAlertList.put(r.get("NOTIFID").toString(), tempJSON);
			}
		}
		JSONObject alertJSON = new JSONObject();
		alertJSON.put("alertList", alertList);
		alertJSON.put("correlationAlertList", correlationAlertList);
		alertJSON.put("allAlertList", allAlertList);

		return alertJSON;
	}

	/**
	 * Reads CorrNotificationMapping rows whose RULE_ID is checked against the ids from
	 * getOmitedRules and returns their NOTIFIDs as strings. If any step throws, it returns an
	 * empty array.
	 */
	public static String[] getOmitedAlertProfiles() {
		try {
			Criteria criteria = new Criteria(Column.getColumn(
					"CorrNotificationMapping", "RULE_ID"), getOmitedRules(),
					8);
			DataObject dObj = PersistenceDBUtil.getPersistence().get(
					"CorrNotificationMapping", criteria);
			ArrayList<String> ruleList = new ArrayList<String>();
			for (Iterator iterator = dObj.getRows("CorrNotificationMapping"); iterator
					.hasNext();) {
				Row row = (Row) iterator.next();
				ruleList.add(row.get("NOTIFID").toString());
			}
			return listToStringArray(ruleList);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return new String[0];
	}

	/**
	 * Walks CorrRuleInfo to CorrConfiguredActions to CorrActionInfo to CorrActionCategory and
	 * returns the RULE_IDs whose category is checked against getDisabledActionCategories. If any
	 * step throws, it returns an empty array.
	 */
	public static String[] getOmitedRules() {
		try {
			SelectQuery query = new SelectQueryImpl(Table
					.getTable("CorrRuleInfo"));
			query.addJoin(new Join("CorrRuleInfo", "CorrConfiguredActions",
					new String[] { "RULE_ID" }, new String[] { "RULE_ID" },
					2));
			query.addJoin(new Join("CorrConfiguredActions", "CorrActionInfo",
					new String[] { "ACTION_ID" }, new String[] { "ACTION_ID" },
					2));
			query.addJoin(new Join("CorrActionInfo", "CorrActionCategory",
					new String[] { "CATEGORY_ID" },
					new String[] { "CATEGORY_ID" }, 2));
			query.addSelectColumn(Column.getColumn("CorrRuleInfo", "RULE_ID"));
			Criteria criteria = new Criteria(Column.getColumn(
					"CorrActionCategory", "CATEGORY_ID"),
					getDisabledActionCategories(), 8);
			query.setCriteria(criteria);
			DataObject dObj = PersistenceDBUtil.getPersistence().get(query);

			ArrayList<String> ruleList = new ArrayList<String>();
			for (Iterator iterator = dObj.getRows("CorrRuleInfo"); iterator
					.hasNext();) {
				Row row = (Row) iterator.next();
				ruleList.add(row.get("RULE_ID").toString());
			}
			return listToStringArray(ruleList);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return new String[0];
	}

	/**
	 * Chooses the app identities to filter on from the two SystemConfigurations flags, then
	 * returns the CATEGORY_IDs of action categories whose log format has one of those identities.
	 */
	public static String[] getDisabledActionCategories() {
		try {
			ArrayList<String> excludingApps = new ArrayList<String>();
			String meAppOpmStatus = (String) getSysConfiguration(ME_APP_OPM_SYSCONFIG);
			String meAppPmpStatus = (String) getSysConfiguration(ME_APP_PMP_SYSCONFIG);

			// Boolean.valueOf is true only for the text "true" in any letter case, so a missing
			// value (null) or "no" adds OPM to the list.
			if (!(Boolean.valueOf(meAppOpmStatus).booleanValue())) {
				excludingApps.add(ME_APP_OPM);
			}

			if (!(Boolean.valueOf(meAppPmpStatus).booleanValue())) {
				excludingApps.add(ME_APP_PMP);
			}
			// When both flags read true, no query runs and the empty array is returned.
			if (excludingApps.size() > 0) {
				SelectQuery query = new SelectQueryImpl(Table
						.getTable("CorrActionCategory"));
				query.addJoin(new Join("CorrActionCategory",
						"ELALogFormatDetails", new String[] { "FORMAT_ID" },
						new String[] { "FORMAT_ID" }, 2));
				query.addSelectColumn(Column.getColumn("CorrActionCategory",
						"CATEGORY_ID"));
				query.addSelectColumn(Column.getColumn("ELALogFormatDetails",
						"FORMAT_ID"));

				query.setCriteria(new Criteria(Column.getColumn(
						"ELALogFormatDetails", "FORMAT_IDENTITY"),
						listToStringArray(excludingApps), 8));
				DataObject dObj = PersistenceDBUtil.getPersistence().get(query);

				ArrayList<String> categoryList = new ArrayList<String>();
				for (Iterator iterator = dObj.getRows("CorrActionCategory"); iterator
						.hasNext();) {
					Row row = (Row) iterator.next();
					categoryList.add(row.get("CATEGORY_ID").toString());
				}
				return listToStringArray(categoryList);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return new String[0];
	}

	/**
	 * Copies the list in order into a new array of the same size; an empty list gives an empty
	 * array.
	 */
	public static String[] listToStringArray(List<String> list) {
		String[] sArray = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			sArray[i] = ((String) list.get(i));
		}
		return sArray;
	}

	/**
	 * Returns CONF_VALUE from the first SystemConfigurations row whose CONF_NAME matches
	 * parameter. It returns null when no row matches or the lookup throws.
	 */
	public static Object getSysConfiguration(String parameter) {
		try {
			Criteria criteria = new Criteria(Column.getColumn(
					"SystemConfigurations", "CONF_NAME"), parameter,
					0);
			DataObject keyStoreDO = DataAccess.get("SystemConfigurations",
					criteria);
			if (keyStoreDO.isEmpty()) {
				return null;
			}
			return keyStoreDO.getFirstRow("SystemConfigurations").get(
					"CONF_VALUE");
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return null;
	}
}
