/*
 * Serves the password self-service API through static Struts DispatchAction handlers for mobile
 * apps, logon and sync agents, and web clients. Most handlers hand the request to a servlet or an
 * implementation class, then store a JSONObject with ADSSPAPIUtil.setResponseObjet and forward to
 * "success". The agent-facing paths instead write plain text to the response writer, with fields
 * joined by "||", and return findForward(null). State is shared through the HTTP session: initBean
 * puts a "LoginBean" form there before verification or self-service code runs. The one-auth
 * handlers read ADMP_SESSION_LOGIN_ID and POLICY_ID from the session and fall back to lookups by
 * the token that validateAndSetOneAuthTokenDetails places on the request.
 */
package com.adventnet.sym.adsm.common.webclient.api.passwordselfservice;

import com.adventnet.sym.adsm.common.server.admin.SelfServiceHandler;
import com.adventnet.sym.adsm.common.server.tfa.MobileOneAuthHandler;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.adventnet.sym.adsm.common.webclient.accounts.implementation.PasswordSelfServiceImpl;
import com.adventnet.sym.adsm.common.webclient.accounts.implementation.VerifyUserImpl;
import com.adventnet.sym.adsm.common.webclient.api.ADSSPAPIUtil;
import com.adventnet.sym.adsm.common.webclient.api.authentication.AuthAction;
import com.calvodex.ads.fw.ssl.SSLHandler;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.adssp.client.mfa.MFAServlet;
import com.calvodex.adssp.client.selfservice.pss.PasswordSelfServiceServlet;
import com.calvodex.adssp.server.configuration.logonagent.LogonAgentAPIHandler;
import com.calvodex.adssp.server.configuration.logonagent.util.LogonAgentUtils;
import com.calvodex.adssp.server.configuration.ppe.PPEHandler;
import com.calvodex.adssp.server.license.LicenseComponentUtil;
import com.calvodex.adssp.server.mobile.MobileUtil;
import com.calvodex.adssp.server.security.SecurityHandler;
import com.calvodex.adssp.server.util.StringUtil;
import com.calvodex.idmf.fw.conditionalaccess.policies.CAPUtil;
import com.calvodex.idmf.fw.util.IDMThreadLocal;

import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionFormClass;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.validator.DynaValidatorForm;
import org.json.JSONObject;

public class PSSAction extends DispatchAction
{
    /**
     * A single static logger is shared by every handler, since all of them are static and keep no
     * per-instance state.
     */
    private static Logger logger = Logger.getLogger(PSSAction.class.getName());

