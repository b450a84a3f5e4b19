/*
 * Struts dispatch action behind the mobile enrollment pages. The default handler builds the
 * enrollment page from EnrollmentImpl's result. register submits enrollment data and either
 * answers with a small JSON body or forwards to a page. Three more handlers generate, export or
 * email backup verification codes through BackupVerificationCodeAPI. Page handlers pass data to
 * their views through the session attributes RESPONSE and STATUS. A STATUS written by register is
 * copied into the next page load's response.
 */
package com.adventnet.sym.adsm.common.webclient.mobile.mapp.passwordselfservice;

import com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler;
import com.adventnet.sym.adsm.common.webclient.LoginUtil;
import com.adventnet.sym.adsm.common.webclient.api.ADSSPAPIUtil;
import com.adventnet.sym.adsm.common.webclient.api.selfservice.enrollment.EnrollmentConstants;
import com.adventnet.sym.adsm.common.webclient.selfservice.implementation.EnrollmentImpl;
import com.adventnet.sym.adsm.common.webclient.util.ClientUtil;
import com.calvodex.adssp.server.exception.ADSSPException;
import com.calvodex.adssp.server.i18n.ADSSPResourceBundle;
import com.calvodex.adssp.server.i18n.ResourceBundleMgr;
import com.calvodex.adssp.server.util.CommonUtil;
import com.calvodex.adssp.server.util.StringUtil;
import com.calvodex.idmf.fw.mfa.backupcode.BackupVerificationCodeAPI;

import java.util.ArrayList;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

public class Enrollment extends DispatchAction implements EnrollmentConstants
{
    private static Logger logger = Logger.getLogger(Enrollment.class.getName());
    /**
     * Runs when no dispatch method is named. Permissions only have to resolve for the session
     * user; no particular flag is checked.
     */
    public ActionForward unspecified(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	HttpSession session = request.getSession();
    	Long loginId = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");
    	JSONObject permit = LoginUtil.getUserPermissions(loginId, (String) session.getAttribute("USER_DN"), (ArrayList<String>) session.getAttribute("userGroups"),true);
    	if(permit == null){
    		response.sendRedirect("mErrorPage");
    		return null;
    	}
        EnrollmentImpl eImpl = new EnrollmentImpl();
        JSONObject jObject = eImpl.excute(request);
        String forward = (String) jObject.get("FORWARD");
        ADSSPAPIUtil.setResponseObjet(request,jObject);
        // STATUS left in the session by an earlier register call is shown on this page.
        if(session.getAttribute("STATUS")!=null)
        {
        jObject.put("STATUS",(Object)session.getAttribute("STATUS"));
        }
        String photoPath = CommonUtil.getProfilePhotoPath(request);
        Boolean photoExist = !StringUtil.isEmpty(photoPath);
        jObject.put("PHOTO_EXIST",photoExist);
        if(photoExist)
        {
            jObject.put("PHOTO_PATH", photoPath);
        }
        session.setAttribute("RESPONSE", jObject);
        return mapping.findForward(forward); 
    }

