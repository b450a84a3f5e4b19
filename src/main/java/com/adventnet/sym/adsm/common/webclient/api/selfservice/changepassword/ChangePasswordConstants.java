/*
 * String keys and values shared by the change-password action and utility to build and read the
 * mobile API's JSON responses. Classes implement the interface so they can use these names
 * unqualified.
 */
package com.adventnet.sym.adsm.common.webclient.api.selfservice.changepassword;

public interface ChangePasswordConstants {
    /**
     * Each constant's value equals its name, with one exception: ACTIVE_DIRECTORY contains a
     * space. That makes the values exact JSON keys or values, so renaming a value changes what
     * clients receive.
     */
    String FORWARD = "FORWARD";
    String UMCP = "UMCP";
    String RESPONSE = "RESPONSE";
    String SUCCESS = "SUCCESS";
    String ERROR = "ERROR";
    String LOCALE = "LOCALE";
    String LOGIN_ID = "LOGIN_ID";
    String HOST_LIST = "HOST_LIST";
    String PASSWORD_PROPERTIES = "PASSWORD_PROPERTIES";
    String DOMAIN_NAME = "DOMAIN_NAME";
    String LOGIN_NAME = "LOGIN_NAME";
    String PASSWORD_POLICY = "PASSWORD_POLICY";
    String POLICY_ID = "POLICY_ID";
    /**
     * STATUS maps to an array of status objects. The action treats the TYPE of the first entry as
     * the outcome and compares it with SUCCESS.
     */
    String STATUS = "STATUS";
    String SEVERITY_HIGH = "SEVERITY_HIGH";
    String SEVERITY_MEDIUM = "SEVERITY_MEDIUM";
    String SEVERITY_LOW = "SEVERITY_LOW";
    String SEVERITY = "SEVERITY";
    String ACTIVE_DIRECTORY = "ACTIVE DIRECTORY";
    String NONAD_STATUS = "NONAD_STATUS";
    /**
     * This is the FORWARD value that marks change-password responses, while UMCP marks
     * forced-change responses.
     */
    String FORWARD_CHANGE_PASSWORD = "FORWARD_CHANGE_PASSWORD";
    String PERMITED_FIELDS = "PERMITED_FIELDS";
    String MAX_PWD_AGE = "MAX_PWD_AGE";
    String MIN_PWD_LENGTH = "MIN_PWD_LENGTH";
    String PWD_HISTORY_LENGTH = "PWD_HISTORY_LENGTH";
    String MIN_PWD_AGE = "MIN_PWD_AGE";
    String PWD_COMPLEXITY = "PWD_COMPLEXITY";
    String DISPLAY_MESSAGE = "DISPLAY_MESSAGE";
    String PASSWORD_STRENGTH = "PASSWORD_STRENGTH";
    String FORCED_LEVEL = "FORCED_LEVEL";
    String PREVENT_COPY_PASTE = "PREVENT_COPY_PASTE";
    String PASSWORD_STRENGTHENER = "PASSWORD_STRENGTHENER";
    String TYPE = "TYPE";
    String HIDE_LINK_ACCOUNTS = "HIDE_LINK_ACCOUNTS";
    String MAKE_AD_OPTIONAL = "MAKE_AD_OPTIONAL";
    String DESELECT_PWD_SYNC_BY_DEFAULT = "DESELECT_PWD_SYNC_BY_DEFAULT";
    String FORCE_ENROLL = "FORCE_ENROLL";
    String SHOW_DOMAIN_INFO = "SHOW_DOMAIN_INFO";
    String DOMAIN_DISPLAY_NAME = "DOMAIN_DISPLAY_NAME";
    String HIDE_CAPTCHA_SELFSERVICE = "HIDE_CAPTCHA_SELFSERVICE";
}
