// Stands in for the self-service product's self-service constants (com.calvodex.adssp.server.selfservice.pss.PasswordSelfServiceConstants).
package com.calvodex.adssp.server.selfservice.pss;

public class PasswordSelfServiceConstants {
    /** The bit of HIDE_CAPTCHA_SELFSERVICE that hides the captcha on the change-password page. */
    public static final long CHANGE_PASSWORD_PAGE_CAPTCHA_VALUE = 2L;
}
