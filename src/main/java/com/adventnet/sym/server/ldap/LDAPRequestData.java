package com.adventnet.sym.server.ldap;

import java.util.List;

/**
 * A request (type 200: sync data) made of queries on one domain.
 */
public class LDAPRequestData {

    final int requestType;
    final List<LDAPQueryData> queries;

    LDAPRequestData(int requestType, List<LDAPQueryData> queries) {
        this.requestType = requestType;
        this.queries = queries;
    }

    @Override
    public String toString() {
        return "LDAPRequestData[type=" + requestType + ", " + queries + "]";
    }
}
