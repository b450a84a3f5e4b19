package com.adventnet.sym.server.ldap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a query reads: objects of a resource type (1 computer, 2 user, 5 domain, 6 OU, 7 group,
 * 9 container), by filter type (54: the members of the group named by GroupName), changed since
 * LastSynchTime (ms; "0" for all).
 */
public class LDAPFilter {

    public static final int GROUP_MEMBERS = 54;

    final int resourceType;
    final int filterType;
    final Map<String, String> filterParams = new LinkedHashMap<>();

    LDAPFilter(int resourceType, int filterType) {
        this.resourceType = resourceType;
        this.filterType = filterType;
    }

    public void addFilterParam(String name, String value) {
        filterParams.put(name, value);
    }

    /** The LDAP filter text without the group condition (the group's DN is looked up first). */
    String toLDAPString(String groupDN) {
        String type;
        switch (resourceType) {
            case 1:
                type = "(objectCategory=computer)";
                break;
            case 2:
                type = "(&(objectCategory=person)(objectClass=user))";
                break;
            case 5:
                type = "(objectClass=domainDNS)";
                break;
            case 6:
                type = "(objectClass=organizationalUnit)";
                break;
            case 7:
                type = "(objectClass=group)";
                break;
            case 9:
                type = "(objectClass=container)";
                break;
            default:
                type = "(objectClass=*)";
        }
        StringBuilder filter = new StringBuilder("(&").append(type);
        String since = filterParams.get("LastSynchTime");
        if (since != null && !since.equals("0")) {
            filter.append("(whenChanged>=").append(new java.text.SimpleDateFormat("yyyyMMddHHmmss'.0Z'").format(new java.util.Date(Long.parseLong(since))))
                    .append(")");
        }
        if (groupDN != null) {
            filter.append("(memberOf=").append(groupDN.replace("\\", "\\5c").replace("(", "\\28").replace(")", "\\29").replace("*", "\\2a")).append(")");
        }
        return filter.append(")").toString();
    }

    @Override
    public String toString() {
        return "LDAPFilter[type=" + resourceType + ", filter=" + filterType + ", " + filterParams + "]";
    }
}
