/*
 * Implements the agent's PasswordManager by forwarding each call, with its arguments unchanged, to
 * one SSPPasswordSyncManager created in the constructor and returning its result. The class keeps
 * no other state.
 */
package com.adventnet.sym.adsm.common.webclient.api.passwordselfservice;

import com.calvodex.ads.fw.agent.passwordmanager.PasswordManager;
import com.calvodex.adssp.server.selfservice.passwordsync.SSPPasswordSyncManager;

import org.json.JSONObject;

public class PasswordManagerImpl implements PasswordManager
{
	private SSPPasswordSyncManager passwordSyncManager;
	public PasswordManagerImpl()
	{
		passwordSyncManager = new SSPPasswordSyncManager();
	}
	public Boolean isValidUser(String userName, String domainName, JSONObject remoteAddr)
	{
		return passwordSyncManager.isValidUser(userName, domainName, remoteAddr);
	}
	public boolean isPwdPolicyEnabled(String domainName)
	{
		return passwordSyncManager.isPwdPolicyEnabled(domainName);
	}

	public boolean isHIBPEnabled()
	{
		return passwordSyncManager.isHIBPEnabled();
	}
	
	public void passwordReset(String userName, String password, String domainName, JSONObject remoteAddr)
	{
		passwordSyncManager.passwordReset(userName, password, domainName, remoteAddr);
	}
}
