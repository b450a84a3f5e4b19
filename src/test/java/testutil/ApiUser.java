package testutil;

import java.security.Principal;

import javax.ws.rs.core.SecurityContext;

/** The security context of a REST call made by the given user, in every role. */
public final class ApiUser {
    private ApiUser() {
    }

    public static SecurityContext of(Principal user) {
        return new SecurityContext() {
            public Principal getUserPrincipal() { return user; }
            public boolean isUserInRole(String role) { return true; }
            public boolean isSecure() { return true; }
            public String getAuthenticationScheme() { return "BASIC"; }
        };
    }
}
