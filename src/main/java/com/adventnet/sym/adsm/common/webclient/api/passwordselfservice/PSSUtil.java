/*
 * Builds a small JSON summary of the password policy that applies to one user in a domain, and
 * turns on every captcha-hiding flag on the session login form. The request-based overload copies
 * MFA details and the user's locale into a JSON object and passes it to the JSON-based overload.
 * That overload loads the domain's policies, may swap them for the user's resultant PSO, and
 * returns five policy values. The complexity value comes back as localized enabled/disabled text.
 */
package com.adventnet.sym.adsm.common.webclient.api.passwordselfservice;

import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.calvodex.adssp.server.configuration.mfa.MFAUtil;

import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.validator.DynaValidatorForm;
import org.json.JSONException;
import org.json.JSONObject;

public class PSSUtil implements PSSConstants 
{
	/**
	 * Copying request data into a JSON object lets the other overload run without a servlet
	 * request; its "LOCALE" entry is read back there to pick the resource bundle.
	 */
	public static JSONObject getPasswordPolicy(String domainName, long loginId, String loginName, HttpServletRequest request) throws JSONException 
    {
    	JSONObject requestObject = new JSONObject();
    	MFAUtil.parseRequestForMFA(request, requestObject);
    	requestObject.put("LOCALE", ResourceBundleMgr.getInstance().getUserLocale(request));
    	
    	return getPasswordPolicy(domainName, loginId, loginName, requestObject);
    }
    
    
    public static void excludeCaptcha(HttpServletRequest request)
    {
        HttpSession session = request.getSession();
        // Requires the session to hold a DynaValidatorForm under "LoginBean"; getSession() creates
        // a session if none exists, but it will not hold the bean.
        DynaValidatorForm bean = (DynaValidatorForm) session.getAttribute("LoginBean");
    
        bean.set(PSSConstants.HIDE_CAPTCHA_EUL, "1");
        bean.set(PSSConstants.HIDE_CAPTCHA_UV, "1");
        bean.set(PSSConstants.HIDE_CAPTCHA_QA, "1");
        bean.set(PSSConstants.HIDE_CAPTCHA_RU, "1");
        bean.set(PSSConstants.HIDE_CAPTCHA_CH, "1");
        bean.set(PSSConstants.HIDE_CAPTCHA_RSA, "1");
        bean.set(PSSConstants.HIDE_CAPTCHA_RADIUS, "1");
        bean.set(PSSConstants.HIDE_CAPTCHA_TOTP, "1");
        bean.set(PSSConstants.HIDE_CAPTCHA_AD_SEC_QA, "1");
    }
    
	public static JSONObject getPasswordPolicy(String domainName, long loginId, String loginName, JSONObject requestObject) throws JSONException 
	{
        Properties p = DomainHandler.getPolicies(domainName, loginId);
        boolean editPwdPolicy=false;
        // optBoolean yields false when "IS_MOBILE_ACCESS" is absent, so only a true value skips
        // reading the "editPwdPolicy" parameter and leaves editPwdPolicy false.
        Boolean ignoreEditPolicy = requestObject.optBoolean("IS_MOBILE_ACCESS");
        if (ignoreEditPolicy == null || !ignoreEditPolicy)
        {
            editPwdPolicy = Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("editPwdPolicy"));
        }
        String pso = UserUtil.getReqUserAttribute(loginName, domainName, "PSO_RESULTANT");
        // The PSO's settings replace the domain policies only when editing is off and the user's
        // PSO_RESULTANT is non-empty and not "-"; for example, "-" keeps the domain policies.
        if(!editPwdPolicy && pso != null && !pso.equals("") && !pso.equals("-"))
        {
            p = DomainHandler.getPSOProp(domainName, pso);
        }
        JSONObject pwdPolicy = new JSONObject();
        // These values must be Strings in the Properties; a missing one is null, and org.json's
        // put with a null value removes the key, so that key is simply absent from the result.
        String maxPwdAge = (String) p.get("maxPwdAge");
        String minPwdAge = (String) p.get("minPwdAge");
        String minPwdlength = (String) p.get("minPwdlength");
        String pwdHistoryLength = (String) p.get("pwdHistoryLength");
        String pwdProperties = (String) p.get("pwdProperties");
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle((Locale) requestObject.opt("LOCALE"));
        // Only pwdProperties "1" gives the enabled text; any other value, or null, gives the
        // disabled text.
        String pwdComplexity = ("1".equalsIgnoreCase(pwdProperties) ? rb.getString("adssp.admin.common.text.enabled") : rb.getString("adssp.admin.common.text.disabled"));
        pwdPolicy.put(MIN_PWD_AGE, minPwdAge);
        pwdPolicy.put(MAX_PWD_AGE, maxPwdAge);
        pwdPolicy.put(MIN_PWD_LENGTH, minPwdlength);
        pwdPolicy.put(PWD_HISTORY_LENGTH, pwdHistoryLength);
        pwdPolicy.put(PWD_COMPLEXITY, pwdComplexity);

        return pwdPolicy;
    }
}
