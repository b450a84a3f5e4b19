/*
 * Ends the mobile session on expiry and forwards to the sessionExpiry page. The session is kept
 * when MFAUtil.hasOWATFASession is true for it. An exception during the check or invalidation is
 * printed, and the forward still happens.
 */
package com.adventnet.sym.adsm.common.webclient.mobile.mapp.passwordselfservice;

import com.calvodex.adssp.server.configuration.mfa.MFAUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class SessionExpiry extends DispatchAction{
  /**
   * Every request goes to sessionInvalidate, whatever dispatch parameter it carries.
   */
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    return  sessionInvalidate(mapping,form,request,response);
   }
  public ActionForward sessionInvalidate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    try {
    	HttpSession session = request.getSession();
        if(!MFAUtil.hasOWATFASession(session))
        {
        	session.invalidate();
        }
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return mapping.findForward("sessionExpiry");
  }
}
