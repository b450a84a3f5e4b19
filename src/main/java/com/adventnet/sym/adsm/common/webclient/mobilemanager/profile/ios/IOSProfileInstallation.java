/*
 * Serves the pages and JSON calls that let a mobile user sign in and enroll an iOS device by
 * getting a configuration profile, as a Struts DispatchAction where a configured request parameter
 * picks the method. The calls depend on order through the session. authenticate checks credentials
 * and stores LOGIN_NAME. checkSessionAttributes then requires the requested user to match
 * LOGIN_NAME and DOMAIN_NAME before enroll, authenticateExternalMDM or enrollExternalMDM produce a
 * profile. The enroll steps store INSTALLATION_ID, which isEnrolled and isEnrolledExternalMDM
 * later read to report status. Results are written straight to the response as JSON or a file
 * download.
 */
package com.adventnet.sym.adsm.common.webclient.mobilemanager.profile.ios;

import com.adventnet.sym.adsm.common.server.DomainUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.adventnet.sym.adsm.common.server.util.StrUtil;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.adventnet.sym.adsm.common.webclient.api.authentication.APIAuthenticator;
import com.adventnet.sym.adsm.common.webclient.util.ClientUtil;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.calvodex.ads.fw.mobile.mobilemanager.enrollment.DeviceEnrollHandler;
import com.calvodex.ads.fw.mobile.mobilemanager.mdm.DeviceHandler;
import com.calvodex.ads.fw.mobile.mobilemanager.mdm.MDMConstants;
import com.calvodex.ads.fw.mobile.mobilemanager.profile.ios.IOSProfileConfigHandler;
import com.calvodex.ads.fw.mobile.mobilemanager.profile.ios.IOSProfileInstallationHandler;
import com.calvodex.ads.fw.util.FileUtil;
import com.calvodex.adssp.server.login.util.LoginUtil;
import com.calvodex.adssp.server.util.ADSSPPersUtil;
import com.calvodex.adssp.server.util.CommonUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

/**
 * Each public method takes the standard Struts action arguments and writes its own response. All
 * of them return findForward(null) except unspecified, which forwards to the authenticate view.
 */
public class IOSProfileInstallation extends DispatchAction
{

     private static Logger logger = Logger.getLogger(IOSProfileInstallation.class.getName());

     /**
      * Replies enrolled only when the session holds an INSTALLATION_ID that DeviceHandler confirms
      * as an enrolled device. The user and domain parameters are resolved the same way as in
      * authenticate, but the status is decided by the session value.
      */
     public ActionForward isEnrolled(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
          // The domain arrives AES-encrypted and is decrypted before HTML unescaping, while the
          // user name is only unescaped.
          String domainName=CommonUtil.decryptAES128(request.getParameter("domainName"));
          String userName=request.getParameter("userName");
          domainName = StrUtil.htmlUnescape(domainName);
          userName = StrUtil.htmlUnescape(userName);
          Boolean isOtherLoginAttrEnabled = false;
          // With other login attributes enabled, the lookup below runs even when a domain was
          // supplied, so the typed login name is resolved through UserUtil instead of being taken
          // as is.
          if(ADSMPersUtil.getSyMParameter("otherLoginAttributes").equals("true")){
               isOtherLoginAttrEnabled = true;
          }
          if(domainName==null || "".equals(domainName) || isOtherLoginAttrEnabled)
          {
               Hashtable names = UserUtil.getUserNameAndDomainName(userName,domainName);
               userName  = (String) names.get("userName");
               domainName = (String) names.get("domainName");
          }
          if(userName.indexOf("\\") != -1 || userName.indexOf("@") != -1) 
          {
               Hashtable names = UserUtil.getLogonNameFromUPN(userName);
               if(names.get("userName")!="" && names.get("domainName")!="") 
               {
                    userName  = (String) names.get("userName");
                    domainName = (String) names.get("domainName");
               }
          }

          String status = "unenrolled";
          String installationId = (String) request.getSession().getAttribute("INSTALLATION_ID");
          // The null check makes a session that never reached an enroll step reply unenrolled
          // without calling DeviceHandler.
          if(installationId != null && DeviceHandler.isEnrolledDevice(installationId)) { 
               status = "enrolled";
          }
          ClientUtil.setJSONElement(response,new JSONObject().put("status",status));
          return actionmapping.findForward(null);
     }

