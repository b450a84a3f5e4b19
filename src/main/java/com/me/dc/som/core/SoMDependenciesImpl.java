package com.me.dc.som.core;

import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.me.dc.server.factory.SoMDependenciesApi;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The scope-of-management dependencies of this server: remote office managers from
 * RemoteOfficeToUserRel.
 */
public class SoMDependenciesImpl implements SoMDependenciesApi {

    private static Logger somLogger = Logger.getLogger("SoMLogger");

    /** False for a null login or office, and when the lookup fails. */
    @Override
    public boolean isUserManagingRemoteOffice(Long loginID, Long branchOfficeID) {
        try {
            return loginID != null && SoMUserHandler.getUserListForRO(branchOfficeID).contains(loginID);
        } catch (Exception e) {
            somLogger.log(Level.WARNING, "Exception in checking the managers of remote office " + branchOfficeID, e);
            return false;
        }
    }
}
