// Stands in for the directory products' single sign-on hook (com.calvodex.ads.fw.sso.CustomSSOAuthenticator): a product
// checks the account a sign-on ticket names and sets up its session.
package com.calvodex.ads.fw.sso;

import com.adventnet.persistence.DataObject;
import com.calvodex.ads.fw.sso.cookie.Ticket;

import java.util.Properties;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

public interface CustomSSOAuthenticator {

    void init(Ticket ticket);

    void init(Properties properties);

    boolean isValidAccount() throws LoginException;

    boolean authenticate() throws LoginException;

    boolean ntlmAuthenticate() throws LoginException;

    void setSessionAttributes(HttpServletRequest request) throws LoginException;

    DataObject getDataObject();
}