     /**
      * Same input handling as isEnrolled, but the session's INSTALLATION_ID is checked by
      * DeviceEnrollHandler. This is the id that authenticateExternalMDM stores from the external
      * server's reply.
      */
     public ActionForward isEnrolledExternalMDM(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
          String domainName=CommonUtil.decryptAES128(request.getParameter("domainName"));
          String userName=request.getParameter("userName");
          domainName = StrUtil.htmlUnescape(domainName);
          userName = StrUtil.htmlUnescape(userName);
          Boolean isOtherLoginAttrEnabled = false;
          if(ADSMPersUtil.getSyMParameter("otherLoginAttributes").equals("true")){
               isOtherLoginAttrEnabled = true;
          }
          if(domainName==null || "".equals(domainName) || isOtherLoginAttrEnabled)
          {
               Hashtable names = UserUtil.getUserNameAndDomainName(userName,domainName);
               userName  = (String) names.get("userName");
               domainName = (String) names.get("domainName");
          }
          if(userName.indexOf("\\") != -1 || userName.indexOf("@") != -1) 
          {
               Hashtable names = UserUtil.getLogonNameFromUPN(userName);
               if(names.get("userName")!="" && names.get("domainName")!="") 
               {
                    userName  = (String) names.get("userName");
                    domainName = (String) names.get("domainName");
               }
          }

          String status = "unenrolled";
          String installationId = (String) request.getSession().getAttribute("INSTALLATION_ID");
          // There is no null guard here, so a missing INSTALLATION_ID is passed to
          // DeviceEnrollHandler as null.
          if(DeviceEnrollHandler.isEnrolledExternalMDM(installationId)) { 
               status = "enrolled";
          }
          ClientUtil.setJSONElement(response,new JSONObject().put("status",status));
          return actionmapping.findForward(null);
     }

     /**
      * DispatchAction calls this when no method is named. It prepares the domain drop-down and
      * forwards to the authenticate view even if building the list failed, in which case the
      * request attributes are simply absent.
      */
     public ActionForward unspecified(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
          try{
               logger.log(Level.INFO, "MobilePage was accessed");
               ArrayList domainList = DomainUtil.getDropDownDomains(true);
               ArrayList dNList = new ArrayList();
               for(int i=0; i < domainList.size(); i++ ){
                    Properties domainProps = new Properties();
                    Properties domainDetails = (Properties)domainList.get(i);
                    // Only three properties are copied per domain, and SELECT_DOMAIN is exposed
                    // under the name IS_DEFAULT_DOMAIN. The page therefore sees DOMAIN_NAME,
                    // IS_DEFAULT_DOMAIN and DOMAIN_DISPLAY_NAME for each entry, in the order
                    // DomainUtil returned them.
                    domainProps.put("DOMAIN_NAME",domainDetails.getProperty("DOMAIN_NAME"));
                    domainProps.put("IS_DEFAULT_DOMAIN",domainDetails.getProperty("SELECT_DOMAIN"));
                    domainProps.put("DOMAIN_DISPLAY_NAME",domainDetails.getProperty("DOMAIN_DISPLAY_NAME"));
                    dNList.add(domainProps);
               }
               request.setAttribute("domainList",dNList);
               request.setAttribute("showDomainList",MobileUtil.showDomainList());
          }catch (Exception e){
               logger.log(Level.INFO, "Exception occurred :: ", e);
          }
          logger.log(Level.INFO, "Going out");
          return actionmapping.findForward("authenticate");
     }

