/* Stand-in for the framework's JAAS principals (com.adventnet.authentication): what the user and role principals share, a name
   that makes two principals of the same kind equal. */
package com.adventnet.authentication;

import java.io.Serializable;
import java.security.Principal;

abstract class NamedPrincipal implements Principal, Serializable {

    private final String name;

    NamedPrincipal(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && name.equals(((NamedPrincipal) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
