package com.adventnet.sym.adsm.common.server;

import java.util.Hashtable;

/**
 * How the users of an Active Directory domain match the users of its Microsoft 365 tenant.
 */
public class O365MgmtHandlerUtil {

	/** ATTRIB_COLUMN_NAME: the AD user column that a synced Microsoft 365 user's IMMUTABLE_ID holds; empty when unmapped. */
	public static Hashtable getADO365MappingKeyPropsFromDomainName(String domainName) throws Exception {
		return DomainInfoCache.getInstance().getO356AccountProperties(domainName);
	}
}
