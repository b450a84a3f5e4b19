/* Stand-in for the framework class com.adventnet.authentication.callback.DomainCallback: a JAAS callback that the
   callback handler of the sign-in fills with the domainName. */
package com.adventnet.authentication.callback;

import java.io.Serializable;
import javax.security.auth.callback.Callback;

public class DomainCallback implements Callback, Serializable {

    private String domainName;

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }
}
