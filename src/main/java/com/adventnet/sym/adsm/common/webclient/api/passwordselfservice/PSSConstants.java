/*
 * Shared string keys and values for the password self-service pages. PSSUtil implements this
 * interface so it can use the names unqualified. Some groups name properties of the session login
 * form, some name keys of the JSON that PSSUtil builds, and some are plain values such as verify
 * modes and operation names. Interface fields are implicitly public, static and final, so each
 * value is a compile-time constant inlined into the classes that use it; changing a value needs
 * those classes recompiled.
 */
package com.adventnet.sym.adsm.common.webclient.api.passwordselfservice;

public interface PSSConstants
{
    //Generic constants
    static final String CAPTCHA = "CAPTCHA";
	static final String SHOW_DOMAIN = "SHOW_DOMAIN";
	static final String DOMAIN_LIST = "DOMAIN_LIST";
    static final String DEFAULT_DOMAIN = "DEFAULT_DOMAIN";
    static final String ISGINA = "ISGINA";
    static final String OPERATION = "OPERATION";
    static final String USERNAME = "USERNAME";
    static final String LOGIN_ID = "LOGIN_ID";
    static final String POLICY_ID = "POLICY_ID";
    /**
     * PSSUtil.excludeCaptcha sets each of these nine values as a property name on the session
     * "LoginBean" form, so the form bean must define a property with exactly each value.
     */
    static final String HIDE_CAPTCHA_EUL = "HIDE_CAPTCHA_EUL";
    static final String HIDE_CAPTCHA_UV = "HIDE_CAPTCHA_UV";
    static final String HIDE_CAPTCHA_QA = "HIDE_CAPTCHA_QA";
    static final String HIDE_CAPTCHA_RU = "HIDE_CAPTCHA_RU";
    static final String HIDE_CAPTCHA_CH = "HIDE_CAPTCHA_CH";
    static final String HIDE_CAPTCHA_RSA = "HIDE_CAPTCHA_RSA";
    static final String HIDE_CAPTCHA_RADIUS = "HIDE_CAPTCHA_RADIUS";
    static final String HIDE_CAPTCHA_TOTP = "HIDE_CAPTCHA_TOTP";
    static final String HIDE_CAPTCHA_AD_SEC_QA = "HIDE_CAPTCHA_AD_SEC_QA";
    
