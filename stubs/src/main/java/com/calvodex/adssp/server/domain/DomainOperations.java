// Stands in for the self-service product's domain operations (com.calvodex.adssp.server.domain.DomainOperations): reading a
// domain's OUs needs its domain controller, which is not here; nothing is read.
package com.calvodex.adssp.server.domain;

import java.util.logging.Logger;

public class DomainOperations {
    private static final Logger LOGGER = Logger.getLogger(DomainOperations.class.getName());

    /** Answers false: no domain controller to read the OUs from. */
    public static boolean addOUs(String domainName, long level, boolean sync) {
        LOGGER.info("OU listing for " + domainName + " needs its domain controller; none reachable");
        return false;
    }
}
