/*
 * Authenticates a user who arrives with a custom single sign-on ticket, either as a directory
 * domain user or as a local product account, and then fills the HTTP session. init(Ticket)
 * resolves the domain name and, for local accounts, loads the account data. isValidAccount checks
 * the account and, for domain users, gathers policy permissions. authenticate consumes a license,
 * or creates the domain user on first login. setSessionAttributes audits the login and passes the
 * account, permissions and policy to ADMPADAuthenticator. These calls share the ticket, account
 * DataObject, permissions and domain name as instance fields, so init must run before the others.
 */
package com.adventnet.sym.adsm.common.server.admin.authentication;

import com.adventnet.authentication.PAMException;
import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.calvodex.ads.fw.authentication.ADSAuthenticatorUtil;
import com.calvodex.ads.fw.sso.CustomSSOAuthenticator;
import com.calvodex.ads.fw.sso.cookie.Ticket;
import com.calvodex.adssp.server.audit.AuditAPI;
import com.calvodex.adssp.server.configuration.policy.PolicyHandler;
import com.calvodex.adssp.server.license.LicenseUtil;
import com.calvodex.adssp.server.reports.ReportUtil;
import com.calvodex.adssp.server.util.CommonUtil;

import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class ADSSPCustomSSOAuthenticator implements CustomSSOAuthenticator {

  private static Logger out = Logger.getLogger( ADSSPCustomSSOAuthenticator.class.getName() );
  /**
   * Stays null until init finishes without error, and every later method dereferences it.
   */
  private Ticket ticketObj = null;
	private DataObject accountDO = null;
	/**
	 * Only isValidAccount sets this, and only for domain users; setSessionAttributes uses its
	 * presence to decide where the policy id comes from.
	 */
	private Hashtable policyPermissions = null;
  private String domainName = null;
  
	public void init(Ticket ticketObj){
		try{
      if(ticketObj.isDomainAuthentication){
        JSONObject domainDetails = DomainHandler.getDomainDetails(ticketObj.domainName);
        if(domainDetails.length() != 0){
          // Replaces the ticket's domain name with the canonical DOMAIN_NAME of the matched
          // domain; if the details lack that key, the ticket's domain name becomes null.
          ticketObj.domainName = domainDetails.optString("DOMAIN_NAME", null);
      }
        domainName = ticketObj.domainName;
      } else {
        // Local accounts are looked up under this fixed domain label rather than under a directory
        // domain.
        domainName = "ADSelfService Plus Authentication";
        accountDO = AuthDBUtil.getAccountDO(ticketObj.loginName, ticketObj.serviceName, domainName);
      }
      // This is assigned last, so if a lookup above throws, the exception is only printed and
      // ticketObj stays null.
      this.ticketObj = ticketObj;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    public boolean isValidAccount() throws LoginException{
		boolean isValid = true;
    AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
		try{
      if(ticketObj.isDomainAuthentication){
        // Resolves the ticket's domain to its canonical name into the field, leaving the ticket's
        // own value as it is.
        domainName = ticketObj.domainName;
        JSONObject domainDetails = DomainHandler.getDomainDetails(domainName);
        if(domainDetails.length() != 0){
          domainName = domainDetails.optString("DOMAIN_NAME", null);
        }
        Properties properties = ADAuthHandler.getDomainDetails(domainName, "DOMAIN_NAME");
        if(properties == null || properties.isEmpty()){
          throw new LoginException (rb.getString("adssp.login.common.error.no_such_account"));
        }

        Authenticator auth = new Authenticator();
        // Rejects the login when the user already has an active session; this check passes the
        // ticket's domain name, not the resolved one.
        if(auth.userLoggedOnCount(ticketObj.loginName, ticketObj.domainName)>0){
          throw new LoginException ("adssp.login.common.error.user_already_loggedin");
        }
        // setSessionAttributes later reads the keys policyId, distinguishedName and userGroups
        // from the returned table.
        policyPermissions = ADMPADAuthenticator.isValidDomainUser(ticketObj.loginName, ticketObj.domainName);
        accountDO = AuthDBUtil.getAccountDO(ticketObj.loginName, ticketObj.serviceName, domainName);
      } else {
        if(accountDO == null){
          throw new PAMException("adssp.login.common.error.dataobject_null");
        }
        if(!accountDO.containsTable("AaaAccount")){
					throw new LoginException("adssp.login.common.error.no_such_account_for_choosen_domain");
				}

        if(!accountDO.containsTable("AaaPassword")){
					throw new LoginException("adssp.login.common.error.no_password_configured");
				}
      }
      // Only the disabled-user error from the shared account check stops the login; any other
      // LoginException it raises is ignored and the account counts as valid.
      try{
        ADSAuthenticatorUtil.isValidAccount(accountDO);
      }catch(LoginException ex){
        if(ex.getMessage().equals("ads.login.authentication_error_user_is_disabled")){
          throw ex;
        }
      }
    }catch (Exception e) {
			e.printStackTrace();
      // Every failure above, including the LoginExceptions thrown in this method, ends up here, so
      // each message is used as a resource-bundle key for the localized error.
      throw new LoginException(rb.getString(e.getMessage()));
		}
    // The method either returns true or throws; it never returns false.
    return isValid;
	}

    /**
     * This authenticator does not support NTLM login.
     */
    public boolean ntlmAuthenticate() throws LoginException {
	return false;
    }

    public boolean authenticate() throws LoginException{
		boolean isValid = true;
		try{
			if(!ticketObj.isValidTicket){
				throw new LoginException ("ads.login.authentication_error_invalid_ticket");
			}
			Authenticator auth = new Authenticator();
	    	// This uses the domainName field, which for domain users holds the canonical name set
	    	// in isValidAccount.
	    	if(auth.userLoggedOnCount(ticketObj.loginName, domainName)>0){
	    		throw new LoginException ("adssp.login.common.error.user_already_loggedin");
	    	}
      // Local users, and domain users who already have a product account, consume a license. A
      // domain user without an account is created instead: on a first login accountDO is empty, so
      // the else branch adds the user and reloads the account.
      if(!ticketObj.isDomainAuthentication || (accountDO != null && !accountDO.isEmpty())){
        Row row = accountDO.getRow("AaaLogin");
				Long loginId = (Long)row.get("LOGIN_ID");        
				try{
					LicenseUtil.consumeDefaultUserLicenseIfNot(loginId);
				}catch(Exception ex){
					throw new LoginException ("adssp.exception.java.license.license_exceeded_contact_admin");
				}
			}else{
				try{
					out.log(Level.INFO,"New User! Creating the domain user {0} in {1} domain.",new Object[]{ticketObj.loginName,ticketObj.domainName});
					ADMPUserHandler.addDomainUser(ticketObj.loginName, ticketObj.domainName);
					// The reload lets setSessionAttributes and getDataObject see the new account.
					accountDO = AuthDBUtil.getAccountDO(ticketObj.loginName, ticketObj.serviceName, domainName);
				}catch(Exception e){
					throw new LoginException (e.getMessage());
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
			throw new LoginException(e.getMessage());
		}
      
		return isValid;
	}
    public void init(Properties prop) {

    }

    public void setSessionAttributes(HttpServletRequest request) throws LoginException {
        HttpSession session = request.getSession();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try
        {
            // This default policy id applies when neither the domain permissions nor the
            // technician check supplies one.
            Long policyId = 1L;
            Hashtable sessionHash = new Hashtable();
            if(policyPermissions!=null)
            {
                policyId = (Long)policyPermissions.get("policyId");
                sessionHash.put("USER_DN", (String)policyPermissions.get("distinguishedName"));
                sessionHash.put("userGroups", policyPermissions.get("userGroups"));
            }
            else
            {
                Row row = accountDO.getRow("AaaLogin");
                // This local variable shadows the field, but the audit call below still uses the
                // field's domain name.
                String domainName = (String)row.get("DOMAINNAME");
                if(CommonUtil.isADSSPDomain(domainName))
                {
                    policyId = PolicyHandler.getTechnicianPolicyID();
                }
            }
            // Records the login attempt, with the client IP and access mode, under the chosen
            // policy id.
            AuditAPI.getInstance().addUserAttemptsAuditLog(CommonUtil.getIPAddress(request), ReportUtil.getSSPAccessMode(request), ticketObj.loginName, domainName, "adssp.reports.audit_report.user_attempts.type_ad360_login_text", "", -1, policyId);

            ADMPADAuthenticator admp = new ADMPADAuthenticator();
            admp.setSessionAttributes(accountDO, session, rb, sessionHash, policyId, request);
        }
        catch(Exception e)
        {
          throw new LoginException(e.getMessage());
        }
    }

    public DataObject getDataObject() {
        return accountDO;
    }
}
