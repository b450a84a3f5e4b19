/*
 * Tests an event row against an alert profile's filter conditions. Each condition compares one
 * column of the row with a list of values and yields a Boolean. The Boolean is stored at the slot
 * set by its priority id. These Booleans are then combined through the profile's filter pattern by
 * ReportUtil.checkFilter. A profile with no conditions, or any exception, gives true.
 */
package com.adventnet.sym.adsm.auditing.server.alert.processing;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfile;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.CustomReportUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class AlertFilter {
	public static Boolean checkFilterDetails(Row eventRow,
			AlertProfile alertProfile) {

		Boolean isFilter = true;

		try {
			LinkedHashMap<Integer, HashMap<String, Object>> filterDetails = alertProfile
					.getFilterDetails();

			if (filterDetails.size() > 0) {
				Set<Integer> strValue = filterDetails.keySet();
				// Priority ids must run from 1 to the number of conditions, because each id minus
				// one indexes this array.
				Boolean[] statusMap = new Boolean[filterDetails.size()];
				String filterPattern = alertProfile.getFilterPattern();
				Iterator itr = strValue.iterator();
				while (itr.hasNext()) {
					Integer priorityId = (Integer) itr.next();
					HashMap filterMap = filterDetails.get(priorityId);

					String columnName = (String) filterMap.get("COLUMN_NAME");
					Integer relOp = (Integer) filterMap
							.get("RELATIONAL_OPERATOR");
					int columnDataType = (Integer) filterMap
							.get("COLUMN_DATA_TYPE");
					Boolean status = false;
					Object colValue = null;
					if (eventRow.getColumns().contains(columnName)) {
						colValue = eventRow.get(columnName);
					} else if (columnName.toUpperCase().endsWith("USER_NAME")
							|| columnName.equalsIgnoreCase("USERNAME")) {
						if (eventRow.getColumns().contains("CALLER_USER_NAME") && eventRow.get("CALLER_USER_NAME")!=null && !((String) eventRow.get("CALLER_USER_NAME")).equalsIgnoreCase("-") 
								)
						{
							colValue = (String) eventRow.get("CALLER_USER_NAME");
						}else
							if (eventRow.getColumns().contains("USERNAME") && eventRow.get("USERNAME") !=null )
						{
							colValue = (String) eventRow.get("USERNAME");
						}else if (eventRow.getColumns().contains("CLIENT_USER_NAME") )
						{
							colValue = (String) eventRow.get("CLIENT_USER_NAME");
						}						
						
					}

					if (colValue != null) {
						status = checkEventDetails(colValue, (List) filterMap
								.get("VALUE"), relOp, columnDataType);
					}
					statusMap[priorityId - 1] = status;
				}
				isFilter = checkStatus(filterPattern, statusMap);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isFilter;

	}

	/**
	 * Spaces are added around the parentheses so the pattern splits into separate tokens before
	 * ReportUtil.checkFilter evaluates it. A single condition skips the pattern and returns its
	 * own status.
	 */
	private static Boolean checkStatus(String filterPattern, Boolean[] statusMap)
			throws Exception {
		filterPattern = filterPattern.replace("(", " ( ");
		filterPattern = filterPattern.replace(")", " ) ");
		filterPattern = filterPattern.trim();
		Boolean isFilter = true;
		if (statusMap.length > 1) {
			isFilter = ReportUtil.checkFilter(filterPattern, statusMap);
		} else {
			isFilter = statusMap[0];
		}
		return isFilter;

	}

	private static Boolean checkEventDetails(Object colValue, List filterValue,
			Integer relOp, int columnDataType) throws Exception {

		Boolean status = false;
		// Data types 1001 and 1005 use string matching. Every other type uses numeric comparison.
		if (columnDataType == 1001 || columnDataType == 1005) {
			if (filterValue.toString().isEmpty()) {
				return status;
			}
			status = compareMultipleStringValues(colValue, filterValue,
					relOp);
		} else {
			status = compareMultipleNumericValues(colValue, filterValue, relOp);
		}
		return status;

	}

	/**
	 * Empty condition values are skipped. setOperation may change the operation based on the
	 * value. Unless the result is 15, one leading and one trailing '*' are removed first.
	 */
	private static boolean compareMultipleStringValues(Object value,
			List conditionValueList, Integer operation) throws Exception {
		boolean flag = false;
		for (Object conditionValue : conditionValueList) {
			int operation1 = operation;
			String val = conditionValue.toString();
			if (val.isEmpty()) {
				continue;
			}
			operation1 = CustomReportUtil.setOperation(operation1, val);
			if (operation1 != 15 && val.charAt(0) == '*') {
				val = val.substring(1, val.length());
			}
			if (operation1 != 15 && val.charAt(val.length() - 1) == '*') {
				val = val.substring(0, val.length() - 1);
			}
			boolean status = ReportUtil
					.compareStringValues(value, val, operation1);
			// Operations 1, 7, 8, 11, 13 and 15 stop at the first match, so any one value is
			// enough. Operations 2, 9, 10, 12 and 14 stop at the first miss. For other operations,
			// the last value decides. Example: operation 1, values [a, b], row value "b": a
			// misses, b matches, result true.
			if (status) {
				flag = true;
				if (operation1 == 1 || operation1 == 7 || operation1 == 8
						|| operation1 == 13 || operation1 == 11
						|| operation1 == 15) {
					break;
				}
			} else {
				flag = false;
				if (operation1 == 2 || operation1 == 9 || operation1 == 10
						|| operation1 == 14 || operation1 == 12) {
					break;
				}
			}
		}
		return flag;
	}

	private static boolean compareMultipleNumericValues(Object value,
			List conditionValueList, Integer operation) {
		boolean flag = false;
		for (Object conditionValue : conditionValueList) {
			int operation1 = operation;
			if (conditionValue.toString().isEmpty()) {
				continue;
			}
			boolean status = ReportUtil.compareNumericValues(value,
					conditionValue, operation1);
			// Operation 1 stops at the first match, and operations 2 to 6 stop at the first miss.
			// Otherwise the last non-empty value decides.
			if (status) {
				flag = true;
				if (operation1 == 1) {
					break;
				}
			} else {
				flag = false;
				if (operation1 == 2 || operation1 == 3 || operation1 == 4
						|| operation1 == 5 || operation1 == 6)
					break;
			}
		}
		return flag;
	}
}
