// Stands in for the directory products' sign-in module base (com.calvodex.ads.fw.authentication.ADSAuthenticator): a
// JAAS login module that gathers the sign-in (name, password, domain, service, request) from the callbacks and asks the
// product's authenticate(); a refused sign-in is recorded as a failed one, a good one opens the account's session
// (AaaAccSession, its id carried by the credential and as the web session's AAA_SESSION_ID), which logout closes.
package com.calvodex.ads.fw.authentication;

import com.adventnet.authentication.UserPrincipal;
import com.adventnet.authentication.callback.DomainCallback;
import com.adventnet.authentication.callback.ServiceCallback;
import com.adventnet.authentication.callback.SessionIdCallback;
import com.adventnet.authentication.callback.ServletCallback;
import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.lm.Authenticator;

import java.util.logging.Level;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpSession;

public abstract class ADSAuthenticator extends Authenticator {

    /** The session of the sign-in's request. */
    protected HttpSession session;

    /** The product's check of the sign-in held in the fields; true when it is good. */
    public abstract boolean authenticate() throws LoginException;

    public boolean login() throws LoginException {
        NameCallback name = new NameCallback("loginName");
        PasswordCallback pwd = new PasswordCallback("password", false);
        DomainCallback domain = new DomainCallback();
        ServiceCallback service = new ServiceCallback();
        ServletCallback servlet = new ServletCallback();
        try {
            callbackHandler.handle(new Callback[] {name, pwd, domain, service, servlet});
        } catch (Exception e) {
            throw new LoginException("Sign-in details could not be read: " + e.getMessage());
        }
        loginName = name.getName();
        password = pwd.getPassword() == null ? null : new String(pwd.getPassword());
        domainName = domain.getDomainName();
        serviceName = service.getServiceName();
        request = servlet.getHttpServletRequest();
        if (request != null) {
            session = request.getSession();
            hostName = request.getRemoteAddr();
            if (domainName == null) {
                domainName = request.getParameter("domainName");
            }
        }
        boolean good;
        try {
            good = authenticate();
        } catch (LoginException e) {
            recordFailure();
            throw e;
        }
        if (!good) {
            recordFailure();
            throw new LoginException("Invalid login name or password");
        }
        removeBadLoginStatusIfPresent();
        principal = new UserPrincipal(loginName);
        return true;
    }

    public boolean commit() throws LoginException {
        if (principal == null) {
            return false;
        }
        Object sessionId = createAccSession();
        if (subject != null) {
            subject.getPrincipals().add(principal);
            WritableCredential credential = constructWritableCredential();
            credential.setSessionId(sessionId);
            subject.getPrivateCredentials().add(credential);
        }
        if (session != null) {
            session.setAttribute("AAA_SESSION_ID", sessionId);
        }
        committed = true;
        return true;
    }

    public boolean abort() throws LoginException {
        principal = null;
        committed = false;
        return true;
    }

    /** Closes the account's session, whose id the callback handler gives (SessionIdCallback). */
    public boolean logout() throws LoginException {
        SessionIdCallback sessionId = new SessionIdCallback();
        try {
            callbackHandler.handle(new Callback[] {sessionId});
        } catch (Exception e) {
            throw new LoginException("Session of the sign-in could not be read: " + e.getMessage());
        }
        closeAccSession(sessionId.getSessionId());
        if (subject != null && principal != null) {
            subject.getPrincipals().remove(principal);
        }
        principal = null;
        committed = false;
        return true;
    }

    private void recordFailure() {
        try {
            if (accountDO != null && accountDO.containsTable("AaaAccount")) {
                updateBadLoginCount();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed sign-in of " + loginName + " not recorded", e);
        }
    }
}
