/*
 * Decides where a user goes after login and what they see there, working from HTTP session
 * attributes, policy permissions, license checks and tab customization settings.
 * getSelfServiceTabs builds the ordered self-service tab list, and getDomainUserMethod picks one
 * tab from that list as the landing tab. getMobileUserMethod and getMobileUserLogonProperties do
 * the same job for mobile clients through the parallel method, tab and URL arrays of
 * TabCustomization. getAuthorizedUrl chooses the post-login URL from SSO cookies, roles and the
 * two-factor skip flag. isUserAllowedToAccessAdminPage applies the configured IP allow or deny
 * list to the caller's address. The remaining helpers build login redirects, 401 JSON responses
 * and the cached end-user versus admin login choice, and nearly every method prints and swallows
 * its exceptions, returning whatever it had built so far.
 */
package com.adventnet.sym.adsm.common.webclient;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler;
import com.adventnet.sym.adsm.common.server.admin.SearchProfileHandler;
import com.adventnet.sym.adsm.common.server.configuration.APCModuleHandler;
import com.adventnet.sym.adsm.common.server.configuration.IdentityVerifyHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.TabCustomization;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.calvodex.ads.fw.api.JSONAPIUtil;
import com.calvodex.ads.fw.iprestriction.IPRestrictionHandler;
import com.calvodex.adssp.server.authentication.ADSSPUserHandler;
import com.calvodex.adssp.server.authorization.ADSSPRoleHandler;
import com.calvodex.adssp.server.configuration.mfa.MFAUtil;
import com.calvodex.adssp.server.configuration.policy.AdvancedPolicyHandler;
import com.calvodex.adssp.server.configuration.policy.PolicyHandler;
import com.calvodex.adssp.server.directorysearch.DirectorySearchHandler;
import com.calvodex.adssp.server.domain.DomainHandler;
import com.calvodex.adssp.server.helpdesk.TechnicianHandler;
import com.calvodex.adssp.server.license.LicenseComponentUtil;
import com.calvodex.adssp.server.license.LicenseManager;
import com.calvodex.adssp.server.license.LicenseUtil;
import com.calvodex.adssp.server.mobile.MobileUtil;
import com.calvodex.adssp.server.selfservice.GroupSubscriptionHandler;
import com.calvodex.adssp.server.util.ADSSPPersUtil;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginUtil
{

    private static Logger logger = Logger.getLogger(ADSSPRoleHandler.class.getName());
    
    /**
     * Returns one Properties per visible tab with keys id, url, displayName, isDefault and name,
     * sorted by tab priority; mode "admin" takes URLs from TECHNICIAN_TAB_URL, any other mode from
     * DU_TAB_URL. If an exception is thrown part way, the tabs added so far are returned.
     */
    public static ArrayList getSelfServiceTabs(HttpServletRequest request,String mode)
    {
        ArrayList list = new ArrayList();
        try
        { 
           String urlColumn = mode.equals("admin")?"TECHNICIAN_TAB_URL":"DU_TAB_URL";
           AdventNetResourceBundle rb=ResourceBundleMgr.getInstance().getBundle(request);
            HttpSession  session  =  request.getSession();
            // Both ids come from the session, so the caller must already have a logged-in session
            // holding ADMP_SESSION_LOGIN_ID and POLICY_ID.
            Long loginId=(Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
            Long policyId=null;
            policyId=(Long)session.getAttribute("POLICY_ID");
            JSONObject permit=PolicyHandler.getUserPermissionsfromPId(policyId, loginId);
            Boolean selfUpdate=false,changePwd=false,grpSubscribe=false,linkAccounts=false;
            // Default flag for the fallback case: the first tab emitted gets "true", and every
            // later one gets "false" because the loop below overwrites this after its first pass.
            String isDefault="true";
            if(permit!=null){
                // The policy id from the permission lookup replaces the session value, so tab
                // details and the policyId request attribute set at the end both use the resolved
                // policy.
                policyId=permit.getLong("POLICY_ID");
                selfUpdate=permit.getBoolean("SELF_UPDATE");
                changePwd=permit.getBoolean("CHANGE_PASSWORD");
                grpSubscribe=permit.getBoolean("MY_GROUP");
                linkAccounts=permit.getBoolean("MAPPED_APP_ACCOUNTS");
            }
            
            ArrayList<String> priorityList=new ArrayList<String>();
            JSONObject jsonProp=TabCustomization.getTabDetails(policyId,request);
            JSONObject json=new JSONObject();
            boolean isDefaultAvilable=false;
            // An empty result means no per-policy tab layout is stored, so the DU tab defaults are
            // used instead; either way jsonProp maps a tab id string to that tab's details.
            boolean isTabReorderEnabled=jsonProp.length()>0; 
            if(!isTabReorderEnabled){
                jsonProp= TabCustomization.getDUTabs();
            }
            
            Boolean isUserLicensed=LicenseUtil.isUserLicensedForSSPR(loginId);
            boolean isDUPurchased=LicenseManager.getInstance().isModuleLicensed("DirectoryUpdate");
            
            // Directory Update
            if(selfUpdate.equals(true) && isDUPurchased && isUserLicensed){
                // Each tab block follows the same pattern: record whether this tab is flagged
                // default, then map its priority string to its tab id in json and queue the
                // priority for sorting.
                isDefaultAvilable=isDefaultAvilable||(Boolean)((JSONObject)jsonProp.get(Long.toString(TabCustomization.MYINFO_TAB_ID))).get("IS_DEFAULT");
                String priority=Long.toString((Long)((JSONObject)jsonProp.get(Long.toString(TabCustomization.MYINFO_TAB_ID))).get("PRIORITY"));
                json.put(priority, TabCustomization.MYINFO_TAB_ID);
                priorityList.add(priority);
            }if(changePwd.equals(true)&& isDUPurchased&isUserLicensed){
                isDefaultAvilable=isDefaultAvilable||(Boolean)((JSONObject)jsonProp.get(Long.toString(TabCustomization.CHANGE_PWD_TAB_ID))).get("IS_DEFAULT");
                String priority=Long.toString((Long)((JSONObject)jsonProp.get(Long.toString(TabCustomization.CHANGE_PWD_TAB_ID))).get("PRIORITY"));
                json.put(priority, TabCustomization.CHANGE_PWD_TAB_ID);
                priorityList.add(priority);
            }
            
            // QA Enrollment 
            String isReg=EnrollmentHandler.isEnrolled(loginId,request);
            Boolean isQATab=false;
            if(LicenseUtil.isPSSModulePurchased() && com.calvodex.adssp.server.selfservice.enrollment.EnrollmentHandler.isEnrollmentEnabled(policyId,loginId))
            {
			
                JSONObject jobject=APCModuleHandler.getModuleFlagValues(policyId, "ENROLLMENT");
                Long permitQAR = new Long((String)jobject.get("PERMIT_QA_CONFIG"));
                // The enrollment tab shows when PERMIT_QA_CONFIG is 0, or when the user has not
                // yet enrolled; a value of 1 with an enrolled user hides it.
                if(permitQAR == 0 || !(isReg.equals("true"))){
                    isDefaultAvilable=isDefaultAvilable||(Boolean)((JSONObject)jsonProp.get(Long.toString(TabCustomization.ENROLLMENT_TAB_ID))).get("IS_DEFAULT");
                    String priority=Long.toString((Long)((JSONObject)jsonProp.get(Long.toString(TabCustomization.ENROLLMENT_TAB_ID))).get("PRIORITY"));
                    json.put(priority, TabCustomization.ENROLLMENT_TAB_ID);
                    priorityList.add(priority);
                    isQATab=true;
                }
            }
            
            //Group Subscription
            if(grpSubscribe && (LicenseManager.getInstance().isModuleLicensed("DirectoryUpdate")) && isUserLicensed){
                isDefaultAvilable=isDefaultAvilable||(Boolean)((JSONObject)jsonProp.get(Long.toString(TabCustomization.MY_GROUP_TAB_ID))).get("IS_DEFAULT");
                String priority=Long.toString((Long)((JSONObject)jsonProp.get(Long.toString(TabCustomization.MY_GROUP_TAB_ID))).get("PRIORITY"));
                json.put(priority, TabCustomization.MY_GROUP_TAB_ID);
                priorityList.add(priority);
            }
            
            //Link Accounts
            if(linkAccounts && !MobileUtil.isMobileAccess(request) && (LicenseComponentUtil.getLicensedAppList(loginId, policyId,"POLICY", ADSSPUserHandler.getLogonUserDetails (loginId))).length()>0){
                isDefaultAvilable=isDefaultAvilable||(Boolean)((JSONObject)jsonProp.get(Long.toString(TabCustomization.LINK_ACCOUNT_TAB_ID))).get("IS_DEFAULT");                
                String priority=Long.toString((Long)((JSONObject)jsonProp.get(Long.toString(TabCustomization.LINK_ACCOUNT_TAB_ID))).get("PRIORITY"));
                json.put(priority, TabCustomization.LINK_ACCOUNT_TAB_ID);
                priorityList.add(priority);
            }
            
            
            // Priorities are sorted as strings, not numbers, so a priority "10" sorts before "2";
            // for single-digit priorities such as "1", "3", "4" the order is numeric.
            Collections.sort(priorityList);
            for(String key:priorityList){
                // The sorted priority is turned back into a tab id through json, and that id
                // string picks the tab's details from jsonProp.
                String value=String.valueOf((json).getLong(key));
                JSONObject tabDetails=(JSONObject)jsonProp.get(value);
                Properties prop = new Properties();
                prop.put("id",tabDetails.optString("TAB_ID", null));
                prop.put("url",tabDetails.optString(urlColumn, null));
                prop.put("displayName",rb.getString(tabDetails.optString("TAB_DISPLAY_NAME", null)));
                // If any included tab is flagged IS_DEFAULT, each tab reports its own flag; if
                // none is, only the first tab in sorted order is reported as default.
                prop.put("isDefault",isDefaultAvilable?tabDetails.optString("IS_DEFAULT", null):isDefault);
                prop.put("name",tabDetails.optString("TAB_NAME", null));
                list.add(prop);
                isDefault="false";
            }
            
            Long hidePersonalize  = new Long(AdvancedPolicyHandler.getRequiredPCValue(policyId,"HIDE_PERSONALIZE","SSPPolicyGeneral"));
            String selectedService = request.getParameter("selectedService");
            // The Personalize tab is appended after the sorted tabs, only when the policy does not
            // hide it and the request carries a selectedService parameter.
            if(hidePersonalize == 0 && selectedService !=null)
            {
	            Properties tabDetail = TabCustomization.getTabDetails(TabCustomization.PERSONALIZE_TAB_ID);
                Properties prop=new Properties();
                prop.put("id",String.valueOf((Long)tabDetail.get("id")));
                prop.put("url",tabDetail.get("technicianTabUrl"));
                prop.put("displayName", rb.getString((String)tabDetail.get("displayName")));
                prop.put("name",tabDetail.get("name"));
                // list.size() is never -1, so this tab is always given isDefault "false".
                prop.put("isDefault",(list.size()!=-1)?"false":"true");
                list.add(prop);
            }
            
            // When nothing else qualified, a single "unavailable" tab is returned as the default
            // so callers always get at least one entry on the normal path.
            if(list.size()<1)
            {
               Properties tabDetail = TabCustomization.getTabDetails(TabCustomization.UNAVAILABLE_TAB_ID);
               Properties prop=new Properties();
               prop.put("id",String.valueOf((Long)tabDetail.get("id")));
               prop.put("url",tabDetail.get("technicianTabUrl"));
               prop.put("displayName", rb.getString((String)tabDetail.get("displayName")));
               prop.put("name",tabDetail.get("name"));
               prop.put("isDefault","true");
               list.add(prop);
            }
           request.setAttribute("policyId", policyId);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Picks the landing tab from getSelfServiceTabs: the tab whose name matches the selectedTab
     * parameter (ignoring case) or the tab marked default. Whichever of the two comes later in the
     * list wins, because each match overwrites p. For example, if default is tab 0 and selectedTab
     * names tab 2, tab 2 is returned, but if selectedTab names tab 0 and tab 2 is default, tab 2
     * is returned.
     */
    public static Properties getDomainUserMethod(HttpServletRequest request,String mode)
    {
        Properties p=new Properties();
        try
        {
            ArrayList availableTabs = getSelfServiceTabs(request, mode);
            String selectedTab = request.getParameter("selectedTab");
            Long policyId=null;
            HttpSession  session  =  request.getSession();
            Long loginId=(Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
            policyId=(Long)session.getAttribute("POLICY_ID");
            for(int i=0;i<availableTabs.size();i++)
            {
                Properties prop=(Properties)availableTabs.get(i);
                String isDefault=(String)prop.get("isDefault");
                String tabName = (String)prop.get("name");
                if(selectedTab!=null && !"".equals(selectedTab) && selectedTab.equalsIgnoreCase(tabName)) {
                    p=prop;
                }
                if(isDefault!=null&&isDefault.equals("true"))
                {
                    p=prop;
                }
            }
            // An empty p has no id, so Long.valueOf fails here and the empty Properties is
            // returned through the catch block.
            if(TabCustomization.ENROLLMENT_TAB_ID.equals(Long.valueOf((String)p.get("id")))){
                String url=(String)p.get("url");
                // The enrollment URL is expected to already carry a query string, since the extra
                // parameter is joined with "&".
                p.put("url", url+"&action=authorization");
            }
            request.setAttribute("policyId", policyId);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return p;
    }

    /**
     * Works out the post-login URL. The free tool build always goes to the web client index.
     * Otherwise an SSO cookie decides the SSO authenticator URL, and for a logged-in credential
     * the role list and the two-factor skip flag choose between the first admin tab and the index
     * page. With no credential, the SSO URL (or null) is returned.
     */
    public static String getAuthorizedUrl(HttpServletRequest request)
    {
        String url=null;
        HttpSession  session  =  request.getSession();
        Boolean isSAMLSSOLogin = Boolean.valueOf(String.valueOf(session.getAttribute("SAML_SSO_LOGIN")));
        try
        {
            if(LicenseUtil.isFreeToolModule())
            {
                url=request.getContextPath() + "/webclient/index.html";
                return url;
            }
            else 
            {
                Boolean isSSOLogin = false;
                if(request.getCookies()!=null){
                    for(Cookie cookie:request.getCookies()){
                        // The SAML cookie only counts while the session flag SAML_SSO_LOGIN is
                        // true, and the flag is cleared once it is used; the OAuth cookie is
                        // honoured regardless of that flag. The first matching cookie ends the
                        // scan.
                        if(isSAMLSSOLogin && cookie.getName().equalsIgnoreCase("SAML_REQ_ID")){
                            isSSOLogin=true;
                            url=request.getContextPath()+"/IDMSSOSAMLAuthenticator";
                            request.getSession().setAttribute("SAML_SSO_LOGIN", false);
                            break;
                        }else if(cookie.getName().equalsIgnoreCase("OAUTH_REQUEST_ID")){
                            isSSOLogin=true;
                            url=request.getContextPath()+"/IDMOAuthSSOAuthenticator";
                            break;
                        }
                    }
                }
                Credential cred = AuthUtil.getUserCredential();
                if(cred!=null)
                {
                    ArrayList adsspRoles= (ArrayList)session.getAttribute("ROLES");
                    boolean isTFASkippedUser = Boolean.valueOf(String.valueOf(request.getSession().getAttribute("IS_TFA_SKIPPED_USER")));
                    // For SSO logins the SSO authenticator URL is returned, unless two-factor was
                    // skipped. In that case the SAML flag read at the start is put back into the
                    // session and the user goes to the index page instead.
                    if(isSSOLogin){
                        if(isTFASkippedUser){
                            request.getSession().setAttribute("SAML_SSO_LOGIN", isSAMLSSOLogin);
                            url=request.getContextPath() + "/webclient/index.html";
                        }
                        return url;
                    }
                    else if(!(adsspRoles.contains("SelfService Portal")) && !isTFASkippedUser){
                        url = "dashBoard.do?selectedTab=dash";
                         Hashtable aaaDetails = (Hashtable)request.getSession().getAttribute("ADMP_AAA_DETAILS");
                         JSONArray availableTabs = (JSONArray)aaaDetails.get("AVAILABLE_TABS");
                         url = ((JSONObject)availableTabs.get(0)).optString("TAB_URL", null);
                         return url;
                    }else{
                         url=request.getContextPath() + "/webclient/index.html";
                         return url;
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return url;
    }
    
    /**
     * Chooses the mobile landing method as one entry of TabCustomization.mobileMtdArray, checking
     * conditions in a fixed order and taking the first that holds. Permissions are read with
     * isMobile true, so linked accounts are never counted. Returns null if any lookup throws.
     */
    public static String getMobileUserMethod(HttpServletRequest request)
    {
        String goToMethod = null;
        try
        {            
            HttpSession  session  =  request.getSession();
            Long loginId=(Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
            JSONObject permit=getUserPermissions(loginId,(String)session.getAttribute("USER_DN"),(ArrayList)session.getAttribute("userGroups"),true);
            Long policyId = (Long)permit.get("POLICY_ID");
            // Its return value is not used here; the call is made only for its effect on the
            // request.
            IdentityVerifyHandler.getMandatoryVerifyList(policyId, request);
            JSONObject tabPriority=TabCustomization.getPriorityList(TabCustomization.mobileMtdArray,policyId,request);
            
            JSONArray colNames = new JSONArray();
            colNames.put("BACKUP_VERIFICATION_CODE_ENABLED");
            JSONObject colValues = MFAUtil.getRequiredPCValues(policyId, colNames, "SSPSecurity");
            // The policy setting is compared as the string "1", so any other value, or a missing
            // one, counts as disabled.
            boolean isBackupVCEnabled = "1".equals(colValues.opt("BACKUP_VERIFICATION_CODE_ENABLED"));
            
            DirectorySearchHandler dirSearchInstance = DirectorySearchHandler.getInstance();
            Long searchProfileId=dirSearchInstance.getPolicySearchProfileId(policyId);
            if(com.calvodex.adssp.server.selfservice.enrollment.EnrollmentHandler.isEnrollmentEnabled(policyId,loginId))
            {
                String isReg=EnrollmentHandler.isEnrolled(loginId);
                JSONObject json=APCModuleHandler.getModuleFlagValues(policyId, "ENROLLMENT");
                Long hideEnroll=new Long((String)json.get("PERMIT_QA_CONFIG"));
                Boolean isUserLicensed=LicenseUtil.isUserLicensedForSSPR(loginId);
                // Entry 0 wins when the user holds the enrollment action and either enrollment is
                // forced or entry 0 has a smaller priority number than entry 1 for this policy.
                if(ADSSPRoleHandler.isActionIdPresentForUser(request, TechnicianHandler.ENROLLMENT_ACTION) && (EnrollmentHandler.getForceEnrollStatus(loginId,request)||tabPriority.getLong(TabCustomization.mobileMtdArray[0])<tabPriority.getLong(TabCustomization.mobileMtdArray[1])))
                {
                    goToMethod=TabCustomization.mobileMtdArray[0];
                }
                else if(permit.getBoolean("CHANGE_PASSWORD") && isUserLicensed)
                {
                    goToMethod=TabCustomization.mobileMtdArray[1];
                }
                else if(SearchProfileHandler.getInstance().isSearchProfileEnabled(1L) && searchProfileId != null && isUserLicensed) 
                {
                    goToMethod=TabCustomization.mobileMtdArray[2];
                }
                else if(isBackupVCEnabled && (hideEnroll.equals(1l) && (isReg.equals("true"))))
                {
                	goToMethod=TabCustomization.mobileMtdArray[4];
                }
                else if(hideEnroll.equals(1l) && (isReg.equals("true")))
                {
                    goToMethod= TabCustomization.mobileMtdArray[3];
                }
                else
                {
                    goToMethod=TabCustomization.mobileMtdArray[0];
                }
            }
            else if(permit.getBoolean("CHANGE_PASSWORD"))
            {
                goToMethod=TabCustomization.mobileMtdArray[1];
            }
            else if(SearchProfileHandler.getInstance().isSearchProfileEnabled(1L) && searchProfileId != null)
            {
                goToMethod=TabCustomization.mobileMtdArray[2];
            }
            else
            {
                goToMethod=TabCustomization.mobileMtdArray[3];
            }
            
            request.setAttribute("policyId", policyId);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return goToMethod;
    }
    
    /**
     * Maps a method name (case-insensitive) to its tab and URL by index through the parallel
     * arrays mobileMtdArray, mobileTabArray and mobileUrlArray. An unknown name yields an empty
     * Properties, and a null name throws inside the try and also yields an empty one.
     */
    public static Properties getMobileUserLogonProperties(String method)
    {
        Properties p=new Properties();
        try
        {
            for(int i=0;i<TabCustomization.mobileMtdArray.length;i++)
            {
                if(method.equalsIgnoreCase(TabCustomization.mobileMtdArray[i]))
                {
                    p.put("DU_LOGIN_TAB",TabCustomization.mobileTabArray[i]);
                    p.put("DU_LOGIN_URL",TabCustomization.mobileUrlArray[i]);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return p;
    }
    
    /**
     * Desktop form of the lookup: linked application accounts are counted.
     */
    public static JSONObject getUserPermissions(Long loginId,String userDN ,ArrayList userGroups)
    {
        return getUserPermissions(loginId, userDN, userGroups, false);
    }
    /**
     * Resolves the user's policy from domain, DN and groups, and returns that policy's
     * configuration with MY_GROUP and MAPPED_APP_ACCOUNTS added. When the policy check reports
     * status false, RESET_PASSWORD and UNLOCK_ACCOUNT are forced off. On failure, the object built
     * so far is returned, which may be empty.
     */
    public static JSONObject getUserPermissions(Long loginId,String userDN ,ArrayList userGroups, boolean isMobile)
    {
        JSONObject policyProps=new JSONObject();
        try
        {
            JSONObject userDetails= ADSSPUserHandler .getLogonUserDetails (loginId);
            String domainName=userDetails.optString("DOMAIN_NAME", null);
            String loginName=userDetails.optString("LOGON_NAME", null);
            JSONObject policyObj= PolicyHandler.checkUserPermission(domainName, userDN ,userGroups);
            Long policyId=(Long)policyObj.get("policyId");
            policyProps=PolicyHandler.getPolicyConfigProps(policyId);
            if(!(Boolean)policyObj.get("status"))
            {
                policyProps.put("RESET_PASSWORD",false);
                policyProps.put("UNLOCK_ACCOUNT",false);
            }
            policyProps.put("MY_GROUP", GroupSubscriptionHandler.isGroupsAvailableForUser(domainName, loginName));
            // Mobile callers always get false here, and the licensed app list is then not fetched
            // at all because && stops early.
            policyProps.put("MAPPED_APP_ACCOUNTS", !isMobile && LicenseComponentUtil.getLicensedAppList(loginId, policyId,"POLICY", userDetails).length()>0);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return policyProps;
    }
    
    /**
     * Redirects to authorization.do unless action is not "authorization" and all three of usr, pwd
     * and dom are non-null and non-empty. In that case it redirects to the container login with
     * the URL-encoded values and the ADAuthenticator rule.
     */
    public static void directLogin(HttpServletResponse response, String action, String usr, String pwd, String dom)
    {
        try
        {            
            String uri="authorization.do";
            if(!("authorization".equalsIgnoreCase(action)) && usr!=null && pwd!=null && dom!=null && !("".equals(usr))&&!("".equals(pwd))&&!("".equals(dom)))
            {
                uri=response.encodeURL("j_security_check")+"?j_username="+URLEncoder.encode(usr, "UTF-8")+"&j_password="+URLEncoder.encode(pwd, "UTF-8")+"&domainName="+URLEncoder.encode(dom, "UTF-8")+"&action=authorization&AUTHRULE_NAME=ADAuthenticator";
            }
            response.sendRedirect(uri);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Looks up the directory user named by the DOMAIN_NAME and LOGIN_NAME request attributes.
     * Returns true only when the user is found and UserUtil permits it, and false on any failure.
     */
    public static Boolean isUserAllowedToChangePwd(HttpServletRequest request)
    {
        Boolean isUserAllowed=false;
        try
        {
            String domainName = (String)request.getAttribute("DOMAIN_NAME");
            String loginName = (String)request.getAttribute("LOGIN_NAME");
            Properties userPro = (UserUtil.getUserObjectDetails(loginName,domainName,new String[]{"distinguishedName","objectGUID","memberOf","primaryGroupID","objectSID"},Boolean.TRUE));
            if(!userPro.isEmpty() && UserUtil.isUserPermitted(request,domainName,userPro))
            {
                isUserAllowed=true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return isUserAllowed;
    }
    private static boolean isIPinRange(InetAddress startIP, InetAddress endIP,
			InetAddress givenIP) {

		byte[] startIPBytes = startIP.getAddress();
		long startIPValue = 0;
		for (byte ipBytes : startIPBytes) {
			startIPValue <<= 8;
			startIPValue |= ipBytes & 0xff;
		}

		byte[] endIPBytes = endIP.getAddress();
		long endIPValue = 0;
		for (byte ipBytes : endIPBytes) {
			endIPValue <<= 8;
			endIPValue |= ipBytes & 0xff;
		}

		byte[] givenIPBytes = givenIP.getAddress();
		long givenIPValue = 0;
		for (byte ipBytes : givenIPBytes) {
			givenIPValue <<= 8;
			givenIPValue |= ipBytes & 0xff;
		}

		return startIPValue <= givenIPValue && givenIPValue <= endIPValue;
	}
    
    private static boolean isIPMacroMatch(String ipMacro, String ipAddress)
    {
    	String[] ipMacroDivs = ipMacro.split("\\.");
    	String[] ipDivs = ipAddress.split("\\.");
    	for(int i=0; i<4; i++)
		{
    		if(ipMacroDivs[i].equals("*") || ipMacroDivs[i].equals(ipDivs[i]))
    		{
    			continue;
    		}
    		else
    		{
    			return false;
    		}
		}
    	return true;
    }
    
    /**
     * Returns true unless IP restriction is configured and the caller fails it. When the caller is
     * refused, the request attribute "status" is set to the forbidden message key. When the admin
     * section is not hidden, restriction is off, no address setting exists, or the lists are
     * empty, access is allowed.
     */
    public static Boolean isUserAllowedToAccessAdminPage(HttpServletRequest request, HttpSession session)
    {
        Boolean isUserAllowed=true;
        Boolean isIPMatched = false;
        try
        {
            if("false".equals(ADSMPersUtil.getSyMParameter("hideAdminDiv")))
            {
                return isUserAllowed;
            }
            JSONObject ipRestrictionDetail = IPRestrictionHandler.getSettings();
            String isIPRestrictEnabled = ADSSPPersUtil.getSyMParameter("IP_RESTRICT_CHECKED");
            if(isIPRestrictEnabled==null || !isIPRestrictEnabled.equalsIgnoreCase("true") || !ipRestrictionDetail.has("IP_ADDRESS"))
            {
            	return isUserAllowed;
            }
            else
            {          	
	            String addressStr = ipRestrictionDetail.optString("IP_ADDRESS", null);
	            if("".equals(addressStr))
	            {
	            	return isUserAllowed;
	            }
	            Boolean isAllowIps = ipRestrictionDetail.getBoolean("IS_ALLOWED_IPS");
	            JSONObject adminAddresses = new JSONObject(addressStr);
	            JSONArray uniqueAddresses = adminAddresses.getJSONArray("uniqueAddress");
	            JSONArray ipRanges = adminAddresses.getJSONArray("ipRange");
	            String ip = request.getRemoteAddr();
	            
	            InetAddress addr = null;
                try{
                    if(ip.contains(",")){
                   Pattern commaSeparatedValuesPattern = Pattern.compile("\\s*,\\s*");
                   String[] remoteIpHeaderValue = commaSeparatedValuesPattern.split(ip);
                       ip =remoteIpHeaderValue[0];                     
                   }
                    String ipv4Pattern = "((([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])):(\\d+)\\s*";
                   java.util.regex.Pattern VALID_IPV4_PATTERN = null;
                   VALID_IPV4_PATTERN = java.util.regex.Pattern.compile(ipv4Pattern, Pattern.CASE_INSENSITIVE);
                   java.util.regex.Matcher mp = VALID_IPV4_PATTERN.matcher(ip);
                   if(mp.matches()){
                         ip = mp.group(1);
                   }
                   addr = InetAddress.getByName(ip);
                }catch(Exception e){
                       ip = request.getRemoteAddr();
                       addr = InetAddress.getByName(ip);
                       e.printStackTrace();
                }
	            // Requests from loopback or from this host's own address always pass, before any
	            // list is checked.
	            if(addr.isLoopbackAddress()||InetAddress.getLocalHost().equals(addr))
				{
					return true;
				}
				boolean isLocalhost = addr.isLoopbackAddress(); // loopback
																// (127.0.0.1,
																// ::1 and
																// other forms)
				if (!isLocalhost && addr instanceof Inet6Address) {
					request.setAttribute(
							"status",
							"adssp.login.admin_page.server_status.forbidden_dont_have_permission_details");
					return !isUserAllowed;
				}

	            String host = addr.getHostName();
	            // The short host name is the part before the first dot, so "pc01.corp.local" gives
	            // "pc01". Unique entries may match the IP, the full host name or this short name.
	            String netBios = host.contains(".") ? host.substring(0,host.indexOf(".")) : host;
	            
	            for (int k = 0; k < uniqueAddresses.length(); k++)
	            {
	            	String address = uniqueAddresses.getString(k).trim();
	            	// Wildcard entries are tried only against IPv4 addresses; other entries need
	            	// an exact IP match or a case-insensitive host name match.
	            	if(address.indexOf("*") != -1 && addr instanceof Inet4Address)
	            	{
		            	if(isIPMacroMatch(address, ip))
		            	{
		            		isIPMatched = true;
		            	}
	            	}
	            	else
	            	{
	            		if(address.equals(ip) || address.equalsIgnoreCase(host) || address.equalsIgnoreCase(netBios))
	            		{
	            			isIPMatched = true;
	            		}
	            	}
	            }
	            
	            // Every range is checked even after a match, and each range's from and to values
	            // must resolve as addresses.
	            for (int k = 0; k < ipRanges.length(); k++)
	            {
	            	JSONObject range = ipRanges.getJSONObject(k);
	            	String fromIP = range.optString("fromIP",null);
	            	String toIP = range.optString("toIP",null);
	            	if(isIPinRange( InetAddress.getByName(fromIP), InetAddress.getByName(toIP), InetAddress.getByName(ip) )) 
	            	{
	            		isIPMatched = true;
	            	}
	            }
	            
	            if(uniqueAddresses.length() == 0 && ipRanges.length() == 0)
	            {
	            	return isUserAllowed;
	            }
	            else
	            {
					/* logic table
	            	|------------------+----------+---------|
					| isIPmatched(ip)  |isAllowip |accept   |
					|------------------+----------+---------|
					|  1[match]        | 0        | false   |
					|  0               | 0        | true    |
					|  1[match]        | 1        | true    |
					|  0               | 1        | false   |
					|-------------------------------------- |
	           		   (isip matched and isAllowip are equal and the value of the expression is true else value of expression is false)
	            	*/ 
	            	if(!(isIPMatched && isAllowIps) && !(!isIPMatched && !isAllowIps))
	            	{
		            	request.setAttribute("status", "adssp.login.admin_page.server_status.forbidden_dont_have_permission_details");
		            	return !isUserAllowed;
	            	}
	            }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        return isUserAllowed;
    }
    
    /**
     * Sends HTTP 401 with a JSON body whose STATUS_CODE is the string "401".
     */
    public static void setUnAuthorizedStatusForJSONApi(HttpServletResponse response)
    {        
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        JSONObject responseJSONObject = new JSONObject();
        try {
        	responseJSONObject.put("STATUS_CODE", "401");
		} catch (Exception e) {
			e.printStackTrace();
		}
        JSONAPIUtil.setResponseJSON(response, responseJSONObject);
    }
    
    /**
     * Uses the servlet forward attribute that holds the original request URI. It strips the
     * context path and tests for the /api/json prefix, so "/app/api/json/x" under context "/app"
     * gives true, and a request that was not forwarded gives false.
     */
    public static boolean isJSONApiForwardedRequest(HttpServletRequest request)
    {
        String forwardedURL = (String) request.getAttribute("javax.servlet.forward.request_uri");
        if(forwardedURL != null)
        {
            forwardedURL = forwardedURL.replaceFirst(request.getContextPath(), "");
            return forwardedURL.startsWith("/api/json");
        }
        return false;
    }
    
    /**
     * Includes the login JSP into the current response rather than redirecting. The customized
     * page is DomainLogin.jsp, and the other is login.jsp.
     */
    public static void doRedirectLoginPageForEndUser(HttpServletRequest request, HttpServletResponse response, Boolean useCustomizedHTML)
    {
        try{
            if(useCustomizedHTML){           
            RequestDispatcher rqtDispatcher =request.getRequestDispatcher("/jsp/DomainLogin.jsp");
            rqtDispatcher.include(request, response);
            }else{
                RequestDispatcher rqtDispatcher =request.getRequestDispatcher("/jsp/login.jsp");
                rqtDispatcher.include(request, response);
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns whether the domain-user login form should be shown. The value cached in the session
     * is reused unless a type is given or the action is "initialize". Otherwise it is true only
     * when hideAdminDiv is true, the type is not "adminLogin" and at least one domain exists, and
     * the new result is stored in the session as a string.
     */
    public static boolean getUserLoginType(HttpServletRequest request, String action, String type)
    {
        Boolean showDomainUserLogin = Boolean.FALSE;
        HttpSession session = request.getSession();
        String showDomainUserLoginVal = (String)session.getAttribute("showDomainUserLogin");
        if(showDomainUserLoginVal != null && type == null && (action == null || !action.equals("initialize")))
        {
            showDomainUserLogin = Boolean.parseBoolean(showDomainUserLoginVal);            
        }
        else
        {
            Boolean hideAdmin = Boolean.valueOf(ADSSPPersUtil.getSyMParameter("hideAdminDiv"));
            ArrayList<String> domainList = DomainHandler.getDomainList();
            if(hideAdmin && (type == null || !type.equals("adminLogin")) && !domainList.isEmpty())
            {
                    showDomainUserLogin = true;
            }
                session.setAttribute("showDomainUserLogin", showDomainUserLogin.toString());
        }
        return showDomainUserLogin;
    }
    
    /**
     * Reads username, password and domainname from the request parameters. Under the same
     * condition as directLogin, it redirects to the container login with those values and marks
     * directLoginVal in the session. Otherwise it redirects to an empty URI. Unlike directLogin,
     * encodeURL is applied to the whole query string, and exceptions are passed to the caller.
     */
    public static void call_j_security_check(HttpServletRequest request, HttpServletResponse response, String action) throws Exception{
        String uri="";
        String usr=request.getParameter("username");
        String pwd=request.getParameter("password");
        String dom=request.getParameter("domainname");
        if(!("authorization".equalsIgnoreCase(action)) && usr!=null && pwd!=null && dom!=null && !("".equals(usr))&&!("".equals(pwd))&&!("".equals(dom)))
        {
            uri=response.encodeURL("j_security_check"+"?j_username="+URLEncoder.encode(usr, "UTF-8")+"&j_password="+URLEncoder.encode(pwd, "UTF-8")+
                            "&domainName="+URLEncoder.encode(dom, "UTF-8")+"&action=authorization&AUTHRULE_NAME=ADAuthenticator");
            request.getSession().setAttribute("directLoginVal", Boolean.TRUE.toString());
        }
        response.sendRedirect(uri);
    }
    
}
