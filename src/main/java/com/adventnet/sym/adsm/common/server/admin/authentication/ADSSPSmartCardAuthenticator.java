/*
 * Logs a user in with a smart card certificate taken from the request, reusing the state inherited
 * from Authenticator. authenticate rejects the free-tool license and a smart card setup that is
 * disabled or waiting for a restart. It then asks SmartCardHandler to authorize the certificates
 * and maps the certificate's DNS domain to the stored domain name. Finally it either creates the
 * domain user or consumes a license for the existing account. Along the way it sets the inherited
 * fields needAudit, auditType, errMsg, loginName, domainName and accountDO.
 */
package com.adventnet.sym.adsm.common.server.admin.authentication;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADSSPException;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.calvodex.ads.fw.authentication.smartcard.SmartCardHandler;
import com.calvodex.adssp.server.authentication.ADSSPUserHandler;
import com.calvodex.adssp.server.configuration.mfa.MFAUtil;
import com.calvodex.adssp.server.license.LicenseComponentUtil;
import com.calvodex.adssp.server.license.LicenseUtil;

import java.util.Hashtable;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

public class ADSSPSmartCardAuthenticator extends Authenticator{

	/**
	 * Loaded once when the class is first used, from the default bundle rather than from a
	 * per-request one.
	 */
	public static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	
	@Override
	public boolean authenticate() throws LoginException {
		boolean result = false;
		try{
			auditType = "adssp.reports.audit_report.user_attempts.type_smartcard_text";
      if(sessionHash == null){
        sessionHash = new Hashtable();
      }

			if(LicenseUtil.isFreeToolModule()){
				throw new LoginException ( rb.getString("adssp.login.error.invalid_user") );
			}
			
			if(!SmartCardHandler.isSmartCardEnabled()){
				// This configuration error clears needAudit, while user-level errors leave it set.
				needAudit = false;
				throw new LoginException ( rb.getString("ads.login.smartcard_authentication_error.smart_card_login_is_disabled") );
			}

			if(SmartCardHandler.getIsRestartRequired()){
				needAudit = false;
				throw new LoginException ( rb.getString("ads.login.smartcard_authentication_error.unable_to_login_using_smart_card_contact_administrator") );
			}
			
			Hashtable hash = SmartCardHandler.authorizeUsingCertificates(request);
			// If IS_AUTHORIZED is missing, unboxing throws and the generic catch returns false.
			result = (Boolean) hash.get("IS_AUTHORIZED");

			if(!result){
				// When the certificate check produced no LOGIN_NAME, needAudit is cleared.
				if(!hash.containsKey("LOGIN_NAME")){
					needAudit = false;
				}
				String errorMsg = (String) hash.get("ErrorMessage");
				// An empty message becomes the generic smart card error, smart card keys pass
				// through as they are, and other messages are translated by
				// ADMPADAuthenticator.getLoginStatusMsg.
				if(errorMsg.equalsIgnoreCase("")){
					throw new LoginException("ads.login.smartcard_authentication_error.unable_to_login_using_smart_card");
				}else if(errorMsg.contains("ads.login.smartcard_authentication_error")) {
					throw new LoginException(errorMsg);
				}else{
					throw new LoginException(errorMsg == null ? "adssp.login.common.error.invalid_login" : ADMPADAuthenticator.getLoginStatusMsg(errorMsg));
				}
			}
			
			loginName = (String) hash.get("LOGIN_NAME");
			String domainDNSName = (String) hash.get("DOMAIN_DNS_NAME");
			// The certificate reports a DNS domain name, which is mapped to the stored
			// DOMAIN_NAME; an unknown or blank result ends as an invalid login.
			domainName = DomainHandler.getDomainDetails(domainDNSName).optString("DOMAIN_NAME", null);
			if(domainName == null || domainName.equalsIgnoreCase("")){
        throw new LoginException("adssp.login.common.error.invalid_login");
      }
      // When the session carries an SSO apps MFA flag, both the new user and the license are
      // counted under the endpoint MFA license component instead of the default.
      boolean isSSOLogin = MFAUtil.hasSSOAPPSMFASession(request); 
			accountDO = ADAuthHandler.getAccountDO(loginName, domainName, serviceName);
			if(accountDO == null || accountDO.isEmpty()){
				try{
					// On a domain user's first smart card login, the user is added and the account
					// is reloaded.
					ADSSPUserHandler.addDomainUser(loginName, domainName, isSSOLogin ? LicenseComponentUtil.LICENSE_COMPONENT.ENDPOINT_MFA.getComponentId() : null);
					accountDO = ADAuthHandler.getAccountDO(loginName, domainName, serviceName);
				}catch(ADSSPException sspEx){
					// errMsg keeps the raw message, while the thrown message is localized for the
					// request.
					errMsg = sspEx.getMessage();
					throw new LoginException(sspEx.getMessage(request));
				}catch(Exception e){
					throw new LoginException (e.getMessage());
				}
			}else{
				Row row = accountDO.getRow("AaaLogin");
				Long loginId = (Long)row.get("LOGIN_ID");
				try{
					LicenseUtil.consumeDefaultUserLicenseIfNot(loginId, isSSOLogin ? LicenseComponentUtil.LICENSE_COMPONENT.ENDPOINT_MFA.getComponentId() : null);
				}catch(Exception ex){
					throw new LoginException ("adssp.exception.java.license.license_exceeded_contact_admin");
				}
			}

		}catch(LoginException loginException){
      logger.log(Level.INFO, "LoginException with loginName "+loginName+" error Message"+loginException.getMessage());
      // Each LoginException message raised above is treated as a resource-bundle key here.
      throw new LoginException(rb.getString(loginException.getMessage()));
    }catch(Exception e){
			// Any other failure is only printed, and the method returns false instead of throwing.
			e.printStackTrace();
			result = false;
		}
		return result;
	}	
}
