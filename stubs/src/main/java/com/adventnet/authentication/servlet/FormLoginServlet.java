/* Stand-in for the framework's form sign-in (the container's j_security_check with the framework's JAAS login): it
   runs the login module named by the init parameter "loginModule" on the form's j_username, j_password and
   domainName, for the service of "service" (default System); a form naming its authentication rule (AUTHRULE_NAME)
   runs the login module of "loginModule.<rule>" where one is named, with no hook. A good sign-in gets a new session id, the credential
   in the session ("CREDENTIAL") and then the product's hook named by "sessionAttributes" (Class.method, static,
   taking the account DataObject and the request) fills the product's own attributes. Answers JSON; 401 when refused.
   When the web session ends (sign-out, expiry) the login is logged out, so the login module closes its session. */
package com.adventnet.authentication.servlet;

import com.adventnet.authentication.callback.DomainCallback;
import com.adventnet.authentication.callback.ServiceCallback;
import com.adventnet.authentication.callback.ServletCallback;
import com.adventnet.authentication.callback.SessionIdCallback;
import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.persistence.DataObject;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.json.JSONObject;

public class FormLoginServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(FormLoginServlet.class.getName());

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String loginName = request.getParameter("j_username");
        String password = request.getParameter("j_password");
        String service = initParam("service", "System");
        String rule = request.getParameter("AUTHRULE_NAME");
        String ruleModule = rule == null ? null : getInitParameter("loginModule." + rule);
        String loginModule = ruleModule != null ? ruleModule : getInitParameter("loginModule");
        JSONObject result = new JSONObject();
        if (loginName == null || password == null) {
            reply(response, 401, result.put("status", "failure").put("message", "j_username and j_password are required"));
            return;
        }
        request.getSession();
        Subject subject = new Subject();
        LoginContext lc;
        try {
            lc = new LoginContext("form", subject, callbacks -> {
                for (Callback cb : callbacks) {
                    if (cb instanceof NameCallback) {
                        ((NameCallback) cb).setName(loginName);
                    } else if (cb instanceof PasswordCallback) {
                        ((PasswordCallback) cb).setPassword(password.toCharArray());
                    } else if (cb instanceof DomainCallback) {
                        ((DomainCallback) cb).setDomainName(request.getParameter("domainName"));
                    } else if (cb instanceof ServiceCallback) {
                        ((ServiceCallback) cb).setServiceName(service);
                    } else if (cb instanceof ServletCallback) {
                        ((ServletCallback) cb).setHttpServletRequest(request);
                    } else if (cb instanceof SessionIdCallback) {
                        for (WritableCredential c : credentials(subject)) {
                            ((SessionIdCallback) cb).setSessionId((Long) c.getSessionId());
                        }
                    } else {
                        throw new UnsupportedCallbackException(cb);
                    }
                }
            }, new Configuration() {
                @Override
                public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                    return new AppConfigurationEntry[] {new AppConfigurationEntry(loginModule,
                            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Collections.<String, Object>emptyMap())};
                }
            });
            lc.login();
        } catch (LoginException e) {
            LOGGER.log(Level.INFO, "Sign-in of {0} refused: {1}", new Object[] {loginName, e.getMessage()});
            reply(response, 401, result.put("status", "failure").put("message", String.valueOf(e.getMessage())));
            return;
        }
        request.changeSessionId();
        HttpSession session = request.getSession();
        WritableCredential credential = null;
        for (WritableCredential c : credentials(subject)) {
            credential = c;
        }
        try {
            if (credential == null) {
                throw new LoginException("the login module gave no credential");
            }
            credential.setHostName(request.getRemoteAddr());
            session.setAttribute("CREDENTIAL", credential);
            session.setAttribute("LOGIN_CONTEXT", new SignOut(lc));
            String hook = ruleModule != null ? null : getInitParameter("sessionAttributes");
            if (hook != null) {
                DataObject accountDO = AuthDBUtil.getAccountDO(credential.getLoginName(), service, credential.getDomainName());
                int dot = hook.lastIndexOf('.');
                Method m = Class.forName(hook.substring(0, dot)).getMethod(hook.substring(dot + 1), DataObject.class, HttpServletRequest.class);
                m.invoke(null, accountDO, request);
            }
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            LOGGER.log(Level.SEVERE, "Session of " + loginName + " could not be set up", cause);
            session.invalidate();
            reply(response, 500, result.put("status", "failure").put("message", String.valueOf(cause)));
            return;
        }
        // This stub answers both outcomes with a JSON body (200 on success, 401 when refused),
        // whereas the servlet container's form login through j_security_check redirects a good
        // sign-in to the page first asked for and answers a refused one with the form's error
        // page.
        reply(response, 200, result.put("status", "success").put("loginName", credential.getLoginName())
                .put("domainName", credential.getDomainName()));
    }

    /** Signs the login out (the login module closes its account session) when the web session ends. */
    private static final class SignOut implements HttpSessionBindingListener {
        private final LoginContext lc;

        SignOut(LoginContext lc) {
            this.lc = lc;
        }

        @Override
        public void valueUnbound(HttpSessionBindingEvent event) {
            try {
                lc.logout();
            } catch (LoginException e) {
                LOGGER.log(Level.WARNING, "Sign-out of the session failed", e);
            }
        }
    }

    /** The credentials the login modules leave in the subject, private or public. */
    private static java.util.List<WritableCredential> credentials(Subject subject) {
        java.util.List<WritableCredential> all = new java.util.ArrayList<WritableCredential>(subject.getPrivateCredentials(WritableCredential.class));
        all.addAll(subject.getPublicCredentials(WritableCredential.class));
        return all;
    }

    private String initParam(String name, String dflt) {
        String v = getInitParameter(name);
        return v == null ? dflt : v;
    }

    private static void reply(HttpServletResponse response, int status, JSONObject body) throws IOException {
        response.setStatus(status);
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(body.toString());
    }
}
