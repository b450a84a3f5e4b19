package com.adventnet.sym.adsm.auditing.server.serviceAuditing;

/**
 * The account that a service runs as, split into user and domain.
 */
public class UserObject {

    private String userName;
    private String domainName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }
}
