/*
 * Resets the password of the built-in "admin" login from the command line. main takes the new
 * password from its first argument, or uses "admin" if there is none, and passes it to
 * resetAdminPassword. That method starts a stand-alone persistence server and checks any password
 * other than "admin" before changing it. It can also disenroll admin from MFA after asking on
 * standard input. For "admin" it mandates a forced reset; for any other password it re-enables
 * product access and records the change. The database is stopped whatever happens.
 */
package com.adventnet.sym.adsm.common.server.mysql;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.StandAlonePersistence;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.persistence.cache.CacheRepository;
import com.adventnet.persistence.cache.CacheRepositoryImpl;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.tools.prevalent.Wield;
import com.calvodex.ads.fw.onpremise.resetpassword.ForcePasswordResetUtil;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.adssp.server.admin.ChangePasswordHandler;
import com.calvodex.adssp.server.configuration.policy.PolicyHandler;
import com.calvodex.adssp.server.configuration.ppe.PPEHandler;
import com.calvodex.adssp.server.license.LicenseManager;
import com.calvodex.adssp.server.license.LicenseUtil;
import com.calvodex.adssp.server.mfa.audit.MFAAudit;
import com.calvodex.adssp.server.reports.enrollment.EnrollmentReportHandler;
import com.calvodex.adssp.server.util.ADSSPPersUtil;
import com.calvodex.adssp.server.util.StringUtil;

import java.io.File;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Scanner;

import org.json.JSONObject;

public class ResetADSSPPassword {

	private String separator = File.separator;

	public ResetADSSPPassword() {
	}

	public static void main(String[] args) throws Exception {
		PrintWriter out = new PrintWriter(System.out, true);
		try {
			String password = null;
			// An empty or missing argument selects "admin", which skips every password check
			// below.
			if (args.length != 0 && !StringUtil.isEmpty(args[0])) {
				password = args[0];
			}else{
				password = "admin";
			}
			resetAdminPassword(password);
		} catch (Exception e) {
			// main only prints the failure and returns normally, so the System.exit in
			// resetAdminPassword is not reached.
			out.println("ADSelfService Plus default admin password reset has failed. " + e.getMessage());
		}
	}

	private static void resetAdminPassword(String adminPassword) throws Exception {
		PrintWriter out = new PrintWriter(System.out, true);
		StandAlonePersistence standAlonePersistence = new StandAlonePersistence();
		try {
			// Every lookup and update below needs this running server.
			standAlonePersistence.startServer();
			String loginName = "admin";
			String serviceName = ADSMPersUtil.getServiceName(loginName);
			JSONObject reportData = new JSONObject();  // Create a JSONObject 
			reportData.put("SELECT_FULLY_ENROLLED_USERS", true); 
			reportData.put("SELECT_PARTIALLY_ENROLLED_USERS", true);
			Wield.getInstance().validateInvoke("License Agreement", System.getProperty("server.home"), false, "lib", true);
			if(!adminPassword.equals("admin")){ 
				boolean isValidPassword = false;
				// With the module at index 2 of TOTAL_COMPONENTS licensed, the password must pass
				// the technician policy. Otherwise it needs at least 8 characters and is accepted
				// only when isFreeToolModule returns true.
				if(LicenseManager.getInstance().isModuleLicensed((String)LicenseManager.TOTAL_COMPONENTS.get(2))){
		            JSONObject pwdCheckResult = new JSONObject();
		            Long policyId = PolicyHandler.getTechnicianPolicyID();
					pwdCheckResult = PPEHandler.validatePasswordPolicy(adminPassword, "", policyId,loginName);
		            isValidPassword = pwdCheckResult.optBoolean("pwdCheckResult");
		        }else{
		        	isValidPassword =  LicenseUtil.isFreeToolModule();
		        	// A 7-character password throws here, before the policy result is checked.
		        	if(adminPassword.length() < 8){
		        		throw new Exception("Password must contain at least 8 characters.");
		        	}
		        }
				if(!isValidPassword){
					throw new Exception("Password doesn't satisfy Password Policy Condition");
				}else{
					AuthUtil.changePasswordForUser(loginName, serviceName, null, adminPassword, "ADSelfService Plus Authentication");
				}
			}else{
				AuthUtil.changePasswordForUser(loginName, serviceName, null, adminPassword, "ADSelfService Plus Authentication");
			}
			// The prompt appears only for that licensed module. With no input left, nextLine
			// throws, and the catch reports a failure even though the password has already
			// changed.
			if(LicenseManager.getInstance().isModuleLicensed((String)LicenseManager.TOTAL_COMPONENTS.get(2))){
				Scanner sc= new Scanner(System.in);  
				out.println("Do you want to disenroll MFA for default admin (Y/N) ? ");
				String answer = sc.nextLine();
				if(answer.equalsIgnoreCase("Y") || answer.equalsIgnoreCase("yes")){
					/**
					 * Disenroll for admin user
					 */
					String[] loginNameArray = {loginName};
					// These audit fields join the two enrollment selections set earlier and credit
					// the disenrollment to admin on this host.
					reportData.put("USER_AGENT", MFAAudit.getSystemBasedUserAgentVal());
					reportData.put("IP_ADDRESS",InetAddress.getLocalHost().getHostAddress());
					reportData.put("HOST",InetAddress.getLocalHost().getHostName());
					reportData.put("INITIATED_BY",loginName);
					reportData.put("INITIATER_DOMAIN_NAME", "ADSelfService Plus Authentication");
					reportData.put("DIS_ENROLL_MODULE_NAME", "SELF_DISENROLLMENT");
					EnrollmentReportHandler.processDisEnrollment("ADSelfService Plus Authentication", loginNameArray, 2097150L, reportData, null);
				}
			}
			//Reset the enforce password change for admin
			if(adminPassword.equals("admin")){
				// The cache repository is installed before mandateForceResetPassword runs.
				CacheRepository cacheRespository = new CacheRepositoryImpl();
				cacheRespository.initialize(-1,true);
				CacheManager.setCacheRepository(cacheRespository);
				Wield.getInstance().validateInvoke("License Agreement", System.getProperty("server.home"), false, "lib", true);
				ChangePasswordHandler.mandateForceResetPassword();
			}else{
				Long productId = CommonUtil.getProductId();
				ForcePasswordResetUtil.setResetPasswordParamValue(productId.toString(), "ACCESS_TO_PRODUCT_DISABLED", "false");
				ADSSPPersUtil.updateSyMParameter("IS_PASSWORD_CHANGED", "true");
			}
		} catch (Exception e) {
			out.println("ADSelfService Plus default admin password reset has failed."+e);
			// The wrapped exception lets main print its own failure line as well.
			throw new Exception(e);
		} finally {
			try {
				// Errors from stopping the database are only printed, so they do not replace the
				// exception being thrown.
				standAlonePersistence.stopDB();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached only on success; the new password is printed before the JVM exits with status 0.
		out.println("Password Changed to '"+adminPassword+"'.");
		System.exit(0);
	}
}
