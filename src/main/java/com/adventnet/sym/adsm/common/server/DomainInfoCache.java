package com.adventnet.sym.adsm.common.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Facts of the configured domains, read from the domain configuration (ADSMDomainConfiguration) and the domain's
 * Microsoft 365 link (ADO365DomainMapping).
 */
public class DomainInfoCache {

	private static final DomainInfoCache INSTANCE = new DomainInfoCache();

	public static DomainInfoCache getInstance() {
		return INSTANCE;
	}

	/** Default naming context (DC=...) of each configured domain vs. its name. */
	public Hashtable getDefaultNamingContextVsDomainName() throws Exception {
		Hashtable map = new Hashtable();
		Iterator rows = DataAccess.get("ADSMDomainConfiguration", (Criteria) null).getRows("ADSMDomainConfiguration");
		while (rows.hasNext()) {
			Row row = (Row) rows.next();
			if (row.get("DEFAULT_NAMING_CONTEXT") != null) {
				map.put(row.get("DEFAULT_NAMING_CONTEXT"), row.get("DOMAIN_NAME"));
			}
		}
		return map;
	}

	/**
	 * The Microsoft 365 tenant linked to the domain: WAAD_DOMAIN_ID, and ATTRIB_COLUMN_NAME, the column of
	 * ADSMUserGeneralDetails that a synced user's IMMUTABLE_ID matches. Empty when the domain has no tenant.
	 */
	public Hashtable getO356AccountProperties(String domainName) throws Exception {
		Hashtable props = new Hashtable();
		DataObject dobj = DataAccess.get("ADO365DomainMapping", new Criteria(Column.getColumn("ADO365DomainMapping", "DOMAIN_NAME"), domainName, 0, false));
		if (!dobj.isEmpty()) {
			Row row = dobj.getFirstRow("ADO365DomainMapping");
			for (String column : new String[] {"WAAD_DOMAIN_ID", "ATTRIB_COLUMN_NAME"}) {
				if (row.get(column) != null) {
					props.put(column, row.get(column));
				}
			}
		}
		return props;
	}
}
