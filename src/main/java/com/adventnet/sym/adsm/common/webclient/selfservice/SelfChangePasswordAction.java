/*
 * Struts action behind the self-service password change. It rejects the request when the
 * DirectoryUpdate module is unlicensed; otherwise it hands the request to ChangePasswordImpl and
 * forwards to whichever page that result names. The two static methods pass straight through to
 * ChangePasswordImpl.
 */
package com.adventnet.sym.adsm.common.webclient.selfservice;

import com.adventnet.sym.adsm.common.server.admin.authentication.ADMPUserHandler;
import com.calvodex.adssp.server.license.LicenseManager;
import com.adventnet.sym.adsm.common.webclient.api.selfservice.changepassword.ChangePasswordConstants;
import com.adventnet.sym.adsm.common.webclient.selfservice.implementation.ChangePasswordImpl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONObject;

public class SelfChangePasswordAction extends Action implements ChangePasswordConstants{


    public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {

        String forwardPage = "page";
        HttpSession session = request.getSession();
        // The login id read from the session drives the technician check, which picks the license
        // error page that fits the user.
        Long loginId = (Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
        
        Boolean isDUAsTech = ADMPUserHandler.isDomainUserTechnician(loginId);
        
        // A license failure ends the request before any password handling, sending technicians to
        // the admin error page and other domain users to the DU one.
        if (!LicenseManager.getInstance().isModuleLicensed("DirectoryUpdate")) {
            forwardPage = isDUAsTech ? "AdminLicenseError" :"DULicenseError";
            return mapping.findForward(forwardPage);
        }
        
        if(isDUAsTech){        	
        	forwardPage = "adminChangePwd"; 
        }
        
        String oldPassword = request.getParameter("oldPassword");
        
        ChangePasswordImpl cImpl = new ChangePasswordImpl();
        // ChangePasswordImpl performs the change and returns a JSON object whose FORWARD entry
        // names the next page; JSONObject.get throws if FORWARD is absent.
        JSONObject jObject = cImpl.excute(request, response);
        
        forwardPage = (String)jObject.get("FORWARD");
        // The whole result and the submitted old password are exposed to the forwarded view as
        // request attributes.
        request.setAttribute("RESPONSE", jObject);
        request.setAttribute("OLD_PWD", oldPassword);

        return mapping.findForward(forwardPage);

    }


    public static void postAction(HttpServletRequest request, Long policyId , String domainName, String loginName) throws Exception {
        ChangePasswordImpl.postAction(request, policyId, domainName, loginName);
    }
    
    public static String getPwdPolicy(HttpServletRequest request, String loginName, String domainName) {
    	return ChangePasswordImpl.getPwdPolicy(request, loginName, domainName);
    }
   
}
