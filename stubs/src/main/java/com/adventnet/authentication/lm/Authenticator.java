/* Stand-in for the framework class com.adventnet.authentication.lm.Authenticator: the base of the server's JAAS
   login modules. It holds what a sign-in gathers (subject, callback handler, login, service, domain, hosts, account
   rows) and keeps the account's sessions (AaaAccSession) and failed sign-ins (AaaAccBadLoginStatus). */
package com.adventnet.authentication.lm;

import com.adventnet.authentication.PAMException;
import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;
import javax.servlet.http.HttpServletRequest;

public abstract class Authenticator implements LoginModule {

    protected static Logger logger = Logger.getLogger(Authenticator.class.getName());
    /** The reason of a refused sign-in: unknown account or wrong password. */
    public static final String INVALID_LOGIN = "adssp.login.common.error.invalid_login";

    protected Subject subject;
    protected CallbackHandler callbackHandler;
    protected Principal principal;
    protected boolean committed;
    protected String loginName;
    protected String password;
    protected String serviceName;
    protected String domainName;
    protected String hostName;
    protected String serverHostName;
    protected HttpServletRequest request;
    protected DataObject accountDO;

    public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
        this.subject = subject;
        this.callbackHandler = callbackHandler;
    }

    /**
     * The framework's own sign-in check: the account of loginName in domainName for serviceName must exist and
     * its AaaPassword row must hold the hash of the given password. A wrong password is recorded as a failed
     * sign-in and refused with its reason (INVALID_LOGIN, the message key the sign-in pages show); a right one clears them.
     */
    public boolean authenticate() throws LoginException {
        try {
            accountDO = AuthDBUtil.getAccountDO(loginName, serviceName, domainName);
            if (accountDO == null || !accountDO.containsTable("AaaPassword")) {
                throw new LoginException(INVALID_LOGIN);
            }
            Row pwd = accountDO.getFirstRow("AaaPassword");
            String stored = (String) pwd.get("PASSWORD");
            boolean good = stored != null && password != null
                && stored.equals(AuthUtil.getEncryptedPassword(password, (String) pwd.get("SALT"), (String) pwd.get("ALGORITHM")));
            if (good) {
                removeBadLoginStatusIfPresent();
            } else {
                updateBadLoginCount();
                throw new LoginException(INVALID_LOGIN);
            }
            return good;
        } catch (LoginException e) {
            throw e;
        } catch (Exception e) {
            throw new LoginException(e.getMessage());
        }
    }

    /** Names of the roles of the signed-in account. */
    protected List getRoles() throws PAMException {
        List<String> roles = new ArrayList<String>();
        try {
            if (accountDO != null && accountDO.containsTable("AaaRole")) {
                Iterator it = accountDO.getRows("AaaRole");
                while (it.hasNext()) {
                    roles.add((String) ((Row) it.next()).get("NAME"));
                }
            }
        } catch (Exception e) {
            throw new PAMException("Roles of " + loginName + " could not be read", e);
        }
        return roles;
    }

    protected WritableCredential constructWritableCredential() throws PAMException {
        try {
            WritableCredential wcr = AuthDBUtil.constructCredential(accountDO);
            wcr.setServiceName(serviceName);
            return wcr;
        } catch (Exception e) {
            throw new PAMException("Credential of " + loginName + " could not be made", e);
        }
    }

    /** Opens a session of the account (an AaaAccSession row) and returns its SESSION_ID; the request's web session then holds
     *  the account's credential ("CREDENTIAL"), as a signed-in session does. */
    protected Object createAccSession() throws PAMException {
        try {
            DataObject dobj = new WritableDataObject();
            Row row = new Row("AaaAccSession");
            row.set("ACCOUNT_ID", accountDO.getFirstValue("AaaAccount", "ACCOUNT_ID"));
            row.set("USER_HOST", hostName);
            row.set("OPENTIME", Long.valueOf(System.currentTimeMillis()));
            row.set("STATUS", "Active");
            dobj.addRow(row);
            dobj = DataAccess.add(dobj);
            if (request != null) {
                WritableCredential wcr = constructWritableCredential();
                wcr.setSessionId(request.getSession().getId());
                wcr.setHostName(hostName);
                request.getSession().setAttribute("CREDENTIAL", wcr);
            }
            return dobj.getFirstValue("AaaAccSession", "SESSION_ID");
        } catch (Exception e) {
            throw new PAMException("Session of " + loginName + " could not be opened", e);
        }
    }

    public void closeAccSession(Long sessionId) throws PAMException {
        try {
            UpdateQuery uq = new UpdateQueryImpl("AaaAccSession");
            uq.setUpdateColumn("STATUS", "CLOSED");
            uq.setUpdateColumn("CLOSETIME", Long.valueOf(System.currentTimeMillis()));
            uq.setCriteria(new Criteria(Column.getColumn("AaaAccSession", "SESSION_ID"), sessionId, 0));
            DataAccess.update(uq);
        } catch (Exception e) {
            throw new PAMException("Session " + sessionId + " could not be closed", e);
        }
    }

    /** A good sign-in clears the account's failed ones. */
    protected void removeBadLoginStatusIfPresent() throws PAMException {
        try {
            if (accountDO != null && accountDO.containsTable("AaaAccount")) {
                DataAccess.delete(new Criteria(Column.getColumn("AaaAccBadLoginStatus", "ACCOUNT_ID"), accountDO.getFirstValue("AaaAccount", "ACCOUNT_ID"), 0));
            }
        } catch (Exception e) {
            throw new PAMException("Failed sign-ins of " + loginName + " could not be cleared", e);
        }
    }

    /** Records a failed sign-in of the account. */
    protected void updateBadLoginCount() throws PAMException {
        try {
            Row row = new Row("AaaAccBadLoginStatus");
            row.set("ACCOUNT_ID", accountDO.getFirstValue("AaaAccount", "ACCOUNT_ID"));
            row.set("NUM_OF_BAD_LOGIN", Integer.valueOf(1));
            row.set("ATTEMPTEDTIME", Long.valueOf(System.currentTimeMillis()));
            row.set("HOSTNAME", hostName);
            accountDO.addRow(row);
            DataAccess.update(accountDO);
        } catch (Exception e) {
            throw new PAMException("Failed sign-in of " + loginName + " could not be recorded", e);
        }
    }
}
