/*
 * Handles mobile-client login, two-factor and logout requests dispatched by Struts. Each public
 * method writes a JSON string into the request attribute RESPONSE and forwards to "result".
 * getAuthTicket checks credentials through APIAuthenticationProcessor. When two-factor
 * authentication applies to an enrolled user, it caches auth data and returns a session token;
 * otherwise it builds its response from ADMPAPIUtil.generateAuthTicket. getEnrollmentDetails takes
 * that session token back, so it depends on an earlier getAuthTicket call. mobileLogout drops the
 * cached ticket, closes the session's logon audit row and invalidates the session.
 */
package com.adventnet.sym.adsm.common.webclient.api;

import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADMPAuthUtil;
import com.adventnet.sym.adsm.common.server.admin.authentication.APIAuthenticationProcessor;
import com.adventnet.sym.adsm.common.server.delegation.ADMPSkipTwoFactorHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DebugUtil;
import com.adventnet.sym.adsm.common.server.util.DomainUtil;
import com.adventnet.sym.adsm.mobilesso.CustomSSOConstants;
import com.adventnet.sym.adsm.mobilesso.Ticket;
import com.adventnet.sym.adsm.mobilesso.TicketHandler;
import com.calvodex.ads.fw.authentication.twofactor.ADSTwoFactorAuthenticator;
import com.calvodex.ads.fw.authentication.twofactor.ADSTwoFactorHandler;
import com.calvodex.ads.fw.mobile.pushnotification.PNEnrollmentHandler;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

/**
 * As a DispatchAction, the method that runs is picked by the request parameter named in the action
 * mapping, and every such method here has the standard execute signature.
 */
public class MobileApiLoginAction extends DispatchAction implements CustomSSOConstants {
    
    /**
     * In this class the logger records only the caching of auth data during two-factor mobile
     * login.
     */
    private static Logger out = Logger.getLogger("APILogger");
    
    public ActionForward mobileLogout(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        
        System.out.println("MobileLoginAction logout entered");
        DebugUtil.printRequestParams(request);
        
        Properties props=new Properties();
        TicketHandler ticketHandler=TicketHandler.getInstance();
        // The Authorization header wins over the AuthToken parameter, and its raw value is used
        // directly as the ticket-cache key.
        String authToken = request.getHeader("Authorization")!=null ? request.getHeader("Authorization") : request.getParameter("AuthToken");
        
        Ticket authTokenObj = null;
        
        // With no token the lookup is skipped, authTokenObj stays null and the response gets
        // AuthtokenFound=false.
        if (authToken != null) {
            authTokenObj = ticketHandler.getTicketFrmCache(authToken);
        }
       
        if (authTokenObj == null) {
            props.put("AuthtokenFound", "false");
        }
        else if (authToken != null) {
            ticketHandler.removeTicket(authToken);
            System.out.print("Auth Token Removed ");
        }
        
        HttpSession sess = request.getSession();
        System.out.println("Mobile object: " + sess.getAttribute("sessionKey"));
        
        try {	//Update the ADMPHDTLogonAudit table
            
            // The sessionKey attribute from the current session selects the ADMPHDTLogonAudit rows
            // to close. The Long cast is inside the try, so a wrong type is caught like any other
            // failure.
            SelectQuery sq = new SelectQueryImpl(Table.getTable("ADMPHDTLogonAudit"));
            sq.addSelectColumn(Column.getColumn("ADMPHDTLogonAudit", "*"));
            sq.setCriteria(new Criteria(Column.getColumn("ADMPHDTLogonAudit", "SESSION_KEY"), (Long) sess.getAttribute("sessionKey"), 0));
            
            DataObject dobj = DataAccess.get(sq);
            
            // Any failure in the audit update, including a missing or mistyped sessionKey, is
            // printed and swallowed, so logout still goes on to invalidate the session.
            dobj.set("ADMPHDTLogonAudit", "LOGOFF_TIME", new Long(System.currentTimeMillis()));
            dobj.set("ADMPHDTLogonAudit", "LOGON_STATUS", "CLOSED");
            AuthDBUtil.getPersistence("PurePersistence").update(dobj);
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
       
        // Invalidation must come after the audit update, because the update reads sessionKey from
        // this session.
        request.getSession().invalidate();
         
        String deviceId = request.getParameter("DEVICE_UNIQUE_ID");
        
        // Push-notification registration for the device is removed only when a cached ticket was
        // found and a non-empty DEVICE_UNIQUE_ID was sent.
        if(authTokenObj != null && deviceId !=null && !deviceId.equals("")) {
            
            PNEnrollmentHandler.removeOldTokenEntry(deviceId);
            
        }
        
        // success is true on every path that reaches here, including when no token was found.
        props.setProperty("success", "true");
        request.setAttribute("RESPONSE", ADMPAPIUtil.getJSONString(props));
        ADMPAPIUtil.setAllowCORSHeader(request, response);
        
        return (mapping.findForward("result"));
    }
    
    /**
     * Returns the configured domain list
     */
    public ActionForward domainList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        System.out.println("Mobile Api login Action called");
        // Keys are configured domain names and values their flat names. A fixed entry with the
        // same string as key and value is added so clients can offer it alongside real domains.
        Properties domainList = DomainUtil.getConfiguredDomainNamesVsDomainFLatNames();
        domainList.put("ADManager Plus Authentication", "ADManager Plus Authentication");
        
        String resultResponse = null ;
        resultResponse = ADMPAPIUtil.getJSONString(domainList);
        
        request.setAttribute("RESPONSE", resultResponse);
        ADMPAPIUtil.setAllowCORSHeader(request, response);
        return mapping.findForward("result");
    }
    
