package com.adventnet.sym.server.ldap;

/**
 * The AD tree sync of one domain and resource type ended (syncStatus true) or failed (false).
 */
public class ADTreeSyncEvent {

    public Long customerId;
    public int resourceType;
    public Long domainId;
    public String domainNetbiosName;
    public Boolean syncStatus;

    @Override
    public String toString() {
        return "ADTreeSyncEvent[customer=" + customerId + ", domain=" + domainNetbiosName + " (" + domainId + "), type=" + resourceType
                + ", completed=" + syncStatus + "]";
    }
}
