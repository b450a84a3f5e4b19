package com.me.dc.common.api.filters;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.uac.api.v1.model.DCUser;

import java.security.Principal;
import java.util.List;

import javax.annotation.Priority;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.ext.Provider;

/**
 * Makes the signed-in user of the session the DCUser principal of a REST call (login name, login
 * id, user id and roles of the credential), before DCCoreRestAuthorizationFilter and the
 * controllers read it. A call without a signed-in user answers 401.
 */
@Provider
@Priority(Priorities.AUTHENTICATION)
public class DCUserFilter implements ContainerRequestFilter
{
    @Override
    public void filter(ContainerRequestContext context)
    {
        Credential credential = AuthUtil.getUserCredential();
        if (credential == null)
        {
            context.abortWith(DCAPIResponse.dcErrorResponse(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized"));
            return;
        }
        List<String> roles = credential.getRoles();
        DCUser user = new DCUser(credential.getLoginName(), credential.getLoginId(), credential.getUserId(), roles);
        boolean secure = context.getSecurityContext().isSecure();
        context.setSecurityContext(new SecurityContext()
        {
            public Principal getUserPrincipal()
            {
                return user;
            }

            public boolean isUserInRole(String role)
            {
                return roles.contains(role);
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
    }
}