    /**
     * Generate ticket for the logged in user, if the user has a valid account in ADMP
     */
    public ActionForward getAuthTicket(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        System.out.println(" Get auth ticket in Mobile API called ");
        DebugUtil.printRequestParams(request);
        
        TicketHandler ticketHandler = TicketHandler.getInstance();
        
        String authToken = request.getHeader("Authorization")!=null ? request.getHeader("Authorization") : request.getParameter("AuthToken");
        String domainName = request.getParameter("domainName");
        String loginName = request.getParameter("username");
        // The flat name defaults to the submitted domain name and is replaced only when
        // DomainHandler returns non-empty details. It is used for the skip-two-factor check.
        String domainFlatName = domainName;
        JSONObject domainDetails = DomainHandler.getDomainDetails(domainName);
        
        Properties prop = new Properties();
        APIAuthenticationProcessor authUtil = new APIAuthenticationProcessor(request, response);
        
        if (domainDetails.length() != 0) {
            domainFlatName = domainDetails.getString("DOMAIN_FLAT_NAME");
        }
        
        try {
            authUtil.authenticate();
            
            // loginName is overwritten with the processor's login name. The status fields are
            // filled before the success check, so a failed login still reports its status and
            // message.
            loginName = authUtil.getLoginName();
            setAuthDetailsForMobile(prop, authUtil);
            
            if (authUtil.isAuthenticationSuccess()) {
                // Two-factor applies only when it is enabled globally and not skipped for this
                // login name and flat domain name.
                boolean isTFAEnabled = ADSTwoFactorHandler.isTwoFactorAuthEnabled() && !ADMPSkipTwoFactorHandler.isSkipTwoFactorAuthEnabled(loginName, domainFlatName);
                
                // The prompt is shown when the current mode is 0 and either the user is not an
                // admin or the admin cannot skip. For example, an admin for whom canSkipTFA is
                // true makes the middle clause false, so the else branch runs.
                if (isTFAEnabled && ((!authUtil.isAdmin()) || (!ADMPAPIUtil.canSkipTFA(authUtil))) && (authUtil.getTFACurrentMode() == 0L)) {
                    
                    JSONObject verifyAuth = ADMPAPIUtil.initTFA(authUtil, request);
                    boolean isTFAEnrolled = verifyAuth.optBoolean("isEnrolled", false);
                    
                    // Only enrolled users get a cached auth-data entry and a sessionToken, which
                    // getEnrollmentDetails later needs. Duo-specific properties are passed through
                    // untouched.
                    if (isTFAEnrolled) {
                        String modeName = verifyAuth.getString("AUTH_RULE");
                        
                        if ("TFA_DUO_AUTHENTICATOR".equals(modeName)) {
                            prop.put("duoProps", verifyAuth.getJSONObject("duoProps"));
                        }
                        
                        JSONObject authData = ADMPAPIUtil.getAuthData(authUtil, verifyAuth, null, 3);
                        
                        String token = ADMPAuthUtil.addAuthDataToCache(authData);
                        out.log(Level.INFO, "Session Token generated and Auth data added to the cache for Mobile Login");
                        prop.put("sessionToken", token);
                    }
                    
                    // Unenrolled users still receive the two-factor flags, only without a
                    // sessionToken.
                    setTFADetailsForMobile(prop, authUtil, verifyAuth, isTFAEnabled, isTFAEnrolled);
                }
                else {
                    
                    // Assigning a new object discards the login fields that
                    // setAuthDetailsForMobile put in the old prop.
                    prop = ADMPAPIUtil.generateAuthTicket(request, authUtil, ticketHandler);
                }
            }
           
            // The CORS header is set only when no exception escapes the block above.
            ADMPAPIUtil.setAllowCORSHeader(request, response);
        }
        catch (Exception e) {
            e.printStackTrace();
            // After an exception the login fields are rewritten from the processor's current
            // state. The finally block then serializes prop on every path, so RESPONSE is always
            // set.
            setAuthDetailsForMobile(prop, authUtil);
        }
        finally {
            String resultResponse = ADMPAPIUtil.getJSONString(prop);
            request.setAttribute("RESPONSE", resultResponse);
        }
       
        return (mapping.findForward("result"));
    }
    
