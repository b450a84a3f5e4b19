// Stands in for the self-service product's MFA helpers (com.calvodex.adssp.server.configuration.mfa.MFAUtil). The trust
// cookie that spares a user MFA on a known browser is "login:domain:policy:mode:expiry:HMAC-SHA256" under a key kept in
// <server.home>/conf/ssp_trust.key; the endpoint MFA licence is the refusing licence server's.
package com.calvodex.adssp.server.configuration.mfa;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.calvodex.adssp.server.configuration.policy.AdvancedPolicyHandler;
import com.calvodex.adssp.server.security.SecurityHandler;
import com.calvodex.adssp.server.util.ADSSPPersUtil;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Enumeration;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.json.JSONArray;
import org.json.JSONObject;

public class MFAUtil {
    public static final long TRUST_MODE_WEBPORTAL_LOGIN = 1L;
    public static final long TRUST_MODE_SSO_APPS_MFA = 2L;
    private static final String TRUST_COOKIE = "ADSSPTFACookie";
    private static String trustKey;

    public static boolean consumeEMFALicenseIfNot(Long loginId, String loginName, String domainName) {
        return false;
    }

    /** Endpoint MFA is licensed per user; the refusing licence server licenses no one. */
    public static Boolean isEMFALicensed(Long loginId) {
        return Boolean.FALSE;
    }

    /** The bit of a machine-MFA scenario: workstation 1, server 2, owa 4, vpn 8, rdp 16; 0 when unknown. */
    public static Integer getBitValueForScenario(String scenario) {
        if (scenario == null) {
            return 0;
        }
        switch (scenario.toLowerCase()) {
            case "workstation": case "machine": return 1;
            case "server": return 2;
            case "owa": return 4;
            case "vpn": return 8;
            case "rdp": return 16;
            default: return 0;
        }
    }

    /** The session lifetime to set while a verification of timeInSec runs: a minute more. */
    public static int getBufferedSessionExpiryTime(int timeInSec) {
        return timeInSec + 60;
    }

    public static String getRequestIdFromSession(HttpSession session) {
        Object o = session.getAttribute("MFA_REQUEST_ID");
        return o == null ? null : o.toString();
    }

    public static String getRequiredPCValue(Long policyId, String column, String table) {
        return AdvancedPolicyHandler.getRequiredPCValue(policyId, column, table);
    }