     /**
      * Checks the user's credentials and, on success, records LOGIN_NAME in the session, which the
      * enroll methods later require through checkSessionAttributes. The JSON reply has status
      * success or failed. Success adds otpAuth, and some failures add a localized reason.
      */
     public ActionForward authenticate(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
          AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
          try{
               APIAuthenticator mADAuth = new APIAuthenticator();
               String domainName=CommonUtil.decryptAES128(request.getParameter("domainName"));
               String loginName=request.getParameter("userName");
               // The password gets the same HTML unescaping as the names before it is passed to
               // the authenticator.
               String password=request.getParameter("password");
               domainName = StrUtil.htmlUnescape(domainName);
               loginName = StrUtil.htmlUnescape(loginName);
               password = StrUtil.htmlUnescape(password);
               Boolean isOtherLoginAttrEnabled = false;
               if(ADSMPersUtil.getSyMParameter("otherLoginAttributes").equals("true")){
                    isOtherLoginAttrEnabled = true;
               }
               if(domainName==null || "".equals(domainName) || isOtherLoginAttrEnabled)
               {
                    Hashtable names = UserUtil.getUserNameAndDomainName(loginName,domainName);
                    loginName  = (String) names.get("userName");
                    domainName = (String) names.get("domainName");
               }
               if(loginName.indexOf("\\") != -1 || loginName.indexOf("@") != -1) 
               {
                    Hashtable names = UserUtil.getLogonNameFromUPN(loginName);
                    if(names.get("userName")!="" && names.get("domainName")!="") 
                    {
                         loginName  = (String) names.get("userName");
                         domainName = (String) names.get("domainName");
                    }
               }
               // isUserNotified starts true, so the notification check applies only when an
               // external MDM server is configured. It is evaluated before authentication, using
               // the resolved names.
               boolean isExternalMDM = IOSProfileConfigHandler.isExternalMDMServerConfigured();
               boolean isUserNotified = true;
               if(isExternalMDM) {
                    isUserNotified = DeviceHandler.isUserNotified(loginName, domainName, request);
               }
               // AUTH_MODE is written before authentication and stays set whatever the outcome.
               request.getSession().setAttribute("AUTH_MODE","MDM");
               mADAuth.init(loginName,password,domainName,request);
               if(mADAuth.authenticate())
               {
                    // A user with valid credentials who was not notified still gets failed, with a
                    // reason key distinct from the one for wrong credentials.
                    if(isUserNotified) {
                         boolean otpAuth = false;
                         if(isExternalMDM){
                              // otpAuth mirrors isExternalMDM. The method in this class that takes
                              // a verifyCode parameter is authenticateExternalMDM.
                              otpAuth = true;
                         }
                         // Only LOGIN_NAME is stored here. checkSessionAttributes also compares
                         // DOMAIN_NAME, which this class reads but never writes.
                         request.getSession().setAttribute("LOGIN_NAME",loginName);
                         ClientUtil.setJSONElement(response,new JSONObject().put("status","success").put("otpAuth",otpAuth));
                    } else {
                         ClientUtil.setJSONElement(response,new JSONObject().put("status","failed").put("reason", rb.getString("ads.installation.mdm.pushmanager_settings.not_notified_user")));
                    }
               }
               else
               {
                    ClientUtil.setJSONElement(response,new JSONObject().put("status","failed"));
               }
          }
          catch(Exception e){
               logger.log(Level.INFO, "Exception occurred :: ", e);
               // The exception message is used as a resource key for the reply. USER_NOT_FOUND is
               // replaced by the generic invalid login key. So is a restricted message not on the
               // allowed list, when user enumeration is both enabled and forced. For example, a
               // USER_NOT_FOUND failure is shown with the generic invalid login text, so the reply
               // does not tell whether the account exists.
               String errMsg = e.getMessage();
               if(errMsg.equalsIgnoreCase("USER_NOT_FOUND") || (!LoginUtil.ALLOWED_ALERT_MSGS.has(errMsg) && (LoginUtil.RESTRICTED_ALERT_MSGS.has(errMsg)) && ADSSPPersUtil.isUserEnumerationEnabled() && ADSSPPersUtil.isUserEnumerationForced())){
                    errMsg = "adssp.login.common.error.invalid_login"; 
               }
               ClientUtil.setJSONElement(response,new JSONObject().put("status","failed").put("reason", rb.getString(errMsg)));
          }
          return actionmapping.findForward(null);
     }

