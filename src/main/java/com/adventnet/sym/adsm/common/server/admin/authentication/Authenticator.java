/*
 * Runs a JAAS login module that signs a user in to a web portal in one or more steps, keeping
 * progress in a session JSON object under AUTH_STATUS so that later login() calls on later
 * requests can resume it. login() reads the name, password, service, request and an AES-decrypted
 * domain through callbacks and checks an access-restriction policy. It then either accepts an MFA
 * or disclaimer step that the session records as finished, or calls authenticate(). After the
 * first password success it works out which factors are still needed, builds the enrollment token
 * and MFA props, and creates the user principal only once every listed authenticator is COMPLETED
 * or a valid trust cookie exists. Password-expiry errors are queued in POST_PROCESS and rethrown
 * one per call after the other steps pass; commit(), abort() and logout() then update the Subject
 * and the account session.
 */
package com.adventnet.sym.adsm.common.server.admin.authentication;

import com.adventnet.authentication.PAMException;
import com.adventnet.authentication.RolePrincipal;
import com.adventnet.authentication.UserPrincipal;
import com.adventnet.authentication.callback.DomainCallback;
import com.adventnet.authentication.callback.ServiceCallback;
import com.adventnet.authentication.callback.ServletCallback;
import com.adventnet.authentication.callback.SessionIdCallback;
import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADSSPException;
import com.adventnet.sym.adsm.common.server.admin.SelfServiceHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.GroupUtil;
import com.adventnet.sym.adsm.common.server.util.TimeZoneUtil;
import com.adventnet.sym.adsm.security.server.ServerConfig;
import com.calvodex.ads.fw.common.util.JSONUtil;
import com.calvodex.ads.fw.onpremise.resetpassword.ForcePasswordResetHandler;
import com.calvodex.ads.fw.onpremise.resetpassword.ForcePasswordResetUtil;
import com.calvodex.ads.fw.util.ADSObjectBuilder;
import com.calvodex.adssp.server.admin.AccessURLHandler;
import com.calvodex.adssp.server.api.idmf.IDMCAPDataProviderImpl;
import com.calvodex.adssp.server.audit.AuditAPI;
import com.calvodex.adssp.server.authorization.ADSSPRoleHandler;
import com.calvodex.adssp.server.authorization.PrivilegeAuthorizer;
import com.calvodex.adssp.server.configuration.mfa.MFAAdvancedConfigHandler;
import com.calvodex.adssp.server.configuration.mfa.MFAConfigurationHandler;
import com.calvodex.adssp.server.configuration.mfa.MFAUtil;
import com.calvodex.adssp.server.db.util.DBUtil;
import com.calvodex.adssp.server.license.LicenseManager;
import com.calvodex.adssp.server.license.LicenseUtil;
import com.calvodex.adssp.server.login.util.LoginUtil;
import com.calvodex.adssp.server.mobile.MobileUtil;
import com.calvodex.adssp.server.reports.ReportUtil;
import com.calvodex.adssp.server.selfservice.enrollment.EnrollmentHandler;
import com.calvodex.adssp.server.selfservice.enrollment.EnrollmentToken;
import com.calvodex.adssp.server.util.ADSSPPersUtil;
import com.calvodex.adssp.server.util.CommonUtil;
import com.calvodex.adssp.server.util.StringUtil;
import com.calvodex.adssp.server.util.UserUtil;
import com.calvodex.idmf.fw.api.IDMAPIFactory;
import com.calvodex.idmf.fw.conditionalaccess.policies.CAPAnalyzer;
import com.calvodex.idmf.fw.conditionalaccess.policies.CAPUtil;
import com.calvodex.idmf.fw.error.IDMErrorCode;
import com.calvodex.idmf.fw.error.IDMException;
import com.calvodex.idmf.fw.util.IDMThreadLocal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class Authenticator extends com.adventnet.authentication.lm.Authenticator
{

    /**
     * Key of the rule handling this request, read from the AUTHRULE_NAME parameter; it is also the
     * key of that rule's entry inside authStatus.
     */
    public String authRule = null;
    /**
     * Message key of the latest failure; empty means no failure so far, and the failure audit uses
     * it to pick status 1 or 0.
     */
    public String errMsg = "";
    /**
     * Audit report type key for the attempt; it starts from the current rule's first mode, is
     * replaced in several branches, and defaults to manual login.
     */
    public String auditType = "";
    public static final String ADSSP_AUTHENTICATION = "ADSelfService Plus Authentication";
    public static AdventNetResourceBundle rb;
    /**
     * AUTH_STATE is stored in each authenticator's entry in authStatus; of the three state values
     * only COMPLETED (3) is tested in this class.
     */
    public static final String AUTH_STATE = "AUTH_STATE";
    public static final int INACTIVE = 1;
    public static final int ACTIVE = 2;
    public static final int COMPLETED = 3;
    public static final String AUTH_STATUS = "AUTH_STATUS";
    /**
     * Ordered JSON array of the step names the user must finish; the loop after the MFA planning
     * walks it to find the first step that is not finished.
     */
    public static final String AUTHENTICATORS = "AUTHENTICATORS";
    public static final String CURRENT_AUTHENTICATOR = "CURRENT_AUTHENTICATOR";
    /**
     * Queue of deferred exception messages; each one is thrown on its own call once the other
     * steps are done.
     */
    public static final String POST_PROCESS = "POST_PROCESS";
    public static final String POST_PROCESS_AUDIT_TYPES = "POST_PROCESS_AUDIT_TYPES";
    public static final String MFA_AUTH_STATUS = "MFA_AUTH_STATUS";
    public static final String ADMPUSERSROLEMAPPING_TABLE = "ADMPUsersRoleMapping";
    /**
     * Messages that do not stop the login at the password step: the user carries on, and the
     * message is queued in POST_PROCESS and replayed later.
     */
    public static final String[] POST_PROCESS_EXCEPTIONS = {"adssp.error.native.user_must_change_pwd", "adssp.error.native.user_pwd_expired", "adssp.login.common.error.must_change_pwd"};

    static {
        // The native libraries are loaded only when os.name contains "Windows"; on other systems
        // none are loaded. The block runs once per class load and also fills the default bundle
        // rb.
        if(System.getProperty("os.name").indexOf("Windows") != -1) {
            System.loadLibrary("ADAuth");
            System.loadLibrary("ADAuthWmi");
        }
        rb = ResourceBundleMgr.getInstance().getBundle();
    }
    
    /**
     * Reset to true on each login(); the disclaimer and non-local SSO paths set it to false so
     * that the failure handler writes no audit record for them.
     */
    public boolean needAudit = true;
    public boolean isAPIAuthentication = false;
    public JSONObject authStatus = null;
    public HttpSession session = null;
    /**
     * Collects values that setSessionAttributes copies into the session; a new table is made on
     * each login() call.
     */
    public Hashtable sessionHash = null;
    /**
     * Used as the name and domain in the failure audit when loginName or domainName is empty.
     */
    protected String inputUserName = "";
    protected String inputDomainName = "";

    /**
     * Keeps only the subject and callback handler; the shared state and options are logged and not
     * stored.
     */
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options)
    {
        this.subject = subject;
        this.callbackHandler = callbackHandler;
        
        logger.log(Level.FINEST, "intialized with subject : {0}, cbh : {1}, sharedState : {2} & options : {3}", new Object[]{subject, callbackHandler, sharedState, options});
    }
    
    /**
     * The login method gets callback objects, extracts information to identify and authenticate the users.
     * If the user, is not already present in DB then this adds the user to DB first.
     */
    public boolean login() throws LoginException 
    {
    	needAudit = true;
        boolean isTFAAudit = false;
    	isAPIAuthentication = false; //No I18N
        try {
            if (callbackHandler == null) {
                throw new LoginException("No callbackHandler specified");
            }
            // The five callbacks are read back by index below, so their order here must match the
            // casts that follow.
            Callback callbacks[] = new Callback[5];
            callbacks[0] = new NameCallback("Login name : ", "loginname");            
            callbacks[1] = new PasswordCallback("Password : ", false);
            callbacks[2] = new ServiceCallback();
            callbacks[3] = new ServletCallback();
            callbacks[4] = new DomainCallback();
            try {
            callbackHandler.handle(callbacks);
            // The name is lowercased so that later comparisons and lookups see one form; a null
            // name raises an exception here, which the catch below turns into a LoginException.
            loginName = ((NameCallback)callbacks[0]).getName().toLowerCase();
            password = new String(((PasswordCallback)callbacks[1])
                                  .getPassword());
            serviceName = ((ServiceCallback)callbacks[2]).getServiceName();
            request = ((ServletCallback)callbacks[3])
                .getHttpServletRequest();
            // The domain comes through the callback AES-128 encrypted and is decrypted here before
            // any comparison or lookup.
            domainName = CommonUtil.decryptAES128(((DomainCallback)callbacks[4]).getDomainName());
            logger.log(Level.FINE, "domainName :: [{0}]", domainName);
            
            // With no servlet request, the local host name stands for both the server host and the
            // remote host.
            serverHostName = request==null?AuthUtil.getLocalHostName():request.getServerName();
            hostName = request==null?serverHostName:request.getRemoteHost();
            logger.log(Level.FINEST,"loginName obtained via callbacks are : {0}", loginName);
            
            // The thread local is filled from the request before the access check reads it; the
            // outer finally clears it on every exit.
            IDMThreadLocal.initialize(request);
            // A denial raises an IDMException, which the catch just below rewraps as a generic
            // callback-handling LoginException, so the caller does not see the access-denied code.
            if(!new CAPAnalyzer(IDMCAPDataProviderImpl.FEATURES.PRODUCT_ACCESS_RESTRICTION.toString()).checkPermission())
            {
            	throw new IDMException(IDMErrorCode.ACCESS_DENIED);
            }
            
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error occured while handling callbacks: ", e);
                throw new LoginException("Error occured while handling callbacks");
            }
            
           errMsg = "";
           sessionHash = new Hashtable();
           session = request.getSession();
           authRule = request.getParameter("AUTHRULE_NAME");
           // AUTH_STATUS is made once per session and reused on later calls; this reuse is what
           // lets the password, MFA and disclaimer steps chain across requests.
           if(session.getAttribute(AUTH_STATUS) == null) {
        	   session.setAttribute(AUTH_STATUS, new JSONObject());
           }
           authStatus = (JSONObject) session.getAttribute(AUTH_STATUS);

           // When this rule already has an entry from an earlier step, the audit type comes from
           // its first mode. Example: MODE_NAMES ["A"] reads MODES.A.AUDIT_TYPE, or null if that
           // key is absent.
           if(authStatus.has(authRule)) {
        	   JSONObject tfaProviderProp=authStatus.getJSONObject(authRule);
        	   String modeName = tfaProviderProp.getJSONArray("MODE_NAMES").getString(0);
        	   JSONObject tfaProviderMode = tfaProviderProp.getJSONObject("MODES").getJSONObject(modeName);
        	   auditType=tfaProviderMode.optString("AUDIT_TYPE", null);
           }
           
           // A rule with its own entry replaces the authenticator list with just itself, so the
           // completion loop checks only that rule and the MFA planning branch is skipped.
           if(authStatus.has(authRule)) {
        	   authStatus.put(CURRENT_AUTHENTICATOR, authRule);
        		JSONArray authenticators = new JSONArray();
        		authenticators.put(authRule);
        		authStatus.put(AUTHENTICATORS, authenticators);
           }
           // Both post-process containers are made only once, so queued messages and their audit
           // types survive across calls within the session.
           if(!authStatus.has(POST_PROCESS)){
        	   authStatus.put(POST_PROCESS, new JSONArray());
           }
           if(!authStatus.has(POST_PROCESS_AUDIT_TYPES)){
        	   authStatus.put(POST_PROCESS_AUDIT_TYPES, new JSONObject());
           }
            Boolean authResult = false;
            Boolean isUserDisclaimer = false;
            // The forced default-password change is looked up only for registered installs;
            // otherwise it stays off.
            boolean isForceLoginChangePasswordEnabled = CommonUtil.isRegisteredUser() ? ForcePasswordResetHandler.forceUsersToChangePassword() : false;
            
            try{
                // If the name or domain of this request differs from the one pinned in the session
                // by an earlier pass, the pinned identity is used for the audit, the session is
                // invalidated and the attempt fails, so a later step cannot switch users.
                if(authStatus.has("LOGIN_NAME") && authStatus.has("DOMAIN_NAME")) { // This condition to establish the match of loginname and domainname in session attribute.
                    String authLoginName = authStatus.optString("LOGIN_NAME", null);
                    String authDomainName = authStatus.optString("DOMAIN_NAME", null);
                    if(!loginName.equalsIgnoreCase(authLoginName) || !domainName.equalsIgnoreCase(authDomainName)) {
                        loginName = authLoginName;
                        domainName = authDomainName;
                        auditType="adssp.reports.audit_report.user_attempts.type_manual_login_text";
						errMsg="adssp.login.common.error.tfa.session_attrib_differs";
                        request.setAttribute("message",errMsg);
                        request.setAttribute("messageType","error");
                        request.setAttribute("showLoginPage",   "true");
                        session.invalidate();
                        throw new LoginException("TWO_FACTOR");
                    }
                }                
                // RSAAuthenticator without its own entry is the resume path after an MFA or
                // disclaimer page: the password is not checked again, and the result comes from
                // the session flags those pages set.
                if(!authStatus.has(authRule) && authRule.equals("RSAAuthenticator")) {
                    String operation = (String) session.getAttribute("PSS_OPERATION");
                    if(operation != null) {
                        if(operation.equalsIgnoreCase("twofactor") && session.getAttribute("MFA_CLIENT_PROPS")!=null) {
                            JSONObject mfaClientProps = (JSONObject) session.getAttribute("MFA_CLIENT_PROPS");
                            if(mfaClientProps != null && mfaClientProps.has("MFA_STATUS"))
                            {
                                JSONObject mfaStatus = mfaClientProps.optJSONObject("MFA_STATUS");

                                // Any MFA status other than SUCCESS fails the login, with the
                                // status message as the error key.
                                if(!mfaStatus.optString("STATUS").equalsIgnoreCase("SUCCESS"))
                                    throw new LoginException(mfaStatus.optString("STATUS_MESSAGE"));

                                // When trust was requested, a trust cookie value is built for this
                                // user and policy and kept in the session; the trust mode defaults
                                // to web portal login if none is stored.
                                if(mfaClientProps.has("TRUST"))
                                {
                                    EnrollmentToken enrollmentToken = (EnrollmentToken) session.getAttribute("ENROLLMENT_TOKEN");
                                    session.setAttribute("ADSSPTFACookie", MFAUtil.createADSSPTFACookie(request, loginName, domainName, enrollmentToken.getPolicyId(), mfaClientProps.optLong("MFA_TRUST_MODE_ID",MFAUtil.TRUST_MODE_WEBPORTAL_LOGIN)));
                                }
                                if(mfaClientProps.has("AUDIT_TYPE"))
                                {
                                    auditType="adssp.reports.audit_report.user_attempts.type_manual_login_text";
                                    isTFAAudit = true;
                                }
                                
                                authResult = true;
                                // Marking TWO_FACTOR as COMPLETED lets the completion loop below
                                // pass that step on this call.
                                authStatus.put("TWO_FACTOR", new JSONObject().put(AUTH_STATE, COMPLETED));
                                // This message is in POST_PROCESS_EXCEPTIONS, so the catch below
                                // turns it into a deferred step instead of a failure.
                                if(session.getAttribute("PWD_EXPIRED")!=null)
                                    throw new LoginException("adssp.login.common.error.must_change_pwd");
                            }
                        }
                            
                        else if(operation.equalsIgnoreCase("disclaimer") && (Boolean) session.getAttribute("DISCLAIMER_ACCEPTED")) {
                        	// isUserDisclaimer stops the success audit below, so accepting the
                        	// disclaimer does not add a second login record.
                        	isUserDisclaimer = true;
                        	authResult = true;
                    	}
                    }
                }
                else {
                    // For every other rule, the result is whatever authenticate() returns.
                    authResult = authenticate();
                }
                // userLoggedOnCount is above zero only when concurrent logins are denied; SAML SSO
                // logins are exempt. The session login id is removed before the rejection.
                if(authResult && userLoggedOnCount(loginName, domainName)>0 && request.getSession().getAttribute("SAML_SSO_LOGIN") == null){
                    authResult = false;
					session.removeAttribute("ADMP_SESSION_LOGIN_ID");
                    throw new LoginException("adssp.login.common.error.user_already_loggedin");
                }
            } 
            catch(LoginException l) {
                // If it is the above PostException so ignore the exception thrown and set the authentication results to true
                if(authStatus.has(authRule)) {
                  	// The TRUST choice is kept across failures: it becomes "checked" if the
                  	// request sends TRUST or the stored value is already "checked", and ""
                  	// otherwise. Example: stored "checked" with no parameter stays "checked".
                  	JSONObject authRuleJson = authStatus.getJSONObject(authRule);
	            	String retriveTrust = (request.getParameter("TRUST") == null && (authRuleJson.get("TRUST") == null || !"checked".equalsIgnoreCase((String) authRuleJson.get("TRUST"))))  ? "" : "checked";
	            	authRuleJson.put("TRUST", retriveTrust);
	            	authStatus.put(authRule, authRuleJson);
	            }
                // For a deferred message the concurrent-login check is run here, because the throw
                // skipped the one in the try. The message and the current audit type are then
                // queued, and the login continues as a success.
                if(Arrays.asList(POST_PROCESS_EXCEPTIONS).contains(l.getMessage())){
                	if(userLoggedOnCount(loginName, domainName)>0 && request.getSession().getAttribute("SAML_SSO_LOGIN") == null){
	                    authResult = false;
						session.removeAttribute("ADMP_SESSION_LOGIN_ID");
	                    throw new LoginException("adssp.login.common.error.user_already_loggedin");
	                }
                	authResult = true;	                
	                // Allow the user to login in this case, following lines of code handles the post login work which needs to be performed
	                if(l.getMessage().contains("must_change_pwd")){
	            	   session.setAttribute("IS_UMCP_REQUEST", true);
	                }
	                authStatus.getJSONArray(POST_PROCESS).put(l.getMessage());
	                authStatus.getJSONObject(POST_PROCESS_AUDIT_TYPES).put(l.getMessage(), auditType);
	                errMsg = "";
                } else {
            		// All other failures go to the outer handler, which audits them and maps the
            		// message.
            		throw l;
                }
            }
            if("".equals(auditType)){
            	auditType="adssp.reports.audit_report.user_attempts.type_manual_login_text"; // No i18N
            }
            Boolean isCookieValid = false;
            if(authResult) {

                // SAML SSO sets the audit type unless the MFA resume path already chose it; a
                // system MFA session overrides both, because it is checked last.
                if(request.getSession().getAttribute("SAML_SSO_LOGIN") != null && (!isTFAAudit))
                {
                    auditType = "adssp.reports.audit_report.user_attempts.type_saml_sso_login";
                }
                
                //--For audit log when system user authentication done---//
                if(MFAUtil.hasSystemMFASession(session))
                {
                    auditType = MFAUtil.getSystemMFAAuditType(session); //Gets audit_key for success of audit type.
                }
                
                // The success record is skipped after a disclaimer and for SSO login requests,
                // which are logged in one place elsewhere.
                if( !isUserDisclaimer && (!IDMAPIFactory.getIdmApplicationsImpl().isSSOLoginRequest(request))) //In SSO we will add only one log.
                {
                	AuditAPI.getInstance().addUserAttemptsAuditLog(CommonUtil.getIPAddress(request), ReportUtil.getSSPAccessMode(request), loginName, domainName, auditType, errMsg, -1, (Long) session.getAttribute("POLICY_ID")); // No i18N
                }
                
                // The flag is stored as a String; Boolean.valueOf gives false when it is absent or
                // not "true".
                if(Boolean.valueOf((String)session.getAttribute("isUMCPYetToBeAudited"))) {
                		umcpAudit(session);
                }
                // With no policy in the session (-1), the policy, DN, groups and roles come from
                // isValidDomainUser and are stored in both the session and sessionHash; any error
                // aborts the login with its message.
                Long policyId = (session.getAttribute("POLICY_ID") != null )?(Long)session.getAttribute("POLICY_ID"):new Long(-1);
               	if(policyId.longValue() == -1){
               		try{
               			Hashtable polPermission = ADMPADAuthenticator.isValidDomainUser(loginName,domainName);
               			policyId = (Long)polPermission.get("policyId");
               			ArrayList groupGUIDList = (ArrayList)polPermission.get("userGroupsGuid");
                        ArrayList roles = ADSSPRoleHandler.getRoles(request,policyId,loginName,domainName,groupGUIDList); 
						sessionHash.put("USER_DN",polPermission.get("distinguishedName"));
		 				sessionHash.put("userGroups",polPermission.get("userGroups"));
		 				sessionHash.put("ROLES",roles);
                        session.setAttribute("POLICY_ID", policyId);
                        session.setAttribute("USER_DN",polPermission.get("distinguishedName"));
                        session.setAttribute("userGroups",polPermission.get("userGroups"));
                        session.setAttribute("userGroupsGuid",polPermission.get("userGroups"));
                        session.setAttribute("ROLES",roles);
                      }
                      catch(Exception e){
                     	 logger.log(Level.SEVERE,":: Exception in login():: "+e.getMessage(),e); // No I18N
						 throw new LoginException(e.getMessage());
                      }
               }
               
               // An SSO apps MFA login chooses both the trust validity column and the trust mode
               // used to check the cookie.
               Boolean isSSOAPPSMFALogin = MFAUtil.hasSSOAPPSMFASession(request);
               
				String isTrustEnabled = MFAUtil.getRequiredPCValue(policyId, isSSOAPPSMFALogin ? "SSO_APPS_MFA_TRUST_VALIDITY" : "TFA_COOKIE_VALIDITY", "SSPSecurity");              
                // A stored validity of "0" turns trust cookies off; otherwise a matching cookie
                // lets the user finish without the pending steps (see the final success check).
                isCookieValid = !(isTrustEnabled.equals("0")) && MFAUtil.isValidCookiePresent(request,loginName,domainName,policyId,isSSOAPPSMFALogin ? MFAUtil.TRUST_MODE_SSO_APPS_MFA : MFAUtil.TRUST_MODE_WEBPORTAL_LOGIN);
               	logger.log(Level.INFO, "isCookieValid : "+isCookieValid+"\t loginName : "+loginName+"\t domainName : "+domainName+"\t ip : "+request.getRemoteAddr());
                JSONObject requestObject = new JSONObject();
                CommonUtil.parseRequest(request, requestObject);
				MFAUtil.parseRequestForMFA(request, requestObject);

                // MFA planning runs only on the first pass, when no trust cookie is valid and no
                // authenticator list exists yet; later passes take the else branch and mark the
                // current rule COMPLETED.
                if(!isCookieValid && !authStatus.has(AUTHENTICATORS) ) {
	                JSONArray authenticators = new JSONArray();
					if(policyId != null) {
                        boolean isSAMLLogin = request.getSession().getAttribute("SAML_SSO_LOGIN") != null;
                        Boolean isOauthLogin = com.calvodex.ads.fw.util.CommonUtil.getCookie(request,"OAUTH_REQUEST_ID") != null;
						boolean isSSOLogin = isSAMLLogin || isOauthLogin;
                        boolean isSAMLIDPSSOLogin =request.getSession().getAttribute("IS_SAML_AUTH_REQ") != null;
                        request.getSession().removeAttribute("IS_SAML_AUTH_REQ");//No i18N
                        // If the INCLUDE_SAML_TFA_LOGIN parameter is absent, SAML IdP logins do
                        // not include the second factor.
                        boolean includeSAMLSSOTFA = ADSSPPersUtil.getSyMParameter("INCLUDE_SAML_TFA_LOGIN") != null ? Boolean.parseBoolean(ADSSPPersUtil.getSyMParameter("INCLUDE_SAML_TFA_LOGIN")) : false;//No i18N
                        DataObject accountDO = com.calvodex.adssp.server.authentication.ADAuthHandler.getAccountDO(loginName,domainName,serviceName);
                        // A domain user missing from the database is added and its roles are
                        // rebuilt from the group GUIDs; the ADSSP_AUTHENTICATION domain is not
                        // added here.
                        if(!ADSSP_AUTHENTICATION.equals(domainName) && (accountDO == null || accountDO.isEmpty()))
                        {
                            try
                            {
                                ADMPUserHandler.addDomainUser(loginName,domainName); //add the user in db
                                accountDO = com.calvodex.adssp.server.authentication.ADAuthHandler.getAccountDO(loginName, domainName, serviceName);
                                ArrayList groupGUIDList = GroupUtil.getGroupsGUIDListFromDN((ArrayList)sessionHash.get("userGroups"),domainName);
                                ArrayList roles = ADSSPRoleHandler.getRoles(request,policyId,loginName,domainName,groupGUIDList);
                                session.setAttribute("ROLES",roles);
                                sessionHash.put("ROLES",roles);
                            }
                            catch(ADSSPException sspEx)
                            {
                                throw new LoginException(sspEx.getMessage(request));
                            }
                            catch(Exception e)
                            {
                                throw new LoginException(e.getMessage());
                            }
                        }
                        Row row = accountDO.getRow("AaaLogin");
                        Long loginId  = (Long)row.get("LOGIN_ID");

                        boolean isSSOAppsModuleLicensed = false;
                        if(isSSOLogin)
                        {
                            try
                            {
                                // On product version 6.0 or later the per-login EMFA license
                                // decides; below that, the CLOUD_APPS_MFA module license does. A
                                // license exception is only logged, and the flag stays false.
                                isSSOAppsModuleLicensed = LicenseManager.getInstance().getLicenseProductVersion(null) >= 6.0 ? MFAUtil.isEMFALicensed(loginId).booleanValue() : LicenseManager.getInstance().isModuleLicensed("CLOUD_APPS_MFA"); // License validation for SSO Login.
                            }
                            catch(com.calvodex.adssp.server.exception.ADSSPException e)
                            {
                                logger.log(Level.SEVERE,"Endpoint License Exception ",e);
                            }
                        }

                        // Because && binds before ||, the exemption holds for a SAML IdP login
                        // without SAML TFA, for the free tool module, or for an SSO login without
                        // the licensed module. Example: SSO true and licensed false gives an
                        // exemption.
                        boolean tfaExemption = (((isSAMLIDPSSOLogin && !includeSAMLSSOTFA) || LicenseUtil.isFreeToolModule()) || isSSOLogin && !isSSOAppsModuleLicensed);

                        if(!tfaExemption) {
							JSONArray tfaAuthDetails = null;
							String tfaModule="";
                            if(!ADSSP_AUTHENTICATION.equals(domainName)) //Adding support for Web app login
							{
                                // The SSO apps settings are used only for SSO logins outside the
                                // ADSSP_AUTHENTICATION domain.
                                tfaModule = isSSOLogin ? "SSPSSOAppsMFAVerificationsSettings" : "SSPTFAVerificationsSettings"; //No i18N
							} 
							else {
                                tfaModule = "SSPTFAVerificationsSettings"; //No i18N
							}
                            Boolean isTFASkipped = Boolean.valueOf(String.valueOf(session.getAttribute("IS_TFA_SKIPPED_USER")));
                            // An empty result means no verification method is set up for this
                            // policy, so no TWO_FACTOR step is added and the list stays empty.
                            tfaAuthDetails = MFAConfigurationHandler.getIdentityDetails(policyId, requestObject, false, tfaModule, true);
							if (tfaAuthDetails.length() > 0)
                            {
                                JSONArray colNames = new JSONArray();
                                if(!ADSSP_AUTHENTICATION.equals(domainName)) //Adding support for Web app login
                                {
                                    // Domain logins read both the product and the SSO apps
                                    // columns; the ADSSP_AUTHENTICATION domain reads only the
                                    // product columns below.
                                    colNames = colNames.put("PRODUCT_MFA_NO_OF_FACTORS").put("SSO_APPS_MFA_NO_OF_FACTORS").put("PRODUCT_MFA_SESSION_EXPIRY_TIME").put("HIDE_CAPTCHA").put("PRODUCT_MFA_SESSION_EXPIRY").
                                    put("ENABLE_SSO_APPS_MFA_SESSION_EXPIRY").put("SSO_APPS_MFA_SESSION_EXPIRY_TIME").put("SSO_APPS_MFA_PWDLESS_LOGIN").put("PRODUCT_MFA_PWDLESS_LOGIN")
                                            .put("SSO_APPS_MFA_SKIP_AND_ENROLL").put("SSO_APPS_MFA_TRUST_VALIDITY").put("TFA_COOKIE_VALIDITY")
                                            .put("SKIP_CHOOSE_RECIPIENT").put("PRODUCT_MFA_SKIP_AND_ENROLL");
                                }
                                else
                                {
                                    colNames = colNames.put("PRODUCT_MFA_NO_OF_FACTORS").put("PRODUCT_MFA_SESSION_EXPIRY_TIME").put("HIDE_CAPTCHA").put("PRODUCT_MFA_SESSION_EXPIRY").put("PRODUCT_MFA_PWDLESS_LOGIN").put("TFA_COOKIE_VALIDITY");
                                }

                                JSONObject colValues = MFAUtil.getRequiredPCValues(policyId, colNames , "SSPSecurity");
                                int noOfFactors = 0;
                                String sessionExpiryTime = "";
                                if(!ADSSP_AUTHENTICATION.equals(domainName)) // Adding support for Web app login.
                                {
                                    // The factor count defaults to 1. The expiry time is "-1"
                                    // whenever the matching expiry switch is off; the product
                                    // switch is enabled only when it equals the string "1".
                                    noOfFactors = isSSOLogin ? colValues.optInt("SSO_APPS_MFA_NO_OF_FACTORS", 1) : colValues.optInt("PRODUCT_MFA_NO_OF_FACTORS",1);
                                     sessionExpiryTime = isSSOLogin ? colValues.optBoolean("ENABLE_SSO_APPS_MFA_SESSION_EXPIRY")? (String) colValues.get("SSO_APPS_MFA_SESSION_EXPIRY_TIME") : "-1" : (colValues.get("PRODUCT_MFA_SESSION_EXPIRY").equals("1")? (String) colValues.get("PRODUCT_MFA_SESSION_EXPIRY_TIME") : "-1");
                                }
                                else
                                {
                                    noOfFactors = colValues.optInt("PRODUCT_MFA_NO_OF_FACTORS",1);
                                    sessionExpiryTime = (colValues.get("PRODUCT_MFA_SESSION_EXPIRY").equals("1")? (String) colValues.get("PRODUCT_MFA_SESSION_EXPIRY_TIME") : "-1");
                                }

								EnrollmentToken enrollmentToken = LoginUtil.getLoginEnrollmentToken(loginId, policyId, tfaAuthDetails, tfaModule, noOfFactors, requestObject);
								session.setAttribute("ENROLLMENT_TOKEN", enrollmentToken);
                                session.setAttribute("MFA_PROPS", null);
                                
								// The factor count is raised to at least the number of mandatory
								// enrolled methods. Example: configured 1 with 2 mandatory gives
								// 2.
								noOfFactors = (enrollmentToken.getMandatoryEnrolledAuths().size() > noOfFactors) ? enrollmentToken.getMandatoryEnrolledAuths().size() : noOfFactors;
								// A partially enrolled user has something to verify, so TWO_FACTOR
								// is added and MFA client props are built. PSS_OPERATION
								// "twoFactor" is what the resume check near the top matches,
								// ignoring case, on the next pass.
								if (enrollmentToken.isPartiallyEnrolled())
                                {
                                    // The failure redirect starts as the login page and is
                                    // switched to the authorization endpoint in the case tested
                                    // just below.
                                    String errorApi = "/showLogin.cc?action=authenticationFailed&isFromTFA=true"; //No I18N
                                    if(request.getSession().getAttribute("showDomainUserLogin") == "false" && !requestObject.optBoolean("isMobile"))//No I18N
                                    {
                                        errorApi =  "/authorization.do?action=authenticationFailed&isFromTFA=true"; //No I18N
                                    }
                                    requestObject.put("ERROR_API", errorApi);
									requestObject.put("MFA_NO_OF_FACTORS", noOfFactors);
                                    Boolean isPwdlessLoginEnabled = colValues.optBoolean(isSSOLogin ? "SSO_APPS_MFA_PWDLESS_LOGIN" : "PRODUCT_MFA_PWDLESS_LOGIN");
                                    // The trust checkbox is hidden when passwordless login is on
                                    // for this module.
                                    requestObject.put("SHOW_TRUST", !isPwdlessLoginEnabled);
                                    requestObject.put("POLICY_ID", policyId);

                                    JSONObject mfaProps = isSSOLogin ? LoginUtil.constructSSOAppsLoginMFAProps(enrollmentToken, requestObject, colValues) : LoginUtil.constructLoginMFAProps(enrollmentToken, requestObject, colValues);
                                    authenticators.put("TWO_FACTOR");
                                    session.setAttribute("MFA_CLIENT_PROPS", mfaProps);
                                    session.setAttribute("PSS_OPERATION", "twoFactor");
								}

                                if (!enrollmentToken.isEnrolled())
                                {
                                    // The ADSSP_AUTHENTICATION domain keeps the default true;
                                    // other domains read the skip-and-enroll switch for their
                                    // module.
                                    Boolean skipTFAAndEnroll = true;
                                    if(!ADSSP_AUTHENTICATION.equals(domainName)) //Adding support for Web app login.
                                    {
                                         skipTFAAndEnroll  = isSSOLogin ? colValues.optBoolean("SSO_APPS_MFA_SKIP_AND_ENROLL") : colValues.optBoolean("PRODUCT_MFA_SKIP_AND_ENROLL");
                                    }
									// An unenrolled user may continue only when skip-and-enroll is
									// on and the token says they can enroll; otherwise the login
									// fails with tfa-not-configured.
									if (!(skipTFAAndEnroll && enrollmentToken.isAbleToEnroll()))
                                    {
                                        request.setAttribute("showLoginPage", "true");
                                        request.setAttribute("message", "You are required to enroll to use this service.");
                                        request.setAttribute("messageType", "error");
                                        EnrollmentHandler.getProductEnrollmentToken(loginId, policyId, new JSONObject());
										throw new LoginException("adssp.login.tfa.tfa_not_configured");
									}
                                    session.setAttribute("SESSION_EXPIRY_TIME", sessionExpiryTime);
									// The enroll-allowed mark is read after completion to decide
									// whether the user is sent to enrollment.
									enrollmentToken.setEnrollAllowed(true);

								}
                                try
                                {
                                    // For SSO logins on 6.0 or later an EMFA license is taken for
                                    // this login; a failure becomes the license-exceeded error.
                                    if(isSSOLogin && LicenseManager.getInstance().getLicenseProductVersion(null) >= 6.0)
                                        MFAUtil.consumeEMFALicenseIfNot(loginId,loginName,domainName); //need to consume restricted endpoint module
                                }
                                catch(com.calvodex.adssp.server.exception.ADSSPException e)
                                {
                                    logger.log(Level.INFO,"Authenticator ::  login : Error occured during license consumption ",e);
                                    throw new LoginException("adssp.exception.java.license.license_exceeded_contact_admin");
                                }
							}
                        } //End of tfaExemption check
                    } //End of policyId check
                    // The list is stored even when empty, which the completion loop treats as
                    // nothing pending; the current authenticator starts as this rule.
                    authStatus.put(AUTHENTICATORS, authenticators);
                    authStatus.put(CURRENT_AUTHENTICATOR, authRule);
                    // Trust validity defaults to 1; when the type is DAYS (also the default),
                    // TFA_COOKIE_VALIDITY is used with 180 as its default. Example: type HOURS
                    // keeps 1. A non-numeric value throws here.
                    int validityPeriod = 1;
                    JSONObject ssoAppsTrustValidity = MFAUtil.getTFACookieValidity(policyId, new JSONArray(new Object[]{"TFA_COOKIE_VALIDITY", "TFA_COOKIE_VALIDITY_TYPE"})); // TFA cookie needs to be accessed

                    if("DAYS".equals(ssoAppsTrustValidity.optString("TFA_COOKIE_VALIDITY_TYPE","DAYS")))//No i18N
                    {
                        validityPeriod = Integer.valueOf(ssoAppsTrustValidity.optString("TFA_COOKIE_VALIDITY","180")); //No i18N
                    }                    
                    authStatus.put("TFA_COOKIE_VALIDITY",validityPeriod);
                    
                } else {
                    // On later passes a success marks the current rule's step COMPLETED.
                    if(authStatus.has(authRule)) {
                	   authStatus.getJSONObject(authRule).put(AUTH_STATE, COMPLETED);
                    }
                }
                Boolean isAuthenticationCompleted = true;
                // Stops at the first listed step that has no entry or is not COMPLETED and makes
                // it current. Example: ["TWO_FACTOR"] with no TWO_FACTOR state makes it current
                // and incomplete; an empty list counts as complete.
                for(int i=0; authStatus.has(AUTHENTICATORS) && i<authStatus.getJSONArray(AUTHENTICATORS).length(); i++) {
                	String authenticator = authStatus.getJSONArray(AUTHENTICATORS).getString(i);
                	if(!authStatus.has(authenticator) || (authStatus.has(authenticator) && (!authStatus.getJSONObject(authenticator).has(AUTH_STATE) || (authStatus.getJSONObject(authenticator).has(AUTH_STATE) && authStatus.getJSONObject(authenticator).getInt(AUTH_STATE)!=COMPLETED)))) {
                		authStatus.put(CURRENT_AUTHENTICATOR, authenticator);
                		isAuthenticationCompleted = false;
                		break;
                	}
                }
// The identity pinned here is what the mismatch check at the start of the next pass compares
// against.
authStatus.put("LOGIN_NAME",loginName);
authStatus.put("DOMAIN_NAME",domainName);
session.setAttribute(AUTH_STATUS, authStatus);
// Login finishes only when this call succeeded and either the trust cookie is valid or no step is
// pending.
if((authResult && (isCookieValid || isAuthenticationCompleted))) {
    EnrollmentToken enrollmentToken = (EnrollmentToken) session.getAttribute("ENROLLMENT_TOKEN");
    JSONObject mfaProps = (JSONObject) session.getAttribute("MFA_CLIENT_PROPS");
    
    //-----------------------Post verification enrollment-----------------------------------------//
    String tfaModule = "";
    if(!ADSSP_AUTHENTICATION.equals(domainName)) //Adding support for Web app login
    {
        // Here the module follows the SSO apps MFA session flag, not the SSO login flags used
        // during planning.
        tfaModule = isSSOAPPSMFALogin ? "SSPSSOAppsMFAVerificationsSettings" : "SSPTFAVerificationsSettings"; //No i18N
    }
    else
    {
        tfaModule = "SSPTFAVerificationsSettings"; //No i18N
    }

       
    JSONArray tfaAuthDetails = MFAConfigurationHandler.getIdentityDetails(policyId, requestObject, false, tfaModule, true);
    if(tfaAuthDetails.length() > 0)
    {
        if(!ADSSP_AUTHENTICATION.equals(domainName)) //Adding support for Web app login
        {
            // Post-verification enrollment applies when the policy mask shares a bit with this
            // module's bit. Example: a mask of 5 and a module bit of 4 give 5 & 4 = 4, which is
            // not 0, so it applies.
            int bitValue = (int) DBUtil.getColumnValue("SSPSecurity", "MFA_FORCE_ENROLLMENT_OTHER_MODULES_MASK", new Criteria(new Column("SSPSecurity","POLICY_ID"), policyId, 0));
            int moduleBitValue = isSSOAPPSMFALogin ? MFAConfigurationHandler.MFAModule.SSO.getBitValue() : MFAConfigurationHandler.MFAModule.LOGIN.getBitValue();
            Boolean postVerificationEnrollment = (bitValue & moduleBitValue ) != 0;//Need to do post Verification enrollment

            if(postVerificationEnrollment) 
            {
                // A token left by skip-and-enroll is recomputed; otherwise a new product
                // enrollment token is fetched.
                if( enrollmentToken != null ) //skip and enroll case
                {
                    EnrollmentHandler.reComputeEnrollmentToken(enrollmentToken,requestObject);
                }
                else //Verification based Enrollment
                {
                    enrollmentToken = EnrollmentHandler.getProductEnrollmentToken(UserUtil.getLoginId(loginName, domainName), policyId,requestObject);
                }
            }
        }

        // MFA counts as verified only when the stored client props hold an MFA_STATUS whose STATUS
        // is SUCCESS.
        Boolean isMFAVerified = (mfaProps != null && mfaProps.optJSONObject("MFA_STATUS").optString("STATUS").equals("SUCCESS"));
        // The token is kept and the user flagged for enrollment when enrollable methods remain and
        // the user passed by cookie, by MFA, or through skip-and-enroll.
        if((isCookieValid || isMFAVerified || ((enrollmentToken != null)&&(enrollmentToken.isEnrollAllowed()))) && enrollmentToken!=null && enrollmentToken.containsEnrollableAuths())
        {      
            session.setAttribute("ENROLLMENT_TOKEN", enrollmentToken);
            session.setAttribute("IS_TFA_SKIPPED_USER", true);
            if(mfaProps != null)
            {
                session.setAttribute("SESSION_EXPIRY_TIME", mfaProps.optString("SESSION_EXPIRY_TIME"));
            }
        }
    } //----------------------------------------------------------------------------------------------------------------------------------//
    
    // Replays one deferred message: the first is taken, the rest are kept, its saved audit type is
    // restored and it is thrown. Example: ["a","b"] throws "a" and leaves ["b"] for the next call.
    if(authStatus.getJSONArray(POST_PROCESS).length()>0) {
        // Allow the user to login in this case, following lines of code handles the post login work which needs to be performed
    	String exception = authStatus.getJSONArray(POST_PROCESS).getString(0);
        JSONArray tempJSONArr = new JSONArray();
        if(authStatus.getJSONArray(POST_PROCESS).length()>1) {
            for(int i=1;i<authStatus.getJSONArray(POST_PROCESS).length();i++) {
                tempJSONArr.put (authStatus.getJSONArray(POST_PROCESS).getString(i));
            }
         } 
         authStatus.remove(POST_PROCESS);
         authStatus.put(POST_PROCESS, tempJSONArr);
         auditType=authStatus.getJSONObject(POST_PROCESS_AUDIT_TYPES).optString(exception, null);
         throw new LoginException(exception);
    }

                // Default accounts may be forced to change their shipped password before they can
                // finish logging in.
                boolean isApplicationDomainUser = ForcePasswordResetHandler.isDefaultAccount(loginName, domainName);
                ADSObjectBuilder adsobject = ADSObjectBuilder.getInstance();
                // An admin coming from the mobile app is not forced to change the password.
                if(ADSSPRoleHandler.isADSSPUser((Long)session.getAttribute("ADMP_SESSION_LOGIN_ID")) && MobileUtil.isMobileForward(request)) {
            		// If the request is for mobile, and the user role is Admins skip the force password change
                	isForceLoginChangePasswordEnabled=false;
                }
                if(isApplicationDomainUser && isForceLoginChangePasswordEnabled){
                	JSONObject userObject = JSONUtil.getJSONObject(adsobject.getProductDataProviderImpl().getAllDefaultAccounts(),"USER_NAME",loginName);
                    if(userObject != null && userObject.optBoolean("FORCE_LOGIN_CHANGE_PASSWORD_ENABLED")){
                    	boolean forceLoginChangePassword = session.getAttribute("FORCE_LOGIN_CHANGE_PASSWORD") != null ? (boolean)session.getAttribute("FORCE_LOGIN_CHANGE_PASSWORD") : false;
                    	boolean changePasswordSuccess = session.getAttribute("CHANGE_PASSWORD_SUCCESS") != null ? (boolean)session.getAttribute("CHANGE_PASSWORD_SUCCESS") : false;
                    	// While the session flag is set, each pass repeats the
                    	// must-change-password error.
                    	if(forceLoginChangePassword){
                    		logger.log(Level.INFO,"Re-Initiate default admin account password change...");
                        	throw new LoginException("adssp.login.common.error.must_change_pwd");
                    	}
						else if(!ForcePasswordResetHandler.isDefaultPasswordChanged(userObject)){
                            session.setAttribute("FORCE_LOGIN_CHANGE_PASSWORD",true);
                            session.setAttribute("FORCE_CHANGE_LOGIN_NAME",loginName);
                            session.setAttribute("FORCE_CHANGE_DOMAIN_NAME", domainName); 
                            logger.log(Level.INFO,"Initiate default admin account password change...");
                        	throw new LoginException("adssp.login.common.error.must_change_pwd");
                    	} else if(changePasswordSuccess && !authRule.equals(ForcePasswordResetUtil.getResetPasswordParamValue("AUTHRULENAME"))) {
                    		throw new LoginException("ads.login.page.invalid_auth_rule");
                    	}
                    }
                } else if(adsobject.getProductDataProviderImpl().isAccessRestricted(loginName, domainName) && ADSSPRoleHandler.isADSSPUser(UserUtil.getLoginId(loginName, domainName))){
                    throw new LoginException("adssp.login.page.complete_admin_security_actions");
                }
                JSONObject disclaimerSettings = ADSSPPersUtil.getUserDisclaimerSettings();
                String disclaimerStatus = (String) disclaimerSettings.optString("USER_DISCLAIMER_ENABLE_STATUS");
                Boolean isSAMLSSOAppsLogin = Boolean.valueOf(String.valueOf(request.getSession().getAttribute("SAML_SSO_LOGIN")));
                
                // The disclaimer is shown when it is enabled, the install is not the free tool,
                // the user has not accepted it, the domain is not ADSSP_AUTHENTICATION, and there
                // is no system MFA session.
                if("true".equals(disclaimerStatus) && !LicenseUtil.isFreeToolModule()&& (!com.adventnet.sym.adsm.common.server.util.UserUtil.isUserDisclaimerAccepted(UserUtil.getLoginId(loginName, domainName))) && !ADSSP_AUTHENTICATION.equalsIgnoreCase(domainName) && MFAUtil.hasNoSystemMFASession(session)) 
                {
                    // Turned off so that the USER_DISCLAIMER throw below is not audited as a
                    // failed login.
                    needAudit = false ;
					Hashtable aaaDetails = (Hashtable)session.getAttribute("ADMP_AAA_DETAILS");
                    Long actionId = PrivilegeAuthorizer.Handler.getActionId(PrivilegeAuthorizer.PERMISSION.USER_DISCLAIMER);
                    // The session attributes are set up here if missing, so that the disclaimer
                    // page can be authorized through FEATURE_BASED_ACTION_ID.
                    if(aaaDetails == null)
					{
						this.accountDO=ADAuthHandler.getAccountDO(loginName, domainName, serviceName);
						setSessionAttributes(accountDO, session, rb, sessionHash);
						aaaDetails = (Hashtable)session.getAttribute("ADMP_AAA_DETAILS");
					}
					if(actionId != null)
					{
						List featureBasedActionIds = new ArrayList(); 
						featureBasedActionIds.add(actionId);
						aaaDetails.put("FEATURE_BASED_ACTION_ID",featureBasedActionIds);
					}
                    // SAML SSO apps logins are not sent to the page; the session is flagged
                    // instead and the login goes on.
                    if(!isSAMLSSOAppsLogin)
                        throw new LoginException("USER_DISCLAIMER"); // to display user disclaimer page
                    session.setAttribute("USER_DISCLAIMER_ENABLE_STATUS",true);
                }
                

    	// construct our own userprincipal object
    	createUserPrincipal();
        // commit() needs this principal; removing AUTH_STATUS makes the next login start a new
        // chain.
        principal = new UserPrincipal(loginName);
        session.removeAttribute(AUTH_STATUS);
        logger.log(Level.INFO, "principal object constructed is : {0}",principal);
        return true;
    
}
                // further authentication steps are still pending
                throw new Exception("TWO_FACTOR");
            }
    	logger.log(Level.INFO, "AuthRule [{2}] : authenticate failed for the user [{0}] of domain [{1}], and hence returning return false", new String[]{loginName,domainName,authRule}); // No i18N
        return false;

        } 
        catch(LoginException le) {
            // An errMsg set earlier, such as the session mismatch key, is kept and the exception
            // logged; otherwise the exception message becomes errMsg.
            if(errMsg!=null && !"".equals(errMsg)) {
            logger.log(Level.SEVERE,":: Exception in login():: "+le.getMessage(),le); // No I18N
            }
            else
                errMsg = le.getMessage();
            //To avoid duplication of audit logs for domain Oauth login.
            if(IDMAPIFactory.getIdmApplicationsImpl().isSSOLoginRequest(request))
            {
                if(domainName.equalsIgnoreCase(ADSSP_AUTHENTICATION)) //ADSSP SSO Login, Need to audit here itself.
                    auditType = "adssp.reports.audit_report.user_attempts.type_saml_sso_login"; 
                else
                {
                    needAudit = false; //SSO with other domains is not audited here.
                }
            }
            if(needAudit) {
            	// Status is 1 when there is no error or the error is a deferred message, and 0
            	// otherwise.
            	int status = 0;
	            if("".equals(errMsg) || Arrays.asList(POST_PROCESS_EXCEPTIONS).contains(errMsg)){
	            	status = 1;
	           	}
	        		AuditAPI.getInstance().addUserAttemptsAuditLog(CommonUtil.getIPAddress(request), ReportUtil.getSSPAccessMode(request) , StringUtil.isEmpty(loginName) ? inputUserName : loginName, StringUtil.isEmpty(domainName) ? inputDomainName : domainName, auditType, errMsg, status, (Long) session.getAttribute("POLICY_ID")); // No i18N
            }
            // The original exception is rethrown unless errMsg is USER_NOT_FOUND, or it is
            // restricted, not allowed, and user-enumeration protection is both enabled and forced;
            // those cases become the generic invalid-login error.
            if((!errMsg.equalsIgnoreCase("USER_NOT_FOUND") && (LoginUtil.ALLOWED_ALERT_MSGS.has(errMsg) || !LoginUtil.RESTRICTED_ALERT_MSGS.has(errMsg) || !ADSSPPersUtil.isUserEnumerationEnabled() || !ADSSPPersUtil.isUserEnumerationForced()))){
                throw le;
            }
            throw new LoginException("adssp.login.common.error.invalid_login");
        } catch(Exception e) {
            // The same exposure rule applies here. A TWO_FACTOR message marks a pending step and
            // is rethrown without a log.
            if((!errMsg.equalsIgnoreCase("USER_NOT_FOUND")) && (LoginUtil.ALLOWED_ALERT_MSGS.has(errMsg) || !LoginUtil.RESTRICTED_ALERT_MSGS.has(errMsg) || !ADSSPPersUtil.isUserEnumerationEnabled() || !ADSSPPersUtil.isUserEnumerationForced())){
                if("TWO_FACTOR".equals(e.getMessage()))
                    throw new LoginException(e.getMessage());
                logger.log(Level.SEVERE,":: Exception in login():: "+e.getMessage(),e); //No I18N
                throw new LoginException(e.getMessage());
            }else{
                throw new LoginException("adssp.login.common.error.invalid_login");
            }

        } catch(OutOfMemoryError e) {
            logger.log(Level.SEVERE,":: Exception in login():: "+e.getMessage(),e); // No I18N
            // Running out of memory is mapped to a fixed message key so the caller still gets a
            // LoginException.
            errMsg = "adssp.error.text.out_of_memory";
            throw new LoginException(errMsg);
        } finally {
        	// X-Forwarded-Proto takes precedence over the request scheme, so HTTPS behind a proxy
        	// is detected.
        	String reqProtocol = request.getHeader("X-Forwarded-Proto") != null ? request.getHeader("X-Forwarded-Proto") : request.getScheme();
        	request.setAttribute("LOGIN_NAME", loginName);
        	request.setAttribute("DOMAIN_NAME", domainName);
			// Skipped after the session mismatch, since that path invalidated the session and
			// setting attributes on an invalidated session throws IllegalStateException.
			if(!errMsg.equalsIgnoreCase("adssp.login.common.error.tfa.session_attrib_differs")) {
        		session.setAttribute("IS_HTTPS_ENABLED", "https".equalsIgnoreCase(reqProtocol) && AccessURLHandler.isHttpsEnabled());
					session.removeAttribute("PWD_EXPIRED");
			} 
        	// Both thread locals are cleared on every exit so that the next request on this thread
        	// starts clean.
        	IDMThreadLocal.clean();
        	CAPUtil.clearThreadLocal();
        }
    }
    
    /**
     * Returns false when login() built no principal. Otherwise it adds the principal once, clears
     * any bad-login status, adds a RolePrincipal and a credential role for each role, and attaches
     * a credential that carries the new account session id.
     */
    public boolean commit() throws LoginException {
        if (principal == null) {
            logger.log(Level.SEVERE, "principal obj is null, commit failed");
            return false;
        } else {
            if(!subject.getPrincipals().contains(principal)) {
                subject.getPrincipals().add(principal);
            }

            removeBadLoginStatusIfPresent();

            List roleList = getRoles();
            WritableCredential wcr = constructWritableCredential();
            wcr.setHostName(hostName);
            
            String roleName = null;
            int noOfRoles = roleList.size();
            for(int i = 0; i < noOfRoles;i++){
                roleName = (String)roleList.get(i);
                subject.getPrincipals().add(new RolePrincipal(roleName));
                wcr.addRole(roleName);    
            }
            
            // The session id is created only after the roles are set on the credential, and is
            // stored on it before the credential is added to the Subject.
            Object sessionId = createAccSession();
            wcr.setSessionId(sessionId);
            subject.getPublicCredentials().add(wcr);
            
            logger.log(Level.FINEST, "[{0}] successfully logged in from the host [{1}]", new Object[]{principal.getName (), hostName});
            
            committed = true;
            return true;
        }
    }

    /**
     * Reads the session id through a SessionIdCallback and closes that account session; a callback
     * failure becomes a LoginException.
     */
    public boolean logout() throws LoginException {

        logger.log(Level.FINEST,"logout invoked");

    	if (callbackHandler == null) {
            throw new LoginException("No callbackHandler specified");
        }
        Callback callbacks[] = new Callback[1];
        callbacks[0] = new SessionIdCallback();

        Long sessionId = null;
        
        try {
            callbackHandler.handle(callbacks);
            sessionId = ((SessionIdCallback)callbacks[0])
                .getSessionId();

            logger.log(Level.FINEST,"sessionId obtained via callback is : {0}",sessionId);
        } catch (Exception e) {
            logger.log(Level.FINEST, "Error occured while handling callbacks: ", e);
            throw new LoginException("Error occured while handling callbacks");
        }
        
        closeAccSession(sessionId);
        
        return true;
    }
    
    /**
    * Updates the bad login count, logs out if already committed and
    * records the failed login credential.
    */
    public  boolean abort() throws LoginException {
        logger.log(Level.FINEST,"abort invoked");
        try {
            // The bad-login count is updated only for accounts that exist in the database. Any
            // exception is logged, and abort still returns true.
            accountDO=ADAuthHandler.getAccountDO(loginName, domainName, serviceName);
            
            if(accountDO != null && !accountDO.isEmpty())
            {
                updateBadLoginCount();
            }
            // An already committed login is logged out first, so its account session is closed.
            if(committed) {
               logout();
            }
            WritableCredential wcr = new WritableCredential();
            wcr.setHostName(hostName);
            wcr.setLoginName(loginName);
            wcr.setServiceName(serviceName);
            wcr.setDomainName(domainName);
            subject.getPublicCredentials().add(wcr);

            logger.log(Level.FINEST, "Login failed for [{0}] from the host [{1}]", new Object[]{loginName, hostName});
            principal = null;
        } catch(Exception e) {
            logger.log(Level.SEVERE,":: Exception in abort():: "+e.getMessage(),e);
        }
        return true;
    }
    
    /**
     * Loads the account and adds a missing domain user, including the ADSSP_AUTHENTICATION domain,
     * then copies the session attributes; the principal itself is made by login().
     */
    public void createUserPrincipal() throws LoginException, DataAccessException,Exception{
    
    	// first create the default account in database if not already existing
    	this.accountDO=ADAuthHandler.getAccountDO(loginName, domainName, serviceName);
    	if(accountDO == null || accountDO.isEmpty()) {
            try
            {
                ADMPUserHandler.addDomainUser(loginName,domainName); //add the user in db
                accountDO = ADAuthHandler.getAccountDO(loginName, domainName, serviceName);
            }
            catch(ADSSPException sspEx)
            {
                throw new LoginException(sspEx.getMessage(request));
            }
            catch(Exception e)
            {
                throw new LoginException(e.getMessage());
            }
        }
    	setSessionAttributes(accountDO,session,rb,sessionHash); // set the session attributes
    }
    
    /**
     * Refreshes the host names from the given request, which shadows the field, and then uses the
     * no-argument session creation of the parent class.
     */
    public Long createAccSession( HttpServletRequest request )
    throws PAMException {
        serverHostName = request==null?AuthUtil.getLocalHostName():request.getServerName();
        hostName = request==null?serverHostName:request.getRemoteHost();
    	return  (Long) super.createAccSession();
    }
      
   /**
    * Destroys an ended user session.
    */
    @Override
    public void closeAccSession(Long sessionId)
    throws PAMException {
        logger.log(Level.FINEST, "");
        super.closeAccSession(sessionId);
    }
    
    /**
     * The policy id is placed in sessionHash before the copy, so it ends up in the session too; a
     * null policy leaves sessionHash unchanged.
     */
    public void setSessionAttributes(DataObject accountDO,HttpSession session,AdventNetResourceBundle rb,Hashtable sessionHash,Long policyId) throws LoginException
	{
        if(policyId!=null)
        {
            sessionHash.put("POLICY_ID",policyId);
        }
        setSessionAttributes(accountDO,session,rb,sessionHash);
	}

    /**
     * Sets the login attributes first, then copies sessionHash, which can overwrite them, then
     * sets the locale, enrollment permission, AAA details, expiry and flags. Any exception is only
     * logged, so the session may be left partly filled.
     */
    public void setSessionAttributes(DataObject accountDO,HttpSession session,AdventNetResourceBundle rb,Hashtable sessionHash)
    {
        try
        {
            Row row = accountDO.getRow("AaaLogin");
            Long loginId = (Long)row.get("LOGIN_ID");

            session.setAttribute("LOGIN_NAME", loginName);//No I18N
            session.setAttribute("ADMP_SESSION_LOGIN_ID", loginId);

            session.setAttribute("DOMAIN_NAME",(String)row.get("DOMAINNAME"));
            
            session.setAttribute("licenseMessage", "false"); //No i18N
            Enumeration e = sessionHash.keys();
            while(e.hasMoreElements()) {
                String key=(String)e.nextElement();
                session.setAttribute(key,sessionHash.get(key));
            }
            // Assigns the parameter rb, which hides the static field, so only this call uses the
            // request-locale bundle.
            rb      = ResourceBundleMgr.getInstance()
                .getBundle(request);
            session.setAttribute("CUSTOM_DATE_FORMAT", TimeZoneUtil.getCustomDateFormat(loginId, request));
            Long policyId = (session.getAttribute("POLICY_ID") != null )?(Long)session.getAttribute("POLICY_ID"):new Long(-1);
            // Enrollment permission is worked out only for domain users.
            if(ADSSPRoleHandler.isDomainUser(loginId)){
            	isUserHasEnrollPermission(loginId,policyId,session);
            }
            session.setAttribute("ADMP_AAA_DETAILS",ADSSPRoleHandler.getAAADetails(row,com.calvodex.adssp.server.i18n.ResourceBundleMgr.getInstance().getBundle(rb.getLocale()),policyId,session));
            setSessionExpiry(session);
            ADMPUserHandler.validateUserPersonalDetails(loginId); //Validate user personal details
            
            session.setAttribute("HIDE_ENROLLMENT_TAB", MFAAdvancedConfigHandler.getModuleFlagValues(policyId, "ENROLLMENT").optString("PERMIT_QA_CONFIG").equals("1"));
        } catch(Exception e) {
            logger.log(Level.SEVERE, ":: Exception in setSessionAttributes():: "+e.getMessage(), e);
        }
	}

	 /**
	  * Sets HAS_ENROLLMENT_PERMISSION to false when question setup is permitted (1 when missing)
	  * and the user has no token or is already enrolled; otherwise it sets true. Example:
	  * PERMIT_QA_CONFIG "0" gives true. A null or -1 policy leaves the attribute unset.
	  */
	 protected void isUserHasEnrollPermission(Long loginId, Long policyId, HttpSession session) {
		 try {
			 if(policyId!=null && policyId.longValue() != -1) {
				JSONObject requestObject = new JSONObject();
				MFAUtil.parseRequest(request, requestObject);
				//New advanced config column for product enrollment
					JSONObject jobject = MFAAdvancedConfigHandler.getModuleFlagValues(policyId, "ENROLLMENT");
					Long permitQAR = jobject.has("PERMIT_QA_CONFIG") ? new Long((String) jobject.get("PERMIT_QA_CONFIG")) : 1;
					EnrollmentToken prodEnrollmentToken = null;
					if(EnrollmentHandler.isEnrollmentEnabled(policyId, loginId)) {
						prodEnrollmentToken = EnrollmentHandler.getProductEnrollmentToken(loginId,policyId,requestObject);
					}
					if(permitQAR.longValue() != 0 && (prodEnrollmentToken == null || prodEnrollmentToken.isEnrolled())) {
						session.setAttribute("HAS_ENROLLMENT_PERMISSION", false);
					} else {
						session.setAttribute("HAS_ENROLLMENT_PERMISSION", true);
					}
			 }
		 } catch (Exception e) {
			 logger.log(Level.SEVERE,":: Exception in isUserHasEnrollPermission():: "+e.getMessage(),e);
		 }
     
     }
     
     /**
      * Returns 0 unless DENY_CONCURRENT_LOGIN is "true". Otherwise it counts the Active session
      * rows for this name and domain. When technician concurrency is allowed, only rows with
      * ADMP_ROLE_ID 10000 are counted. A query error returns 0, so the login is not blocked.
      */
     public int userLoggedOnCount(String loginName , String domainName)
     {
          //Active sessions are only counted when concurrent logins are denied
          String DenyConcurrentLogin = ADSSPPersUtil.getSyMParameter("DENY_CONCURRENT_LOGIN");
          if(!("true".equalsIgnoreCase(DenyConcurrentLogin)))
                 return 0;
          DataObject accountDobj=null;
          SelectQuery query=new SelectQueryImpl(new Table("AaaLogin"));
          query.addSelectColumn(new Column(null,"*"));
          query.addJoin(new Join("AaaLogin","AaaAccount",new String[]{"LOGIN_ID"},new String[]{"LOGIN_ID"},2));
          query.addJoin(new Join("AaaAccount","AaaAccSession",new String[]{"ACCOUNT_ID"},new String[]{"ACCOUNT_ID"},1));
          query.addJoin(new Join("AaaLogin",ADMPUSERSROLEMAPPING_TABLE,new String[] {"LOGIN_ID"},new String[] {"LOGIN_ID"},2));
          Criteria criteria=new Criteria(new Column("AaaLogin","NAME"),loginName,0,false);
          criteria=criteria.and(new Criteria(new Column("AaaLogin","DOMAINNAME"),domainName,0,false));
          criteria=criteria.and(new Criteria(new Column("AaaAccSession","STATUS"),"Active",0,false));
          String concurrentTechies = ADSSPPersUtil.getSyMParameter("ALLOW_TECHNICIAN_CONCURRENT_LOGIN");
          if("true".equalsIgnoreCase(concurrentTechies))
          {
        	  criteria=criteria.and(new Criteria(new Column("ADMPUsersRoleMapping","ADMP_ROLE_ID"),Long.valueOf(10000L),0));  
          }
          
          query.setCriteria(criteria);

          try
          {
               accountDobj=DataAccess.get(query);
               return accountDobj.size("AaaAccSession");
          }
          catch(Exception e)
          {
        	  logger.log(Level.SEVERE, ":: Exception in userLoggedOnCount():: "+e.getMessage(),e);
              return 0;
          }
     }
     
     /**
      * Writes a success audit for the user-must-change-password change, using the session login
      * id; errors are only logged.
      */
     public void umcpAudit(HttpSession session){
         //This method will add user must change password after pasword expiry/reset admin action audit log for the first time user login
         
        try
        {
            Long loginId = (Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
            Long userId = SelfServiceHandler.getUserId(loginId);
            AuditAPI.getInstance().addAuditLog( loginId, userId, "adssp.audit.change_pwd.umcp", System.currentTimeMillis() , request.getRemoteHost(), com.adventnet.sym.adsm.common.server.util.CommonUtil.getIPAddress(request), new Hashtable(), new Integer(1), "adssp.common.text.success", CommonUtil.getSSPAccessMode( request ) );
        }
        catch(Exception e)
        {
        	logger.log(Level.SEVERE, ":: Exception in umcpAudit():: "+e.getMessage(),e);
        }

     }
     
     /**
      * Converts the configured session minutes to seconds and passes them through the MFA buffer.
      * Example: "30" gives 1800 before buffering. A null setting keeps the container timeout; a
      * non-numeric one is logged.
      */
     public void setSessionExpiry(HttpSession session){
         try
         {
        	String sessionExpiryTime = ServerConfig.getSessionTime();
        	if(sessionExpiryTime != null) {
	            int timeOut = Integer.parseInt(sessionExpiryTime);
	            int	timeInSec = (timeOut * 60);
	
	            session.setMaxInactiveInterval( MFAUtil.getBufferedSessionExpiryTime(timeInSec) );
	        }
         }
         catch(Exception e)
         {
        	 logger.log(Level.SEVERE, ":: Exception in setSessionExpiry():: "+e.getMessage(),e);
         }
     }
    
}
