/* Stand-in for the framework class com.adventnet.authentication.RolePrincipal: a role of the signed-in user as a JAAS principal. */
package com.adventnet.authentication;

import java.io.Serializable;
import java.security.Principal;

public class RolePrincipal implements Principal, Serializable {

    private final String name;

    public RolePrincipal(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RolePrincipal && name.equals(((RolePrincipal) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
