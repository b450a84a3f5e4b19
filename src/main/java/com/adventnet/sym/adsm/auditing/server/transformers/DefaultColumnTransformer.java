/*
 * Base column transformer that returns a cell value as it is, turns CLOBs into strings, or formats
 * epoch-second timestamps when the column defines a date format. Subclasses override the entry
 * points and reuse isColumnPresent.
 */
package com.adventnet.sym.adsm.auditing.server.transformers;

import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.dataengine.controller.view.DEParams;
import com.microsoft.sqlserver.jdbc.SQLServerClob;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import net.sourceforge.jtds.jdbc.ClobImpl;

public class DefaultColumnTransformer  implements ColumnTransformer {
	
	/**
	 * The DATE_FORMAT, COLUMNALIAS and timeZoneId keys are read only in upper-case or exact form
	 * here.
	 */
	@Override
	public Object transformColumn(HashMap columnMap, ResultSet resultSet, ArrayList columnsList, String exportType, HashMap valueMap, Boolean isEmber, HashMap inputParams) throws Exception {
        String dateFormat = (String) columnMap.get("DATE_FORMAT");
        String displayName = (String) columnMap.get("COLUMNALIAS");
        String timeZoneId = (String) columnMap.get("timeZoneId");
		Object value = resultSet.getObject(displayName);

		// CLOB conversion happens only when there is no date format. A dated column keeps its
		// value for the Long cast below.
		if(dateFormat == null && value != null && value.getClass().getName().equalsIgnoreCase("com.microsoft.sqlserver.jdbc.SQLServerClob")) {
			SQLServerClob val = (SQLServerClob) resultSet.getObject(displayName);
			value = val.getSubString(1, (int) val.length());
		}
		else if(dateFormat == null && value != null && value.getClass().getName().equalsIgnoreCase("net.sourceforge.jtds.jdbc.ClobImpl")) {
			ClobImpl val = (ClobImpl) resultSet.getObject(displayName);
			value = val.getSubString(1, (int) val.length());
		}
		else if (dateFormat != null) {
			// A dated column must hold a Long number of seconds. Zero or a negative value shows as
			// "-"; otherwise the value is multiplied by 1000 into milliseconds, so 1700 becomes
			// 1700000.
			Long time = (Long) value;
			value = time > 0 ? TimeUtil.formatDate(time * 1000, dateFormat,timeZoneId) : "-";
		}

		return value;
	}

	/**
	 * Works from a map holding the row; the value must be present, because toString is called on
	 * it.
	 */
	@Override
	public Object transformColumn(DEParams deParams, HashMap columnMap, HashMap<String, Object> colValueMap, HashMap colMetaInfoMap) throws Exception {
		String dateFormat = columnMap.containsKey("DATE_FORMAT") ? (String) columnMap.get("DATE_FORMAT") : (String) columnMap.get("date_format");
		String displayName = columnMap.containsKey("COLUMNALIAS") ? (String) columnMap.get("COLUMNALIAS") : (String) columnMap.get("columnalias");
		String timeZoneId = (String) columnMap.get("timeZoneId");
		String value = colValueMap.get(displayName).toString();

		if (dateFormat != null) {
			// Here the seconds value is parsed from text and follows the same rule as above: a
			// value of zero or less shows as "-".
			Long time = Long.parseLong(value);
			value = time > 0 ? TimeUtil.formatDate(time * 1000, dateFormat,timeZoneId) : "-";

		}

		return value;
	}
	
	/**
	 * Checks every entry of the list, which must be a map with a COLUMNALIAS key, and compares
	 * aliases case-insensitively. An empty list gives false.
	 */
	public boolean isColumnPresent(String columnAlias, ArrayList columnList) {
		boolean isColumnPresent = false;

		for (Object object : columnList) {
			HashMap columnMap = (HashMap) object;
			if (columnMap.get("COLUMNALIAS").toString().equalsIgnoreCase(columnAlias)) {
				isColumnPresent = true;
			}
		}

		return isColumnPresent;
	}
}
