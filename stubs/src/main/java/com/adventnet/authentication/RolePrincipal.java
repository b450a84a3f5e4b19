/* Stand-in for the framework class com.adventnet.authentication.RolePrincipal: a role of the signed-in user as a JAAS principal. */
package com.adventnet.authentication;

public class RolePrincipal extends NamedPrincipal {

    public RolePrincipal(String name) {
        super(name);
    }
}
