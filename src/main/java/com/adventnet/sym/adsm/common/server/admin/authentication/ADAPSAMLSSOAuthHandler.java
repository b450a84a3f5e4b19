/*
 * Performs login for a user whose identity a SAML identity provider has already asserted.
 * samlAuthenticate checks the SAML state held in the session. It then resolves the login name to
 * exactly one directory account, in one domain or across all configured domains, and checks that
 * account's status. authenticate then maps the domain to its flat name, confirms the user is a
 * valid domain user, creates a technician account when no account row exists, and registers the
 * session as a login. Both methods share the inherited request, session, loginName, domainName and
 * serviceName fields, and samlAuthenticate rewrites loginName and domainName, so authenticate
 * relies on calling it first.
 */
package com.adventnet.sym.adsm.common.server.admin.authentication;

import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.common.listener.ADSMSessionListener;
import com.calvodex.ads.fw.authentication.ADSAuthenticatorUtil;
import com.calvodex.ads.fw.authentication.UserUtil;
import com.calvodex.ads.fw.domain.ADSDomainHandler;
import com.calvodex.ads.fw.iamapps.handler.sso.idpauth.SAMLIDPAuthHandler;
import com.calvodex.ads.fw.jni.ADSNativeHandler;
import com.calvodex.ads.fw.sso.ADSSAMLAuthenticator;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.ads.fw.util.StrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ADAPSAMLSSOAuthHandler extends ADSSAMLAuthenticator{

	
	/**
	 * A false result from samlAuthenticate is turned into an exception, so this method returns
	 * normally only with true.
	 */
	@Override
	public boolean authenticate() throws LoginException
	{
				AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
				boolean result = false;
				// Creates the HTTP session if none exists, so the later getSession calls,
				// including the one given to the session listener, return this same session.
				request.getSession();
				try
				{
				    result = samlAuthenticate();
					if(!result)
					{
						
						throw new LoginException(rb.getString("adap.ADAPADAuthenticator.No_such_account_configured_for"));
					}
					else
					{
						String domainFlatName="";
						 // domainName here may already be the directory domain that
						 // samlAuthenticate found the user in; its flat name is required because
						 // the account lookup below is keyed by it.
						 JSONObject domainDetails = DomainHandler.getDomainDetails(domainName);
					      if(domainDetails.has("DOMAIN_FLAT_NAME")){
					    	domainFlatName = domainDetails.optString("DOMAIN_FLAT_NAME");
					    }
					      else{
					    	  throw new LoginException(rb.getString("adap.login.common.error.invalid_domain"));
					          }
						// A non-empty list means the user qualifies as a domain user; the same
						// list is passed to addTechnicianUser when a new account has to be
						// created.
						ArrayList list = ADAPADAuthenticator.isValidDomainUser(loginName,serviceName,domainFlatName);
						if(list.size()>0)
						{
							accountDO = AuthDBUtil.getAccountDO(loginName,serviceName,domainFlatName);
							// On first login there is no DataObject or no AaaAccount row for this
							// user, service and flat name, so a technician account is created
							// instead.
							if(accountDO==null || !accountDO.containsTable("AaaAccount")){
								 accountDO = ADAPADAuthenticator.addTechnicianUser(domainFlatName,this.loginName,this.password,this.serviceName,domainFlatName,list);
							}
							// The login key is domainName joined directly to loginName with no
							// separator, e.g. corp.local and jdoe give corp.localjdoe.
							ADSMSessionListener.addToLogins(domainName+loginName, request.getSession());
						}
						else
						{
							throw new LoginException(rb.getString("adap.ADAPADAuthenticator.No_such_account_configured_for"));
						}
					}
				}
				catch(Exception e)
				{
					// Every exception, including the LoginExceptions thrown above, is wrapped
					// again, so only its message is passed on.
					e.printStackTrace();
					throw new LoginException(e.getMessage());
				}
				return result;
	}
	
	/**
	 * For Doing SAML Authentication
	 */
	public boolean samlAuthenticate() throws LoginException{
		boolean result = false;
		String errMsg = null;
		try 
		{
			// Reset to false first so a failed attempt does not leave the session marked as a SAML
			// login; it becomes true only at the end of the success path.
			request.getSession().setAttribute("IS_LOGIN_VIA_SAML", "false");
			// A non-empty statusMessage session attribute aborts the login, and its text becomes
			// the error.
			String samlErrorMsg = (String)request.getSession().getAttribute("statusMessage");
			if(samlErrorMsg != null && !samlErrorMsg.isEmpty())
			{
				throw new LoginException(samlErrorMsg);
			}
			this.domainName = request.getParameter("domainName");
			// The SAML-asserted name must equal the submitted loginName exactly, case included;
			// otherwise the invalid login name and password key is thrown.
			String samlusername = (String) session.getAttribute("SAML_USER_NAME");

			if(!StrUtil.isEmpty(samlusername) && samlusername.equals(loginName)){
				boolean isSamlEnabled = SAMLIDPAuthHandler.isSAMLEnabled();
				if(isSamlEnabled){
					// The returned JSON supplies domainName, loginName and domainType; an unknown
					// domain sets domainName to null, which triggers a search over all domains
					// unless the type is sam.
					JSONObject userLoginDetails = StrUtil.parseUserCredential(domainName, loginName);
					domainName = userLoginDetails.optString("domainName", ""); //No I18N
					if(ADSDomainHandler.checkDomainExists(domainName)) {
						loginName = userLoginDetails.optString("loginName", null); //No I18N
					}else {
						domainName = null;
					}
					if(userLoginDetails.optString("domainType", "").equals("sam") && domainName == null) { //No I18N
						throw new LoginException("ads_admin_no_domain_configured"); //No I18N
					}
					String ldapQuery = "";
					JSONArray domainList = new JSONArray();
					if(domainName != null) {
						// With a known domain the query matches only samAccountName; without one
						// it matches the attributes returned by CommonUtil.getLoginAttributes.
						ldapQuery = ADSNativeHandler.createUserSearchQuery(loginName, new ArrayList(Arrays.asList("samAccountName"))); //No I18N
						JSONObject domainDetails = new JSONObject();
						domainDetails.put("DOMAIN_NAME", domainName); //No I18N
						domainList.put(domainDetails);
					}
					else
					{
						if(CommonUtil.getLoginAttributes() == null) {
							throw new LoginException("ads_admin_no_domain_configured"); //No I18N
						}
						ldapQuery = ADSNativeHandler.createUserSearchQuery(loginName, CommonUtil.getLoginAttributes());
						domainList = ADSDomainHandler.getAllDomainDetails();
					}
					boolean isUserExist = false;
					ArrayList<String> attributeList = new ArrayList<>(
							Arrays.asList("sAMAccountName", "pwdLastSet", "logonHours", "lockoutTime", "lockoutDuration", "accountExpires", "userAccountControl", "msDS-ResultantPSO")); //No I18N
					List userDetails = new ArrayList();
					// Domains are tried in list order and the first domain with any match ends the
					// loop; a domain whose search throws is only logged.
					for(int i = 0; i < domainList.length(); i++)
					{
						String domain = domainList.getJSONObject(i).optString("DOMAIN_NAME", null); //No I18N
						if(domain == null)
						{
							continue;
						}
						
						Properties domainProperties = ADSDomainHandler.getDomainCredentialValues(domain);
						try
						{
							userDetails = ADSNativeHandler.getObjectsWithOutListener(domainProperties, domainProperties.getProperty("DEFAULT_NAMING_CONTEXT"), attributeList, ldapQuery); //No I18N
						}
						catch (Exception e)
						{
							logger.log(Level.INFO, "" + e);
						}
						if(userDetails != null && !userDetails.isEmpty())
						{
							// Several matches in one domain are rejected rather than picking one.
							if(userDetails.size() > 1)
							{
								throw new LoginException("ads_admin_multiple_account_matched"); //No I18N
							}
							Properties p = (Properties) userDetails.get(0);
							// The sAMAccountName from the directory replaces loginName, so later
							// lookups use the directory spelling, and domainName becomes the
							// domain where the user was found.
							loginName = (String) ((ArrayList) p.get("sAMAccountName")).get(0);
							domainName = domain;
							// Nothing this call might return is checked, so only an exception it
							// throws stops the login.
							UserUtil.isValidUserAccount(p, domainName);
							isUserExist = true;
							break;
						}
					}
					// Still null here only when the search over all domains matched nobody.
					if(domainName == null) {
						throw new LoginException("ads_admin_no_domain_configured"); //No I18N
					}
					if(!isUserExist) {
						throw new LoginException("ads.login.authentication_error_no_such_account_configured_for_the_user"); //No I18N
					}
					DataObject accountDobj = null;
					try
					{
						// A failure to read the account is only logged, so a missing account does
						// not block the login here; an existing account is checked for being
						// disabled.
						accountDobj = AuthDBUtil.getAccountDO(loginName, serviceName, domainName);
					}
					catch (Exception e)
					{
						logger.log(Level.INFO, "Error in getting Account DataObject : " + e.getMessage());
					}
					if(accountDobj != null && !accountDobj.isEmpty())
					{
						ADSAuthenticatorUtil.isUserDisabled(accountDobj);
					}
					request.getSession().setAttribute("IS_LOGIN_VIA_SAML", "true");
					result = true;
				}else{
					throw new LoginException("ads.admin.saml.sso_is_disabled"); //No I18N
				}
			} else {
				throw new LoginException("ads.login.statmsg_invalid_loginname_pwd");
			}
		} catch (Exception e) {
			// Uses the exception's message, else its cause's localized message, else a generic
			// invalid-login key.
			errMsg = e.getMessage()!=null ? e.getMessage() : e.getCause().getLocalizedMessage();
			errMsg = errMsg == null ? "ads.login.common.error.invalid_login" : errMsg;
			logger.log(Level.INFO,"Error Occured in Authenticating User : "+e.getMessage());
			throw new LoginException(errMsg);
		}
		return result;
	}
}
