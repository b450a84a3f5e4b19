/*
 * Looks up the Exchange administrative groups of a domain's forest by searching its configuration
 * partition. It returns two parallel lists, names and DNs, so index i in one matches index i in
 * the other.
 */
package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Exchange objects of a domain's forest, read from its configuration partition.
 */
public class ExchangeUtil {

    /**
     * The Exchange administrative groups: [display names, DNs]; an empty list when the
     * directory can't be read.
     */
    public static ArrayList getExchangeAdminGroups(String domainName) throws Exception {
        ArrayList result = new ArrayList();
        Properties domainDetails = DomainHandler.getConfiguredValues(domainName, 1L);
        ArrayList attributes = new ArrayList();
        attributes.add("name");
        attributes.add("distinguishedName");
        // The search base is the forest root's configuration container, so DC=corp,DC=com gives
        // CN=Configuration,DC=corp,DC=com.
        ArrayList groups = ADHandler.getObjectsWithOutListener(domainDetails, "CN=Configuration," + domainDetails.getProperty("ROOT_DOMAIN_NAMING_CONTEXT"),
                attributes, "(objectClass=msExchAdminGroup)");
        if (groups == null) {
            return result;
        }
        ArrayList names = new ArrayList();
        ArrayList dns = new ArrayList();
        for (Object group : groups) {
            Properties props = (Properties) group;
            // Only the first value of each attribute is kept, one entry per group in both lists.
            names.add(((ArrayList) props.get("name")).get(0));
            dns.add(((ArrayList) props.get("distinguishedName")).get(0));
        }
        result.add(names);
        result.add(dns);
        return result;
    }
}
