/* Stand-in for the framework class com.adventnet.authentication.internal.WritableCredential: a Credential being filled in at sign-in. */
package com.adventnet.authentication.internal;

import com.adventnet.authentication.Credential;

public class WritableCredential extends Credential {

    public void setLoginId(Long loginId) {
        this.loginId = loginId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setSessionId(Object sessionId) {
        this.sessionId = sessionId;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void addRole(String role) {
        if (!roles.contains(role)) {
            roles.add(role);
        }
    }
}
