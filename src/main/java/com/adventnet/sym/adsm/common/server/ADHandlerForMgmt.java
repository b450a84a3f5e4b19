package com.adventnet.sym.adsm.common.server;

import java.util.logging.Logger;

/**
 * Directory changes made by management actions (technician or orchestration) on an object
 * named by its SID.
 */
public class ADHandlerForMgmt
{
    private static final Logger LOGGER = Logger.getLogger("IMFLogger");

    /** Sets the password of the object (sid, dn) in the domain as the technician loginId. */
    public static void setPassword(String domainName, Long loginId, String sid, String dn, String password) throws Exception
    {
        LOGGER.info("Resetting the password of " + dn + " in " + domainName);
        ADHandler.setPassword(domainName, loginId, sid, password);
    }
}
