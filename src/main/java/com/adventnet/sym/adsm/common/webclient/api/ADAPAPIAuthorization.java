/*
 * Decides whether a REST API request may proceed, returning true or throwing an Exception whose
 * message is a code string or an access-denied text. ChangePasswordAction passes at once when it
 * is mapped. A listed group of endpoints looks up the named user's account, rejects unknown or
 * disabled users, stores an ADAPAuthObject and login id in the session and sets the user
 * credential through AuthUtil, then checks the delegated domains or action ids that endpoint
 * needs. Other mapped APIs are checked against the access levels in the session's ADAPAuthObject
 * for the method named by mTCall, and requests matching neither branch are allowed.
 */
package com.adventnet.sym.adsm.common.webclient.api;

import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.RestAPIHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.authorization.AuthorizationHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.admin.TechnicianHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.calvodex.ads.fw.api.RestAPIAuthorization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class ADAPAPIAuthorization implements RestAPIAuthorization{
	
	private Logger logger = Logger.getLogger("ADSLogger");
        
	public boolean isAuthorized(HttpServletRequest request) throws Exception{
		
		String requestAPI = request.getRequestURI();
		String userName = request.getParameter("userName");
		String domainName = request.getParameter("domainName");
                String isProductUser = request.getParameter("isProductUser");
                
                // Both conditions must hold: the URI is in the API mapping and equals
                // ChangePasswordAction exactly, so any other form of the path goes on to the later
                // checks.
                if ((RestAPIHandler.getInstance().getAdsApiMapping().containsKey(requestAPI)) && requestAPI.equals("/RestAPI/ChangePasswordAction")) {
                    return true;
                }
                
                // A product user is looked up in the product's own authentication domain; for
                // anyone else the name becomes DOMAIN_NAME when DomainHandler finds details, and
                // otherwise stays as sent.
                if ("true".equalsIgnoreCase(isProductUser)) {
                    domainName = "ADAuditPlus Authentication"; //NO I18N
                }
                else {
                    JSONObject domainDetails = DomainHandler.getDomainDetails(domainName);
                    if(domainDetails.length()!=0){
                        domainName = domainDetails.optString("DOMAIN_NAME");
                    }
                }
		
                logger.log(Level.INFO,"Inside ADAPAPIAuthorization - isAuthorized method");
		logger.log(Level.INFO,"requestAPI "+requestAPI);
		logger.log(Level.INFO,"userName "+userName);
		logger.log(Level.INFO,"domainName "+domainName);
		// parseBoolean gives false for a missing or non-true value, so an absent isResource counts
		// as not a resource.
		Boolean isResource = Boolean.parseBoolean(request.getParameter("isResource"));
		String url = request.getParameter("url");
		// && binds tighter than ||, so the branch runs when the URI contains
		// log360DeviceManagement or GetDashboard, is a parent URL, or contains GetURIResponse with
		// url index.html or isResource not true. GetURIResponse with isResource=true and
		// url=data.json skips it and reaches the mapped-API check.
		if ((requestAPI.contains("log360DeviceManagement") || requestAPI.contains("GetDashboard")) || 
			requestAPI.contains("GetURIResponse") && ((url != null && url.equalsIgnoreCase("index.html")) || !isResource) || isParentAPIURLs(requestAPI)) {
			// Outside the product domain the account lookup uses the flat domain name, so the
			// canonical name resolved above is swapped for DOMAIN_FLAT_NAME.
			if(!domainName.equals("ADAuditPlus Authentication")) {
                            
                                //Domain Management Calls
                                Properties domainProperties = DomainHandler.getUnAuthenticatedDomainDetails(domainName, "DOMAIN_NAME");
                                domainName = domainProperties.getProperty("DOMAIN_FLAT_NAME");
                            
			}
			Long userId = null;
			Long loginId = null;
                        DataObject accountDO = null;
                        
                        Boolean isPasswordSet = false;
                        List delegDomains = null;
			// Any failure here, including a missing account or row and the disabled-status throw,
			// is replaced by the single code 00000004, so 00000013 is never what the caller
			// receives.
			try {
				accountDO = AuthDBUtil.getAccountDO(userName, "System", domainName);
                                userId = (Long) accountDO.getRow("AaaLogin").get("USER_ID");
                                String status = (String) accountDO.getFirstValue("AaaUserStatus", "STATUS");
                                if (status.equals("DISABLED")) {
                                    logger.log(Level.INFO, "User is disabled");
                                    throw new Exception("00000013");
                                }
                                delegDomains = TechnicianHandler.getDelegatedDomain(userId);

			}
			catch(Exception ex){
                            throw new Exception("00000004");
			}
			// Reached only after a successful lookup, so accountDO holds the AaaLogin row whose
			// LOGIN_ID and USER_ID seed the ADAPAuthObject that the mapped-API branch reads from
			// the session on later requests.
			WritableCredential wcr=AuthDBUtil.constructCredential(accountDO);
			AuthUtil.setUserCredential(AuthUtil.transform(wcr));
                        loginId = (Long) accountDO.getRow("AaaLogin").get("LOGIN_ID");
                        ADAPAuthObject authObject = new ADAPAuthObject(loginId, userId);
                        request.getSession().setAttribute("ADAP_AUTH_OBJ", authObject);
                        request.getSession().setAttribute("ADAP_SESSION_LOGIN_ID", loginId);
                        request.setCharacterEncoding("UTF-8");
                        // The endpoint-specific check is chosen by the first matching substring in
                        // this order; a URI matching none passes with only the account checks
                        // above.
                        if (requestAPI.contains("GetDashboard")) {
                            // GetDashboard needs a params JSON object with a domainName member; a
                            // missing parameter and a missing member give different codes, and a
                            // domain DomainHandler cannot resolve is treated like a missing
                            // member.
                            if (request.getParameter("params") == null) {
                                throw new Exception("00000009");
                            }
                            JSONObject params = new JSONObject(request.getParameter("params"));
                            logger.log(Level.INFO, "params " + params);
                            if (!params.has("domainName")) {
                                throw new Exception("00000010");
                            }
                            String requestedDomain = params.optString("domainName");
                            logger.log(Level.INFO, "requestedDomain " + requestedDomain);
                            JSONObject domainDetails = DomainHandler.getDomainDetails(requestedDomain);
                            if (domainDetails.length() != 0) {
                                requestedDomain = domainDetails.optString("DOMAIN_NAME");
                            } else {
                                throw new Exception("00000010");
                            }
                            // The user passes if delegated to all domains, under either the
                            // literal or the resource-key spelling, or to the requested domain by
                            // its canonical name.
                            if (!(delegDomains.contains("All Domains")) &&
                            (!(delegDomains.contains("adap.common.text.All_Domains"))) &&
                            (!(delegDomains.contains(requestedDomain)))) {
                            throw new Exception("00000005");
                            }
                            // Besides domain delegation, the dashboard needs the home tab action
                            // id.
                            ArrayList<Long> userActins = authObject.getUserActins();
                            if (!(userActins.contains(TDConstants.HOME_TAB_ID))) {
                            throw new Exception("00000008");
                        }
                        } else if (requestAPI.contains("CentralisedTechnician")) {
                            ArrayList<Long> userActins = authObject.getUserActins();
                            if (!(userActins.contains(TDConstants.TECHNICIAN_MANAGEMENT))) {
                            throw new Exception("00000004");
                            } 
                        }else if (requestAPI.contains("log360DeviceManagement")) {
                            // Domain delegation is checked only when params is sent, taking
                            // categoryName as the domain; isDomainDelegated throws 00000005 when
                            // that domain is not delegated.
                            if (request.getParameter("params") != null) {
                                JSONObject params = new JSONObject(request.getParameter("params"));
                                String requestedDomain = params.optString("categoryName");
				isDomainDelegated(requestedDomain,delegDomains);
                            }
                            ArrayList<Long> userActins = authObject.getUserActins();
                            // Both the member-server and workstation configuration actions are
                            // required; lacking either fails.
                            if(!(userActins.contains(TDConstants.CONFIGURE_MEMBER_SERVER))
                                    ||!(userActins.contains(TDConstants.CONFIGURE_WORKSTATION))){
                                throw new Exception("00000008");
                            }
                        } else if (requestAPI.contains("GetURIResponse")) {
                            // Only file-server and cluster listings are restricted; other
                            // GetURIResponse urls pass after the account checks. These need the
                            // file-server configuration action, then authorizeUrlParams, whose 401
                            // result denies the url.
                            if(url != null && (url.contains("listFileServers") || url.contains("getClusters"))){
                                ArrayList<Long> userActins = authObject.getUserActins();
                                if (!(userActins.contains(TDConstants.CONFIGURE_FILE_SERVERS))) {
                                    throw new Exception("00000004");
                                }
                                AuthorizationHandler authorizationHandler = AuthorizationHandler.getInstance();
                                int errCode = authorizationHandler.authorizeUrlParams(request, authObject, null, url);
                                if(errCode==401){
                                    throw new Exception("ACCESS DENIED for "+url);
                                }
                            }
                        } else if (requestAPI.contains("SSLAction")) {
                            ArrayList<Long> userActins = authObject.getUserActins();
                            if (!(userActins.contains(TDConstants.CONNECTION_SETTINGS))) {
                            throw new Exception("00000008");
                            } 
                        }else if(requestAPI.contains("RestAPI/IPRestriction"))
                        {
                            // IP restriction goes by role rather than action: ROLE_ID must equal
                            // the Admin role id, and with Objects.equals a missing ROLE_ID
                            // compares unequal and is rejected.
                            HashMap<String, Object> loginUserDetails = authObject.getLoginUserDetails();
                            Long roleId = (Long)loginUserDetails.get("ROLE_ID");
                            if (!Objects.equals(roleId, AuthUtil.getRoleId("Admin"))) {
                                throw new Exception("00000008");
                            }                                                        
                        }
                        else if(requestAPI.contains("RestAPI/LicenseMgr"))
                        {
                            // License management and both upgrade endpoints require the same
                            // LICENSE action id.
                            ArrayList<Long> userActins = authObject.getUserActins(); 
                            if (!(userActins.contains(TDConstants.LICENSE)))
                                throw new Exception("00000008");       
                        }
                        else if (requestAPI.contains("RestAPI/UpgradeLicense") || requestAPI.contains("RestAPI/UpgradeBundledLicense"))
                        {   
                            ArrayList<Long> userActions = authObject.getUserActins(); 
                            if (!(userActions.contains(TDConstants.LICENSE)))
                                throw new Exception("00000008");
                        }
                }
                else if (RestAPIHandler.getInstance().getAdsApiMapping().containsKey(requestAPI)) {
                        // Check the session user's access level against the one mapped for the requested method
                        HttpSession session = request.getSession();
                        // This branch reads the ADAPAuthObject from the session, such as the one
                        // the branch above stores.
                        ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
                        HashMap<Long, Integer> actionAccesses = authObject.getAccesses();
                        String methodToCall = request.getParameter("mTCall");
                        HashMap<String, HashMap<String, Object>> methodMap = (HashMap) RestAPIHandler.getInstance().getAdsApiMapping().get(requestAPI);
                        // When mTCall is absent or not in this API's method map, no access check
                        // runs and the request is allowed.
                        if (methodToCall != null && methodMap.containsKey(methodToCall)) {
                            HashMap<String, Object> accessMap = methodMap.get(methodToCall);
                            Long requiredAction = (Long) accessMap.get("ACCESS_ID");
                            Integer requiredAccess = (Integer) accessMap.get("ACCESS_TYPE");
                            Integer accessProvided = actionAccesses.get(requiredAction);
                            // The granted level for ACCESS_ID must be at least ACCESS_TYPE: a
                            // required 2 with 1 granted fails with 00000008, while 2 or 3 granted
                            // moves on to the URL-parameter check.
                            if (!actionAccesses.containsKey(requiredAction) || accessProvided.intValue() < requiredAccess.intValue()) {
                                throw new Exception("00000008");
                            }
                            int errCode = AuthorizationHandler.getInstance().authorizeUrlParams(request, authObject, null, requestAPI);
                            if(errCode==401){
                                throw new Exception("ACCESS DENIED for "+requestAPI);
                            }
                        }
                }
		return true;
	}
        
	public void cleanupTask(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
		
	}
	/**
	 * Resolves the domain to DOMAIN_NAME when DomainHandler knows it, then applies the dashboard's
	 * all-domains-or-this-domain rule, throwing 00000005 on failure and returning true otherwise.
	 */
	private boolean isDomainDelegated(String requestedDomain,List delegDomains) throws Exception {
                JSONObject domainDetails = DomainHandler.getDomainDetails(requestedDomain);
                if (domainDetails.length() != 0) {
                    requestedDomain = domainDetails.optString("DOMAIN_NAME");
                }
                if (!(delegDomains.contains("All Domains")) &&
                        (!(delegDomains.contains("adap.common.text.All_Domains"))) &&
                        (!(delegDomains.contains(requestedDomain)))) {
                    throw new Exception("00000005");
                }
                return true;
         }		
        /**
         * Exact URI matches, unlike the substring tests elsewhere: /RestAPI/LicenseMgr enters the
         * account-checked branch, while a longer path merely containing it does not.
         */
        private boolean isParentAPIURLs(String requestAPI) {
            List restrictedURL = Arrays.asList("/RestAPI/SSLAction", "/RestAPI/CentralisedTechnician", "/RestAPI/IPRestriction", "/RestAPI/LicenseMgr", "/RestAPI/UpgradeLicense",
                    "/RestAPI/UpgradeBundledLicense");
            return restrictedURL.contains(requestAPI);
        }
}