    public ActionForward register(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        EnrollmentImpl eImpl = new EnrollmentImpl();
        JSONObject jObject = new JSONObject();
        HttpSession session = request.getSession();
        // If register throws anything other than the handled Duo v4 failure, this stays empty and
        // processing continues with the empty jObject.
        String forward = new String();
        try
        {
            jObject =  eImpl.register(request);
            forward = (String) jObject.get("FORWARD");
        }
        catch (ADSSPException e) {
            // The Duo v4 update failure clears the session and redirects the user to the mobile
            // authorization page.
            if(e.getMessage().equalsIgnoreCase("adssp.domain_user.enrollment.status_msg.failure_update_duov4")){
                String url=request.getContextPath()+"/m/mAuthorization.do?isMobile=true";
                jObject.put("LOAD","N/A");
                jObject.put("REPLACE_LOCATION",url);
                // request.getSession() after invalidate() creates a new session. ENROLLMENT_ERROR
                // therefore survives the redirect while the old login state does not.
                session.invalidate();
                request.getSession().setAttribute("ENROLLMENT_ERROR",e.getMessage());
                response.sendRedirect(url);
                return null;
            }
        }
        // STATUS is written to the session unless DO_NOT_SET_STATUS_DATA is present and true; the
        // two tests reduce to that one condition.
        if((!jObject.has("DO_NOT_SET_STATUS_DATA"))||(!jObject.optBoolean("DO_NOT_SET_STATUS_DATA",false)))
        {    
            session.setAttribute("STATUS", jObject.get("STATUS"));
        }
        // JSON mode writes only MESSAGE_TYPE and MESSAGE straight to the response. The credential
        // id and name are added when the source is FIDO_AUTH. The null forward means no view is
        // rendered.
        if(jObject.has("SEND_RESPONSE_AS_JSON")&&jObject.optBoolean("SEND_RESPONSE_AS_JSON",false))
        {
            JSONObject responseObject = new JSONObject();
            responseObject.put("MESSAGE_TYPE",jObject.getString("MESSAGE_TYPE"));
            responseObject.put("MESSAGE",jObject.getString("MESSAGE")); 
            if(jObject.has("SOURCE")&&jObject.getString("SOURCE").equalsIgnoreCase("FIDO_AUTH"))
            {
                if(jObject.has("CREDENTIAL_ID"))
                {
                    responseObject.put("CREDENTIAL_ID",jObject.getString("CREDENTIAL_ID"));   
                }
                if(jObject.has("CREDENTIAL_NAME"))
                {
                    responseObject.put("CREDENTIAL_NAME",jObject.getString("CREDENTIAL_NAME")); 
                }
            }
            ClientUtil.setJSONElement(response,responseObject);
            return mapping.findForward(null);
        }
        else
        {
            ADSSPAPIUtil.setResponseObjet(request,jObject);
            return mapping.findForward(forward);  
        }
    }
    
    public ActionForward generateBackupCode(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        HttpSession session = request.getSession();
        JSONObject jObject = new JSONObject();
        JSONObject inputObject = new JSONObject();
        JSONObject backupCodeObject = new JSONObject();
        // Only the exact string "true" requests a fresh set of codes.
        if("true".equals(request.getParameter("generateNew")))
        {
            inputObject.put("generateNew",true);
        }
        // Backup codes are fetched only when the user is not under forced enrollment.
        if(!EnrollmentHandler.getForceEnrollStatus(((Long)session.getAttribute("ADMP_SESSION_LOGIN_ID")),request))
        {    
            backupCodeObject = BackupVerificationCodeAPI.getInstance().getBackupVerificationCode(inputObject);
        }
        // The page data is the data.attributes object of the API reply. If no code was fetched or
        // the reply lacks data, an empty object is used, so the page still receives the photo
        // fields.
        jObject = (backupCodeObject!= null) && backupCodeObject.has("data") ? backupCodeObject.getJSONObject("data").getJSONObject("attributes") : jObject;
        String photoPath = CommonUtil.getProfilePhotoPath(request);
        Boolean photoExist = !StringUtil.isEmpty(photoPath);
        jObject.put("PHOTO_EXIST",photoExist);
        if(photoExist)
        {
            jObject.put("PHOTO_PATH", photoPath);
        }
        session.setAttribute("RESPONSE", jObject);
        return mapping.findForward("backupCode");    
    }
    
    public ActionForward exportBackupCode(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The export writes directly to the response, so no view is forwarded.
        BackupVerificationCodeAPI.getInstance().exportBackupVerificationCode(request,response);
        return mapping.findForward(null); 
    }
    
    /**
     * Emails the backup codes to TO_MAILID and replies with JSON. STATUS_MESSAGE is the localized
     * ERROR_MESSAGE or SUCCESS_MESSAGE key, with STATUS_TYPE 0 for failure and 1 for success.
     */
    public ActionForward emailBackupCode(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject requestObj = new JSONObject();
        requestObj.put("TO_MAILID",request.getParameter("TO_MAILID"));
        JSONObject responseObj = BackupVerificationCodeAPI.getInstance().emailBackupVerificationCode(requestObj);
        ADSSPResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        if(responseObj.has("ERROR_MESSAGE"))
        {
            responseObj.put("STATUS_MESSAGE",rb.getString(responseObj.optString("ERROR_MESSAGE",null)));
            responseObj.put("STATUS_TYPE",0);
        }
        else
        {
            responseObj.put("STATUS_MESSAGE",rb.getString(responseObj.optString("SUCCESS_MESSAGE",null)));
            responseObj.put("STATUS_TYPE",1);
        }
        ClientUtil.setJSONElement(response,responseObj);
        return mapping.findForward(null);
    }
}
