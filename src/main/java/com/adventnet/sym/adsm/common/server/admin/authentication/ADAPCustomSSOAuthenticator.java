/*
 * Validates the account behind a cookie-SSO ticket. init keeps the ticket and, for non-domain
 * tickets, loads the local account. isValidAccount then checks that account, or, for domain
 * tickets, resolves the domain and admits the user through ADAPADAuthenticator's domain helpers,
 * creating a technician account on first use. init must run first, because isValidAccount reads
 * the ticket it stores.
 */
package com.adventnet.sym.adsm.common.server.admin.authentication;

import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.calvodex.ads.fw.sso.cookie.CookieSSOAuthenticator;
import com.calvodex.ads.fw.sso.cookie.Ticket;

import java.util.ArrayList;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;

import org.json.JSONObject;

public class ADAPCustomSSOAuthenticator extends CookieSSOAuthenticator {
    private static Logger out = Logger.getLogger("ADSLogger");
    private Ticket ticketObj = null;
    /**
     * Loaded in init for local tickets and in isValidAccount for domain tickets.
     */
    private DataObject accountDO = null;
    private String domainFlatName = null;

    public void init(Ticket ticketObj) {
        try {
            // Local tickets are looked up under the pseudo domain used for local accounts.
            String domainName = !ticketObj.isDomainAuthentication ? ADAPADAuthenticator.ADAP_AUTHENTICATION : ticketObj.domainName;

            if (!ticketObj.isDomainAuthentication) {
                accountDO = AuthDBUtil.getAccountDO(ticketObj.loginName, ticketObj.serviceName, domainName);
            }

            this.ticketObj = ticketObj;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A domain ticket returns false when the domain grants no role entries. A local ticket goes
     * through the same checks as a password login.
     */
    public boolean isValidAccount() throws LoginException {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

        try {
            if (ticketObj.isDomainAuthentication) {
                String domainName = ticketObj.domainName;
                JSONObject domainDetails = DomainHandler.getDomainDetails(domainName);

                if (domainDetails == null || domainDetails.length() == 0) {
                    throw new LoginException(rb.getString("adap.login.common.error.invalid_domain"));
                }

                domainFlatName = domainDetails.optString("DOMAIN_FLAT_NAME");

                ArrayList list = ADAPADAuthenticator.isValidDomainUser(ticketObj.loginName, ticketObj.serviceName, domainFlatName);

                if (list.size() > 0) {
                    accountDO = AuthDBUtil.getAccountDO(ticketObj.loginName, ticketObj.serviceName, domainFlatName);

                    if (accountDO == null || !accountDO.containsTable("AaaAccount")) {
                        // password is the inherited field, and it is passed as the new account's
                        // password.
                        accountDO = ADAPADAuthenticator.addTechnicianUser(domainFlatName, ticketObj.loginName, password, ticketObj.serviceName, domainFlatName, list);
                    }

                    return true;
                }

                return false;
            }

            return ADAPADAuthenticator.isValidAccount(accountDO);
        } catch (Exception e) {
            // Every exception becomes a LoginException whose message is looked up as a bundle key;
            // an exception with no message maps to the invalid-domain text.
            if (e.getMessage() == null) {
                throw new LoginException(rb.getString("adap.login.common.error.invalid_domain"));
            } else {
                throw new LoginException(rb.getString(e.getMessage()));
            }
        }
    }
}
