/* Stand-in for the framework class com.adventnet.authentication.callback.ServiceCallback: a JAAS callback that the
   callback handler of the sign-in fills with the serviceName. */
package com.adventnet.authentication.callback;

import java.io.Serializable;
import javax.security.auth.callback.Callback;

public class ServiceCallback implements Callback, Serializable {

    private String serviceName;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
