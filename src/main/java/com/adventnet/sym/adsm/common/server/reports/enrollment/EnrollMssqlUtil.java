package com.adventnet.sym.adsm.common.server.reports.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.adssp.server.util.UserAccountControlUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The non-enrolled users query of every database but MySQL 4 (see EnrollUtil.getSQForNonEnrolledUsers): the same report
 * parameters, with the enrolled users, the stale users and the members of the selected groups taken by sub-queries of the
 * one query instead of lists read beforehand.
 */
public class EnrollMssqlUtil {

	public static SelectQuery getSQForNonEnrolledUsers(String usersTableName, Hashtable reportData) {
		String domainName = (String) reportData.get("DOMAIN_NAME"); // No I18N
		String searchString = (String) reportData.get("SEARCH_STRING"); // No I18N
		ArrayList ouList = (ArrayList) reportData.get("OU_LIST"); // No I18N
		ArrayList groupList = (ArrayList) reportData.get("GROUP_LIST"); // No I18N
		Object inherit = reportData.get("INHERIT_CHILD_OUS");
		boolean inheritChildOUs = inherit == null || (Boolean) inherit;

		Table usersTable = Table.getTable(usersTableName);
		SelectQuery sq = new SelectQueryImpl(usersTable);
		if (Boolean.TRUE.equals(reportData.get("SHOW_NOTIFIED"))) {
			sq.addJoin(new Join(usersTable, Table.getTable("SSPEnrollDeliveryStatus"), new String[] {"OBJECT_GUID"}, new String[] {"OBJECT_GUID"}, Join.INNER_JOIN)); // No I18N
		}

		// The fully enrolled logins of the domain; partially enrolled users stay in the report.
		SelectQuery enrolled = new SelectQueryImpl(Table.getTable("AaaLogin")); // No I18N
		enrolled.addJoin(new Join(Table.getTable("AaaLogin"), Table.getTable("SSPUserPropertyMap"), new String[] {"LOGIN_ID"}, new String[] {"USER_LOGIN_ID"}, Join.INNER_JOIN)); // No I18N
		enrolled.addSelectColumn(Column.createFunction("LOWER", new Object[] {Column.getColumn("AaaLogin", "NAME")})); // No I18N
		enrolled.setCriteria(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domainName, QueryConstants.EQUAL, false) // No I18N
				.and(new Criteria(Column.getColumn("SSPUserPropertyMap", "REGISTRATION_STATUS"), 1, QueryConstants.EQUAL)) // No I18N
				.and(new Criteria(Column.getColumn("SSPUserPropertyMap", "IS_PARTIALLY_ENROLLED"), 1, QueryConstants.NOT_EQUAL))); // No I18N

		SelectQuery stale = new SelectQueryImpl(Table.getTable("StaleAccountUsers")); // No I18N
		stale.addSelectColumn(Column.getColumn("StaleAccountUsers", "OBJECT_GUID")); // No I18N

		// Account names are compared ignoring case.
		Criteria crit = new Criteria(Column.getColumn(usersTableName, "SAM_ACCOUNT_NAME"), new DerivedColumn("ENROLLED_USERS", enrolled), QueryConstants.NOT_IN, false); // No I18N
		crit = crit.and(new Criteria(Column.getColumn(usersTableName, "OBJECT_GUID"), new DerivedColumn("STALE_USERS", stale), QueryConstants.NOT_IN)); // No I18N
		crit = crit.and(UserAccountControlUtil.getCriteriaForEnabledUsers(usersTableName));
		crit = crit.and(UserAccountControlUtil.getCriteriaForUnExpiredUsers(usersTableName));

		Criteria ouGroupCriteria = null;
		if (ouList != null && !ouList.isEmpty()) {
			ouGroupCriteria = EnrollUtil.getOUCriteria(usersTableName, ouList, inheritChildOUs);
		}
		// A user in a selected OU or in a selected group (as a member, or by its primary group) qualifies.
		if (groupList != null) {
			sq.addJoin(new Join(usersTable, Table.getTable("ADSMGroupMembers"), new String[] {"OBJECT_GUID"}, new String[] {"GROUP_MEMBER_OBJECTGUID"}, Join.LEFT_JOIN)); // No I18N
			SelectQuery groups = new SelectQueryImpl(Table.getTable("ADSMGroupGeneralDetails")); // No I18N
			groups.addSelectColumn(Column.getColumn("ADSMGroupGeneralDetails", "OBJECT_GUID")); // No I18N
			groups.setCriteria(new Criteria(Column.getColumn("ADSMGroupGeneralDetails", "DISTINGUISHED_NAME"), groupList.toArray(), QueryConstants.IN)); // No I18N
			Criteria c = new Criteria(Column.getColumn("ADSMGroupMembers", "OBJECT_GUID"), new DerivedColumn("SELECTED_GROUPS", groups), QueryConstants.IN); // No I18N
			c = c.or(new Criteria(Column.getColumn(usersTableName, "PRIMARY_GROUP_ID"), getPrimaryGroupIds(groupList).toArray(), QueryConstants.IN)); // No I18N
			ouGroupCriteria = ouGroupCriteria == null ? c : ouGroupCriteria.or(c);
		}
		if (ouGroupCriteria != null) {
			crit = crit.and(ouGroupCriteria);
		}
		if (searchString != null && !searchString.equals("")) {
			crit = crit.and(EnrollUtil.getSearchCriteria(usersTableName, searchString));
		}
		sq.setCriteria(crit);
		return sq;
	}

	/** The relative ids (the part of the SID after its last '-') of the groups of these DNs, which users name as PRIMARY_GROUP_ID. */
	private static ArrayList getPrimaryGroupIds(ArrayList groupList) {
		ArrayList ids = new ArrayList();
		try {
			DataObject obj = CommonUtil.getPersistence().get("ADSMGroupGeneralDetails", // No I18N
					new Criteria(Column.getColumn("ADSMGroupGeneralDetails", "DISTINGUISHED_NAME"), groupList.toArray(), QueryConstants.IN)); // No I18N
			for (Iterator it = obj.getRows("ADSMGroupGeneralDetails"); it.hasNext();) { // No I18N
				String sid = (String) ((Row) it.next()).get("SID_STRING"); // No I18N
				if (sid != null) {
					ids.add(sid.substring(sid.lastIndexOf('-') + 1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ids;
	}
}
