package com.adventnet.sym.server.factory;

import java.util.List;

/**
 * Reads objects of the Active Directory of a managed domain, either live from its domain
 * controller or from the copy kept by the AD sync. Objects come back as Properties keyed by the
 * requested attribute names (name, objectGUID, distinguishedName, canonicalName ...).
 * Resource types: 1 computer, 2 user, 5 domain, 6 organizational unit, 7 group, 9 container.
 */
public interface DCADAccessAPI {

    /** Objects of the type right below the parent (level 1) or anywhere below it (level 2); a null parent is the domain root. */
    List getADObjects(String domainName, int resourceType, String parentGuid, List attributeList, int level) throws Exception;

    /** Objects of the type below the parent whose name contains the search text; only right below it when oneLevel. */
    List searchAndFetchADObject(String domainName, String parentGuid, int resourceType, List attributeList, String searchValue, boolean oneLevel)
            throws Exception;

    /** The objectGUID of the domain itself; throws when it can't be read. */
    String getDomainGUID(String domainName, Long customerID) throws Exception;
}
