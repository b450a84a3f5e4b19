package com.adventnet.sym.adsm.common.server.delegation;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.adsm.common.server.helpdesk.ADMPAuthObject;

import java.util.ArrayList;

/**
 * Limits Microsoft 365 objects (users: OBJECT_ID, USER_PRINCIPAL_NAME; groups: GROUP_ID, EMAIL_ADDRESS) to what is
 * delegated: their mail domains, and the administrative units (O365AdminUnitMembers) authorized to the login.
 */
public class O365DelegationUtil {

	private static String idColumn(String objectType) {
		return "group".equals(objectType) ? "GROUP_ID" : "OBJECT_ID";
	}

	/** Objects whose address ends in "@" and one of the domains; null (no limit) for a null list, none for an empty one. */
	public static Criteria getO365DelegatedDomainCrit(ArrayList delegatedDomains, Long waadDomainId, String objectType, String tableName) {
		if (delegatedDomains == null) {
			return null;
		}
		Column address = Column.getColumn(tableName, "group".equals(objectType) ? "EMAIL_ADDRESS" : "USER_PRINCIPAL_NAME");
		if (delegatedDomains.isEmpty()) {
			return new Criteria(address, delegatedDomains, QueryConstants.IN);
		}
		Criteria crit = null;
		for (Object domain : delegatedDomains) {
			Criteria one = new Criteria(address, "@" + domain, QueryConstants.ENDS_WITH, false);
			crit = crit == null ? one : crit.or(one);
		}
		return crit;
	}

	public static ArrayList getAuthorizedOUList(ADMPAuthObject authObject, String waadTenantId) {
		return authObject.getAuthorizedOUs(waadTenantId);
	}

	/**
	 * Joins the query to the members of the authorized administrative units less the excluded ones, so only those
	 * objects remain whatever criteria the query gets later. Units are flat: domainName and isExcludeChildOu, which
	 * matter for AD OUs, change nothing here.
	 */
	public static void addOURestrictionToQuery(ArrayList authOUList, ArrayList excludedOUList, String domainName, boolean isExcludeChildOu,
			Long waadDomainId, SelectQuery query, String objectType, String tableName) {
		ArrayList units = new ArrayList(authOUList);
		if (excludedOUList != null) {
			units.removeAll(excludedOUList);
		}
		SelectQuery members = new SelectQueryImpl(Table.getTable("O365AdminUnitMembers"));
		members.addSelectColumn(Column.getColumn("O365AdminUnitMembers", "MEMBER_ID").distinct());
		members.setCriteria(new Criteria(Column.getColumn("O365AdminUnitMembers", "ADMIN_UNIT_ID"), units, QueryConstants.IN));
		query.addJoin(new Join(Table.getTable(tableName), new DerivedTable("AUTH_UNIT_MEMBERS", members), new String[] {idColumn(objectType)},
				new String[] {"MEMBER_ID"}, Join.INNER_JOIN));
	}
}
