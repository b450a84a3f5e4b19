/*
 * Runs before resource methods at authentication priority. It reads the session credential and
 * looks up the user id, then replaces the request's security context with one whose principal is
 * an APMUser and whose role checks query the group table. Only after that context is set does it
 * check a delegated administrator against the actions privilege handler, using the injected
 * servlet request.
 */
package com.me.apm.usermanagement.api.v3.filter;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.me.apm.actions.api.v3.security.AMActionsPrivilegeHandler;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import java.security.Principal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.annotation.Priority;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.ext.Provider;

/**
 * Makes the signed-in user of the session the APMUser principal of a REST call: the name is the
 * login name, the id that of AM_UserPasswordTable, the roles the user's groups in AM_UserGroupTable.
 * No session answers 401; a delegated administrator reaches only the action types allowed to them.
 */
@Provider
@Priority(Priorities.AUTHENTICATION)
public class APMUserFilter implements ContainerRequestFilter
{
    @Context
    private HttpServletRequest request;

    @Override
    public void filter(ContainerRequestContext context)
    {
        // With no credential the request stops here, before any context is replaced.
        Credential credential = AuthUtil.getUserCredential();
        if (credential == null)
        {
            context.abortWith(Response.status(Response.Status.UNAUTHORIZED).build());
            return;
        }
        String name = credential.getLoginName();
        // An unknown login name leaves the APMUser id null rather than failing.
        String id = DBUtil.getUserID(name);
        APMUser user = new APMUser(name, id == null ? null : Long.valueOf(id));
        // The transport flag is read before the context is replaced, so the new context reports
        // the same value.
        boolean secure = context.getSecurityContext().isSecure();
        context.setSecurityContext(new SecurityContext()
        {
            public Principal getUserPrincipal()
            {
                return user;
            }

            public boolean isUserInRole(String role)
            {
                // Each role check runs a fresh query; nothing is cached.
                return inGroup(name, role);
            }

            public boolean isSecure()
            {
                return secure;
            }

            public String getAuthenticationScheme()
            {
                return SecurityContext.FORM_AUTH;
            }
        });
        // Members of ADMIN skip the privilege check, and users in neither group pass without it.
        if (!inGroup(name, "ADMIN") && inGroup(name, "DELEGATEDADMIN") && !AMActionsPrivilegeHandler.validatePermission(request, null))//No I18N
        {
            context.abortWith(Response.status(Response.Status.FORBIDDEN).build());
        }
    }

    private static boolean inGroup(String userName, String group)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT USERNAME FROM AM_UserGroupTable WHERE USERNAME=? AND GROUPNAME=?");//No I18N
            ps.setString(1, userName);
            ps.setString(2, group);
            rs = AMConnectionPool.executeQuery(ps);
            // Only a row's existence matters: a match on both name and group means membership.
            return rs.next();
        }
        catch (Exception e)
        {
            // A database error counts as not being in the group.
            return false;
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
