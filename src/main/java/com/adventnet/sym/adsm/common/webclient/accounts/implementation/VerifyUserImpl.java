/*
 * Builds the JSON data for the user-verification page of the unlock and reset flows, using the
 * "LoginBean" form stored in the session. excute clears the bean for unlock or reset, stores a
 * captcha flag on it, and passes it to getResponseObject. getResponseObject combines that flag and
 * other bean fields with mobile, domain, locale and status details. The session must already hold
 * "LoginBean", because excute calls set on it without a null check.
 */
package com.adventnet.sym.adsm.common.webclient.accounts.implementation;

import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.DomainUtil;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.adventnet.sym.adsm.common.server.util.StrUtil;
import com.adventnet.sym.adsm.common.webclient.accounts.ValidationUtil;
import com.adventnet.sym.adsm.common.webclient.accounts.interfaces.VerifyUser;
import com.adventnet.sym.adsm.common.webclient.api.ADSSPAPIUtil;
import com.adventnet.sym.adsm.common.webclient.api.passwordselfservice.PSSConstants;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.validator.DynaValidatorForm;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyUserImpl implements VerifyUser,PSSConstants {

	@Override
	public JSONObject excute(HttpServletRequest request,String operation) throws Exception {
		
		HttpSession session = request.getSession();
		DynaValidatorForm bean = (DynaValidatorForm) session.getAttribute("LoginBean");
		// operation must be non-null. Only "unlock" or "reset", in any letter case, clear the
		// bean; any other value leaves its earlier contents in place.
		if (operation.equalsIgnoreCase("unlock") || operation.equalsIgnoreCase("reset")) {
			ValidationUtil.resetBean(bean,operation);
		}
		String hideCap=ADSMPersUtil.getSyMParameter("SHOW_CAPTCHA_RUL_PAGE");
		// The encoding is inverted: a parameter of "true" stores "0", and any other value,
		// including a missing parameter, stores "1". getResponseObject copies this one value into
		// both CAPTCHA and HIDE_CAPTCHA_EUL.
		bean.set("HIDE_CAPTCHA_EUL",hideCap!=null && hideCap.equals("true") ? "0":"1");
		return getResponseObject(request,bean);
	}
	
	public JSONObject getResponseObject(HttpServletRequest request,DynaValidatorForm bean) throws JSONException{
		
		Boolean isMobileAccess= MobileUtil.isMobileAccess(request);
		JSONObject responseObj=new JSONObject();
		responseObj.put("CAPTCHA", bean.get("HIDE_CAPTCHA_EUL"));
		// Mobile clients get showDomainList as a string, while other clients get the raw
		// "showDomainBox" parameter, which may be null.
		responseObj.put("SHOW_DOMAIN", isMobileAccess?String.valueOf(MobileUtil.showDomainList()) : ADSMPersUtil.getSyMParameter("showDomainBox") );
		responseObj.put("DOMAIN_LIST", DomainUtil.getDropDownDomains(isMobileAccess));
		responseObj.put("LOCALE", ADSSPAPIUtil.getLocale(1L, request));
		responseObj.put("DEFAULT_DOMAIN", DomainHandler.getDefaultDomain());
		responseObj.put("HIDE_CAPTCHA_EUL", bean.get("HIDE_CAPTCHA_EUL"));
		responseObj.put("ISGINA", bean.get("isGina"));
		responseObj.put("OPERATION", StrUtil.encodeURIComponent((String) bean.get("OPERATION")));
		
		// Reads the "statusMessage" request attribute left by an earlier action, such as the one
		// ResetResultAction sets, and wraps the status object in an array.
		responseObj.put("STATUS",getCustomisedStatus(ADSSPAPIUtil.getStatusObject((String) request.getAttribute("statusMessage"), "SEVERITY_HIGH", "ERROR", "ACTIVE DIRECTORY")));
		
		return responseObj;
	}
	
	/**
	 * Always returns an array with exactly one element, the given status.
	 */
	public JSONArray getCustomisedStatus(JSONObject status){
		JSONArray status_array=new JSONArray();
		status_array.put(status);
		return status_array;
	}

}
