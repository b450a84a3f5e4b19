/*
 * Struts dispatch action for the mobile must-change-password flow. view has UserMustChangePwdImpl
 * fill a response object, adds profile photo details, and forwards to the page. changePassword
 * leaves the whole exchange, including writing the reply, to the implementation. Both handlers log
 * any exception and forward to home when the request has an authenticated principal, or to error
 * otherwise. The response object reaches the view as a request attribute rather than a session
 * attribute.
 */
package com.adventnet.sym.adsm.common.webclient.mobile.mapp.passwordselfservice;

import com.adventnet.sym.adsm.common.webclient.api.selfservice.changepassword.ChangePasswordConstants;
import com.adventnet.sym.adsm.common.webclient.selfservice.implementation.UserMustChangePwdImpl;
import com.calvodex.adssp.server.configuration.layout.SULayoutHandler;
import com.calvodex.adssp.server.i18n.ResourceBundleMgr;
import com.calvodex.adssp.server.selfservice.layout.SelfUpdateHandler;
import com.calvodex.adssp.server.util.CommonUtil;
import com.calvodex.adssp.server.util.UserUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

/**
 * Serves the mobile "user must change password" page and its password change request.
 */
public class UserMustChangePwd extends DispatchAction implements ChangePasswordConstants{
    
    private static Logger logger = Logger.getLogger(UserMustChangePwd.class.getName());
    
    public ActionForward view(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject responseObj = new JSONObject();
        try{
            UserMustChangePwdImpl umcpImpl = new UserMustChangePwdImpl();
            // fillRequest must run first, because fillProfileInfo reads POLICY_ID, LOGIN_ID,
            // LOGIN_NAME and DOMAIN_NAME from the object it fills.
            umcpImpl.fillRequest(request, responseObj);
            fillProfileInfo(request, responseObj);
            request.setAttribute("RESPONSE", responseObj);
            return mapping.findForward("page");
        }catch(Exception e){
            logger.log(Level.SEVERE, "Exception :: "+e.getMessage(), e);
            if(request.getUserPrincipal() != null){
                return mapping.findForward("home");                
            }
            else{
                return mapping.findForward("error");                
            }
        }
    }
    
    /**
     * Adds PHOTO_EXIST and PHOTO_PATH from the user's directory object. Any exception is printed
     * and leaves the response without photo fields.
     */
    private void fillProfileInfo(HttpServletRequest request, JSONObject response) {
        JSONObject requestObject = new JSONObject();
        // The request parameters copied here are used to pick the resource bundle and to build the
        // photo path.
        CommonUtil.parseRequest(request, requestObject);
        try {
            Long policyId = response.optLong("POLICY_ID");
            Long loginId = response.optLong("LOGIN_ID");
            String userName = response.optString("LOGIN_NAME");
            String domainName = response.optString("DOMAIN_NAME");
            // optLong gives 0 when POLICY_ID is absent, so without a policy no photo details are
            // added.
            if(policyId > 0) {
                String[] attribs = {"objectGUID", "distinguishedName"};
                Properties userProps = UserUtil.getUserObjectDetails(userName, domainName, attribs);
                Long layoutId = SULayoutHandler.getLayoutID(policyId);
                JSONObject layoutProps = new JSONObject();
                layoutProps.put("LAYOUT_ID", layoutId);
                layoutProps.put("ADMIN_VIEW", false);
                layoutProps.put("DOMAIN_NAME", domainName);
                layoutProps.put("LOGIN_ID", loginId);
                JSONObject layoutDetails = SULayoutHandler.getLayoutDetails(layoutProps, ResourceBundleMgr.getInstance().getBundle(requestObject));
                // A layout without nonCustomFields falls back to an empty object, which leads to
                // thumbnailPhoto.
                JSONObject json = layoutDetails.has("nonCustomFields") ? layoutDetails.getJSONObject("nonCustomFields") : new JSONObject();
                String jpegPhotoAttrib = Integer.toString(1957);
                boolean isJPEGPhoto = json.has(jpegPhotoAttrib);
                // jpegPhoto is used only when the field keyed "1957" exists and equals "1". For
                // example, a value of "0" or a missing key gives thumbnailPhoto.
                String photoAttrib = isJPEGPhoto && json.optString(jpegPhotoAttrib, null).equals("1")  ? "jpegPhoto"
                                                                                                      : "thumbnailPhoto";
                // The photo path needs both the objectGUID and the distinguished name. If either
                // is missing from the lookup, PHOTO_EXIST is not set at all.
                if(userProps.containsKey(attribs[0]) && userProps.containsKey(attribs[1])) {
                    JSONObject photoDetails = new JSONObject();
                    SelfUpdateHandler.setPhotoPathInResponse(requestObject, photoDetails, userProps.getProperty(attribs[0]), userProps.getProperty(attribs[1]), domainName, photoAttrib);                       
                    Boolean photoExist = photoDetails.optBoolean("IS_PHOTO_EXISTS");
                    response.put("PHOTO_EXIST", photoExist);
                    if(photoExist) {
                        response.put("PHOTO_PATH", photoDetails.optString("PHOTO_PATH", null));
                    }
                }
            }         
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public ActionForward changePassword(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try{
            UserMustChangePwdImpl umcpImpl = new UserMustChangePwdImpl();
            umcpImpl.changePassword(request, response);
            // On success the implementation's output is the whole reply; the null forward renders
            // no view.
            return mapping.findForward(null);
        }catch(Exception e){
            logger.log(Level.SEVERE, "Exception :: "+e.getMessage(), e);
            if(request.getUserPrincipal() != null){
                return mapping.findForward("home");                
            }
            else{
                return mapping.findForward("error");                
            }
        }
    }
}
