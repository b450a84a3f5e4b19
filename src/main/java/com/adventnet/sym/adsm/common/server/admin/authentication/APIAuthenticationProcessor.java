/*
 * Signs in an API client in two stages. The constructor captures the request, the response, the
 * second-factor mode, and the username and domainName parameters. authenticate later reads the
 * password, runs APIAuthenticator, and records the outcome: success, a message key, the login id,
 * and whether the account holds the Admin role. Callers must run authenticate before reading the
 * getters, which otherwise give the defaults: not successful, the invalid-login key, a null login
 * id and no admin. getAuthDataFromCache stands apart and reads the pending second-factor data for
 * a session token from ADMPAuthUtil.
 */
package com.adventnet.sym.adsm.common.server.admin.authentication;

import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.webclient.api.authentication.APIAuthenticator;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Signs in a client of the API (the mobile app) from the request's username, password and domainName
 * parameters, through the program's APIAuthenticator, and keeps the outcome. The app's technician gets a ticket, not a
 * self-service session, so no self-service policy is looked up for it (isSessionNeedToSet off).
 */
public class APIAuthenticationProcessor {
    private static Logger logger = Logger.getLogger(APIAuthenticationProcessor.class.getName());

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final Long tfaCurrentMode;
    private String loginName;
    private String domainName;
    private Long loginId;
    private boolean success;
    private boolean admin;
    /**
     * Starts as the invalid-login key, so a processor whose authenticate never ran or stopped
     * early reports a failed sign-in.
     */
    private String statusMessage = "adssp.login.common.error.invalid_login";

    public APIAuthenticationProcessor(HttpServletRequest request, HttpServletResponse response) {
        // A mode of 0 is used when no second-factor mode is given.
        this(request, response, Long.valueOf(0));
    }

    public APIAuthenticationProcessor(HttpServletRequest request, HttpServletResponse response, Long tfaCurrentMode) {
        this.request = request;
        this.response = response;
        this.tfaCurrentMode = tfaCurrentMode;
        // Username and domain are read once here, while the password is read only inside
        // authenticate and is never kept in a field.
        this.loginName = request.getParameter("username");
        this.domainName = request.getParameter("domainName");
    }

    public void authenticate() throws Exception {
        String password = request.getParameter("password");
        success = false;
        // If any of the three parameters is absent, the attempt ends before APIAuthenticator is
        // built; an empty string still goes through.
        if (loginName == null || password == null || domainName == null) {
            statusMessage = "adssp.login.common.error.invalid_login";
            return;
        }
        APIAuthenticator authenticator = new APIAuthenticator();
        authenticator.init(loginName, password, domainName, request);
        // Set between init and authenticate, so it is in force for this one sign-in.
        authenticator.isSessionNeedToSet = false;
        try {
            success = authenticator.authenticate();
        } catch (Exception e) {
            logger.log(Level.INFO, "API sign-in of {0} failed: {1}", new Object[]{loginName, e.getMessage()});
            // The exception is logged, not rethrown, and its message is mapped to a display key by
            // ADMPADAuthenticator.getLoginStatusMsg; an exception without a message keeps the
            // current key.
            statusMessage = e.getMessage() != null ? ADMPADAuthenticator.getLoginStatusMsg(e.getMessage()) : statusMessage;
            return;
        }
        if (!success) {
            statusMessage = "adssp.login.common.error.invalid_login";
            return;
        }
        statusMessage = "Success";
        // The account is looked up under the "System" service with the same login name and domain;
        // an exception here reaches the caller even though success is already true.
        DataObject accountDO = AuthDBUtil.getAccountDO(loginName, "System", domainName);
        loginId = (Long) accountDO.getFirstValue("AaaLogin", "LOGIN_ID");
        if (accountDO.containsTable("AaaRole")) {
            for (Iterator it = accountDO.getRows("AaaRole"); it.hasNext();) {
                // admin is only ever turned on: any AaaRole row named exactly Admin sets it, and
                // nothing here clears it between calls.
                admin |= "Admin".equals(((Row) it.next()).get("NAME"));
            }
        }
    }

    public boolean isAuthenticationSuccess() { return success; }
    public String getLoginStatusMessage() { return statusMessage; }
    public String getLoginName() { return loginName; }
    public String getDomainName() { return domainName; }
    public Long getLoginId() { return loginId; }
    public boolean isAdmin() { return admin; }
    /**
     * A null mode passed to the three-argument constructor reads as 0.
     */
    public long getTFACurrentMode() { return tfaCurrentMode == null ? 0L : tfaCurrentMode; }
    public HttpServletRequest getRequest() { return request; }
    public HttpServletResponse getResponse() { return response; }

    /** The sign-in data kept under a session token while the second factor is pending. */
    public JSONObject getAuthDataFromCache(String sessionToken) throws Exception {
        JSONObject data = ADMPAuthUtil.getAuthDataFromCache(sessionToken);
        // A missing cache entry becomes an exception whose message is the session-expired key, so
        // callers never get null.
        if (data == null) {
            throw new Exception("adssp.login.common.error.tfa.session_expired");
        }
        return data;
    }
}
