package com.adventnet.sym.adsm.common.server.selfservice;

import com.adventnet.sym.adsm.common.server.admin.authentication.ADAuthHandler;
import com.calvodex.adssp.server.mfa.util.TOTPUtil;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

/**
 * The mobile app authenticator (TOTP) of the self-service user.
 */
public class MobileAuthHandler
{
    /**
     * A new secret for the session's user to register in the app: AUTH_SECRET_KEY and its
     * OTP_AUTH_URI.
     */
    public static JSONObject getKey(HttpServletRequest request) throws Exception
    {
        HttpSession session = request.getSession();
        Long loginId = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");
        Properties user = loginId == null ? new Properties() : ADAuthHandler.getLoginUserDetails(loginId);
        JSONObject key = TOTPUtil.getKey(user.getProperty("LOGIN_NAME", ""), user.getProperty("DOMAIN_NAME", ""), null, null);
        JSONObject result = new JSONObject();
        result.put("AUTH_SECRET_KEY", key.getString("SECRET_KEY"));
        result.put("OTP_AUTH_URI", key.getString("OTP_AUTH_URI"));
        return result;
    }
}
