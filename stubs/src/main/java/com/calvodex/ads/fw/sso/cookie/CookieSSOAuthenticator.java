// Stands in for the directory products' cookie sign-on base (com.calvodex.ads.fw.sso.cookie.CookieSSOAuthenticator): a
// sign-on through another product's ticket cookie carries no password (password stays null) and no NTLM; the sign-on
// holds when the product finds the ticket's account valid.
package com.calvodex.ads.fw.sso.cookie;

import com.adventnet.persistence.DataObject;
import com.calvodex.ads.fw.sso.CustomSSOAuthenticator;

import java.util.Properties;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

public abstract class CookieSSOAuthenticator implements CustomSSOAuthenticator {

    protected String password;
    protected Properties properties = new Properties();

    public void init(Properties properties) {
        this.properties = properties == null ? new Properties() : properties;
    }

    public boolean authenticate() throws LoginException {
        return isValidAccount();
    }

    public boolean ntlmAuthenticate() throws LoginException {
        return false;
    }

    /** Marks the session as opened through single sign-on. */
    public void setSessionAttributes(HttpServletRequest request) throws LoginException {
        request.getSession().setAttribute("IS_SSO_LOGIN", "true");
    }

    /** The account is the product's business; the base has none. */
    public DataObject getDataObject() {
        return null;
    }
}
