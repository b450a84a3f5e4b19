// Stands in for the directory products' second sign-in factor base (com.calvodex.ads.fw.authentication.twofactor.ADSTwoFactorAuthenticator):
// each factor (app code, mail code ...) tells the sign-in page how the user enrolled with it.
package com.calvodex.ads.fw.authentication.twofactor;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public abstract class ADSTwoFactorAuthenticator {

    public abstract JSONObject getEnrollmentDetails(HttpServletRequest request) throws Exception;
}