    //Password selfservice constants
    static final String ENFORCE_PWD_HIS = "ENFORCE_PWD_HIS";
    static final String ONLY_PWD_EXPIRED = "ONLY_PWD_EXPIRED";
    static final String HIDE_OLD_PWD = "HIDE_OLD_PWD";
    static final String USER_PWD_EXPIRED = "USER_PWD_EXPIRED";
    static final String USER_CANT_CP = "USER_CANT_CP";
    static final String PWD_NEVER_EXPIRED = "PWD_NEVER_EXPIRED";
    /**
     * MIN_PWD_AGE, MAX_PWD_AGE, MIN_PWD_LENGTH, PWD_HISTORY_LENGTH and PWD_COMPLEXITY are the keys
     * of the JSON object returned by PSSUtil.getPasswordPolicy.
     */
    static final String MIN_PWD_AGE = "MIN_PWD_AGE";
    static final String MIN_PWD_AGE_ORG = "MIN_PWD_AGE_ORG";
    static final String PWD_COMPLEXITY = "PWD_COMPLEXITY";
    static final String PASSWORD_STRENGTH = "PASSWORD_STRENGTH";
    static final String FORCED_LEVEL = "FORCED_LEVEL";
    static final String PREVENT_COPY_PASTE = "PREVENT_COPY_PASTE";
    static final String PASSWORD_STRENGTHENER = "PASSWORD_STRENGTHENER";
    static final String MAX_PWD_AGE = "MAX_PWD_AGE";
    static final String MIN_PWD_LENGTH = "MIN_PWD_LENGTH";
    static final String PWD_HISTORY_LENGTH = "PWD_HISTORY_LENGTH";
    static final String DICT_WORDS = "DICT_WORDS";
    static final String CUSTOM_TEXT = "CUSTOM_TEXT";
    /**
     * PSSUtil writes and reads the locale under the literal "LOCALE" rather than this field, so
     * this value must stay equal to that literal for the two to agree.
     */
    static final String LOCALE = "LOCALE";
    static final String DOMAIN_NAME = "DOMAIN_NAME";
    static final String DOMAIN_DISPLAY_NAME = "DOMAIN_DISPLAY_NAME";
    static final String TYPE = "TYPE";
    static final String SOURCE = "SOURCE";
    static final String RESPONSE = "RESPONSE";
    static final String FORWARD = "FORWARD";
    static final String PASSWORD_PROPERTIES = "PASSWORD_PROPERTIES";
    static final String PASSWORD_POLICY = "PASSWORD_POLICY";
    static final String HOST_LIST = "HOST_LIST";
    /**
     * Unlike every other value here, this one contains a space where its name has an underscore.
     */
    static final String ACTIVE_DIRECTORY = "ACTIVE DIRECTORY";
    static final String STATUS = "STATUS";
    static final String NONAD_STATUS = "NONAD_STATUS";
    static final String DISPLAY_MESSAGE = "DISPLAY_MESSAGE";
    static final String SEVERITY_HIGH = "SEVERITY_HIGH";
    static final String SEVERITY_MEDIUM = "SEVERITY_MEDIUM";
    static final String SEVERITY_LOW = "SEVERITY_LOW";
    static final String SEVERITY = "SEVERITY";
    static final String ERROR = "ERROR";
    static final String SUCCESS = "SUCCESS";
    static final String OTHER_MOBILE = "OTHER_MOBILE";
    static final String OTHER_EMAIL = "OTHER_EMAIL";
    static final String HIDE_LINK_ACCOUNTS= "HIDE_LINK_ACCOUNTS";
    static final String MAKE_AD_OPTIONAL = "MAKE_AD_OPTIONAL";
    static final String DESELECT_PWD_SYNC_BY_DEFAULT = "DESELECT_PWD_SYNC_BY_DEFAULT";
    static final String IS_RETRY_ENABLED = "IS_RETRY_ENABLED";
    static final String OPERATION_FAILED = "OPERATION_FAILED";
    static final String ENABLE_MOBILE_AUTH = "ENABLE_MOBILE_AUTH";
    
    //Verify modes
    static final String SECURITY_QA = "SecurityQA";
    /**
     * Verify mode values mix camel case ("SecurityQA", "DuoWeb") with upper case and underscores
     * ("TOTP_AUTH"), so a value cannot be derived from its field name.
     */
    static final String CHOOSE_RECIPIENT = "ChooseRecipient";
    static final String CHOOSE_VERIFYMODE = "ChooseVerifyMode";
    static final String VERIFY_CODE = "VerifyCode";
    static final String MOBILE_AUTHCODE = "MobileAuthCode";
    static final String DUO_WEB = "DuoWeb";
    static final String RSA = "RSA";
    static final String RADIUS = "RADIUS";
    static final String PUSH_NOTIFICATION_AUTH="PUSH_NOTIFICATION_AUTH";
    static final String FINGER_PRINT_AUTH="FINGER_PRINT_AUTH";
    static final String QR_CODE_AUTH="QR_CODE_AUTH";
    static final String TOTP_AUTH = "TOTP_AUTH";
    static final String SAML_IDP_AUTH = "SAML_IDP_AUTH";
    static final String AD_SECURITY_QA = "ADSecurityQA";
    static final String MS_AUTH = "MS_AUTH";
    static final String YK_AUTH = "YK_AUTH";
    
    //Operations
    static final String CHANGE_PASSWORD = "ChangePassword";
    /**
     * Operation values are camel case, unlike the upper-case generic keys above.
     */
    static final String RESET_PASSWORD = "ResetPassword";
    static final String UNLOCK_ACCOUNT = "UnlockAccount";
    
    static final String ENFORCE_HISTORY = "enforceHistory";
    
    static final String RESULT = "Result";
    static final String VERIFICATION_CODE_LENGTH = "VerificationCodeLength";
    static final String HELPDESK_RESET_UNLOCK = "WFResetUnlock";
    
    /**
     * These four values are lower case, unlike the rest of the interface.
     */
    static final String DENY = "deny";
    static final String LATER = "later";
    static final String FAIL = "fail";
    static final String DISABLE = "disable";
}
