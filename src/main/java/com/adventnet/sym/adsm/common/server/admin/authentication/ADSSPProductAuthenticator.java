/*
 * Checks product credentials: whether a user is an admin in the application's own domain or in a
 * directory domain, whether a user may log in, and whether directory credentials are accepted.
 * Both admin checks first validate the user through inherited methods, then read the account's
 * LOGIN_ID and ask ADMPRoleHandler whether it holds the admin role.
 */
package com.adventnet.sym.adsm.common.server.admin.authentication;

import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.calvodex.ads.fw.authentication.ADSProductAuthenticator;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.adssp.server.domain.DomainHandler;

import java.util.Properties;

import javax.security.auth.login.LoginException;

public class ADSSPProductAuthenticator extends ADSProductAuthenticator {

	@Override
	public Boolean isProductSuperAdmin(String loginName, String password)
			throws Exception {
		
		try {
			if(isValidProductUser(loginName, password)){
				// The account is loaded from the application's own domain under the inherited
				// service name.
				DataObject accountDO = AuthDBUtil.getAccountDO(loginName, service, CommonUtil.getApplicationDomainName());
	 			Long loginId = (Long) accountDO.getFirstRow("AaaLogin").get("LOGIN_ID");
	 			return ADMPRoleHandler.isAdminUser(loginId);
			}
		} catch (Exception e) {
			throw e;
		}
		// Returns false when the credentials are not valid.
		return false;
	}

	public boolean isValidToLogin(String loginName, String domainName) throws Exception{
		Boolean result=false;
		try {
			 result=UserUtil.isValidToLogin(loginName, domainName);
		}
		catch (LoginException le) {
			 le.printStackTrace();
			// LoginExceptions are passed on with the same message; any other failure is printed
			// and the method returns false.
			throw new LoginException (le.getMessage());
		}
		catch (Exception e) {
			 e.printStackTrace();

		}
		return result;
		
	}

	public boolean authenticateADUser(String loginName, String password,
			String domainName) throws Exception {

		Properties statusProp= ADHandler.DomainUserADAuth(null, domainName, loginName, password, null);
		String auth = statusProp.getProperty("IsAuthenticated");
		// Any IsAuthenticated value other than false, in any letter case, counts as success, and a
		// missing value counts as failure.
		Boolean isAuthenticated = auth != null && !auth.equalsIgnoreCase("false");
	
		if(isAuthenticated){
			return true;
		}
		else
		{
			String status=null;
			// The failure reason comes from Status, falling back to Bind_Error.
			status = statusProp.getProperty("Status");
			if(status==null)
			{
				status =statusProp.getProperty("Bind_Error");
			}
			// Unreachable domain servers are reported with one coded message and every other
			// failure with a different one.
			if(status.equals("adssp.error.native.domainutil.servers_not_operational"))
			{				
			
				throw new Exception("00005000");
			}
			else{
			
				throw new Exception("00003000");
				}
		
		}
	}

	public Boolean isSuperAdmin(String loginName, String password,
			String domainName, boolean skipPasswordCheck) throws Exception {
		try {
			// A domain name other than the application's own is mapped to the stored matching
			// domain name before the account lookup.
			if(!domainName.equals(CommonUtil.getApplicationDomainName())) {
				domainName = DomainHandler.getMatchingDomainName(domainName);
			}
			// skipPasswordCheck is passed through, so validation can skip the password.
			if(isValidUser(loginName, password, domainName, skipPasswordCheck)){
				DataObject accountDO = AuthDBUtil.getAccountDO(loginName, service, domainName);
	 			Long loginId = (Long) accountDO.getFirstRow("AaaLogin").get("LOGIN_ID");
	 			return ADMPRoleHandler.isAdminUser(loginId);
			}
		} catch (Exception e) {
			throw e;
		}
		return false;
	}
	
	
}
