/*
 * Reads and updates a user's personalization row in ADAPUserRoleMapping, keyed by login ID, and
 * serves that user's date format, time format and time zone. getDateTimeFormat builds these three
 * values once per login from the row and keeps them in a static map. Blank columns fall back to
 * product-wide parameters. setPersonalizeRow writes columns back and evicts that login's entry, so
 * the next call rebuilds it. Failures are printed and swallowed, which leaves a null result or no
 * update.
 */
package com.adventnet.sym.adsm.common.server.personalize;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonalizeHandler 
{

	/**
	 * Per-login format maps. Entries are added only by getDateTimeFormat and removed only by
	 * setPersonalizeRow.
	 */
	private static HashMap<Long, HashMap<String, String>> formatsCache = new HashMap<>();
	
	public static Row getPersonalizeRow(Long loginId)
	{
		Row row = null;

		try{
			Criteria crit = new Criteria(Column.getColumn("ADAPUserRoleMapping", "LOGIN_ID"), loginId, 0);
			DataObject d = CommonUtil.getPersistence().get("ADAPUserRoleMapping", crit);

			if(!d.isEmpty()) {
				row =  d.getFirstRow("ADAPUserRoleMapping");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return row;
	}

	public static HashMap<String, String> getDateTimeFormat(Long loginId) {
		HashMap<String, String> formats = formatsCache.get(loginId);

		if (formats == null) {
			Row row = getPersonalizeRow(loginId);

			// With no row, nothing is cached and null is returned, so an unknown login is queried
			// again on each call.
			if (row != null) {
				formats = new HashMap<>();
				formats.put("DATE_FORMAT",
						getDateFormat(row));
				formats.put("TIME_FORMAT", getTimeFormat(row));
				formats.put("TIME_ZONE", getTimeZone(row));
				formatsCache.put(loginId, formats);
			}
		}
           
		return formats;
	}

	/**
	 * A null row, or a missing or empty column, falls back to the global DATE_FORMAT parameter.
	 * The two getters below work the same way, except that the time zone fallback reads
	 * TIMEZONE_ID.
	 */
	public static String getDateFormat(Row row) {
		if (row != null && row.get("DATE_FORMAT") != null && !((String) row.get("DATE_FORMAT")).isEmpty()) {
			return (String) row.get("DATE_FORMAT");
		} else {
			return ADSMPersUtil.getSyMParameter("DATE_FORMAT");
		}
	}

	public static String getTimeFormat(Row row) {
		if (row != null && row.get("TIME_FORMAT") != null && !((String) row.get("TIME_FORMAT")).isEmpty()) {
			return (String) row.get("TIME_FORMAT");
		} else {
			return ADSMPersUtil.getSyMParameter("TIME_FORMAT");
		}
	}

	public static String getTimeZone(Row row) {
		if (row != null && row.get("TIME_ZONE") != null && !((String) row.get("TIME_ZONE")).isEmpty()) {
			return (String) row.get("TIME_ZONE");
		} else {
			return ADSMPersUtil.getSyMParameter("TIMEZONE_ID");
		}
	}
	
	public static void setPersonalizeRow(Long loginId, ArrayList<String> colNames, ArrayList<String> values)
	{
		try{
			Criteria crit = new Criteria(Column.getColumn("ADAPUserRoleMapping", "LOGIN_ID"), loginId, 0);
			DataObject d = CommonUtil.getPersistence().get("ADAPUserRoleMapping", crit);

			if(!d.isEmpty()) {
				Row row =  d.getFirstRow("ADAPUserRoleMapping");
				// colNames and values are paired by index, so values must have at least as many
				// entries as colNames.
				for(int i=0; i<colNames.size(); i++) {
					row.set(colNames.get(i), values.get(i));
				}
				d.updateRow(row);
				
                CommonUtil.getPersistence().update(d);
				// Eviction happens only after the database update succeeds; if the update throws,
				// the old cached formats stay in place.
				formatsCache.remove(loginId);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}		
	}
}
