/*
 * Holds shared string keys for API authentication and mobile-app exchanges, covering login and
 * session status, login-page options, device identity, app and push tokens, and auth-token
 * details. As interface fields they are implicitly public static final, so any class can read them
 * directly.
 */
package com.adventnet.sym.adsm.common.webclient.api.authentication;

public interface AuthConstants {

	  public static final String LOGIN_STATUS = "LOGIN_STATUS";
	  public static final String LOGOUT_STATUS="LOGOUT_STATUS";
	  public static final String SERVER_STATUS = "SERVER_STATUS";
	  public static final String LOGIN = "LOGIN";
	  public static final String FORWARD = "FORWARD";

	  public static final String LOCALE = "LOCALE";
	  public static final String LOGIN_NAME = "LOGIN_NAME";
	  public static final String DOMAIN_NAME = "DOMAIN_NAME";
	  public static final String CAPTCHA = "CAPTCHA";
	  public static final String SHOW_DOMAIN = "SHOW_DOMAIN";
	  public static final String DOMAIN_LIST = "DOMAIN_LIST";
	  public static final String DEFAULT_DOMAIN = "DEFAULT_DOMAIN";
	  public static final String RESPONSE = "RESPONSE";
	  public static final String SESSION_STATUS = "SESSION_STATUS";

	  public static final String INVALID = "INVALID";
	  public static final String PERMITED_FIELDS = "PERMITED_FIELDS";
	  /**
	   * The key in use is the value, which is spelled differently from the constant's name, so
	   * code that matches raw strings must use the value.
	   */
	  public static final String AVAILABE_OPTIONS = "AVILABLE_OPTIONS";
	  /**
	   * The value contains a space, not an underscore.
	   */
	  public static final String ACTIVE_DIRECTORY = "ACTIVE DIRECTORY";
	  public static final String STATUS = "STATUS";
	  public static final String SEVERITY_HIGH = "SEVERITY_HIGH";
	  public static final String SEVERITY_MEDIUM = "SEVERITY_MEDIUM";
	  public static final String SEVERITY_LOW = "SEVERITY_LOW";
	  public static final String ERROR = "ERROR";
	  /**
	   * The value is upper-case SUCCESS, which differs from the "Success" status LicenseMgr
	   * writes, so compare against the right one.
	   */
	  public static final String SUCCESS = "SUCCESS";
	  public static final String PUSH_CONFIG_ALERT_DISABLE_PERIOD = "PUSH_CONFIG_ALERT_DISABLE_PERIOD";
	  public static final String HIDE_UA_MOBILE = "HIDE_UA_MOBILE";

	  public static final String IS_DEFAULT_LOGO = "IS_DEFAULT_LOGO";
	  public static final String RAW_IMAGE = "RAW_IMAGE";
	  public static final String IS_MULTI_LOGIN_ENABLED = "IS_MULTI_LOGIN_ENABLED";
	  /**
	   * This value is camel case unlike its name, and the same holds for SHOW_DOMAIN_BOX below.
	   */
	  public static final String OTHER_LOGIN_ATTRIBUTES = "otherLoginAttributes";
	  public static final String SHOW_CAPTCHA_LOGIN_PAGE = "SHOW_CAPTCHA_LOGIN_PAGE";
	  public static final String SHOW_DOMAIN_BOX = "showDomainBox";

	  public static final String DEVICE_ID = "DEVICE_ID";
	  public static final String DEVICE_UNIQUE_ID = "DEVICE_UNIQUE_ID";
	  public static final String ANDROID_ID = "ANDROID_ID";
	  public static final String OLD_DEVICE_ID = "OLD_DEVICE_ID";
	  public static final String CURRENT_DEVICE_ID = "CURRENT_DEVICE_ID";
	  public static final String DEVICE_DETAILS = "DEVICE_DETAILS";
	  public static final String DEVICE_MODEL ="DEVICE_MODEL";
	  public static final String OS_VERSION ="OS_VERSION";
	  public static final String NEWLY_INSTALLED = "NEWLY_INSTALLED";

	  /**
	   * The token keys below use camel-case values.
	   */
	  public static final String NEW_APP_TOKEN = "newAppToken";
	  public static final String OLD_APP_TOKEN = "oldAppToken";
	  public static final String NAPP_ANDROID = "NAPP_Android";
	  /**
	   * The value is the standard HTTP User-Agent header name, so it works directly in request
	   * header lookups.
	   */
	  public static final String USER_AGENT = "User-Agent";
	  public static final String IS_PUSH_CONFIGURED = "IS_PUSH_CONFIGURED";
	  public static final String APP_HOME_CUSTOMIZATION = "APP_HOME_CUSTOMIZATION";
	  public final static String SSP_MOBILE_AUTH_TOKEN = "SSPMobileAuthToken";



	   public static final String AUTH_TOKEN = "AUTH_TOKEN";
	   public static final String ADMP_SESSION_LOGIN_ID = "ADMP_SESSION_LOGIN_ID";
	   public static final String GENERATED_DATE = "GENERATED_DATE";
	   public static final String PASSWORD_LAST_SET = "PASSWORD_LAST_SET";
	   /**
	    * DOMAINNAME and DOMAIN_NAME are separate keys with distinct values, and the same holds for
	    * PWD_LAST_SET and PASSWORD_LAST_SET.
	    */
	   public static final String DOMAINNAME  = "DOMAINNAME";
	   public static final String NAME  = "NAME";
	   public static final String LOGIN_ID = "LOGIN_ID";
	   public static final String LOGIN_DOMAIN_NAME = "LOGIN_DOMAIN_NAME";
	   public static final String OBJECT_GUID = "OBJECT_GUID";
       public static final String PROFILE_IMAGE = "PROFILE_IMAGE";
       public static final String AUTO_LOGIN_STATUS = "AUTO_LOGIN_STATUS";
       public static final String MOBILE_AUTO_LOGIN = "MOBILE_AUTO_LOGIN";
       public static final String AUTH_TOKEN_AGE = "AUTH_TOKEN_AGE";
       public static final String OPERATION = "OPERATION";
       public static final String PWD_LAST_SET = "PWD_LAST_SET";

    public static final String AAA_SESSION_ID = "AAA_SESSION_ID";

    public static final String PUBLIC_KEY = "PUBLIC_KEY";
    public static final String UNIQUE_ID = "UNIQUE_ID";
    }
