package com.me.dc.server.factory;

/**
 * What the scope-of-management REST services need from the rest of the server.
 */
public interface SoMDependenciesApi {

    /** Whether the login manages the remote (branch) office. */
    boolean isUserManagingRemoteOffice(Long loginID, Long branchOfficeID);
}