     /**
      * Sends the stored external MDM profile for the session's user as an attachment and then
      * deletes the file. A repeated request finds no file, opening it throws, and the reply is the
      * failed JSON. The names are URI-decoded but not normalized, so they must match the session
      * values exactly as sent.
      */
     public ActionForward enrollExternalMDM(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
          FileInputStream fis = null;
          BufferedOutputStream bos = null;
          try
          {
               String loginName = request.getParameter("loginName");
               String domainName = CommonUtil.decryptAES128(request.getParameter("domainName"));
               loginName = StrUtil.decodeURIComponent(loginName);
               domainName = StrUtil.decodeURIComponent(domainName);
               if(checkSessionAttributes(request,loginName,domainName)) {
                    String mdmUserToken = DeviceHandler.getExternalMDMToken(loginName, domainName); 
                    // The file name comes from the user's external MDM token. For example, token
                    // abc gives ../MPM/Certificates/abc.mobileconfig, relative to the working
                    // directory and built with the platform's separator.
                    String mobileConfigFilePath = ".."+File.separator+"MPM"+File.separator+"Certificates"+File.separator+mdmUserToken+".mobileconfig";
                    File mobileConfigFile = new File(mobileConfigFilePath);
                    // Headers are set before any body is written. The content type is the one iOS
                    // uses to offer a configuration profile for installation.
                    response.setContentType("application/x-apple-aspen-config;charset=utf-8");
                    response.setContentLength((int)mobileConfigFile.length());
                    response.setHeader("Content-Disposition","attachment;filename=\"EnrollUserMDM.mobileconfig\"");
                    fis  = new FileInputStream(mobileConfigFile);
                    // The buffer is sized to the file length, the same value declared as
                    // Content-Length above.
                    byte mobileConfigData[] = new byte[(int)mobileConfigFile.length()];
                    fis.read(mobileConfigData);
                    fis.close();
                    bos = new BufferedOutputStream(response.getOutputStream());
                    bos.write(mobileConfigData, 0, mobileConfigData.length);
                    // Deletion follows the write into the response buffer, so this path serves a
                    // given profile file at most once.
                    FileUtil.deleteFile(mobileConfigFilePath);
               } else {
                    logger.log(Level.INFO,"API Exception :: Modified Request");
                    request.getSession().setAttribute("statusMessage",ResourceBundleMgr.getInstance().getBundle().getString("ads.restapi.error.user_not_authorized"));
                    // On a mismatch the status message is kept in the session, because request
                    // attributes do not survive a redirect.
                    response.sendRedirect("/m/mDeviceEnrollment");
               }
          } catch(Exception e) {
               logger.log(Level.INFO, "Exception occurred :: ", e);
               try {
                    ClientUtil.setJSONElement(response,new JSONObject().put("status","failed").put("reason", ResourceBundleMgr.getInstance().getBundle().getString("ads.installation.mdm.pushmanager_settings.profile_inst.error")));
               } catch(Exception je) {
                    logger.log(Level.INFO,"Exception occurred :: ", je);
               }
          } finally {
               // On success fis was already closed, and closing it again has no effect. Closing
               // bos flushes the buffered profile bytes to the client.
               try {
                    if(fis != null) {
                         fis.close();
                    }
                    if(bos != null) {
                         bos.close();
                    }
               } catch (Exception e) {
                    logger.log(Level.INFO, "Exception occurred :: ", e);
               }
          }
          return actionmapping.findForward(null);
          
     }

