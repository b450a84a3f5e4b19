package com.adventnet.sym.server.ldap;

import java.util.Properties;

/**
 * One query of a request: its type (201: read below the base), the base (an objectGUID or a DN),
 * the domain it runs on (its ManagedDomain details) and the filter.
 */
public class LDAPQueryData {

    final int queryType;
    final String base;
    final Properties domainProps;
    final LDAPFilter filter;

    LDAPQueryData(int queryType, String base, Properties domainProps, LDAPFilter filter) {
        this.queryType = queryType;
        this.base = base;
        this.domainProps = domainProps;
        this.filter = filter;
    }

    @Override
    public String toString() {
        return "LDAPQueryData[type=" + queryType + ", base=" + base + ", domain=" + domainProps.getProperty("NAME") + ", " + filter + "]";
    }
}
