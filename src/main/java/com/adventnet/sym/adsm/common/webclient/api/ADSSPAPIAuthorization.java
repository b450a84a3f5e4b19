/*
 * Decides whether a REST API request may proceed. isAuthorized first resolves the caller's domain
 * name, then runs a fixed sequence of checks: domain access for dashboard requests, mobile-app
 * restrictions, an SSPR license for employee search, role privileges on restricted URLs, and admin
 * rights on parent URLs. The first check that fails throws an Exception whose message is a numeric
 * code. If all checks pass, it returns true. Path checks compare the request URI after the context
 * path is removed.
 */
package com.adventnet.sym.adsm.common.webclient.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.calvodex.ads.fw.api.RestAPIAuthorization;
import com.calvodex.ads.fw.onpremise.delegation.util.TechnicianUtil;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.adssp.server.authentication.ADSSPUserHandler;
import com.calvodex.adssp.server.authorization.ADSSPRoleHandler;
import com.calvodex.adssp.server.authorization.PrivilegeAuthorizer;
import com.calvodex.adssp.server.license.LicenseUtil;
import com.calvodex.adssp.server.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class ADSSPAPIAuthorization implements RestAPIAuthorization {

  private Logger logger = Logger.getLogger("ADSLogger");

  @Override
  public boolean isAuthorized(HttpServletRequest request) throws Exception {
   
    String requestAPI = request.getRequestURI();
    String userName = request.getParameter("userName");
    String domainName = request.getParameter("domainName");
    String isProductUser = request.getParameter("isProductUser");
    JSONObject domainDetails;
    // Product users get a fixed domain name. Otherwise the domain parameter is replaced by the
    // stored DOMAIN_NAME when DomainHandler returns details. If the details are empty, the raw
    // parameter is kept as given.
    if ("true".equalsIgnoreCase(isProductUser)) {
        domainName = "ADSelfService Plus Authentication";
    } else {
        domainDetails = DomainHandler.getDomainDetails(domainName);
        if (domainDetails.length() != 0) {
            domainName = domainDetails.optString("DOMAIN_NAME", null);
        }
    }
    logger.log(Level.INFO, "Inside ADSSPAPIAuthorization - isAuthorized method");
    logger.log(Level.INFO, "requestAPI " + requestAPI);
    logger.log(Level.INFO, "userName " + userName);
    logger.log(Level.INFO, "domainName " + domainName);
    String userAgent = request.getHeader("User-Agent");
    HttpSession session = request.getSession();
    Long loginId = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");
    // The flag is set only when the User-Agent contains "NAPP" and the session has no
    // ADMP_SESSION_LOGIN_ID. For example, agent "x NAPP" with no login ID gives true, and the same
    // agent with a login ID gives false. With no User-Agent the flag stays false.
    Boolean restrictMobileAppFlag  = false;
    if(userAgent != null) {
        restrictMobileAppFlag = (userAgent.contains("NAPP") && loginId == null);
    }
    boolean isNativeApp = MobileUtil.isNativeApp(request);
    // Dashboard requests must carry a params JSON that contains domainName; if either is absent,
    // code 00000009 is thrown. The boolean returned by isUserAuthorized is ignored, so a rejection
    // arrives only as a thrown exception.
    if(requestAPI.contains("GetDashboard")){
      JSONObject params ;
      if(request.getParameter("params") != null){
          params = new JSONObject(request.getParameter("params"));
      }
      else{
          throw new Exception("00000009");
      }
      logger.log(Level.INFO, "params = "+params);
      if(params.has("domainName")){
          String requestedDomain = params.optString("domainName", null);
          domainDetails = DomainHandler.getDomainDetails(requestedDomain);
          if (domainDetails.length() != 0) {
              requestedDomain = domainDetails.optString("DOMAIN_NAME", null);
          }
          logger.log(Level.INFO, "requestedDomain = "+requestedDomain);
          isUserAuthorized(userName.trim(),domainName.trim(),requestedDomain.trim());
      }
      else{
          throw new Exception("00000009");
      }
    }
    // Mobile access is blocked with 00001006 when the restriction setting is on and the request is
    // either flagged above or comes from the native app.
    if((restrictMobileAppFlag && MobileUtil.isMobileAppAccessRestricted())||(isNativeApp && MobileUtil.isMobileAppAccessRestricted())) {
        throw new Exception("00001006");
    }
    // Flagged requests must also pass the per-action permission check, otherwise 00001007 is
    // thrown.
    if(restrictMobileAppFlag && !MobileUtil.isActionPermitted(request)) {
        throw new Exception("00001007");
    }
    if((requestAPI.contains("/RestAPI/EmpSearch")) && !LicenseUtil.isUserLicensedForSSPR(userName.trim(), domainName.trim())) {
        throw new Exception("00000008");
    }
    // Role checks run only after the mobile and license checks, so for one request those codes
    // take precedence over 00001002.
    if(!isAllowed(request)){
        logger.log(Level.INFO, "Role level restriction");
        throw new Exception("00001002");
    }
      if (isParentAPIURLs(request)) {
          isUserAuthorized(userName.trim(), domainName.trim());
      }
    return true;
  }

  /**
   * The context path is removed before matching. For example, context "/app" and URI
   * "/app/RestAPI/EnrollmentAPI" give "/RestAPI/EnrollmentAPI", which is restricted. A native-app
   * request must first be authenticated for the mobile URI; the privilege decision then uses the
   * action ID mapped to the path.
   */
  private boolean isAllowed(HttpServletRequest request) throws Exception {
      String context = request.getContextPath();
      String path = request.getRequestURI();
      path = path.replaceFirst(context, "");
      if (isRestrctedURLs(path)) {
          if (MobileUtil.isNativeApp(request) && !ADSSPAPIUtil.isMobileAppURIAuthenticated(request)) {
              return false;
          }
          Long actionId = PrivilegeAuthorizer.Handler.getURLActionId(path);
          return PrivilegeAuthorizer.isAuthorizedAccess(request, path, actionId);
      }
      return true;
  }

  @Override
  public void cleanupTask(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
  }
  
  /**
   * Matching is on the exact path, so "/RestAPI/ChangePasswordAPI/" or any added segment is not
   * treated as restricted.
   */
  private boolean isRestrctedURLs(String path){
      List restrictedURL = Arrays.asList(new String[]{"/RestAPI/ChangePasswordAPI","/RestAPI/EnrollmentAPI","/RestAPI/MFARecoveryAPI"});
      return restrictedURL.contains(path); 
  }
  
  /**
   * The requested domain must be configured (00000010), the caller must be a technician
   * (00000008), the domain must be in the caller's allowed list (00001001), and a default user
   * license must be consumed. Any license failure is also reported as 00001001.
   */
  private boolean isUserAuthorized(String userName, String domainName, String requestedDomain) throws Exception{
    boolean isUserAuthorized = true;
    logger.log(Level.INFO, "Inside ADSSPAPIAuthorization - isUserAuthorized method");
    try {
        Persistence per = CommonUtil.getPersistence();
        DataObject obj = per.get("ADSMDomainConfiguration",new Criteria(Column.getColumn("ADSMDomainConfiguration","DOMAIN_NAME"),requestedDomain,0));
        if(obj.isEmpty()){
          throw new Exception("00000010");
        }
        if (!ADSSPRoleHandler.isTechnician(userName, domainName)) {
            throw new Exception("00000008");
        }
        ArrayList<String> allowedDomainList = com.calvodex.adssp.server.domain.DomainHandler.getAllowedDomainList(UserUtil.getLoginId(userName, domainName));
        if(!allowedDomainList.contains(requestedDomain)){
          throw new Exception("00001001");
        }
        try {
            LicenseUtil.consumeDefaultUserLicenseIfNot(ADSSPUserHandler.getLoginId(userName, domainName));
        } catch (Exception ex) {
            throw new Exception("00001001");
        }
    } catch (DataAccessException e) {
       e.printStackTrace();
    }
    
    logger.log(Level.INFO, "isUserAuthorized = "+isUserAuthorized);
    return isUserAuthorized; 
  }

  /**
   * Like isRestrctedURLs, this compares the context-free path against exact entries, and these
   * URLs additionally require an active admin caller.
   */
  private boolean isParentAPIURLs(HttpServletRequest request) {
      String context = request.getContextPath();
      String path = request.getRequestURI();
      path = path.replaceFirst(context, "");
      List restrictedURL = Arrays.asList(new String[]{"/RestAPI/SSLAction", "/RestAPI/CentralisedTechnician", "/RestAPI/SmartCard", "/RestAPI/IPRestriction", "/RestAPI/LogForwardConfig", "/RestAPI/LicenseMgr", "/RestAPI/UpgradeLicense", "/RestAPI/UpgradeBundledLicense"});
      return restrictedURL.contains(path);
  }
  
  /**
   * Rejects with 00000004 when no login ID exists, with 00000008 for non-admins, and with 00000013
   * when the user is not active. It otherwise returns true.
   */
  private boolean isUserAuthorized(String userName, String domainName) throws Exception{
    boolean isUserAuthorized = true;
    logger.log(Level.INFO, "Inside ADSSPAPIAuthorization - isUserAuthorized method");
    
    Long loginId = ADSSPUserHandler.getLoginId(userName, domainName);
    if (loginId == null) {
        throw new Exception("00000004");
    }
    if (!ADSSPRoleHandler.isAdminUser(loginId)) {
        throw new Exception("00000008");
    }
    Long userId = CommonUtil.getUserId(userName, domainName);
    if(!TechnicianUtil.isUserActive(userId)){
      throw new Exception("00000013");
    } 
    
    logger.log(Level.INFO, "isUserAuthorized = "+isUserAuthorized);
    return isUserAuthorized; 
  }
}
