/*
 * Defines the shared string keys and values for self-service enrollment: JSON response keys,
 * session or request attribute names, enrollment method identifiers and severity and status
 * labels. EnrollmentUtil implements this interface so it can use the names unqualified. The string
 * value is what gets written or matched, not the constant's name, so any reader of these responses
 * must use the same strings.
 */
package com.adventnet.sym.adsm.common.webclient.api.selfservice.enrollment;

public interface EnrollmentConstants {
		
	/**
	 * Key names for policy, user identity and status data; each value is spelled the same as its
	 * constant name.
	 */
	public static final String POLICY_ID 						= "POLICY_ID";
	public static final String DOMAIN_NAME 						= "DOMAIN_NAME";
	public static final String LOGIN_NAME 						= "LOGIN_NAME";
	public static final String LOGIN_ID 						= "LOGIN_ID";
	public static final String STATUS 							= "STATUS";
	/**
	 * FORWARD is used as a response key whose value is FORWARD_ENROLLMENT, as set in
	 * EnrollmentUtil.enrollmentResponse.
	 */
	public static final String FORWARD 							= "FORWARD";
	public static final String FORCE_SEC_MAIL 					= "FORCE_SEC_MAIL";
	public static final String FORCE_SEC_MOBILE 				= "FORCE_SEC_MOBILE";
	public static final String ENABLE_SEC_MAIL 					= "ENABLE_SEC_MAIL";
	public static final String ENABLE_SEC_MOBILE 				= "ENABLE_SEC_MOBILE";
	/**
	 * Enrollment settings flags and per-user enrollment state keys, including which contact
	 * channels are enabled or forced.
	 */
	public static final String ENROLLMENT_PROPERTIES 			= "ENROLLMENT_PROPERTIES";
	public static final String FORCE_ENROLL 					= "FORCE_ENROLL";
	public static final String ALLOW_TO_UPDATE 					= "ALLOW_TO_UPDATE"; 
	public static final String IS_ENROLLED 						= "IS_ENROLLED"; 
	public static final String IS_MAIL_ENABLED 					= "IS_MAIL_ENABLED";
	public static final String IS_MOBILE_ENABLED 				= "IS_MOBILE_ENABLED";
	/**
	 * Keys for the question lists and for the primary, secondary and other contact details offered
	 * or captured during enrollment.
	 */
	public static final String PREDEFINED_QUESTION_LIST 		= "PREDEFINED_QUESTION_LIST";
	public static final String AD_SECURITY_QUESTION_LIST 		= "AD_SECURITY_QUESTION_LIST";
	public static final String PRIMARY_MAIL 					= "PRIMARY_MAIL";
	public static final String PRIMARY_MOBILE 					= "PRIMARY_MOBILE";
	public static final String PRIMARY_MAIL_LIST 				= "PRIMARY_MAIL_LIST";
	public static final String PRIMARY_MOBILE_LIST 				= "PRIMARY_MOBILE_LIST";
	public static final String SECONDARY_MAIL 					= "SECONDARY_MAIL";
	public static final String SECONDARY_MOBILE 				= "SECONDARY_MOBILE";
	public static final String ALLOW_TO_REGISTER 				= "ALLOW_TO_REGISTER";
	public static final String SQA_ENABLED 						= "SQA_ENABLED";
	public static final String VC_ENABLED 						= "VC_ENABLED";
	/**
	 * Enrollment method identifiers. Several values differ from their constant names; for example
	 * DUO_ENROLLMENT holds "DUO_WEB" and AD_QUESTIONS_ENROLLMENT holds "AD_SECURITY_QUESTION".
	 * Renaming a constant is safe, but changing a value changes the identifier that is stored or
	 * compared.
	 */
	public static final String DUO_ENROLLMENT 					= "DUO_WEB";
	public static final String RSA_ENROLLMENT 					= "RSA";
	public static final String RADIUS_ENROLLMENT 				= "RADIUS";
	public static final String PUSH_ENROLLMENT 					= "PUSH_NOTIFICATION_AUTH";
	public static final String FINGER_PRINT_ENROLLMENT 			= "FINGER_PRINT_AUTH";
	public static final String QR_CODE_ENROLLMENT 				= "QR_CODE_AUTH";
	public static final String TOTP_ENROLLMENT 					= "TOTP_AUTH";
	public static final String SAML_IDP_ENROLLMENT 				= "SAML_IDP_AUTH";
	public static final String OTHER_EMAIL 						= "OTHER_EMAIL";
	public static final String OTHER_MOBILE 					= "OTHER_MOBILE";
	public static final String AD_QUESTIONS_ENROLLMENT 			= "AD_SECURITY_QUESTION";
	public static final String MS_AUTH_ENROLLMENT 				= "MS_AUTH";
	public static final String YK_AUTH_ENROLLMENT 				= "YK_AUTH";
	public static final String ZOHO_ONE_AUTH_ENROLLMENT 		= "ZOHO_ONE_AUTH";
	public static final String SC_AUTH_ENROLLMENT 				= "SC_AUTH";
	public static final String CUSTOM_TOTP_AUTH_ENROLLMENT 		= "CUSTOM_TOTP_AUTH";
	public static final String AZURE_NPS_MFA_ENROLLMENT 		= "AZURE_NPS_MFA";
	public static final String FIDO_AUTH_ENROLLMENT 			= "FIDO_AUTH";
	
	/**
	 * Severity labels, and the SEVERITY key they are stored under.
	 */
	public static final String SEVERITY_HIGH 					="SEVERITY_HIGH";
	public static final String SEVERITY_MEDIUM 					="SEVERITY_MEDIUM";
	public static final String SEVERITY_LOW 					="SEVERITY_LOW";
	public static final String SEVERITY 						="SEVERITY";
	/**
	 * ACTIVE_DIRECTORY contains a space rather than an underscore, unlike the other values here.
	 */
	public static final String ACTIVE_DIRECTORY 				="ACTIVE DIRECTORY";
	/**
	 * RESPONSE and LOCALE are also used as request attribute names in
	 * EnrollmentUtil.registerResponse, not only as JSON keys.
	 */
	public static final String RESPONSE 						="RESPONSE";
	public static final String SUCCESS 							="SUCCESS";
	public static final String ERROR 							="ERROR";
	public static final String FORWARD_ENROLLMENT				="FORWARD_ENROLLMENT";
	/**
	 * The spelling PERMITED_FIELDS is part of the key value itself, so callers must match it
	 * exactly as written.
	 */
	public static final String PERMITED_FIELDS					="PERMITED_FIELDS";
	public static final String LOCALE							="LOCALE";
	public static final String DISPLAY_MESSAGE					="DISPLAY_MESSAGE";
	public static final String QUESTION_TEXT 					= "QUESTION_TEXT";
	public static final String ENABLE_MOBILE_AUTH 				= "ENABLE_MOBILE_AUTH";
	/**
	 * SECRET_KEY is only a key name; the secret itself is carried in whatever object uses this
	 * key.
	 */
	public static final String SECRET_KEY						= "SECRET_KEY";
	public static final String FORCE_ALL_IDENTITY 				= "FORCE_ALL_IDENTITY";
}
