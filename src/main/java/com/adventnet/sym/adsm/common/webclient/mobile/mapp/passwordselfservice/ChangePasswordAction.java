/*
 * Handles the mobile change-password request. It first checks the session user's change-password
 * permission and the DirectoryUpdate license, then passes the request to ChangePasswordImpl. It
 * adds force-enroll status, any status already in the session, and the profile photo to the JSON
 * result. The result is stored in the session under RESPONSE and STATUS, and the submitted
 * passwords are echoed back as request attributes so the page can refill its form.
 */
package com.adventnet.sym.adsm.common.webclient.mobile.mapp.passwordselfservice;

import com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADMPUserHandler;
import com.calvodex.adssp.server.license.LicenseManager;
import com.adventnet.sym.adsm.common.webclient.LoginUtil;
import com.adventnet.sym.adsm.common.webclient.api.selfservice.changepassword.ChangePasswordConstants;
import com.adventnet.sym.adsm.common.webclient.selfservice.implementation.ChangePasswordImpl;
import com.calvodex.adssp.server.security.ClientEncryptionHandler;
import com.calvodex.adssp.server.util.CommonUtil;
import com.calvodex.adssp.server.util.StringUtil;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePasswordAction extends Action implements ChangePasswordConstants{
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    String forwardPage = "page";
    HttpSession session = request.getSession();
    // Permissions come from the login id, DN and group list kept in the session. A null result or
    // a false CHANGE_PASSWORD flag redirects to the mobile error page, and returning null stops
    // Struts from forwarding.
    Long loginId = (Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
    JSONObject permit = LoginUtil.getUserPermissions(loginId, (String)session.getAttribute("USER_DN"), (ArrayList<String>) session.getAttribute("userGroups"), true);
    if(permit == null || !permit.getBoolean("CHANGE_PASSWORD")){
    	response.sendRedirect("mErrorPage");
    	return null;
    }
    Boolean isDUAsTech = ADMPUserHandler.isDomainUserTechnician(loginId);
    if(!LicenseManager.getInstance().isModuleLicensed("DirectoryUpdate")){
        // Without the DirectoryUpdate license, domain-user technicians and plain users get
        // different license error pages.
        forwardPage = isDUAsTech ? "AdminLicenseError" : "DULicenseError";
        return mapping.findForward(forwardPage);
    }
    if(isDUAsTech) {
      forwardPage = "adminChangePwd";
    }
    // The three password parameters arrive client-encrypted and are decrypted here only to echo
    // them back to the form below. ChangePasswordImpl reads the request itself to make the change.
    final String oldPassword = ClientEncryptionHandler.getPlainText(request.getParameter("oldPassword"), false);
    final String newPassword = ClientEncryptionHandler.getPlainText(request.getParameter("newPassword"), false);
    final String confirmPassword = ClientEncryptionHandler.getPlainText(request.getParameter("confirmPassword"), false);
    ChangePasswordImpl cImpl = new ChangePasswordImpl();
    JSONObject jObject = cImpl.excute(request, response);
    // The page shown is the one named by the implementation's FORWARD value.
    forwardPage = (String) jObject.get("FORWARD");
    final Long loginID = (Long)jObject.get("LOGIN_ID");
    jObject.put("FORCE_ENROLL",  EnrollmentHandler.getForceEnrollStatus(loginID, request));
    // A status already in the session replaces the implementation's STATUS only when its first
    // entry carries a DISPLAY_MESSAGE.
    final JSONArray Status = (JSONArray)session.getAttribute("STATUS");
    if((Status!=null) && (Status.length()>0) && (((JSONObject)Status.get(0)).has("DISPLAY_MESSAGE")))
    {
    jObject.put("STATUS",Status);  
    }
    String photoPath = CommonUtil.getProfilePhotoPath(request);
    Boolean photoExist = !StringUtil.isEmpty(photoPath);
    jObject.put("PHOTO_EXIST",photoExist);
    if(photoExist)
    {
        jObject.put("PHOTO_PATH", photoPath);
    }
    session.setAttribute("STATUS",(JSONArray)jObject.get("STATUS"));
    
    session.setAttribute("RESPONSE", jObject);
    final JSONArray statusmsg = (JSONArray)jObject.opt("STATUS");
    if(statusmsg.length()!=0){
    final JSONObject message = statusmsg.optJSONObject(0);
    final String msg =(String) message.opt("DISPLAY_MESSAGE");
        // On a wrong old password or on success, all three fields are cleared. On the captcha
        // prompt all three are kept. On any other message only the old password is kept.
        if (!msg.equals("adssp.custom.error.text.specified_network_password_not_correct") && !msg.equals("adssp.domain_user.change_pwd.status_msg_success_changed"))
        {
          if(msg.equals("adssp.reset_unlock.accounts.captcha.enter_img_text"))
          {
          request.setAttribute("OLD_PWD", oldPassword);
          request.setAttribute("NEW_PWD", newPassword);
          request.setAttribute("CONFIRM_PWD", confirmPassword);
          }
          else    
          {
          request.setAttribute("OLD_PWD", oldPassword);
          request.setAttribute("NEW_PWD", "");
          request.setAttribute("CONFIRM_PWD", "");
          }
        }
        else{
          request.setAttribute("OLD_PWD", "");
          request.setAttribute("NEW_PWD", "");
          request.setAttribute("CONFIRM_PWD", "");
        }    
    }
    return mapping.findForward(forwardPage);
  }
}
