package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.helpdesk.ADMPAuthObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * The help desk technicians' delegation (the OUs delegated to a login, in all and per role action) and their sign-in
 * sessions (AaaAccSession).
 */
public class HelpdeskUtil {

	/**
	 * The OUs (DN vs. the DNs of excluded child OUs) delegated to the login for the role action in the domain
	 * (ADMPTechActionOUs); null when none is. A failed read throws, so nothing goes unlimited.
	 */
	public static HashMap getDelegatedOUAndExcludeMapForAction(String domainName, Long actionId, ADMPAuthObject authObject) {
		Criteria crit = new Criteria(Column.getColumn("ADMPTechActionOUs", "LOGIN_ID"), authObject.getLoginId(), 0)
				.and(new Criteria(Column.getColumn("ADMPTechActionOUs", "DOMAIN_NAME"), domainName, 0, false))
				.and(new Criteria(Column.getColumn("ADMPTechActionOUs", "ACTION_ID"), actionId, 0));
		HashMap ouAndExcludeMap = new HashMap();
		Iterator rows;
		try {
			rows = DataAccess.get("ADMPTechActionOUs", crit).getRows("ADMPTechActionOUs");
		} catch (Exception e) {
			throw new IllegalStateException("Delegated OUs can't be read", e);
		}
		while (rows.hasNext()) {
			Row row = (Row) rows.next();
			String excluded = (String) row.get("EXCLUDED_OUS");
			ouAndExcludeMap.put(row.get("OU_DN"), excluded == null ? new ArrayList() : new ArrayList(Arrays.asList(excluded.split("\\s*;\\s*"))));
		}
		return ouAndExcludeMap.isEmpty() ? null : ouAndExcludeMap;
	}

	/** The DNs of the OUs delegated to the login in the domain (ADAPTechOUBasedDelegation); empty when none is. */
	public static ArrayList getOUList(String domainName, Long loginId) throws Exception {
		SelectQuery query = new SelectQueryImpl(Table.getTable("ADAPTechOUBasedDelegation"));
		query.addJoin(new Join("ADAPTechOUBasedDelegation", "AaaLogin", new String[] {"USER_ID"}, new String[] {"USER_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("ADAPTechOUBasedDelegation", "ADSMOUDetails", new String[] {"OU_GUID"}, new String[] {"OBJECT_GUID"}, Join.INNER_JOIN));
		query.addSelectColumn(Column.getColumn("ADSMOUDetails", "*"));
		query.setCriteria(new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginId, 0)
				.and(new Criteria(Column.getColumn("ADAPTechOUBasedDelegation", "DELEGATED_DOMAIN"), domainName, 0, false)));
		ArrayList ouList = new ArrayList();
		for (Iterator rows = DataAccess.get(query).getRows("ADSMOUDetails"); rows.hasNext();) {
			ouList.add(((Row) rows.next()).get("DISTINGUISHED_NAME"));
		}
		return ouList;
	}

	/** Objects (by their DISTINGUISHED_NAME) under the login's delegated OUs of the domain; null when no OU is delegated. */
	public static Criteria getOUCriteria(Long loginId, String domainName) {
		HashMap ouMap = new HashMap();
		try {
			for (Object ou : getOUList(domainName, loginId)) {
				ouMap.put(ou, null);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Delegated OUs can't be read", e);
		}
		return OUUtil.getOUCriteriaForExludedOus(null, ouMap);
	}

	/**
	 * Closes active sessions: the given ones, or (isSignOutOtherSessions) all but the caller's own; with isMySessions
	 * only the caller's login's sessions are touched. Answers status and the count closed.
	 */
	public static JSONObject signOutTechnicians(HttpServletRequest request, Long[] sessionKeys, Boolean isSignOutOtherSessions, Boolean isMySessions)
			throws Exception {
		Long loginId = (Long) request.getSession().getAttribute("ADMP_SESSION_LOGIN_ID");
		Criteria crit = new Criteria(Column.getColumn("AaaAccSession", "STATUS"), "Active", 0, false);
		if (isSignOutOtherSessions) {
			Object current = request.getSession().getAttribute("AAA_SESSION_ID");
			if (current != null) {
				crit = crit.and(new Criteria(Column.getColumn("AaaAccSession", "SESSION_ID"), current, QueryConstants.NOT_EQUAL));
			}
		} else {
			if (sessionKeys.length == 0) {
				return new JSONObject().put("status", "error").put("count", 0);
			}
			crit = crit.and(new Criteria(Column.getColumn("AaaAccSession", "SESSION_ID"), sessionKeys, QueryConstants.IN));
		}
		if (isMySessions || isSignOutOtherSessions) {
			crit = crit.and(new Criteria(Column.getColumn("AaaAccSession", "ACCOUNT_ID"), accountsOf(loginId), QueryConstants.IN));
		}
		UpdateQuery update = new UpdateQueryImpl("AaaAccSession");
		update.setUpdateColumn("STATUS", "CLOSED");
		update.setUpdateColumn("CLOSETIME", System.currentTimeMillis());
		update.setCriteria(crit);
		int count = DataAccess.update(update);
		return new JSONObject().put("status", count > 0 ? "success" : "error").put("count", count);
	}

	/** The login's sessions: the active ones only, or all it ever opened. */
	public static int getCountOfActiveSessions(Long loginId, boolean activeOnly) throws Exception {
		SelectQuery query = new SelectQueryImpl(Table.getTable("AaaAccSession"));
		query.addSelectColumn(Column.getColumn("AaaAccSession", "SESSION_ID").count());
		Criteria crit = new Criteria(Column.getColumn("AaaAccSession", "ACCOUNT_ID"), accountsOf(loginId), QueryConstants.IN);
		if (activeOnly) {
			crit = crit.and(new Criteria(Column.getColumn("AaaAccSession", "STATUS"), "Active", 0, false));
		}
		query.setCriteria(crit);
		return DBUtil.getCount(query);
	}

	private static SelectQuery accountsOf(Long loginId) {
		SelectQuery accounts = new SelectQueryImpl(Table.getTable("AaaAccount"));
		accounts.addSelectColumn(Column.getColumn("AaaAccount", "ACCOUNT_ID"));
		accounts.setCriteria(new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), loginId, 0));
		return accounts;
	}
}