     /**
      * Exchanges the user's verification code for an external MDM profile and stores it on disk as
      * <token>.mobileconfig, the name enrollExternalMDM later looks up. It also keeps the
      * INSTALLATION_ID the server returned. The JSON reply is success with the resolved names,
      * failed with a reason, or redirect_home when the names do not match the session.
      */
     public ActionForward authenticateExternalMDM(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
          AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
          try{
               String loginName = request.getParameter("loginName");
               String domainName = CommonUtil.decryptAES128(request.getParameter("domainName"));
               String verificationCode = request.getParameter("verifyCode");
               loginName = StrUtil.decodeURIComponent(loginName);
               domainName = StrUtil.decodeURIComponent(domainName);
               Boolean isOtherLoginAttrEnabled = false;
               if(ADSMPersUtil.getSyMParameter("otherLoginAttributes").equals("true")){
                    isOtherLoginAttrEnabled = true;
               }
               if(domainName==null || "".equals(domainName) || isOtherLoginAttrEnabled)
               {
                    Hashtable names = UserUtil.getUserNameAndDomainName(loginName,domainName);
                    loginName  = (String) names.get("userName");
                    domainName = (String) names.get("domainName");
               }
               if(loginName.indexOf("\\") != -1 || loginName.indexOf("@") != -1) 
               {
                    Hashtable names = UserUtil.getLogonNameFromUPN(loginName);
                    if(names.get("userName")!="" && names.get("domainName")!="") 
                    {
                         loginName  = (String) names.get("userName");
                         domainName = (String) names.get("domainName");
                    }
               }
               // The session check runs after normalization, so the resolved names, not the raw
               // parameters, must equal LOGIN_NAME and DOMAIN_NAME.
               if(checkSessionAttributes(request,loginName,domainName)) {
                    String mdmUserToken = DeviceHandler.getExternalMDMToken(loginName, domainName);
                    JSONObject mobileConfigRespone = DeviceEnrollHandler.getExternalMDMProfile(mdmUserToken, verificationCode);
                    // Anything other than a status of success, including a reply with no status,
                    // goes to the failure branch.
                    if(mobileConfigRespone.has("status") && ((String)mobileConfigRespone.get("status")).equalsIgnoreCase("success")) {  
                         String mobileConfigContent = (String) mobileConfigRespone.get("MDM_MOBILE_CONFIG");
                         String installationId = (String) mobileConfigRespone.get("INSTALLATION_ID");
                         // The profile comes back Base64-encoded in MDM_MOBILE_CONFIG and is
                         // decoded to raw bytes before it is written.
                         byte[] mobileConfigData = Base64.decodeBase64(mobileConfigContent); 
                         // INSTALLATION_ID is stored before the file is written, so it stays in
                         // the session even if the write below throws.
                         request.getSession().setAttribute("INSTALLATION_ID", installationId);
                         File directory = new File(MDMConstants.MDM_CERTS_DIR);
                         String currentUserFileName = MDMConstants.MDM_CERTS_DIR+mdmUserToken+".mobileconfig";
                         File currentUserFile = new File(currentUserFileName);
                         if(!directory.isDirectory()) {
                              directory.mkdirs();
                         } 
                         // Any earlier profile for the same token is deleted first, so
                         // createNewFile creates a fresh file instead of returning false for an
                         // existing one.
                         FileUtil.deleteFile(currentUserFileName);
                         currentUserFile.createNewFile();
                         FileOutputStream fos = null;
                         try {
                              fos = new FileOutputStream(currentUserFile);
                              fos.write(mobileConfigData);
                              fos.close();
                         } catch(Exception ex) {
                              // Rethrowing sends write failures to the outer catch, which replies
                              // with the OTP authentication error.
                              throw ex;
                         }finally {
                              try {
                                   if(fos != null) {
                                        fos.close();
                                   }
                              } catch(Exception e) {
                                   logger.log(Level.INFO,"Exception occurred :: ",e);
                              }
                         }
                         ClientUtil.setJSONElement(response,new JSONObject().put("status","success").put("loginName",loginName).put("domainName",domainName));
                    } else {
                         // The failure is audited against the token, and the server's reason
                         // string is looked up as a resource key for the reply.
                         DeviceEnrollHandler.addNotificationAudit(mobileConfigRespone, mdmUserToken);
                         ClientUtil.setJSONElement(response,new JSONObject().put("status","failed").put("reason", rb.getString((String) mobileConfigRespone.get("reason"))));
                    }
               } else {
                    logger.log(Level.INFO,"API Exception :: Modified Request");
                    // This method replies with JSON, so a mismatch is reported as status
                    // redirect_home instead of an HTTP redirect.
                    ClientUtil.setJSONElement(response,new JSONObject().put("status","redirect_home").put("reason", rb.getString("ads.restapi.error.user_not_authorized")));
               } 
          } catch(Exception e){
               logger.log(Level.INFO, "Exception occurred :: ", e);
               try {
                    ClientUtil.setJSONElement(response,new JSONObject().put("status","failed").put("reason", rb.getString("ads.installation.mdm.pushmanager_settings.otp_auth.error")));
               } catch(Exception je) {
                    logger.log(Level.INFO, "Exception occurred :: ", je);
               }
          }
          return actionmapping.findForward(null);

     }
    
