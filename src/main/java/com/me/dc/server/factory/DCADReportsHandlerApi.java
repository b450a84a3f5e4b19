/*
 * Contract for starting AD fetches and populating users. Both methods return an int and may throw
 * SyMException.
 */
package com.me.dc.server.factory;

import com.me.devicemanagement.framework.server.exception.SyMException;

public interface DCADReportsHandlerApi {

	public int initiateADFetchAndQueuePopulation(String domainName, int domainType, String authUserName, int userType, long customerId) throws SyMException;

	public int fetchDCUsersAndPopulate(String domainName, String authUserName, String authPass, int isDomain, long variable) throws SyMException;

}
