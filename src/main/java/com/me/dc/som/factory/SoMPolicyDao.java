package com.me.dc.som.factory;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;

/**
 * Stores the scope-of-management policy of a customer; one implementation per server role,
 * chosen by SoMDaoFactoryProvider.
 */
public interface SoMPolicyDao {

	/**
	 * Adds the given AD groups (maps with groupName, domainName, distinguishedName, guid,
	 * canonicalPath) to the customer's selected groups, updating those already selected.
	 */
	void addOrUpdateSelectedGroups(Long customerID, List selectedGroups, MultivaluedMap params) throws Exception;
}
