package com.adventnet.sym.adsm.common.webclient.api;

import com.adventnet.sym.adsm.common.server.admin.authentication.APIAuthenticationProcessor;
import com.adventnet.sym.adsm.mobilesso.Ticket;
import com.adventnet.sym.adsm.mobilesso.TicketHandler;
import com.calvodex.ads.fw.authentication.twofactor.ADSTwoFactorHandler;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/** Replies and sign-in steps of the mobile app's API. */
public class ADMPAPIUtil {

    public static String getJSONString(Properties props) {
        JSONObject json = new JSONObject();
        for (Map.Entry<Object, Object> e : props.entrySet()) {
            json.put(String.valueOf(e.getKey()), e.getValue());
        }
        return json.toString();
    }

    public static void setAllowCORSHeader(HttpServletRequest request, HttpServletResponse response) {
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setHeader("Access-Control-Allow-Headers", "Authorization, Content-Type");
    }

    /** Whether an administrator may sign in without the second factor (product setting ADMIN_SKIP_TFA). */
    public static boolean canSkipTFA(APIAuthenticationProcessor authUtil) {
        return authUtil.isAdmin() && "true".equalsIgnoreCase(CommonUtil.getProductParamValue("ADMIN_SKIP_TFA"));
    }

    /** The second-factor state of the signed-in user: isEnrolled, and for an enrolled user AUTH_RULE and tFAEnabledModes. */
    public static JSONObject initTFA(APIAuthenticationProcessor authUtil, HttpServletRequest request) throws Exception {
        JSONObject details = ADSTwoFactorHandler.getTwoFactorAuthUserDetails(authUtil.getLoginName(), authUtil.getDomainName());
        JSONObject verifyAuth = new JSONObject();
        boolean enrolled = details.optBoolean("IS_ENROLLED", false);
        verifyAuth.put("isEnrolled", enrolled);
        JSONArray providers = details.optJSONArray("PROVIDERS");
        if (enrolled && providers != null && providers.length() > 0) {
            verifyAuth.put("AUTH_RULE", providers.getString(0));
            verifyAuth.put("tFAEnabledModes", providers);
        }
        return verifyAuth;
    }

    /** What is kept while the second factor is pending: who signed in, from where, and its second-factor state. */
    public static JSONObject getAuthData(APIAuthenticationProcessor authUtil, JSONObject verifyAuth, JSONObject extra, int loginSource) {
        JSONObject authData = new JSONObject();
        authData.put("loginName", authUtil.getLoginName());
        authData.put("domainName", authUtil.getDomainName());
        authData.put("loginId", authUtil.getLoginId());
        authData.put("isAdmin", authUtil.isAdmin());
        authData.put("verifyAuth", verifyAuth);
        authData.put("loginSource", loginSource);
        if (extra != null) {
            authData.put("extra", extra);
        }
        return authData;
    }

    /** Issues the mobile ticket of the signed-in account; the reply carries it with the sign-in status. */
    public static Properties generateAuthTicket(HttpServletRequest request, APIAuthenticationProcessor authUtil, TicketHandler ticketHandler) {
        Properties prop = new Properties();
        Ticket ticket = ticketHandler.generateTicket(authUtil.getLoginId(), authUtil.getLoginName(), authUtil.getDomainName());
        prop.setProperty("LoginStatus", "true");
        prop.setProperty("LoginStatusMessage", authUtil.getLoginStatusMessage());
        prop.setProperty("LoginName", authUtil.getLoginName());
        prop.setProperty("LoginId", String.valueOf(authUtil.getLoginId()));
        prop.setProperty("isAdmin", String.valueOf(authUtil.isAdmin()));
        prop.setProperty("AuthTicket", ticket.getTicketId());
        return prop;
    }
}