    /**
     * Delegates to a fresh PasswordSelfServiceServlet. Any exception is logged and swallowed, so
     * the action still forwards to "success".
     */
    public static ActionForward doAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
    	JSONObject responseObj = new JSONObject();
    	logger.log(Level.INFO,"API:doAction calling View");
        try
        {
        	PasswordSelfServiceServlet passwordSelfServiceServlet = new PasswordSelfServiceServlet();
    		passwordSelfServiceServlet.doAction(request, response);
        }
        catch(Exception e)
        {
        	logger.log(Level.SEVERE,"doAction : Exception - "+e.getMessage(), e);
        	responseObj.put("STATUS", ADSSPAPIUtil.getStatusArray(ADSSPAPIUtil.getStatusObject("adssp_api_exception","SEVERITY_HIGH","TYPE","ACTIVE DIRECOTRY")));
        }
        return mapping.findForward("success");
    }
    
    /**
     * Same delegation pattern as doAction, calling initApplication on a new
     * PasswordSelfServiceServlet. Exceptions are logged and do not stop the forward.
     */
    public static ActionForward initApplication(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
    	JSONObject responseObj = new JSONObject();
    	logger.log(Level.INFO,"API:initApplication calling View");
        try
        {
        	PasswordSelfServiceServlet passwordSelfServiceServlet = new PasswordSelfServiceServlet();
    		passwordSelfServiceServlet.initApplication(request, response);
        }
        catch(Exception e)
        {
        	logger.log(Level.SEVERE,"initApplication : Exception - "+e.getMessage(), e);
        	responseObj.put("STATUS", ADSSPAPIUtil.getStatusArray(ADSSPAPIUtil.getStatusObject("adssp_api_exception","SEVERITY_HIGH","TYPE","ACTIVE DIRECOTRY")));
        }
        return mapping.findForward("success");
    }
    
    /**
     * Delegates multi-factor authentication to a new MFAServlet. Exceptions are logged and the
     * handler still forwards to "success".
     */
    public static ActionForward doAuthenticate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
    	JSONObject responseObj = new JSONObject();
    	logger.log(Level.INFO,"API:doAuthenticate calling View");
        try
        {
        	MFAServlet mfaServlet = new MFAServlet();
        	mfaServlet.doAuthenticate(request, response);
        }
        catch(Exception e)
        {
        	logger.log(Level.SEVERE,"doAuthenticate : Exception - "+e.getMessage(), e);
        	responseObj.put("STATUS", ADSSPAPIUtil.getStatusArray(ADSSPAPIUtil.getStatusObject("adssp_api_exception","SEVERITY_HIGH","TYPE","ACTIVE DIRECOTRY")));
        }
        return mapping.findForward("success");
    }
    
    public static ActionForward verifyUser(ActionMapping mapping, ActionForm form, HttpServletRequest request,  HttpServletResponse response) throws Exception
    {
    	JSONObject responseObj = new JSONObject();
        try
        {
        	// The device ID is read before any cleanup because cleanOlderAppDetails needs it when
        	// the app reports a fresh install.
        	String deviceID = MobileUtil.getDeviceID(request);
        	String operation = request.getParameter("PSS_OPERATION");
        	// Ensures the session holds a LoginBean form before VerifyUserImpl runs. initBean
        	// swallows its own failures, so this call never aborts verification.
        	initBean(mapping, request);
			// NEWLY_INSTALLED is tested only by key presence, so any value, even an empty one,
			// triggers cleanup. The native-app test uses the fully qualified MobileUtil from the
			// server.mobile package, not the imported one.
			if (com.adventnet.sym.adsm.common.server.mobile.MobileUtil.isNativeApp(request) && request.getParameterMap().containsKey("NEWLY_INSTALLED")) {
				AuthAction.cleanOlderAppDetails(deviceID, responseObj);
			}
        	VerifyUserImpl vuIpml = new VerifyUserImpl();
        	// The object returned by excute replaces responseObj. Only keys added after this line
        	// are combined with the verification result.
        	responseObj = vuIpml.excute(request,operation);
        	// Each security flag is added only when its mobile-app setting is enabled, and its
        	// value is the string "true". A missing key therefore means the setting is off.
        	if (MobileUtil.isMobileAppSettingEnabled("FORCE_SSL_PINNING")) {
        		responseObj.put("FORCE_SSL_PINNING", "true");
        	}
        	if (MobileUtil.isMobileAppSettingEnabled("FORCE_TLS_VALIDATION")) {
        		responseObj.put("FORCE_TLS_VALIDATION", "true");
        	}
        	responseObj.put("BUILD_NO", CommonUtil.getBuildNumber());
        }
        catch(Exception e)
        {
        	logger.log(Level.SEVERE,"verifyUser : Exception - "+e.getMessage(), e);
        	// If the failure happens after excute returned, responseObj still holds the keys set
        	// so far, and STATUS is written over it. An earlier failure leaves only STATUS.
        	responseObj.put("STATUS", ADSSPAPIUtil.getStatusArray(ADSSPAPIUtil.getStatusObject("adssp_api_exception","SEVERITY_HIGH","ERROR","ACTIVE DIRECOTRY")));
        }
        // Runs on both the success and the failure path, so the forwarded view always gets a
        // response object.
        ADSSPAPIUtil.setResponseObjet(request, responseObj);
        
        return mapping.findForward("success");
    }
    
    public static ActionForward validatePwd(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        try
        {
            
        	// The order of checks matters. A restricted deprecated API gets 403 before the license
        	// is checked, and an unlicensed feature returns before any user or password work.
        	if(LogonAgentUtils.isDeprecatedAPIsRestricted()){
        		response.sendError(HttpServletResponse.SC_FORBIDDEN);
        		// No named forward is returned, so the response already written here (the 403)
        		// stands instead of a view.
        		return mapping.findForward(null);
        	}
        	
        	if(!LicenseComponentUtil.isFeatureLicensed(LicenseComponentUtil.LICENSE_FEATURES.PASSWORD_POLICY_ENFORCER_VIA_AGENT))
        	{
        		ADSSPAPIUtil.setLicenseError(request);
        		return mapping.findForward("success");
        	}
        	
            PrintWriter out          = response.getWriter();
            // preValidateAgent supplies DC_STATUS, IS_USER_RESTRICTED, POLICY_ID, DOMAIN_NAME and
            // LOGIN_NAME, and the branches below are chosen from these in that order.
            JSONObject result        = SelfServiceHandler.preValidateAgent(request);
            String password          = "";
            String checkResult       = "";
            String domainName        = result.optString("DOMAIN_NAME", null);
            String loginName         = result.optString("LOGIN_NAME", null);
            logger.log(Level.INFO, domainName + " "+ domainName);
            logger.log(Level.INFO, loginName + " "+ loginName);
            // A missing DC_STATUS counts as false because optBoolean defaults to false, so the
            // agent gets "dc_not_available".
            if(!result.optBoolean("DC_STATUS"))
            {
                out.println("dc_not_available");
                return mapping.findForward(null);
            }
            else if(result.optBoolean("IS_USER_RESTRICTED"))
            {
                out.println("0");
                return mapping.findForward(null);
            }
            else
            {
                // getLong throws when POLICY_ID is absent. The catch below only logs, so the agent
                // then receives an empty body.
                Long policyId = result.getLong("POLICY_ID");
                logger.log(Level.INFO, String.valueOf(policyId));
                // There are two input modes. A plain password is used when server SSL is on and
                // the client sends any isSSLEnabled parameter. Otherwise an encrypted hData, with
                // uniqueID and hSecKey, is used.
                if(SSLHandler.isSSLEnabled() && request.getParameter("isSSLEnabled") != null){

                    password = request.getParameter("password");
                    JSONObject ppeResult = PPEHandler.getPwdPolicyResultForAgent(password,"",policyId, loginName, request);
                    // Example output:
                    // "HIBPCheckResult=true||PPECheckResult=false||PWDCheckResult=x||". A key
                    // missing from ppeResult is printed as the word "null", because optString
                    // returns null here.
                    checkResult = "HIBPCheckResult="+ppeResult.optString("isHIBPSatified",null)+"||PPECheckResult="+ppeResult.optString("isPPESatisfied",null)+"||PWDCheckResult="+ppeResult.optString("pwdCheckResult",null)+"||";
                    out.println(checkResult);
                }
                else if(request.getParameter("hData") != null){
                    // An empty decryption result is reported to the agent as a request timeout
                    // rather than as a failed check.
                    password = SecurityHandler.decryptSecureHashes(request.getParameter("uniqueID"),request.getParameter("hSecKey"),request.getParameter("hData"));
                    if(password != ""){
                        JSONObject ppeResult = PPEHandler.getPwdPolicyResultForAgent(password,"",policyId, loginName, request);
                        checkResult = "HIBPCheckResult="+ppeResult.optString("isHIBPSatified",null)+"||PPECheckResult="+ppeResult.optString("isPPESatisfied",null)+"||PWDCheckResult="+ppeResult.optString("pwdCheckResult",null)+"||";
                        out.println(checkResult+"REQUEST_TIME_OUT="+false+"||");
                    }else {
                        out.println("REQUEST_TIME_OUT=true||");
                    }
                }
                else {
                    // Reached when neither the SSL parameters nor hData are present, so no
                    // password could be obtained.
                    out.println("INTERNAL_ERROR=true||");
                }
            }
        }
        catch(Exception e)
        {
        	// Exceptions are only logged. Any text already printed stays, and nothing else is
        	// added.
        	logger.log(Level.SEVERE,"validatePwd : Exception - "+e.getMessage(), e);
        }
        return mapping.findForward(null);
    }
    
    public static ActionForward passwordSelfService(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
		JSONObject responseObj = new JSONObject();
        try
		{
        	initBean(mapping, request);
        	// Both calls run before any branching, so every path, including the agent paths, sees
        	// captcha excluded and MOBILE_API_ACCESS set.
        	PSSUtil.excludeCaptcha(request);
			request.setAttribute("MOBILE_API_ACCESS", true);//No I18N
			PasswordSelfServiceImpl PSSImpl = new PasswordSelfServiceImpl();
			String oneAuthResult = request.getParameter("ONE_AUTH_RESULT");// NO I18N

			// The "true" match ignores case. This branch returns before setResponseObjet, so
			// responseObj is never stored for it.
			if (oneAuthResult != null && oneAuthResult.equalsIgnoreCase("true")) {// NO I18N
				MobileOneAuthHandler.validateAndSetOneAuthTokenDetails(request);

				MobileOneAuthHandler.handleOneAuthResult(request);
				return mapping.findForward(null);
			}
			
			// If the header is missing, userAgent is null. The equalsIgnoreCase call below then
			// throws, and the catch produces the API exception status; that call is reached only
			// when dict is absent.
			String userAgent          = request.getHeader("User-Agent");
			
			// Dictionary download for agents. It applies the same deprecated-API and license gates
			// as validatePwd before reading anything.
			if(request.getParameter("dict") != null){
				
				if(LogonAgentUtils.isDeprecatedAPIsRestricted()){
	        		response.sendError(HttpServletResponse.SC_FORBIDDEN);
	        		return mapping.findForward(null);
	        	}
	        	if(!LicenseComponentUtil.isFeatureLicensed(LicenseComponentUtil.LICENSE_FEATURES.PASSWORD_POLICY_ENFORCER_VIA_AGENT))
	        	{
	        		ADSSPAPIUtil.setLicenseError(request);
	        		return mapping.findForward("success");
	        	}
			    logger.log(Level.INFO,userAgent + " is requesting for dictionary");
			    PrintWriter out1 = response.getWriter();
			    // Decode the Base64 encoded Domain Name and Dictionary Type
		        String domainName = request.getParameter("domainName");
		        String dictNeeded = request.getParameter("dictNeeded");
		        // Form decoding turns a '+' in a query value into a space, so spaces are restored
		        // to '+' before Base64 decoding. A value sent as "a+b" arrives as "a b" and
		        // becomes "a+b" again. A missing parameter makes replaceAll throw.
		        domainName = domainName.replaceAll(" ", "+");
		        dictNeeded = dictNeeded.replaceAll(" ", "+");

		        
		        byte[] decodedDomain = Base64.decodeBase64(domainName);
		        // new String(byte[]) uses the platform default charset, so non-ASCII names depend
		        // on the server's locale settings.
		        String decodedDomainStr = new String(decodedDomain);
		        byte[] decodedDictNeeded = Base64.decodeBase64(dictNeeded);
		        String decodedDictNeededStr = new String(decodedDictNeeded);
		        
		        out1.println(PPEHandler.getDictFilesForSyncAgent(decodedDomainStr,decodedDictNeededStr));
			    return mapping.findForward(null);
			}
			else if(userAgent.equalsIgnoreCase("ADSSPClientSoftware"))
			{
				if(LogonAgentUtils.isDeprecatedAPIsRestricted()){
            		response.sendError(HttpServletResponse.SC_FORBIDDEN);
            		return mapping.findForward(null);
            	}
				response.setContentType("application/json");
				logger.log(Level.INFO,userAgent + " is requesting for password policy");
				PrintWriter out          = response.getWriter();
	            String password          = "";
	            String checkResult       = "";
	            JSONObject result        = SelfServiceHandler.preValidateAgent(request);
	            String domainName        = result.optString("DOMAIN_NAME", null);
	            String loginName         = result.optString("LOGIN_NAME", null);
	            logger.log(Level.INFO, "DomainName :: " + domainName + "  LoginName :: "+ loginName);
				// The DC and restriction checks mirror validatePwd. Here, though, a missing
				// POLICY_ID is handled explicitly below instead of throwing.
				if(!result.optBoolean("DC_STATUS"))
		        {
		        	out.println("dc_not_available");
		            return mapping.findForward(null);
		        }
		        else if(result.optBoolean("IS_USER_RESTRICTED"))
		        {
		        	out.println("0");
		        	return mapping.findForward(null);
		        }
				else if(result.has("POLICY_ID"))
		        {
		        	Long policyId = result.getLong("POLICY_ID");
		            logger.log(Level.INFO, String.valueOf(policyId));
		            // Example for an unlicensed policy user: the agent gets
		            // "0||isHIBPEnabled=false||", and no policy text is sent.
		            if(!LicenseComponentUtil.isFeatureLicensed(LicenseComponentUtil.LICENSE_FEATURES.PASSWORD_POLICY_ENFORCER_VIA_AGENT)){
		                logger.log(Level.INFO,"PSSAction :: Restricting PPE at Gina Endpoint due to insufficient license permissions");
		                out.println("0||isHIBPEnabled="+false+"||");
		            }
		            else if (PPEHandler.getPwdPolicyForAgent(policyId) != null)
		            {
		                String pwdPolicyForAgent = PPEHandler.getPwdPolicyForAgent(policyId);
                                String ppeCustomTextForGina = LogonAgentAPIHandler.getCustomTextForPPE(pwdPolicyForAgent, policyId, request);
                                out.println(ppeCustomTextForGina+"||isHIBPEnabled="+PPEHandler.isHIBPEnabled()+"||");
		            }
		            else{
		                // "0" at the start tells the agent there is no policy text, while the HIBP
		                // flag is still reported from the live setting.
		                out.println("0||isHIBPEnabled="+PPEHandler.isHIBPEnabled()+"||");
		            }
		            return mapping.findForward(null);
		        }
		        else
		        {
		        	logger.log(Level.INFO,"User not fall under any Policy in the product");
		            out.println("0");
		            return mapping.findForward(null);
		        }
			}else{
            
            	// Default web or mobile path. PasswordSelfServiceImpl builds the whole JSON
            	// response from the request parameters.
            	responseObj = PSSImpl.excute(request);
            	
            	if(request.getAttribute("MFASTATUS") != null){
            		// equals is called on the attribute object, so only the String "none" matches.
            		// In that case STATUS is overwritten with the error for a user not registered
            		// for mobile one-auth.
            		if(request.getAttribute("MFASTATUS").equals("none")){ // NO I18N
                    	responseObj.put("STATUS", ADSSPAPIUtil.getStatusArray(ADSSPAPIUtil.getStatusObject("adssp.reset_unlock.accounts.not_reg_mobile_one_auth.native_app","SEVERITY_HIGH","ERROR","ACTIVE DIRECOTRY")));
                    }
            	}
            	
			}
		} 
        catch (Exception e)
        {
        	logger.log(Level.SEVERE,"passwordSelfService : Exception - "+e.getMessage(), e);
        	responseObj.put("STATUS", ADSSPAPIUtil.getStatusArray(ADSSPAPIUtil.getStatusObject("adssp_api_exception","SEVERITY_HIGH","ERROR","ACTIVE DIRECOTRY")));
        }
        ADSSPAPIUtil.setResponseObjet(request, responseObj);
        
        return mapping.findForward("success");
    }
    
    public static ActionForward syncAgentPasswordSelfService(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String moduleName = "PasswordSelfService";
		// The writer is taken before the try block so the catch can still report the exception to
		// the agent in plain text.
		PrintWriter out = response.getWriter();
        try{
            
            // Unlike the other agent paths, the license check here comes first. There is no
            // deprecated-API gate on this path.
            if(!LicenseComponentUtil.isFeatureLicensed(LicenseComponentUtil.LICENSE_FEATURES.PASSWORD_POLICY_ENFORCER_VIA_AGENT)){
                ADSSPAPIUtil.setLicenseError(request);
                return mapping.findForward("success");
            }
            
            String userAgent          = request.getHeader("User-Agent");
            // Thread-local state is cleared before any policy work, so values a previous request
            // left on this worker thread are not read by the checks below.
            CAPUtil.clearThreadLocal();
            IDMThreadLocal.clean();  
            response.setContentType("application/json");
            logger.log(Level.INFO,userAgent + " is requesting for password policy");
            String password          = "";
            String checkResult       = "";
      
            JSONObject result        = SelfServiceHandler.preValidateAgent(request);
            String domainName        = result.optString("DOMAIN_NAME", null);
            String loginName         = result.optString("LOGIN_NAME", null);
           
            // The login name is masked in the log through StringUtil.getMaskedString with
            // arguments 2 and 2, unlike the unmasked logging in the other handlers.
            logger.log(Level.INFO, "DomainName :: " + domainName + "  LoginName :: "+ StringUtil.getMaskedString(loginName, 2, 2));
            
            if(!result.optBoolean("DC_STATUS"))
            {
                out.println("dc_not_available");
                return mapping.findForward(null);
            }
            else if(result.optBoolean("IS_USER_RESTRICTED"))
            {
                out.println("0");//No I18N
                return mapping.findForward(null);
            }
            else if(!result.has("POLICY_ID"))
            {
                logger.log(Level.INFO,"User not fall under any Policy in the product");
                out.println("0");//No I18N
                return mapping.findForward(null);
            }
			
            Long policyId = result.getLong("POLICY_ID"); 
			logger.log(Level.INFO,String.valueOf(policyId));
            // The password is decrypted using the machine name and domain sent by the agent. A
            // null result means decryption failed.
            password = PPEHandler.decryptSyncAgentEncryptedPassword(request.getParameter("password"),request.getParameter("machineName"),domainName);
            if(password == null)
			{
				// After the failure notice, execution continues, so the policy text is still
				// printed on the next line with an empty checkResult.
				out.println("!!!can't check the password policy result;password can't be decrypt!!!");//No I18N
			}
			else
			{
				JSONObject ppeResult = PPEHandler.getPwdPolicyResultForAgent(password,"",policyId, loginName, request);//PPE result check is done in the below method in case of failure.
				checkResult = "HIBPCheckResult="+ppeResult.optString("isHIBPSatified",null)+"||PPECheckResult="+ppeResult.optString("isPPESatisfied",null)+"||PWDCheckResult="+ppeResult.optString("pwdCheckResult",null)+"||";
			}
            String policy = PPEHandler.getPwdPolicyForAgent(policyId);

            // Example reply: "HIBPCheckResult=true||PPECheckResult=true||PWDCheckResult=x||"
            // followed directly by the policy text. If no policy is found, "null" is appended.
            out.println(checkResult+policy);
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "Exception in syncAgentPasswordSelfService " + e.getMessage(),e );
            // The exception text goes to the agent as the plain-text body. Any lines printed
            // earlier remain before it.
            out.println("!!!Exception occured at ADSSP server!!!");//No I18N
        }
        return mapping.findForward(null);
    }
    
    public static ActionForward selfServiceApproval(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Uses the shared servlet instance, unlike the handlers above that create new ones. There
        // is no catch, so exceptions propagate to Struts.
        PasswordSelfServiceServlet.getInstance().selfServiceApproval(request, response);
        return mapping.findForward(null);
    }
    
    public static ActionForward verifiedUserSelfService(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        HttpSession session = request.getSession();
        // A missing session attribute becomes the string "null", so Long.valueOf throws
        // NumberFormatException. This handler therefore needs an established login session.
        Long loginId        = Long.valueOf(session.getAttribute("ADMP_SESSION_LOGIN_ID")+"");
        initBean(mapping, request);
        JSONObject userAccountDetails = new JSONObject();
        userAccountDetails  = UserUtil.getUserDetailsFromLoginId(loginId, (new String[]{"DOMAINNAME", "NAME"}), userAccountDetails);
        String domainName   = userAccountDetails.optString("DOMAINNAME", null);
        String name         = userAccountDetails.optString("NAME", null);
        // Encoding keeps characters such as spaces and '&' from breaking the query string built
        // below; "Sales & Ops" becomes "Sales+%26+Ops". A null NAME or DOMAINNAME makes encode
        // throw.
        name                = URLEncoder.encode(name,"UTF-8");
        domainName          = URLEncoder.encode(domainName,"UTF-8");
        VerifyUserImpl userImpl    = new VerifyUserImpl();
        // Runs verification with the "reset" operation before forwarding, so the forwarded
        // passwordSelfService call sees whatever state verification set on the request and
        // session.
        userImpl.excute(request,"reset");
        String apiToCall = "PasswordSelfServiceAPI?operation=passwordSelfService&PRODUCT_NAME=ADSSP&userName="+name+"&domainName="+domainName;
        RequestDispatcher disp = request.getRequestDispatcher(apiToCall);
	    // The forward runs the same API endpoint inside this request. Its output is the response
	    // the client receives.
	    disp.forward(request, response);
	    
        return mapping.findForward("success");
    }


	/*Exposed API for User Mobile App to check Push Notification Authentication*/
	public static ActionForward checkMobileAppAuthenticatorRequests(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		JSONObject responseObj = new JSONObject();
	
		// When the app says the user is logged in, the session must be valid. Otherwise the
		// handler returns early with the API exception status.
		String isUserLoggedIn = request.getParameter("USER_LOGGED_IN");// NO I18N
		if (isUserLoggedIn != null && isUserLoggedIn.equalsIgnoreCase("true")) {// NO I18N
			if (!ADSSPAPIUtil.isValidUserSession(request)) {
				responseObj.put("STATUS", ADSSPAPIUtil
				.getStatusArray(ADSSPAPIUtil.getStatusObject("adssp_api_exception", "SEVERITY_HIGH", "ERROR", "ACTIVE DIRECOTRY")));// NO I18N
				return mapping.findForward("success");// NO I18N
			}
		}
		
		// This call is expected to set the ONE_AUTH_UNIQUE_TOKEN request attribute read on the
		// next line.
		MobileOneAuthHandler.validateAndSetOneAuthTokenDetails(request);
		
		String oneAuthUniqueToken = (String) request.getAttribute("ONE_AUTH_UNIQUE_TOKEN");// NO I18N
		String modeName = request.getParameter("MODE_NAME");// NO I18N
		JSONObject result = new JSONObject();
		boolean hasPendingReq = false;
		Long policyId = null;
		// With no token, none of the lookups run and the reply carries only MOBILE_ONE_AUTH_REQ
		// set to "false".
		if (!StringUtil.isEmpty(oneAuthUniqueToken)) {
			// The policy ID cached in the session is preferred. The token-based lookup runs only
			// when the session has none.
			policyId = (Long) request.getSession().getAttribute("POLICY_ID");// NO I18N
			if (policyId == null) {
				policyId = MobileOneAuthHandler.getPolicyId(oneAuthUniqueToken);
			}
			result = MobileOneAuthHandler.getModeFromBuffer(oneAuthUniqueToken,
			modeName);
			// A null result from the buffer means no pending authenticator request for this token
			// and mode, so hasPendingReq stays false.
			if (result != null) {
				hasPendingReq = true;
				String requestID = result.optString("REQUEST_ID", null);// NO I18N
				Long rowCount = MobileOneAuthHandler.getRowNumber(requestID);
				responseObj.put("REQUEST_ROW_COUNT", rowCount);// NO I18N
				responseObj.put("TOTP_CODE_LENGTH",
				MobileOneAuthHandler.getTOTPCodeLength(policyId));// NO I18N
				responseObj.put("MOBILE_ONE_AUTH", result);// NO I18N
				// The locale's login ID is resolved in order: from the session, then from the
				// token, then the default 1.
				Long loginId = (Long) request.getSession().getAttribute("ADMP_SESSION_LOGIN_ID");// NO I18N
				if (loginId == null && oneAuthUniqueToken != null) {
					loginId = MobileOneAuthHandler.getLoginId(oneAuthUniqueToken);
				} else if (loginId == null) {
					loginId = 1L;
				}
				responseObj.put("LOCALE", ADSSPAPIUtil.getLocale(loginId, request));// NO I18N
			}
		}
		// The flag is sent as the string "true" or "false", not as a JSON boolean.
		responseObj.put("MOBILE_ONE_AUTH_REQ", String.valueOf(hasPendingReq));// NO I18N
		ADSSPAPIUtil.setResponseObjet(request, responseObj);
		return mapping.findForward("success");// NO I18N
	}
	
	public static ActionForward checkOneAuthStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		JSONObject responseObj = new JSONObject();
			
		String requestID = request.getParameter("REQUEST_ID");// NO I18N
		// A null status for an unknown or missing REQUEST_ID becomes "", so ONE_AUTH_STATUS is
		// always present in the reply.
		String status = MobileOneAuthHandler.getStatusForRequest(requestID);
		if (status == null) {
			status = "";
		}
		
		responseObj.put("REQUEST_ID", requestID);// NO I18N
		responseObj.put("ONE_AUTH_STATUS", status);// NO I18N
		
		// The status is looked up before token validation, so it is reported even if no token is
		// found.
		MobileOneAuthHandler.validateAndSetOneAuthTokenDetails(request);
		
		String oneAuthUniqueToken = (String)request.getAttribute("ONE_AUTH_UNIQUE_TOKEN");// NO I18N
		Long loginId = (Long) request.getSession().getAttribute("ADMP_SESSION_LOGIN_ID");// NO I18N
		// Same fallback chain as checkMobileAppAuthenticatorRequests, with an explicit check for
		// an empty token because this path has no earlier emptiness test.
		if (loginId == null && oneAuthUniqueToken != null && !oneAuthUniqueToken.equals("")) {
			loginId = MobileOneAuthHandler.getLoginId(oneAuthUniqueToken);
		} else if (loginId == null) {
			loginId = 1L;
		}
		responseObj.put("LOCALE", ADSSPAPIUtil.getLocale(loginId, request));// NO I18N
		ADSSPAPIUtil.setResponseObjet(request, responseObj);
		return mapping.findForward("success");// NO I18N
	}
	
	private static void initBean(ActionMapping mapping, HttpServletRequest request) throws Exception
	{
		try
		{
			HttpSession session = request.getSession();
			// The bean is created at most once per session, and an existing LoginBean is kept as
			// it is. Any creation failure is logged and swallowed, so callers carry on without a
			// bean.
			if (session.getAttribute("LoginBean") == null) {
				// The LoginBean form-bean must be declared in this mapping's module config.
				// Otherwise the failure surfaces in the catch below.
				FormBeanConfig formBean = mapping.getModuleConfig().findFormBeanConfig("LoginBean");
				DynaValidatorForm bean = (DynaValidatorForm)DynaActionFormClass.createDynaActionFormClass(formBean).newInstance();
				session.setAttribute("LoginBean", bean);
			}
		}
    	catch(Exception e)
    	{
    		logger.log(Level.SEVERE,"initBean : Exception - "+e.getMessage(), e);
    	}
	}
}
