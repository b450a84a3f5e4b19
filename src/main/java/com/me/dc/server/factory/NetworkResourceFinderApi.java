/*
 * Contract for listing network computers and namespaces and for running a task at once. The pull
 * server ID is a String in getComputers but an Integer in isUpdateInProgress.
 */
package com.me.dc.server.factory;

import com.adventnet.persistence.DataAccessException;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Hashtable;
import java.util.List;

public interface NetworkResourceFinderApi {

	public List getComputers(String pullServerId) throws SyMException,
			DataAccessException;
	
	public List getNameSpaces() throws SyMException;

	public void executeTaskNow(Hashtable props) throws SyMException;
	
	public boolean isUpdateInProgress(Integer pullServerId);
	
}
