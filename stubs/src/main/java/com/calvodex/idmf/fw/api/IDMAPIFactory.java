// Stands in for the identity framework's API factory (com.calvodex.idmf.fw.api.IDMAPIFactory): the applications API, where an SSO
// sign-in request is one that carries a SAML request or relay state, and the default directory is the Active Directory (1).
package com.calvodex.idmf.fw.api;

import javax.servlet.http.HttpServletRequest;

public class IDMAPIFactory {
    private static final IDMAPIFactory INSTANCE = new IDMAPIFactory();
    private static final ApplicationsImpl APPS = new ApplicationsImpl();

    public static IDMAPIFactory getInstance() {
        return INSTANCE;
    }

    public static ApplicationsImpl getIdmApplicationsImpl() {
        return APPS;
    }

    public static class ApplicationsImpl {
        public boolean isSSOLoginRequest(HttpServletRequest request) {
            return request != null && (request.getParameter("SAMLRequest") != null || request.getParameter("RelayState") != null
                    || Boolean.TRUE.equals(request.getSession().getAttribute("SAML_SSO_LOGIN")));
        }

        public Long getDefaultDirectoryTypeId() {
            return 1L;
        }
    }
}
