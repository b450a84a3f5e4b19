/* Stand-in for the framework class com.adventnet.authentication.filter.AssociateCredential: the servlet filter that
   makes the credential of the signed-in user (the session's "CREDENTIAL", else one made from the account of the
   request's principal and kept in the session) the one AuthUtil holds while the request runs. Static resources are passed without it. */
package com.adventnet.authentication.filter;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.DataObject;

import java.io.IOException;
import java.security.Principal;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;


public class AssociateCredential implements Filter {

    private static final String[] STATIC_SUFFIXES = {".html", ".htm", ".js", ".css", ".png", ".gif", ".jpg", ".jpeg", ".svg", ".ico", ".woff", ".woff2", ".ttf", ".map"};

    @Override
    public void init(FilterConfig config) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest hreq = (HttpServletRequest) req;
        Credential previous = AuthUtil.getUserCredential();
        if (!ignoreCredentialForRequest(hreq, hreq.getRequestURI())) {
            AuthUtil.setUserCredential(credentialOf(hreq));
        }
        try {
            chain.doFilter(req, res);
        } finally {
            AuthUtil.setUserCredential(previous);
        }
    }

    /** Static resources need no credential. */
    protected boolean ignoreCredentialForRequest(HttpServletRequest hreq, String reqURI) {
        if (reqURI == null) {
            return true;
        }
        String uri = reqURI.toLowerCase();
        for (String suffix : STATIC_SUFFIXES) {
            if (uri.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    private static Credential credentialOf(HttpServletRequest hreq) {
        HttpSession session = hreq.getSession(false);
        Object cred = session == null ? null : session.getAttribute("CREDENTIAL");
        if (cred instanceof Credential) {
            return (Credential) cred;
        }
        Principal p = hreq.getUserPrincipal();
        if (p == null) {
            return null;
        }
        try {
            DataObject accountDO = AuthDBUtil.getAccountDO(p.getName(), null, null);
            if (accountDO == null || !accountDO.containsTable("AaaLogin")) {
                return null;
            }
            WritableCredential wcr = AuthDBUtil.constructCredential(accountDO);
            wcr.setHostName(hreq.getRemoteHost());
            if (session != null) {
                wcr.setSessionId(session.getId());
                session.setAttribute("CREDENTIAL", wcr);
            }
            return wcr;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void destroy() {
    }
}
