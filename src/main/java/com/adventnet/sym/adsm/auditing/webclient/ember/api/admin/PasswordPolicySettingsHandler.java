/*
 * Serves the password policy settings to the web client as JSON. savePasswordPolicy parses the
 * posted policy and passes it to PasswordPolicyHandler. viewPasswordPolicy builds a flat view from
 * that handler's rule, profile and account-admin objects. Both methods catch every exception, so a
 * response is sent through JsonResponse in every case.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin;

import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.PasswordPolicyHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class PasswordPolicySettingsHandler {
	
	private static volatile PasswordPolicySettingsHandler instance = null;
	
	
	/**
	 * Double-checked locking on the volatile field. After the first call no lock is taken, and two
	 * threads that both saw null cannot both build an instance.
	 */
	public static PasswordPolicySettingsHandler getInstance(){
		
		if(instance == null){
			synchronized (PasswordPolicySettingsHandler.class) {
				if(instance == null){
					instance = new PasswordPolicySettingsHandler();
				}
			}
		}
		return instance;
	}

	public void savePasswordPolicy(HttpServletRequest request, HttpServletResponse response) {

		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		// The success message is set first and is replaced by the exception's message on any
		// failure, including a missing passwordPolicy parameter that the JSONObject constructor
		// cannot parse.
		Boolean messageType = true;
		String message = rb.getString("adap.TechnicianConfiguration.password_policy_updated_successfully");
		try {

			String passPolicy = request.getParameter("passwordPolicy");
			JSONObject passPolicyObj = new JSONObject(passPolicy);
			PasswordPolicyHandler.getInstance().setPasswordPolicy(passPolicyObj); // set the password policy

		} catch (Exception e) {
			messageType = false;
			e.printStackTrace();
			message = e.getMessage();
		}

		JSONObject resultantJson = new JSONObject();
		resultantJson.put("messageType", messageType);
		resultantJson.put("message", message);
		JsonResponse.getInstance().sendResponse(response, resultantJson.toString());

	}


	public void viewPasswordPolicy(HttpServletRequest request, HttpServletResponse response) {

		JSONObject resultantJson = new JSONObject();

		try {
			JSONObject passwordPolicy = new JSONObject();
			JSONObject passRuleObj = PasswordPolicyHandler.getInstance().getPassRuleObj();
			JSONObject MinPasswordPolicyObj = PasswordPolicyHandler.getInstance().getMinPasswordPolicy();

			passwordPolicy.put("minPassLength", passRuleObj.get("minPassLength"));

			// Complexity is complex only when mixed case is required and numSplChar is above zero.
			// For example, reqdMixedCase true with numSplChar 0 reports simple.
			Boolean isComplex = passRuleObj.getBoolean("reqdMixedCase") && passRuleObj.getInt("numSplChar") > 0;
			passwordPolicy.put("complexity", isComplex ? "complex" : "simple");

			JSONObject passProfileObj = PasswordPolicyHandler.getInstance().getPassProfileObj();
			passwordPolicy.put("passHistoryCount", passProfileObj.get("historyCount"));
			passwordPolicy.put("lockoutDuration", passProfileObj.get("lockoutDuration"));


			JSONObject accAdminProfileObj = PasswordPolicyHandler.getInstance().getAccAdminProfileObj();
			// lockout is the string "true" only for an attempt count above zero. A count of 0
			// reads as "false", and the count itself is sent as well.
			passwordPolicy.put("lockout", Boolean.valueOf(accAdminProfileObj.getInt("loginAttemptCount") > 0).toString());
			passwordPolicy.put("loginAttemptCount", accAdminProfileObj.get("loginAttemptCount"));

			resultantJson.put("passwordPolicy", passwordPolicy);
			resultantJson.put("minPasswordPolicyObj", MinPasswordPolicyObj);

		}catch (Exception e){
			e.printStackTrace();
		}

		JsonResponse.getInstance().sendResponse(response, resultantJson.toString());

	}
}
