package com.adventnet.sym.adsm.common.server.admin.authentication;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.calvodex.adssp.server.authorization.ADSSPRoleHandler;
import com.calvodex.adssp.server.configuration.policy.PolicyHandler;
import com.calvodex.adssp.server.util.CommonUtil;
import com.calvodex.adssp.server.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

/**
 * Sign-in of directory users to the self-service portal: the user must fall under a
 * self-service policy; directory bind errors are turned into login messages.
 */
public class ADMPADAuthenticator extends Authenticator
{
    /** Whether the session attributes are set once the user is authenticated. */
    public boolean isSessionNeedToSet = false;

    public String getLoginName()
    {
        return loginName;
    }

    /**
     * The account's password check; for a sign-in through the API (isSessionNeedToSet, APIAuthenticator) the session is then
     * set as the portal's sign-in sets it: the policy that applies to the user, the user's DN, groups and roles, and the login.
     * The request carries the sign-in's LOGIN_NAME and DOMAIN_NAME, which the must-change-password step reads.
     */
    @Override
    public boolean authenticate() throws LoginException
    {
        request.setAttribute("LOGIN_NAME", loginName);
        request.setAttribute("DOMAIN_NAME", domainName);
        boolean authenticated = super.authenticate();
        if (authenticated && isSessionNeedToSet) {
            try {
                Hashtable permission = isValidDomainUser(loginName, domainName);
                Long policyId = (Long) permission.get("policyId");
                sessionHash = new Hashtable();
                if (permission.containsKey("distinguishedName")) {
                    sessionHash.put("USER_DN", permission.get("distinguishedName"));
                }
                sessionHash.put("userGroups", permission.get("userGroups"));
                sessionHash.put("ROLES", ADSSPRoleHandler.getRoles(request, policyId, loginName, domainName, (ArrayList) permission.get("userGroupsGuid")));
                if (policyId != null) {
                    sessionHash.put("POLICY_ID", policyId);
                }
                createUserPrincipal();
            } catch (LoginException e) {
                throw e;
            } catch (Exception e) {
                throw new LoginException(e.getMessage());
            }
        }
        return authenticated;
    }

    /**
     * The policy that applies to the user, with the user's directory data: policyId,
     * distinguishedName, userGroups and userGroupsGuid (the DNs of the groups it is a member of). An account of the
     * product's own domain is no directory user (its DN is empty): the technicians' policy applies to it (none: no policyId), as the SSO
     * sign-in gives it.
     * @throws Exception "adssp.login.common.error.acc_has_restricted" when no policy applies
     */
    public static Hashtable isValidDomainUser(String loginName, String domainName) throws Exception
    {
        if (CommonUtil.isADSSPDomain(domainName)) {
            Hashtable result = new Hashtable();
            Long policyId = PolicyHandler.getTechnicianPolicyID();
            if (policyId != null) {
                result.put("policyId", policyId);
            }
            result.put("distinguishedName", "");
            result.put("userGroups", new ArrayList());
            result.put("userGroupsGuid", new ArrayList());
            return result;
        }
        Properties userProps = UserUtil.getUserObjectDetails(loginName, domainName, new String[] { "distinguishedName", "objectGUID", "memberOf" });
        String userDN = userProps.getProperty("distinguishedName");
        ArrayList userGroups = new ArrayList();
        Object memberOf = userProps.get("memberOf");
        if (memberOf instanceof String[]) {
            userGroups.addAll(Arrays.asList((String[]) memberOf));
        } else if (memberOf instanceof ArrayList) {
            userGroups.addAll((ArrayList) memberOf);
        } else if (memberOf instanceof String && !((String) memberOf).isEmpty()) {
            userGroups.add(memberOf);
        }
        JSONObject permission = PolicyHandler.checkUserPermission(domainName, userDN, userGroups);
        if (!permission.optBoolean("status", false)) {
            throw new Exception("adssp.login.common.error.acc_has_restricted");
        }
        Hashtable result = new Hashtable();
        result.put("policyId", permission.getLong("policyId"));
        result.put("userGroups", userGroups);
        result.put("userGroupsGuid", userGroups);
        if (userDN != null) {
            result.put("distinguishedName", userDN);
        }
        return result;
    }

    /**
     * The login message for a directory bind error, from the sub-error code ("data 775") that
     * the domain controller gives; the error itself when it has none known.
     */
    public static String getLoginStatusMsg(String errorMsg)
    {
        String lower = errorMsg.toLowerCase();
        String[][] codes = {
            { "data 52e", "adssp.login.common.error.invalid_login" },
            { "data 525", "adssp.login.common.error.no_such_account" },
            { "data 531", "adssp.login.common.error.acc_logon_to_machine_restricted" },
            { "data 532", "adssp.login.common.error.pwd_expired" },
            { "data 533", "adssp.login.common.error.acc_has_disabled" },
            { "data 701", "adssp.login.common.error.acc_has_expired" },
            { "data 773", "adssp.login.common.error.must_change_pwd" },
            { "data 775", "adssp.login.common.error.acc_has_locked" },
        };
        for (String[] code : codes) {
            if (lower.contains(code[0])) {
                return code[1];
            }
        }
        return errorMsg;
    }

    /** Sets the session of the authenticated account, under the given policy, for the request. */
    public void setSessionAttributes(DataObject accountDO, HttpSession session, AdventNetResourceBundle rb, Hashtable sessionHash, Long policyId,
            HttpServletRequest request) throws LoginException
    {
        this.request = request;
        this.session = session;
        if (this.loginName == null && accountDO != null) {
            try {
                this.loginName = (String) accountDO.getRow("AaaLogin").get("NAME");
            } catch (Exception e) {
                throw new LoginException(e.getMessage());
            }
        }
        setSessionAttributes(accountDO, session, rb, sessionHash, policyId);
    }

    /** The same for an account signed in to the domain by the API, without a request of its own. */
    public void setSessionAttributes(DataObject accountDO, HttpSession session, AdventNetResourceBundle rb, Hashtable sessionHash, Long policyId,
            String domainName) throws LoginException
    {
        if (this.domainName == null || this.domainName.isEmpty()) {
            this.domainName = domainName;
        }
        setSessionAttributes(accountDO, session, rb, sessionHash, policyId, this.request);
    }
}
