/*
 * Holds the outcome of a credential check as a resource-bundle key plus format arguments, resolved
 * to text only when message is called with a bundle.
 */
package com.adventnet.sym.adsm.asa.account;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.Arrays;

public class VerificationStatus {
	
	/**
	 * Shared instance. Callers test for success by reference (status != SUCCESS), which works
	 * because success() returns this object and every failure factory builds a new one.
	 */
	public static final VerificationStatus SUCCESS = new VerificationStatus("");
	
	private final String[] args;
	private final String message;
	
	private VerificationStatus(String message, String... args) {
		this.message = message;
		this.args = args;
	}
	
	public static VerificationStatus success() {
		return SUCCESS;
	}
	
	public static VerificationStatus networkIssue() {
		return new VerificationStatus("adap.asa.unable_connect_server");
	}
	
	public static VerificationStatus networkIssue(String error) {
		return new VerificationStatus("adap.asa.unable_connect_server_status", error);
	}
	
	/**
	 * The status code is turned into a string so it shares the key and argument format of
	 * networkIssue(String).
	 */
	public static VerificationStatus networkIssue(int statusCode) {
		return new VerificationStatus("adap.asa.unable_connect_server_status", Integer.toString(statusCode));
	}
	
	public static VerificationStatus subscriptionUnavailable() {
		return new VerificationStatus("adap.asa.azure.no_sub_available");
	}

	public static VerificationStatus invalidCredentials() {
		return new VerificationStatus("adap.asa.check_credentials");
	}

	public static VerificationStatus unableToVerifyContactSupport() {
		return new VerificationStatus("adap.asa.unable_to_verify_cred_contact_support");
	}
	
	public static VerificationStatus cantAccessProject(String projectId) {
		return new VerificationStatus("adap.asa.gcp.invalid_project_id", projectId);
	}

	public static VerificationStatus cantAccessAccount(String expectedAccountId) {
		return new VerificationStatus("adap.asa.account_id_mismatch", expectedAccountId);
	}
	
	/**
	 * Passes the key and stored args to handleGetObject so the bundle fills the placeholders. For
	 * example, cantAccessProject("demo") supplies "demo" as its one argument.
	 */
	public String message(AdventNetResourceBundle rb) {
		return rb.handleGetObject(message, args);
	}
	
	@Override
	public String toString() {
		return "VerificationStatus{" +
				"args=" + Arrays.toString(args) +
				", message='" + message + '\'' +
				'}';
	}
}
