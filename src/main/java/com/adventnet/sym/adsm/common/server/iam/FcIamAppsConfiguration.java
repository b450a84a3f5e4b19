/*
 * One shared instance answers, by a database lookup, whether an app is set up for a domain.
 */
package com.adventnet.sym.adsm.common.server.iam;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;

/** The cloud apps (FcLayoutConstants app ids) set up for each domain (FcIamAppsConfiguration). */
public class FcIamAppsConfiguration
{
	private static final FcIamAppsConfiguration INSTANCE = new FcIamAppsConfiguration();

	public static FcIamAppsConfiguration getInstance()
	{
		return INSTANCE;
	}

	public Boolean isConfiguredIamApps(Integer appId, String domainName) throws Exception
	{
		Criteria crit = new Criteria(Column.getColumn("FcIamAppsConfiguration", "APP_ID"), appId, 0)
			.and(new Criteria(Column.getColumn("FcIamAppsConfiguration", "DOMAIN_NAME"), domainName, 0, false));
		// Any row matching both the app id and the domain name gives true; no match gives false,
		// and lookup errors reach the caller.
		return !DataAccess.get("FcIamAppsConfiguration", crit).isEmpty();
	}
}
