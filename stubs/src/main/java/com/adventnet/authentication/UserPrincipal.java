/* Stand-in for the framework class com.adventnet.authentication.UserPrincipal: the signed-in login name as a JAAS principal. */
package com.adventnet.authentication;

public class UserPrincipal extends NamedPrincipal {

    public UserPrincipal(String name) {
        super(name);
    }
}
