/*
 * Each getter looks up one O365WaadDomains row by a key column and returns another column of it:
 * the WAAD domain id leads to the account id or the tenant id, and the tenant id leads back to the
 * WAAD domain id.
 */
package com.adventnet.sym.adsm.common.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * The Microsoft 365 tenants (O365WaadDomains): a tenant's WAAD domain id, its tenant id and the account whose
 * reports hold its objects.
 */
public class O365MgmtHandler {

	/**
	 * Null when no row matches; when several match, the first row's value is returned.
	 */
	private static Object value(String column, String keyColumn, Object key) throws Exception {
		DataObject dobj = DataAccess.get("O365WaadDomains", new Criteria(Column.getColumn("O365WaadDomains", keyColumn), key, 0));
		return dobj.isEmpty() ? null : dobj.getFirstRow("O365WaadDomains").get(column);
	}

	public static Long getOMPAccountIDFromWaadValue(Long waadDomainId) throws Exception {
		return (Long) value("O365_ACCOUNT_ID", "WAAD_DOMAIN_ID", waadDomainId);
	}

	public static String getWaadTenantId(Long waadDomainId) throws Exception {
		return (String) value("TENANT_ID", "WAAD_DOMAIN_ID", waadDomainId);
	}

	public static Long getWaadDomainId(String tenantId) throws Exception {
		return (Long) value("WAAD_DOMAIN_ID", "TENANT_ID", tenantId);
	}
}