    /**
     * Copies the processor's success flag, status message, login name and login id into the
     * response as strings.
     */
    private void setAuthDetailsForMobile(Properties prop, APIAuthenticationProcessor authUtil){
        prop.setProperty("LoginStatus", String.valueOf(authUtil.isAuthenticationSuccess()));
        prop.setProperty("LoginStatusMessage", authUtil.getLoginStatusMessage());
        prop.setProperty("LoginName", authUtil.getLoginName());
        prop.setProperty("LoginId", String.valueOf(authUtil.getLoginId()));
    }
    
    /**
     * Adds the two-factor flags for the client. The next mode id and name are sent only when
     * verifyAuth carries TFA_MODE_ID, and the name then comes from AUTH_RULE.
     */
    private void setTFADetailsForMobile(Properties prop, APIAuthenticationProcessor authUtil, JSONObject verifyAuth, boolean isTFAEnabled, boolean isTFAEnrolled){
        prop.setProperty("isTFAEnabled", Boolean.toString(isTFAEnabled));
        prop.setProperty("isAdmin", Boolean.toString(authUtil.isAdmin()));
        prop.setProperty("isEnrolled", Boolean.toString(isTFAEnrolled));
        if(verifyAuth.has("tFAEnabledModes") ){
            prop.setProperty("tFAEnabledModes", "");
        }
        
        if (verifyAuth.has("TFA_MODE_ID") ) {
            prop.setProperty("nextTFAModeId", String.valueOf(verifyAuth.get("TFA_MODE_ID")));
            prop.setProperty("nextTFAModeName", String.valueOf(verifyAuth.get("AUTH_RULE")));
        }
    }
    
    public ActionForward getEnrollmentDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        AdventNetResourceBundle rb              = ResourceBundleMgr.getInstance().getBundle(request);
        APIAuthenticationProcessor authUtil     = new APIAuthenticationProcessor(request, response, Long.valueOf(0));
        Properties prop                         = new Properties();
        
        try{
            // Reads back the auth data cached by getAuthTicket under this session token. A missing
            // key in that data throws, which leads to the catch block below.
            String sessionToken     = request.getParameter("sessionToken");
            JSONObject authData     = authUtil.getAuthDataFromCache(sessionToken);
            String domainName       = authData.getString("domainName");
            String loginName        = authData.getString("loginName");
            JSONObject tfaData      = authData.getJSONObject("verifyAuth");
            String providerName     = tfaData.getString("AUTH_RULE");
            
            // Login and domain names are put into the HTTP session before the authenticator is
            // handed the request, which gives it access to the same session.
            HttpSession session =  request.getSession();
            session.setAttribute("TFA_LOGIN_NAME", loginName);
            session.setAttribute("TFA_DOMAIN_NAME", domainName);
            
            JSONObject userDetails  = ADSTwoFactorHandler.getTwoFactorAuthUserDetails(loginName, domainName, providerName);
            
            // A user counts as enrolled only when IS_ENROLLED is present and true; an absent key
            // reports false.
            if (userDetails.has("IS_ENROLLED") && userDetails.getBoolean("IS_ENROLLED")) {
                // The provider's authenticator class is looked up by provider name and created
                // reflectively. Its getEnrollmentDetails works through the request, and only the
                // isEnrolled flag is written to the response here.
                String className    = ADSTwoFactorHandler.getTwoFactorAuthClassName(providerName);
                ADSTwoFactorAuthenticator authenticator = (ADSTwoFactorAuthenticator)CommonUtil.createClassInstance(className);
                authenticator.getEnrollmentDetails(request);
                prop.setProperty("isEnrolled", "true");
            }
            else{
               
                prop.setProperty("isEnrolled", "false");
            }
            String resultResponse = null ;
            resultResponse = ADMPAPIUtil.getJSONString(prop);
            
            
            request.setAttribute("RESPONSE", resultResponse);
            ADMPAPIUtil.setAllowCORSHeader(request, response);
        }
        catch (Exception ex){
            ex.printStackTrace();
            prop.setProperty("SEVERITY", "SEVERE");
            // The exception message is used as a resource-bundle key, so the localized text goes
            // into STATUS_MESSAGE. No CORS header is set on this path.
            prop.setProperty("STATUS_MESSAGE",rb.getString(ex.getMessage()));
            request.setAttribute("RESPONSE", ADMPAPIUtil.getJSONString(prop));
        }
        return (mapping.findForward("result"));
    }
    
}
