/*
 * Implements two hooks of ADSProductAuthenticator. authenticateADUser binds a user against a
 * domain looked up by its DNS or flat name, and isSuperAdmin reports whether a user who passes the
 * inherited isValidUser check holds the Admin role.
 */
package com.adventnet.sym.adsm.common.server.admin.authentication;

import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.calvodex.ads.fw.authentication.ADSProductAuthenticator;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.HashMap;
import java.util.Objects;
import java.util.Properties;

public class ADAPProductAuthenticator extends ADSProductAuthenticator {
	
	@Override
	public boolean authenticateADUser(String loginName, String password, String domainName) throws Exception {
		Properties properties = DomainHandler.getUnAuthenticatedDomainDetails(domainName, "DOMAIN_DNS_NAME","DOMAIN_FLAT_NAME");
		boolean sslflag = (Boolean) properties.get("ISSSL");
		String ssl = sslflag ? "true" : "false";
		if (ADHandler.authenticateUser(properties, domainName, loginName, password, ssl)) {
			return true;
		}
		throw new Exception("00003000");

	}
	
	@Override
	public Boolean isSuperAdmin(String loginName, String password, String domainName, boolean skipPasswordCheck) throws Exception {
		try
		{			
			if (!CommonUtil.getApplicationDomainName().equals(domainName))
			{
				domainName = DomainHandler.getDomainDetails(domainName).optString("DOMAIN_FLAT_NAME", domainName);
			}
			if (isValidUser(loginName, password, domainName, skipPasswordCheck))
			{
				DataObject accountDO = AuthDBUtil.getAccountDO(loginName, service, domainName);
				Long loginId = (Long)accountDO.getFirstRow("AaaLogin").get("LOGIN_ID");
				Long userId = (Long)accountDO.getFirstRow("AaaLogin").get("USER_ID");
				ADAPAuthObject authObject = new ADAPAuthObject(loginId, userId);
				
				HashMap<String,Object> loginUserDetails = authObject.getLoginUserDetails();

				Long roleId = (Long) loginUserDetails.get("ROLE_ID");
				if (Objects.equals(roleId, AuthUtil.getRoleId("Admin")))
				{
					return true;
				}
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}
		return false;
	}
}