     // Verifies that the requested user matches the one stored in the session
     private boolean checkSessionAttributes(HttpServletRequest request, String loginName, String domainName) {
          HttpSession session = request.getSession();
          // loginName and domainName must be non-null, since equals is called on them. A missing
          // session attribute makes equals return false. Both comparisons are case-sensitive.
          if(loginName.equals(session.getAttribute("LOGIN_NAME")) && domainName.equals(session.getAttribute("DOMAIN_NAME"))) {
               return true;
          }
          return false;
     }

     /**
      * For a user whose names match the session, creates a fresh installation id and keeps it in
      * the session for isEnrolled. IOSProfileInstallationHandler then writes the profile into the
      * response. The method also sets the same domain list attributes as unspecified.
      */
     public ActionForward enroll(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
          try{
               String domainName=CommonUtil.decryptAES128(request.getParameter("domainName"));
               String loginName=request.getParameter("userName");
               domainName = StrUtil.htmlUnescape(domainName);
               loginName = StrUtil.htmlUnescape(loginName);
               Boolean isOtherLoginAttrEnabled = false;
               if(ADSMPersUtil.getSyMParameter("otherLoginAttributes").equals("true")){
                    isOtherLoginAttrEnabled = true;
               }
               if(domainName==null || "".equals(domainName) || isOtherLoginAttrEnabled)
               {
                    Hashtable names = UserUtil.getUserNameAndDomainName(loginName,domainName);
                    loginName  = (String) names.get("userName");
                    domainName = (String) names.get("domainName");
               }
               if(loginName.indexOf("\\") != -1 || loginName.indexOf("@") != -1) 
               {
                    Hashtable names = UserUtil.getLogonNameFromUPN(loginName);
                    if(names.get("userName")!="" && names.get("domainName")!="") 
                    {
                         loginName  = (String) names.get("userName");
                         domainName = (String) names.get("domainName");
                    }
               }
               
               if(checkSessionAttributes(request, loginName, domainName)) {
                    // A java.rmi.server.UID renders as three hex fields joined by colons and is
                    // unique on its host. For example, 1a2b3c:18c4d5e6f70:-7fff becomes
                    // 1a2b3c18c4d5e6f70-7fff once the colons are removed.
                    UID IID = new UID();  
                    String installationId = IID.toString();
                    installationId = installationId.replace(":","");
                    request.getSession().setAttribute("INSTALLATION_ID", installationId);
                    // installProfile returns the response to continue with, and the local variable
                    // is replaced by it.
                    response = IOSProfileInstallationHandler.installProfile(response, loginName, domainName, installationId);
                    ArrayList domainList = DomainUtil.getDropDownDomains(true);
                    ArrayList dNList = new ArrayList();
                    for(int i=0; i < domainList.size(); i++ ){
                         Properties domainProps = new Properties();
                         Properties domainDetails = (Properties)domainList.get(i);
                         domainProps.put("DOMAIN_NAME",domainDetails.getProperty("DOMAIN_NAME"));
                         domainProps.put("IS_DEFAULT_DOMAIN",domainDetails.getProperty("SELECT_DOMAIN"));
                         domainProps.put("DOMAIN_DISPLAY_NAME",domainDetails.getProperty("DOMAIN_DISPLAY_NAME"));
                         dNList.add(domainProps);
                    }
                    request.setAttribute("showDomainList",MobileUtil.showDomainList());
                    request.setAttribute("domainList",dNList);
               } else {
                    logger.log(Level.INFO,"API Exception :: Modified Request");
                    request.getSession().setAttribute("statusMessage",ResourceBundleMgr.getInstance().getBundle().getString("ads.restapi.error.user_not_authorized"));
                    response.sendRedirect("/m/mDeviceEnrollment");
               }
          } catch(Exception e) {
               logger.log(Level.INFO,"Exception occurred :: ",e);
               try {
                    // Any failure in this method, including in the name lookups, produces the
                    // profile installation error JSON instead of a redirect.
                    ClientUtil.setJSONElement(response,new JSONObject().put("status","failed").put("reason",ResourceBundleMgr.getInstance().getBundle().getString("ads.installation.mdm.pushmanager_settings.profile_inst.error")));
               } catch(Exception je) {
                    logger.log(Level.INFO,"Exception occurred :: ",je);
               }
          }   
          return actionmapping.findForward(null);
     }
}
