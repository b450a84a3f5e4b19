/*
 * Decides whether a servlet request path may be served, using several rule sets that the calling
 * filter combines. Privilege checks map a path to an action id and ask the privilege authorizer.
 * Pre-login checks read search-profile flags and the SAML handler. Demo and enrollment checks
 * block write methods. License checks match a path to an API id and a scope bit mask. Mobile
 * checks match against a whitelist. The shared singleton also caches one NTLM security service per
 * domain key and copies SAML attributes into the HTTP session.
 */
package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TechnicianUtil;
import com.calvodex.ads.fw.api.JSONAPIUtil;
import com.calvodex.adssp.server.authorization.PrivilegeAuthorizer;
import com.calvodex.adssp.server.exception.ADSSPException;
import com.calvodex.adssp.server.license.LicenseUtil;
import com.calvodex.adssp.server.selfservice.SelfServiceUtil;
import com.calvodex.adssp.server.selfservice.enrollment.EnrollmentToken;
import com.calvodex.adssp.server.sso.NTLMHandler;
import com.calvodex.idmf.fw.iamapps.server.saml.SSOSAMLRequestHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jespa.http.HttpSecurityService;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterHandler {

    /**
     * Shared by every check in this class that logs a denial or a failure.
     */
    private static Logger logger = Logger.getLogger("AuthorizationLogger");
    /**
     * Lazily created by getInstance; the constructor is private so callers go through that method.
     */
    private static FilterHandler handler = null;
    /**
     * Path-to-action-id table, loaded on the first isAuthorizedURL call and then reused by every
     * later call on any instance.
     */
    private static Properties uRLVsActionIds                =  null;
    /**
     * Maps a domain key to its HttpSecurityService. Only setNTLMService adds or removes entries,
     * and it destroys the old service before replacing it.
     */
    private JSONObject domainVsService = new JSONObject();

    public static String serviceUnavailableUrl          =   "ServiceUnAvailable.do?selectedService=unAvailable&selectedTab=selectedService";
    /**
     * Pre-login paths returned by getAllowedURLsList, which copies this array into a new list so
     * the array itself is never changed.
     */
    public final String[] defaultAllowedURLs = {
            "/404.do", "/ServletAPI/i18n/getI18NKeys","/ServletAPI/header/getHeaderElements",
            "/ServletAPI/accounts/enrollment", "/ServletAPI/accounts/selfservice", "/ServletAPI/accounts/umcp",
            "/ServletAPI/accounts/mfa","/ServletAPI/accounts/checkStatus", "/ServletAPI/accounts/initApplication", 
            "/ServletAPI/accounts/checkDuoV4Status", "/ServletAPI/accounts/clearDuoV4Status","/login.cc","/showLogin.cc",
            "/adminLogin.cc", "/errorPage.cc","/AccountsSignOut.cc","/UnAuthAction.cc", "/OrgChartLink.cc",
            "/authorization.do", "/logout.do","/home.do","/inputDC.do", "/errorPage.do", "/AgentStatusUpdate.cc", "/MachineMFAResponse.cc",
            "/AgentPasswordSelfService.cc", "/UserMustChangePwd.cc","/umcpLogin.cc","/GinaProfessionalPage.cc","/checkURL.do",
            "/CheckEnrollment.cc", "/inputDC.do","/RestAPIResponse.do","/LoadFrame.do","/mPasswordSelfService.do", "/mSessionExpiry.do","/m/mMFA","/PasswordPolicyEnforcer.cc",
            "/AccountSession.cc", "/LicenseError.cc", "/ServletAPI/mfa/radius/preauth", "/ServletAPI/mfa/radius/auth", "/ServletAPI/mfa/radius/authstatus","/ServletAPI/accounts/login",
            "/samlError.cc","/EPMFAErrorPage.cc"
    };
   
    public final String[] freeToolAllowedURLs                   = {
                                                                "/404.do", "/ServletAPI","/showLogin.cc","/adminLogin.cc", 
                                                                "/SSOutAction.do","/authorization.do", "/LiveChat.do", "/LanguageList.cc", "/AppsHome.do", "/AppsPane.do", "/JumpToAction.do", 
                                                                "/errorPage.do","/logout.do","/LicenseError.cc", "/webclient/index.html", "/RestAPI/WC/Clustering",
                                                                "/RestAPI", "/RestAPI/WC/Notification","/RestAPI/WC/OAuthSetting", "/RestAPI/WC/MailSettings"
    };

    /**
     * Employee search endpoints, matched by exact string in isAuthorizedURLBL and allowed only
     * when the search profile is enabled and shown on the login page.
     */
    public final String[] empSearchURLs = {"/EmpSearch.cc","/unAuth/EmployeeSearch", "/ServletAPI/DirSearch/initSearch", "/ServletAPI/DirSearch/showResult", "/ServletAPI/DirSearch/stopSearch" ,"/m/mSearch"};
    /**
     * Org chart endpoints, matched exactly in isAuthorizedURLBL; they need the search-profile
     * flags plus ENABLE_OU_CHART.
     */
    public final String[] orgChartURLs = {"/unAuth/OrganizationChart", "/ServletAPI/DirSearch/organizationChart/getAllManagers", "/ServletAPI/DirSearch/organizationChart/getDirectReports", "/ServletAPI/DirSearch/organizationChart/getUserProperties"};
    /**
     * Dashboard endpoints that isAuthorizedURLBL allows with no profile check.
     */
    public final String[] dashboardURLs = {"/ServletAPI/dashboard/loadDashboardContainer","/ServletAPI/dashboard/loadAllDashboardContainers"};
    
    /**
     * Write-method paths that isModifyActionsAllowedForDemoSite lets through in demo mode, matched
     * by exact string, so a path with extra segments or a query is not covered.
     */
    public final String[] allowedDemoPostURLwithoutRestriction = {
    	"/ServletAPI/popup/getGroupAndOu","/ServletAPI/popup/getTreeViewOu",
    	"/ServletAPI/dashboard/loadDashboardContainer", 
    	"/ServletAPI/support/FeedbackAPIs/getFeedbackStatus", 
    	"/ServletAPI/support/FeedbackAPIs/updateFeedbackSettings", 
    	"/ServletAPI/support/FeedbackAPIs/attachLogs",
    	"/ServletAPI/support/FeedbackAPIs/checkConnectivity",
    	"/ServletAPI/support/FeedbackAPIs/submitForm",
    	"/ServletAPI/reportsData/getReportDets", 
    	"/ServletAPI/admin/SmardCardSettings/getSmartCardConfig",
    	"/ServletAPI/admin/LangCustomization/getResources",
    	"/ServletAPI/admin/LangCustomization/getParams",
    	"/ServletAPI/admin/LangCustomization/getModifiedText",
    	"/ServletAPI/admin/LangCustomization/getParentText",
    	"/ServletAPI/admin/RestrictUsers/getToBeRestrictedUsers",
    	"/ServletAPI/admin/RestrictUsers/getRestrictedUsers",
    	"/ServletAPI/configuration/logonAgent/getComputers",
    	"/ServletAPI/Reports/printableView",
    	"/ServletAPI/reports/Reports/exportReport",
    	"/ServletAPI/admin/RestrictUsers/exportReport",
    	"/ServletAPI/admin/LangCustomization/getInitValues",
		"/api/json/idmappAdvancedConfigurations",
    	"/api/json/idmapps",
    	"/api/json/idmappCategories",
    	"/api/json/idmappPolicyDetails",
    	"/api/json/idmappConfigurations/getIDPConfigDetails",
    	"/api/json/idmappAccountLinkings/getAccountMappingDetails",
    	"/api/json/idmappConfigurations",
    	"/api/json/idmappAccountLinkings",
    	"/ServletAPI/admin/PersonalizeSettings/getPersonalizeSettings",
    	"/api/json/{id}",
    	"/api/json/conditionalAccess/accessPolicies/addPatternFactor",
    	"/api/json/conditionalAccess/accessPolicies/removePatternFactor",
    	"/ServletAPI/configuration/csvEnrollment/generateSampleCSV",
    	"/ServletAPI/admin/SSLTool/generateCSR",
    	"/ServletAPI/reports/generateSampleCSV",
    	"/ServletAPI/Menu/getChildActions",
    	"/ServletAPI/Reports/getPreviousAttempts"
    };
    
    /**
     * GET paths that isModifyActionRestricted rejects in demo mode even though GET is not a modify
     * method.
     */
    public final String[] restrictedDemoGetURLs = {
    	"/ServletAPI/configuration/downloadNPSExtension",
    	"/ServletAPI/configuration/downloadOWAIISModule",
    	"/ServletAPI/configuration/logonAgent/getInstallationKey",
    	"/ServletAPI/configuration/logonAgent/regenerateInstallationKey",
    	"/ServletAPI/configuration/logonAgent/downloadWindowsVBScript"
    };

    private FilterHandler(){}

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each building an instance.
     */
    public static FilterHandler getInstance()
    {	if(handler == null)
        {
            synchronized(FilterHandler.class)
            {
                if(handler == null)
                    handler = new FilterHandler();
            }
        }
        return handler;
    }

    /**
     * Returns true for any path with no action id in the table. Mapped paths are allowed only when
     * PrivilegeAuthorizer grants that action id for this request.
     */
    public boolean isAuthorizedURL(String path, HttpServletRequest servletReq) {
        // Maps ".cc" paths to their ".do" form before lookup, since replace swaps every ".cc"; for
        // example "/login.cc" is looked up as "/login.do".
        if(path.endsWith(".cc")) {
            path = path.replace(".cc", ".do");
        } 
        // Loaded once; a later change to the source table is not seen until this static field is
        // reset.
        if(uRLVsActionIds == null) {
          uRLVsActionIds = TechnicianUtil.getURLVsActionIds();
        }
        String actionIdOfPath = uRLVsActionIds.getProperty(path);
        if(actionIdOfPath != null) {    //check for only selected url's
            if(PrivilegeAuthorizer.isAuthorizedAccess(servletReq, path, Long.valueOf(actionIdOfPath))) {
                return true;
            } else {
                logger.log(Level.INFO, "Not Authorized URL :: "+path);
                return false;
            }
        }  
        return true;
    }


    
    /**
     * Reads the three search-profile flags for the given profile id. If the lookup fails, the
     * exception is printed and the table holds only the keys put before the failure, or none.
     */
    public Hashtable getESAndOCProps(Long spId)
    {
        Hashtable ESAndOCProps = new Hashtable();
        try
        {
            // Criteria with comparator 0 selects the row whose SEARCH_PROFILE_ID equals spId; only
            // the first matching row is read.
            Criteria crit = new Criteria(Column.getColumn("ADSMSearchProfile","SEARCH_PROFILE_ID"),spId, 0);
            DataObject dataObj = CommonUtil.getCachedPersistence().get("ADSMSearchProfile",crit);
            Row row = dataObj.getFirstRow("ADSMSearchProfile");
            ESAndOCProps.put("IS_ENABLED",row.get("IS_ENABLED"));
            ESAndOCProps.put("SHOW_ON_LOGIN_PAGE",row.get("SHOW_ON_LOGIN_PAGE"));
            ESAndOCProps.put("ENABLE_OU_CHART",row.get("ENABLE_OU_CHART"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ESAndOCProps;
    }
    
    /**
     * Decides access for paths that may be reached without a privilege check, testing the lists
     * and patterns in order, with the first match deciding. Any path matching none of them returns
     * false.
     */
    public boolean isAuthorizedURLBL(String path,HttpServletRequest request, JSONObject additionalParams) throws Exception
    {
        List<String> empSearchURLsList = Arrays.asList(empSearchURLs);
        List<String> orgChartURLsList = Arrays.asList(orgChartURLs);
        List<String> dashboardURLsList = Arrays.asList(dashboardURLs);
        boolean isAuthorized = false;
        // Profile id 1 is the only profile consulted, and its flags are compared as the string
        // "1".
        Hashtable searchProfile = getESAndOCProps(1L);
        // Both flags must be "1" for either the org chart or the employee search branch to pass.
        Boolean showOnLoginPage = ((String)searchProfile.get("SHOW_ON_LOGIN_PAGE")).equals("1") && ((String)searchProfile.get("IS_ENABLED")).equals("1");
        if(orgChartURLsList.contains(path))
        {
            String isOCEnabled = (String)searchProfile.get("ENABLE_OU_CHART");
            // Org chart needs three flags set: ENABLE_OU_CHART, SHOW_ON_LOGIN_PAGE and IS_ENABLED.
            if(isOCEnabled.equals("1") && showOnLoginPage)   
                isAuthorized = true;
            
        } else if(empSearchURLsList.contains(path))
        {
            String isESEnabled = (String)searchProfile.get("IS_ENABLED");
            if(isESEnabled.equals("1") && showOnLoginPage) 
                isAuthorized = true;
            
        }else if(dashboardURLsList.contains(path))
        {
            isAuthorized = true;
        }   
        else if(path.equals("/LanguageList.cc") || path.contains("/SSOSAMLAuthenticator.cc") || path.contains("iamapps/ssologout")){
        	isAuthorized = true;
        }
        else if(path.contains("iamapps/ssologin")) {
        	// SAML login is delegated so the SAML handler can check the request and the extra
        	// parameters.
        	isAuthorized = SSOSAMLRequestHandler.isValidToSAMLLogin(request,additionalParams);
        }
        else if(path.contains("/ServletAPI/accounts/disclaimer") || path.contains("/m/mDisclaimer")){
        	// Disclaimer paths fall back to the privilege table, so an unmapped disclaimer path is
        	// allowed.
        	isAuthorized = FilterHandler.getInstance().isAuthorizedURL(path, request);
        }
        return isAuthorized;
    }
    
    /**
     * Returns the cached service only if one is registered under this key and NTLM is enabled for
     * the domain's DOMAIN_NAME. Otherwise, or on any exception, it returns null.
     */
    public HttpSecurityService getNTLMService(String domain){
        HttpSecurityService service = null;
        try {
        	// Stays empty when the domain details have no DOMAIN_NAME, and that empty name is what
        	// the NTLM check receives.
        	String domainName = "";
			JSONObject domainDetails = DomainHandler.getDomainDetails(domain);
			if(domainDetails.has("DOMAIN_NAME")) {
				domainName = domainDetails.optString("DOMAIN_NAME",null);
			}
        	if(domainVsService.has(domain) && NTLMHandler.isNTLMEnabled(domainName)){
                service = (HttpSecurityService) domainVsService.get(domain);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return service;
    }
    
    /**
     * Replaces the service stored for a domain; passing null just removes and destroys the current
     * one.
     */
    public void setNTLMService(String domain, HttpSecurityService service){
        try {
        	if(domainVsService.has(domain)){
                try {
                    ((HttpSecurityService)domainVsService.get(domain)).destroy();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception in destroying jespa service : " + e.getMessage());
                }
                domainVsService.remove(domain);
            }
            if(service != null)
            {
                domainVsService.put(domain, service);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
  /**
   * Copies each key of the JSON object into the session as an attribute of the same name, creating
   * a session if none exists. An exception stops the copy partway and is only printed.
   */
  public void setSAMLSSOProps(HttpServletRequest request , JSONObject samlSSOAttribs)
  {
	  try
        {
              HttpSession sess = request.getSession();
              Iterator it = samlSSOAttribs.keys();
              while (it.hasNext())
              {
                  String samlProp = (String) it.next();
                  sess.setAttribute(samlProp, samlSSOAttribs.get(samlProp));
              }
      } catch(Exception e)
        {
          e.printStackTrace();
        }
  }
  
  public List<String> getAllowedURLsList(){		//returns allowed urls for all non logged in users
	  // A new ArrayList is made because Arrays.asList alone gives a fixed-size list and the demo
	  // branch below adds to it.
	  List defaultAllowedURLsList = new ArrayList (Arrays.asList(getInstance().defaultAllowedURLs));
	  if(CommonUtil.isDemo()){
		  defaultAllowedURLsList.add("/LogonLayout.do");
	  }
	  return defaultAllowedURLsList;
  }
  
  /**
   * Returns true when the request is denied, and in that case the eSTATUS JSON has already been
   * written to the response. Demo restrictions do not return; they throw ADSSPException. Methods
   * other than POST, DELETE, PATCH and GET pass with false.
   */
  public boolean isModifyActionRestricted(String path, HttpServletRequest  request, HttpServletResponse response) throws Exception
  {
	  boolean isDeny=false;
	  String httpMethod = request.getMethod();
	  Boolean isModifyAction = (httpMethod.equalsIgnoreCase("POST") || httpMethod.equalsIgnoreCase("DELETE") || httpMethod.equalsIgnoreCase("PATCH"));
	  if(isModifyAction){
		  // In demo mode a write is rejected by exception unless isModifyActionsAllowedForDemoSite
		  // accepts the path.
		  if(com.calvodex.ads.fw.util.CommonUtil.isDemo() && !isModifyActionsAllowedForDemoSite(path, request))
		  {
			  throw new ADSSPException("Demo mode write access","DEMO_RESTRICTION");
		  }
		  HttpSession reqSession = request.getSession();
		  Boolean isDomainUser = (Boolean)reqSession.getAttribute("IS_DOMAIN_USER");
		  Boolean checkRestriction = path.startsWith("/ServletAPI/selfservice/");
		  // Enrollment restrictions apply only to sessions flagged as domain users and only to
		  // self-service API paths.
		  if (isDomainUser != null && isDomainUser && checkRestriction){
			  JSONObject errorDetails = new JSONObject();
		  	  EnrollmentToken productEnrollmentToken = (EnrollmentToken) reqSession.getAttribute("ENROLLMENT_TOKEN");
			  List<String> allowedURLsForNonEnrolledUsers = Arrays.asList(nonEnrollmentAllowedURLS);
			  // Paths in nonEnrollmentAllowedURLS skip the self-service restriction check but
			  // still go through the AUTH_ID check below.
			  if(!allowedURLsForNonEnrolledUsers.contains(path)){
				  isDeny=SelfServiceUtil.isUserActionRestricted(reqSession, path,errorDetails);
			  }
			  if (!isDeny)
			  {
				  if ( path.equals("/ServletAPI/selfservice/editEnrollmentData") ||path.equals("/ServletAPI/selfservice/enrollment") ){
					  String authIdStr = request.getParameter("AUTH_ID");
					  // With no AUTH_ID parameter the request is not denied here.
					  if (authIdStr != null){
						  try{
							  // A non-numeric AUTH_ID throws inside this try, is printed, and
							  // leaves isDeny false.
							  Long authId = Long.valueOf(authIdStr);
							  // The requested auth id must be one of the auth methods enabled in
							  // the session's enrollment token; for example AUTH_ID=5 is denied
							  // when the enabled set is {1,3}.
							  if (!productEnrollmentToken.getEnabledAuths().contains(authId)){
								  errorDetails.put("errorMessage", "INVALID AUTH_ID");
								  isDeny = true;
							  }
						  }catch (Exception e){
							  e.printStackTrace();
						  }
					  }
				  }
			  }
			  if(isDeny) {
				  // optString gives an empty string when no errorMessage was recorded, so eSTATUS
				  // can be empty.
				  com.calvodex.ads.fw.util.CommonUtil.setResponseText(response, new JSONObject().put("eSTATUS",errorDetails.optString("errorMessage")).toString());
			  }
		  }
	  }
	  else if(httpMethod.equalsIgnoreCase("GET")){
		  List<String> restrictedURLs = Arrays.asList(restrictedDemoGetURLs);
		  if(com.calvodex.ads.fw.util.CommonUtil.isDemo() && restrictedURLs.contains(path))
		  {
			  throw new ADSSPException("Demo mode write access","DEMO_RESTRICTION");
		  }
	  }
	  return isDeny;
  }
  
  /**
   * Returns true only for write requests allowed in demo mode: exact entries of the allowed list,
   * two extra exact paths, enrollment edits with few parameters, and access-policy calls
   * overridden to GET.
   */
  public boolean isModifyActionsAllowedForDemoSite(String path , HttpServletRequest request) throws Exception 
  {
	  boolean isAllowed = false;
	  List<String> allowedPostURLs = Arrays.asList(allowedDemoPostURLwithoutRestriction);
	  if(allowedPostURLs.contains(path))
	  {
		  isAllowed = true;
	  }
	  else if( ( path.equals("/ServletAPI/admin/PersonalizeSettings/getDisplaySettings") || path.equals("/api/json/idmappSsoConfigurations")))
	  {
		  isAllowed = true;
	  }
	  else if(path.equals("/ServletAPI/selfservice/editEnrollmentData") && request.getParameterMap().size()<=2 )
	  {
		  isAllowed = true;
	  }
	  else if(path.startsWith("/api/json/conditionalAccess/accessPolicies") && "GET".equals(request.getHeader("X-HTTP-Method-Override")) ){
		 isAllowed = true;
	  }
	  return isAllowed;
  }

  /**
   * Builds API id, as a string, to LICENSE_SCOPES from every APIsVsLicenseScopes row. On a failure
   * the rows read so far are kept.
   */
  public JSONObject getAPIsVsLicenseEditionMap() {
	  JSONObject apiVsLicEditionMapping = new JSONObject();
	  try {
		  DataObject dataObject = CommonUtil.getPersistence().get("APIsVsLicenseScopes", (Criteria) null);
		  Iterator iterator = dataObject.getRows("APIsVsLicenseScopes");
		  while(iterator.hasNext()){
			  Row row = (Row) iterator.next();
			  // String.valueOf makes the key a string, matching the optString lookup of the id in
			  // isAllowedForInstalledLicenseEdition.
			  apiVsLicEditionMapping.put(String.valueOf(row.get("API_ID")),row.get("LICENSE_SCOPES"));
		  }
	  }catch (Exception e) {
		  e.printStackTrace();
	  }
	  return apiVsLicEditionMapping;
  }

  /**
   * Builds API_URL to API_ID from every ADSProductAPIs row. The result is the apiMapping argument
   * of isAllowedForInstalledLicenseEdition.
   */
  public JSONObject getAPIsMapping(){
	  JSONObject apiMapping = new JSONObject();
	  try {
		  DataObject dataObject = CommonUtil.getPersistence().get("ADSProductAPIs", (Criteria) null);
		  Iterator iterator = dataObject.getRows("ADSProductAPIs");
		  while(iterator.hasNext()){
			  Row row = (Row) iterator.next();
			  apiMapping.put((String) row.get("API_URL"),row.get("API_ID"));
		  }
	  }catch (Exception e) {
		  e.printStackTrace();
	  }
	  return apiMapping;
  }

  /**
   * Allows any path with no API id. For mapped paths it reads the scope mask, defaulting to 7 when
   * absent, and denies in two cases. On a free tool install, bit 1 must be set. Without the
   * enterprise license, a mask of exactly 15 is denied.
   */
  public boolean isAllowedForInstalledLicenseEdition(String urlPath, JSONObject apiMapping, JSONObject apiVsLicEditionMapping){
	  boolean isAllowed = true;
	  try {
		  String apiId = apiMapping.optString(urlPath, null);
		  if (apiId != null) {
			  // license scopes are a bit mask; bit 1 marks free tool availability
			  long licenseEdition = apiVsLicEditionMapping.optLong(apiId, 7L);
			  boolean isEnterpriseLicensed = LicenseUtil.isEAEnabled();
			  // For example a mask of 6 gives 6 & 1 = 0, so a free tool install denies it, while
			  // the default 7 gives 1 and passes.
			  if (LicenseUtil.isFreeToolModule() && ((licenseEdition & 1L) != 1L)) {
				  isAllowed = false;
			  } else if (!isEnterpriseLicensed && licenseEdition == 15L) {
				  isAllowed = false;
			  }
		  }
	  }catch (Exception e) {
		  e.printStackTrace();
	  }
	  return isAllowed;
  }
  

  /**
   * Outside demo mode it returns false at once. In demo mode it either returns false or writes a
   * 403 JSON error and throws ADSSPException, so it never returns true.
   */
  public boolean isJSONAPIRestricted(String path,HttpServletRequest request, HttpServletResponse response) throws Exception
  {
	  String disAllowed_URLS[]={"/api/json/idmappConfigurations/{id}",
      "/api/json/idmappAccountLinkings/{id}"};
      String disAllowed_URLS_With_Data[]={"/api/json/idmappConfigurations",
      		"/api/json/{id}"};
      List<String> disAllowedWithDataList = Arrays.asList(disAllowed_URLS_With_Data);
      if(com.calvodex.ads.fw.util.CommonUtil.isDemo())
      {
      	boolean isRestricted = false;
      	// Prefix match against these strings exactly as written, including the literal "{id}"
      	// text.
      	for(String url : disAllowed_URLS) 
      	{
      		if(path.startsWith(url)) 
      		{
  	  			isRestricted = true;
      		}	
      	}
      	// These paths are blocked only when the parsed JSON request body contains a "data" key;
      	// the cast assumes the request is a SecurityRequestWrapper.
      	if(disAllowedWithDataList.contains(path))
      	{
      		if(JSONAPIUtil.getRequest((SecurityRequestWrapper)request).has("data")) {
      			isRestricted = true;
      		}	
      	}
      	if(isRestricted)
      	{
      		// The error body is written before the throw so the client gets the 403 JSON even
      		// though the caller only sees an exception.
      		response.setStatus(403);
      		JSONObject resp = new JSONObject();
      		JSONArray errorsArray = new JSONArray();
      		errorsArray.put(JSONAPIUtil.getBaseErrorObject("idm.common.exception.demo_mode_failure"));
      		resp.put("errors", errorsArray);
      		JSONAPIUtil.setResponseJSON(response, resp);
      		throw new ADSSPException("Demo mode write access","DEMO_RESTRICTION");
      	}	
      }
      else 
      {
      	return false;
      }
      return false;
      
  }
  /**
   * Removes the context path from the request URI and allows only an exact match in
   * whitelistedMobURLs; for example "/app/m/home" with context "/app" becomes "/m/home" and
   * passes. Exceptions are logged and give false.
   */
  public boolean isAuthorizedMobURL(HttpServletRequest request){
		  
	  try {
		  // getSession() creates a session if none exists, just to reach the servlet context.
		  ServletContext applicationContext = request.getSession().getServletContext();
	
		  String applicationContextContextPath = applicationContext.getContextPath(); //Get Context path
		  String requestURI = request.getRequestURI();
	
		  requestURI = requestURI.substring(applicationContextContextPath.length());
	  
		  for( int i=0; i<whitelistedMobURLs.length; i++){
			  if( whitelistedMobURLs[i].equals(requestURI)){
				  return true;
			  }	
		  }	  
	  }catch (Exception e) {
		logger.log(Level.SEVERE, "Exception in isAuthorizedMobURL method : "+e.getMessage());
	  }
	  return false;
  }
  
  /**
   * Exact mobile paths after the context path is removed; both "/m" and "/m/" are listed because
   * matching is exact.
   */
  public final String[] whitelistedMobURLs = {"/m",
		  									  "/m/",
		  									  "/m/home",
		  									  "/m/mSearch", 
		  									  "/m/mAuthorization.do",
		  									  "/m/mLogin",
		  									  "/m/mErrorPage",
		  									  "/m/mSessionExpiry",
		  									  "/m/mDeviceEnrollment",
		  									  "/m/mMFARecovery",
		  									  "/m/mSelfChangePassword",
		  									  "/m/mEnrollment",
		  									  "/m/mLogout",
		  									  "/m/mDisclaimer",
		  									  "/m/mSelfService",
		  									  "/m/mMFA",
		  									  "/m/mLoginAction",
		  									  "/m/mUserMustChangePwd"
  };
  
  /**
   * Self-service paths that isModifyActionRestricted exempts from the SelfServiceUtil restriction
   * check for domain users.
   */
  public final String[] nonEnrollmentAllowedURLS = {"/ServletAPI/selfservice/personalize/setUserPersonalizeSettings","/ServletAPI/selfservice/personalize/restoreDefaults"};
}
