/*
 * Handles SAML identity-provider verification as one multi-factor login step. sendSAMLRequest
 * builds a relay URL from the configured access settings and writes a script that sends the
 * browser to the identity provider. samlMFADispatch routes the browser when the provider answers:
 * it forwards to a reset or error page if a statusMessage attribute is set, and otherwise
 * redirects to samlMFAAuth with the REQUEST_ID. verifySamlSubject checks that the SAML user in the
 * session matches the submitted user and domain, and that the session's URL config id matches the
 * policy's; failures are audited and counted toward account blocking. Most exceptions are printed
 * and swallowed rather than rethrown.
 */
package com.adventnet.sym.adsm.common.webclient.accounts;

import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADMPUserHandler;
import com.adventnet.sym.adsm.common.server.configuration.IdentityVerifyHandler;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.server.util.AgentSchedulerUtil;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.calvodex.adssp.server.configuration.mfa.MFAConfigurationHandler;
import com.calvodex.adssp.server.mfa.authenticators.SAMLAuthenticator;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.validator.DynaValidatorForm;
import org.json.JSONObject;

public class SAMLMFAVerification {
    
    private static Logger logger = Logger.getLogger(SAMLMFAVerification.class.getName());

    public static void samlMFADispatch(HttpServletRequest request, HttpServletResponse response, ServletContext context) throws Exception {
        try
        {
            Properties prop = new Properties();
            AgentSchedulerUtil.getAccessURLProperties(prop);
            String reqProtocol = request.getScheme();
            String prodProtocol = (String)prop.get("PROTOCOL");
            String dispatchUrl = "/accounts/Reset";
            // A request scheme that differs from the configured PROTOCOL sends the user to the
            // error page instead of /accounts/Reset.
            if(!reqProtocol.equalsIgnoreCase(prodProtocol)){
                request.setAttribute("isPolicyUser",false);
                dispatchUrl = "/errorPage.do";
            }
            String ua = request.getHeader("User-Agent").toLowerCase();
            // Checked after the protocol test, so a mobile agent with the mobile site allowed goes
            // to /m/mReset even when the protocol differed.
            if((MobileUtil.isUserAgentMobile(ua)) && (!MobileUtil.isMobileSiteAccessRestricted(""))){
                dispatchUrl = "/m/mReset";
            }
            // The specific failure reason is only logged; the user sees the generic
            // saml_auth_failed key.
            if(request.getAttribute("statusMessage")!= null)
            {
                logger.log(Level.INFO, "Error while SAML MFA Authentication :: "+request.getAttribute("statusMessage"));
                String statusMessage = "adssp.login.common.error.saml_auth_failed";
                request.setAttribute("statusMessage", statusMessage);
                context.getRequestDispatcher(dispatchUrl).forward(request, response);
                return;
            }
            String contextPath = request.getContextPath();
            String userAgentPath = "/accounts/samlMFAAuth";
            // On the success path, REQUEST_ID comes from a request attribute; if that attribute is
            // absent, string concatenation appends the text "null".
            response.sendRedirect(contextPath + userAgentPath + "?SAMLMFA=true&REQUEST_ID="+(String)request.getAttribute("REQUEST_ID"));
        }   catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the bean's FORWARDLIST, which is rewritten only on the invalid-login path; otherwise
     * the result is reported through the statusMessage attribute, where null means the subject was
     * verified.
     */
    public static ArrayList verifySamlSubject(HttpServletRequest request, DynaValidatorForm bean) throws Exception {
       HttpSession session = request.getSession();
       ArrayList forwardList = (ArrayList)bean.get("FORWARDLIST"); //No I18N
        try {
            String statusMessage = "adssp.security.saml.rp.ua.account.incorrect";
            Boolean invalidLoginFlow = Boolean.parseBoolean((String) request.getAttribute("invalidLoginFlow"));
            if (invalidLoginFlow || bean == null) {
                String ua = request.getHeader("User-Agent").toLowerCase();
                // invalidLoginFlow leads to EnterUserRP; otherwise a mobile agent with the mobile
                // site allowed leads to mSessionExpiry, and anything else leads to SessionExpire.
                String forward = invalidLoginFlow ? "EnterUserRP" : (MobileUtil.isUserAgentMobile(ua) && !(MobileUtil.isMobileSiteAccessRestricted("")) ? "mSessionExpiry" : "SessionExpire");
                forwardList.clear();
                forwardList.add(forward);
                return forwardList;
            }
            // These are from client
            String loginName = (String) bean.get("USERNAME");
            String domainName = (String) bean.get("DOMAIN_NAME");

            // These are from session
            String samlDomainName = "";
            String samlUserName = session.getAttribute("SAML_USER_NAME")!= null ? (String) session.getAttribute("SAML_USER_NAME") : "";
            JSONObject userDetails = null;

            // A lookup failure is only logged at INFO; getLoginNameDomainName catches its own
            // errors and returns whatever it had filled in.
            try {
                userDetails =  getLoginNameDomainName(samlUserName);
            } catch(Exception e) {
                logger.log(Level.INFO, "User not found : "+e.getMessage());
            }
     
            // The default "" means a missing name or domain leads to no_subject_received below.
            samlUserName = userDetails.optString("userName", ""); //No  I18N
            samlDomainName = userDetails.optString("domainName", ""); //No  I18N

            logger.log(Level.INFO, "LoginName : "+loginName);
            logger.log(Level.INFO, "SAML USER NAME : "+samlUserName);

            logger.log(Level.INFO, "DomainName : "+domainName);
            logger.log(Level.INFO, "SAML DOMAIN NAME : "+samlDomainName);

            // An error already set by earlier SAML response handling takes precedence over the
            // messages chosen below; null means no earlier error.
            statusMessage = (String)request.getAttribute("statusMessage"); //No I18N
            if ("".equals(samlUserName) || "".equals(samlDomainName)) { // This means we received Invalid Request (may be error response) since we cannot verify the User through SAML Assertion
                statusMessage = (statusMessage != null) ? statusMessage :"adssp.security.saml.rp.ua.account.no_subject_received";
            } else if(!loginName.equalsIgnoreCase(samlUserName) || !domainName.equalsIgnoreCase(samlDomainName)){ // If he trying To change the username.
                statusMessage = (statusMessage != null) ? statusMessage : "adssp.security.saml.rp.ua.account.invalid_saml_subject_recieved";
            }

            // Only after the subject matches, the session's SAML_URL_CONFIG_ID must equal the id
            // derived from the policy's SAML IdP MFA configuration, so an assertion obtained
            // through another SAML configuration is rejected.
            if(statusMessage == null) {
                String sessionUrlConfigId = (String)session.getAttribute("SAML_URL_CONFIG_ID");
                Long policyId = (Long) bean.get("POLICY_ID");
                Long authConfigId = MFAConfigurationHandler.getConfigId(MFAConfigurationHandler.SAML_IDP_VERIFICATION_ID, policyId);
                String urlConfigId = SAMLAuthenticator.getUrlConfigId(MFAConfigurationHandler.MFA_AUTH_MODE_BIT, authConfigId);
                if(sessionUrlConfigId == null || !sessionUrlConfigId.equals(urlConfigId)) {
                    logger.log(Level.SEVERE, "Session url config id mismatch");
                    logger.log(Level.FINE, "sessionUrlConfigId:"+sessionUrlConfigId);
                    logger.log(Level.FINE,"required urlConfigId for factor auth flow:"+urlConfigId);
                    statusMessage = "adssp.security.saml.rp.ua.account.session_url_config_id_mismatch";
                }
            }        

            // If we received invalid request we need To show appropriate error message instead generic one
            if (statusMessage != null) {
                Long loginId = ADMPUserHandler.getLoginId(loginName, domainName);
                Long policyId = (Long) bean.get("POLICY_ID");
                
                // domain_mismatch becomes the generic message without an audit or blocking count;
                // other failures are audited with result 0 and counted by enrollBlocking, whose
                // account-blocked message is shown as is.
                if(statusMessage.equalsIgnoreCase("adssp.security.saml.rp.ua.account.domain_mismatch")) {
                    statusMessage = "adssp.login.common.error.saml_auth_failed";
                } else {
                    
                    ValidationUtil.addAudit(request, loginId, "audit.action.saml_idp_authentication", new Integer(0), statusMessage);
                    Properties prop = APCUtil.enrollBlocking(loginId, policyId,false,"audit.action.saml_idp_authentication",request);
                    String errorMsg = (String) prop.get("statusMsg");
                    if(errorMsg.equals("adssp.security.que.rp.ua.page.account.blocked")){
                        statusMessage = errorMsg;
                    }else{
                        statusMessage = "adssp.login.common.error.saml_auth_failed";
                    }
                }

                // The SAML subject is cleared on any failure, so a retry needs a new assertion.
                session.removeAttribute("SAML_USER_NAME");
                session.removeAttribute("SAML_DOMAIN_NAME");
            }
            request.setAttribute("statusMessage", statusMessage);
            
        }catch(Exception e) {
            e.printStackTrace();
        }
        return forwardList;
    }
    
    public static void sendSAMLRequest(HttpServletRequest request, HttpServletResponse response) {
        try {
            Properties prop = new Properties();
            AgentSchedulerUtil.getAccessURLProperties(prop);
            String portNumber = String.valueOf(prop.get("PORT_NO"));
            portNumber = (portNumber.equals("80") || portNumber.equals("443")) ? "" : ":" + portNumber; //No I18N
            String context = (String) prop.get("CONTEXT");
            context = (context.length() != 0) ? ( context.startsWith("/") ? context : "/" + context) : context;
            String  accessUrl = request.getScheme() + "://" + (String) prop.get("SERVER_NAME") + portNumber + context;
            String relayState = accessUrl + "/factorAuth";
            String ua = request.getHeader("User-Agent").toLowerCase();
            String requestUri = request.getRequestURI(); //No I18N
            if((MobileUtil.isUserAgentMobile(ua)) && (!MobileUtil.isMobileSiteAccessRestricted("")) && (requestUri.contains("/m"))){ //No I18N
                relayState = relayState + "/mSite";
            }
            relayState = relayState + "/MFA_AUTH";
           
            // Puts IDP_SAML_REQUEST_PROPS on the request, and SAML_REDIRECT_URL is read from it.
            IdentityVerifyHandler.setSAMLIDPPropsinRequest(request, accessUrl, relayState) ;
            JSONObject samlReqProps = (JSONObject) request.getAttribute("IDP_SAML_REQUEST_PROPS");
            String samlRedirectUrl = samlReqProps.optString("SAML_REDIRECT_URL", null);

            // The script is written only when the URL contains "http"; it is escaped for a
            // single-quoted JavaScript string, and using window.top replaces the whole page even
            // inside a frame.
            if (samlRedirectUrl.indexOf("http") != -1 || samlRedirectUrl.indexOf("https") != -1) { //check if it is domain url
                PrintWriter pw = response.getWriter();
                pw.append("<script>window.top.location.replace('"+IAMEncoder.encodeJavaScript(samlRedirectUrl)+"')</script>");
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resolves the name with an empty domain hint. The exceptions for an empty domain or multiple
     * matches are caught here, so the caller still gets the object built before them; org.json's
     * put with a null value leaves the key out, so a null domain reads as "" in the caller.
     */
    public static JSONObject getLoginNameDomainName(String samlUserName) throws Exception {
        JSONObject userDetails = new JSONObject();
        try  {
            String domainName = null;
            String loginName = null;
            boolean isMultipleAccountsMatched = false;
            Hashtable names = UserUtil.getUserNameAndDomainName(samlUserName, "");
            loginName = (String) names.get("userName");
            domainName = (String) names.get("domainName");
            userDetails.put("userName", loginName);
            userDetails.put("domainName", domainName);

            Properties userProp = (Properties) names.get("userProp");
            if (userProp != null) {
                // The multiple-match flag is read only when UserUtil returns user properties.
                isMultipleAccountsMatched = (Boolean) userProp.get("multipleAccountsMatched");
            }
            if (domainName == null || domainName.length() == 0) {
                throw new Exception("adssp.login.common.error.no_such_account_for_choosen_domain");
            } else if(isMultipleAccountsMatched) {
                throw new Exception("adssp.login.common.error.multiple_accounts_matched");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return userDetails;
    }

    /**
     * Returns null when the lookup fails instead of throwing.
     */
    public static ArrayList getSAMLEnabledDomains() throws Exception {
        try {
            return IdentityVerifyHandler.getSAMLEnabledDomains();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
