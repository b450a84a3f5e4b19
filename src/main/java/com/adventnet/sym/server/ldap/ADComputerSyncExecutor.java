package com.adventnet.sym.server.ldap;

/**
 * State of the computer-only AD sync (resource type 1) of the managed domains, in the same
 * DomainSynchStatus rows as the full sync.
 */
public class ADComputerSyncExecutor {

    private static final int COMPUTER = 1;

    private final DomainSynchExecutor domainSynch = new DomainSynchExecutor();

    public boolean isComputersFirstSync(Long domainID) {
        return !domainSynch.hasStatus(domainID, COMPUTER, DomainSynchExecutor.SYNC_COMPLETED);
    }

    public boolean isComputerSyncInProgress(Long domainID) {
        return domainSynch.hasStatus(domainID, COMPUTER, DomainSynchExecutor.SYNC_IN_PROGRESS);
    }

    public boolean isComputerSyncFailed(Long domainID) {
        return domainSynch.hasStatus(domainID, COMPUTER, DomainSynchExecutor.SYNC_FAILED);
    }

    public boolean hasSyncData(String domainName) {
        return domainSynch.hasSyncData(domainName, COMPUTER);
    }
}
