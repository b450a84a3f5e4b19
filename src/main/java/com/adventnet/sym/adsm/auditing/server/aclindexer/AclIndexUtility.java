package com.adventnet.sym.adsm.auditing.server.aclindexer;

import org.apache.lucene.queryparser.classic.QueryParser;

/**
 * Helpers of the Lucene indexes (ACL changes, threats, client IPs).
 */
public class AclIndexUtility {

    private static final AclIndexUtility UTIL = new AclIndexUtility();

    private AclIndexUtility() {
    }

    public static AclIndexUtility getUtil() {
        return UTIL;
    }

    /** The value with Lucene's query syntax characters escaped, so it is searched as it is. */
    public String escape(String value) {
        return value == null ? null : QueryParser.escape(value);
    }
}
