/* Stand-in for the framework class com.adventnet.authentication.UserPrincipal: the signed-in login name as a JAAS principal. */
package com.adventnet.authentication;

import java.io.Serializable;
import java.security.Principal;

public class UserPrincipal implements Principal, Serializable {

    private final String name;

    public UserPrincipal(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserPrincipal && name.equals(((UserPrincipal) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