    public static JSONObject getRequiredPCValues(Long policyId, JSONArray columns, String table) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < columns.length(); i++) {
            String v = getRequiredPCValue(policyId, columns.getString(i), table);
            o.put(columns.getString(i), v == null ? JSONObject.NULL : v);
        }
        return o;
    }

    public static JSONObject getTFACookieValidity(Long policyId, JSONArray columns) throws Exception {
        return getRequiredPCValues(policyId, columns, "SSPSecurity");
    }

    /** Whether the session is in the middle of a machine-logon (system) MFA. */
    public static boolean hasSystemMFASession(HttpSession session) {
        return session != null && session.getAttribute("SYSTEM_MFA_REQUEST") != null;
    }

    public static boolean hasNoSystemMFASession(HttpSession session) {
        return !hasSystemMFASession(session);
    }

    public static String getSystemMFAAuditType(HttpSession session) {
        Object o = session.getAttribute("SYSTEM_MFA_AUDIT_TYPE");
        return o == null ? "adssp.reports.audit.machine_logon" : o.toString();
    }

    public static boolean hasOWATFASession(HttpSession session) {
        return session != null && session.getAttribute("OWA_MFA_REQUEST") != null;
    }

    public static boolean hasSSOAPPSMFASession(HttpServletRequest request) {
        HttpSession s = request.getSession(false);
        return s != null && s.getAttribute("SSO_APPS_MFA_REQUEST") != null;
    }

    /** Whether some policy allows password-less sign-in to the product (PRODUCT_PWDLESS_LOGIN in SSPSecurity). */
    public static boolean isProductPwdlessLoginEnabledForAnyPolicy() throws Exception {
        return !DataAccess.get("SSPSecurity", new Criteria(Column.getColumn("SSPSecurity", "PRODUCT_PWDLESS_LOGIN"), true, 0)).isEmpty();
    }

    private static synchronized String trustKey() throws Exception {
        if (trustKey == null) {
            File f = new File(System.getProperty("server.home", "server") + File.separator + "conf" + File.separator + "ssp_trust.key");
            if (f.isFile()) {
                trustKey = new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII).trim();
            } else {
                byte[] b = new byte[32];
                new SecureRandom().nextBytes(b);
                trustKey = Base64.getEncoder().encodeToString(b);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), trustKey.getBytes(StandardCharsets.US_ASCII));
            }
        }
        return trustKey;
    }

    private static String payload(String loginName, String domainName, Long policyId, long trustMode, long expiry) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString((loginName.toLowerCase() + ":" + domainName.toLowerCase() + ":" + policyId
                + ":" + trustMode + ":" + expiry).getBytes(StandardCharsets.UTF_8));
    }

    /** A trust cookie for the user, valid for the policy's TFA_COOKIE_VALIDITY days (default 1). */
    public static Cookie createADSSPTFACookie(HttpServletRequest request, String loginName, String domainName, Long policyId, long trustMode)
            throws Exception {
        String days = getRequiredPCValue(policyId, "TFA_COOKIE_VALIDITY", "SSPSecurity");
        int validity = days == null ? 1 : Integer.parseInt(days);
        long expiry = System.currentTimeMillis() + validity * 86400000L;
        String p = payload(loginName, domainName, policyId, trustMode, expiry);
        Cookie c = new Cookie(TRUST_COOKIE + trustMode, p + "." + expiry + "." + SecurityHandler.getHMACHash(trustKey(), p, "HmacSHA256"));
        c.setMaxAge(validity * 86400);
        c.setHttpOnly(true);
        c.setSecure(request.isSecure());
        c.setPath("/");
        return c;
    }

    /** Whether the request carries an unexpired trust cookie made for this user, policy and mode. */
    public static boolean isValidCookiePresent(HttpServletRequest request, String loginName, String domainName, Long policyId, long trustMode)
            throws Exception {
        if (request.getCookies() == null) {
            return false;
        }
        for (Cookie c : request.getCookies()) {
            if (!(TRUST_COOKIE + trustMode).equals(c.getName())) {
                continue;
            }
            String[] parts = c.getValue().split("\\.");
            if (parts.length != 3) {
                continue;
            }
            long expiry = Long.parseLong(parts[1]);
            String p = payload(loginName, domainName, policyId, trustMode, expiry);
            if (expiry > System.currentTimeMillis() && p.equals(parts[0])
                    && java.security.MessageDigest.isEqual(SecurityHandler.getHMACHash(trustKey(), p, "HmacSHA256").getBytes(StandardCharsets.US_ASCII),
                    parts[2].getBytes(StandardCharsets.US_ASCII))) {
                return true;
            }
        }
        return false;
    }

    /** Copies the request's parameters (the first value of each) into the object. */
    public static void parseRequest(HttpServletRequest request, JSONObject requestObject) {
        Enumeration<?> names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String n = (String) names.nextElement();
            requestObject.put(n, request.getParameter(n));
        }
    }

    /** As parseRequest, plus the session's MFA request id. */
    public static void parseRequestForMFA(HttpServletRequest request, JSONObject requestObject) {
        parseRequest(request, requestObject);
        HttpSession s = request.getSession(false);
        if (s != null && s.getAttribute("MFA_REQUEST_ID") != null) {
            requestObject.put("MFA_REQUEST_ID", s.getAttribute("MFA_REQUEST_ID"));
        }
    }

    /** Clears the login's failed-verification count (rows of SSPMFABlockCount). */
    public static void resetBlockCount(Long policyId, long loginId) throws Exception {
        DataAccess.delete("SSPMFABlockCount", new Criteria(Column.getColumn("SSPMFABlockCount", "LOGIN_ID"), loginId, 0));
    }
}
