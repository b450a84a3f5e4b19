/*
 * Entry point for mobile reset and unlock identity verification. It checks the license for the
 * module in use and picks the operation from the request URI. It then stores VerifyUserImpl's
 * result in the RESPONSE request attribute and forwards.
 */
package com.adventnet.sym.adsm.common.webclient.mobile.mapp.passwordselfservice;

import com.calvodex.adssp.server.license.LicenseManager;
import com.adventnet.sym.adsm.common.webclient.accounts.implementation.VerifyUserImpl;
import com.adventnet.sym.adsm.common.webclient.api.passwordselfservice.PSSConstants;
import com.calvodex.adssp.server.util.ADSSPPersUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONObject;

   public class VerifyUser extends Action implements PSSConstants{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
      String forward = "success";
      try{
      	// isGina=yes, in any case, switches the license check from PasswordSelfService to
      	// WinLogonExtension.
      	boolean isGina = "yes".equalsIgnoreCase(request.getParameter("isGina"));
      	String moduleName = isGina ? "WinLogonExtension" : "PasswordSelfService";
        if(!LicenseManager.getInstance().isModuleLicensed(moduleName))
        {
            return mapping.findForward("LicenseError");
        }  
      	String requestURI = request.getRequestURI();
      	String operation = "reset";
        // Any URI containing /mUnlock means unlock; any other URI means reset.
        if (requestURI.contains("/mUnlock")) {
          operation = "unlock";
        }
        final VerifyUserImpl vuIpml = new VerifyUserImpl();
        JSONObject responseObj = new JSONObject();
        Boolean hideUnlock = Boolean.valueOf(ADSSPPersUtil.getSyMParameter("HIDE_UA_MOBILE"));
        // When the HIDE_UA_MOBILE parameter parses as true, unlock requests forward to
        // Unauthorized. No verification is run, and RESPONSE is empty.
        if (operation.equalsIgnoreCase("unlock") && hideUnlock) {
           forward = "Unauthorized";
        }
        else{
           responseObj = vuIpml.excute(request, operation);
        }
        request.setAttribute("RESPONSE", responseObj);
      }catch(Exception e){
        // After an exception the forward chosen so far is still used. That is success unless
        // unlock was hidden.
        e.printStackTrace();
      } 
      return mapping.findForward(forward);
   }
}
