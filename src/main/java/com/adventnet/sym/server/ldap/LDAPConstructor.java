/*
 * Factory for the three request objects: a filter goes into a query, queries go into a request,
 * and LDAPRequestHandler.sendLDAPRequest sends the request.
 */
package com.adventnet.sym.server.ldap;

import java.util.List;
import java.util.Properties;

/**
 * Builds the requests that are sent to the domain controller.
 */
public class LDAPConstructor {

    public LDAPFilter createLDAPFilter(int resourceType, int filterType) {
        return new LDAPFilter(resourceType, filterType);
    }

    public LDAPQueryData createLDAPQueryData(int queryType, String base, Properties domainProps, LDAPFilter filter) {
        return new LDAPQueryData(queryType, base, domainProps, filter);
    }

    /**
     * The list is stored as given; only its first query's domain chooses the connection that every
     * query runs on.
     */
    public LDAPRequestData createLDAPRequestData(int requestType, List<LDAPQueryData> queries) {
        return new LDAPRequestData(requestType, queries);
    }
}
