package com.adventnet.sym.adsm.auditing.server.aclindexer;

import com.adventnet.persistence.Row;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Permission-change rows of file audit keep the old and new security descriptors (SDDL). When
 * the ACL changes setting (AclIndexConstants) is on, the descriptors' access entries are written out readably, one per line,
 * so reports can show and search them: "Allow S-1-5-32-544: FA (OICI)".
 */
public final class AclIndexer {

    private static final Pattern ACE = Pattern.compile("\\(([^;()]*);([^;()]*);([^;()]*);([^;()]*);([^;()]*);([^;()]*)\\)");

    private AclIndexer() {
    }

    /** Indexing applies to permission changes (access types 3, 4, 15) when the ACL changes setting is on. */
    public static boolean isEnabled(int accessType, long machineType) {
        return (accessType == 3 || accessType == 4 || accessType == 15) && AclIndexConstants.getInstance().isEnabled();
    }

    public static void updateOldNewSDString(Row row, String domainName, String oldColumn, String newColumn, long machineType) {
        for (String column : new String[] {oldColumn, newColumn}) {
            Object value = row.get(column);
            if (value instanceof String && ((String) value).contains("(")) {
                row.set(column, readable((String) value));
            }
        }
    }

    static String readable(String sddl) {
        StringBuilder out = new StringBuilder();
        Matcher matcher = ACE.matcher(sddl);
        while (matcher.find()) {
            String type = matcher.group(1);
            String text = type.startsWith("A") ? "Allow" : type.startsWith("D") ? "Deny" : type.startsWith("AU") ? "Audit" : type;
            if (out.length() > 0) {
                out.append('\n');
            }
            out.append(text).append(' ').append(matcher.group(6)).append(": ").append(matcher.group(3));
            if (!matcher.group(2).isEmpty()) {
                out.append(" (").append(matcher.group(2)).append(')');
            }
        }
        return out.length() == 0 ? sddl : out.toString();
    }
}
