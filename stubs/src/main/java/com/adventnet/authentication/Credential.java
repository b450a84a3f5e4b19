/* Stand-in for the framework class com.adventnet.authentication.Credential: who is signed in (login, user, account,
   domain, service, session, host and roles); AuthUtil holds the one of the current request or thread. */
package com.adventnet.authentication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Credential implements Serializable {

    protected Long loginId;
    protected Long userId;
    protected Long accountId;
    protected String loginName;
    protected String domainName;
    protected String serviceName;
    protected Object sessionId;
    protected String hostName;
    protected List<String> roles = new ArrayList<String>();

    public Long getLoginId() {
        return loginId;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public Object getSessionId() {
        return sessionId;
    }

    public String getHostName() {
        return hostName;
    }

    public List<String> getRoles() {
        return roles;
    }
}
