package com.adventnet.sym.adsm.common.server.util;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Turns raw values of user attributes from the directory into readable ones.
 */
public class UserAttributeUtil
{
    /** The userAccountControl flags (Windows names) by bit. */
    private static final Object[][] UAC_FLAGS = {
        {0x0001, "SCRIPT"}, {0x0002, "ACCOUNTDISABLE"}, {0x0008, "HOMEDIR_REQUIRED"}, {0x0010, "LOCKOUT"},
        {0x0020, "PASSWD_NOTREQD"}, {0x0040, "PASSWD_CANT_CHANGE"}, {0x0080, "ENCRYPTED_TEXT_PWD_ALLOWED"},
        {0x0100, "TEMP_DUPLICATE_ACCOUNT"}, {0x0200, "NORMAL_ACCOUNT"}, {0x0800, "INTERDOMAIN_TRUST_ACCOUNT"},
        {0x1000, "WORKSTATION_TRUST_ACCOUNT"}, {0x2000, "SERVER_TRUST_ACCOUNT"}, {0x10000, "DONT_EXPIRE_PASSWORD"},
        {0x20000, "MNS_LOGON_ACCOUNT"}, {0x40000, "SMARTCARD_REQUIRED"}, {0x80000, "TRUSTED_FOR_DELEGATION"},
        {0x100000, "NOT_DELEGATED"}, {0x200000, "USE_DES_KEY_ONLY"}, {0x400000, "DONT_REQ_PREAUTH"},
        {0x800000, "PASSWORD_EXPIRED"}, {0x1000000, "TRUSTED_TO_AUTH_FOR_DELEGATION"}, {0x04000000, "PARTIAL_SECRETS_ACCOUNT"}
    };
    /** Windows FILETIME counts 100 ns steps from 1601-01-01; this many ms lie before 1970. */
    private static final long FILETIME_EPOCH_OFFSET_MILLIS = 11644473600000L;

    private UserAttributeUtil()
    {
    }

    /**
     * The names of the flags set in a userAccountControl value, joined with ", ": "514" gives
     * "ACCOUNTDISABLE, NORMAL_ACCOUNT". A value that is no number comes back unchanged.
     */
    public static String getUserFlagString(String value)
    {
        long flags;
        try
        {
            flags = Long.parseLong(value.trim());
        }
        catch (NumberFormatException | NullPointerException e)
        {
            return value;
        }
        ArrayList<String> names = new ArrayList<String>();
        for (Object[] flag : UAC_FLAGS)
        {
            if ((flags & (Integer) flag[0]) != 0)
            {
                names.add((String) flag[1]);
            }
        }
        return names.isEmpty() ? value : String.join(", ", names);
    }

    /** An accountExpires (FILETIME) value as a date text. */
    public static String getAccountExpTime(Long fileTime)
    {
        long millis = fileTime / 10000L - FILETIME_EPOCH_OFFSET_MILLIS;
        return TimeUtil.formatDate(millis);
    }

    /** An IPv4 address stored as a (signed) 32-bit number, in dotted form. */
    public static String getIPAddress(Long value)
    {
        long ip = value & 0xFFFFFFFFL;
        return ((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF);
    }

    /**
     * The canonical name of a DN: "CN=John,OU=Sales,DC=corp,DC=com" gives "corp.com/Sales/John".
     * Null when the value has no DC part.
     */
    public static String getCanonicalName(String dn)
    {
        if (dn == null)
        {
            return null;
        }
        ArrayList<String> domain = new ArrayList<String>();
        ArrayList<String> path = new ArrayList<String>();
        for (String rdn : dn.split("(?<!\\\\),"))
        {
            int eq = rdn.indexOf('=');
            if (eq < 0)
            {
                continue;
            }
            String type = rdn.substring(0, eq).trim();
            String name = rdn.substring(eq + 1).trim().replace("\\,", ",");
            if (type.equalsIgnoreCase("DC"))
            {
                domain.add(name);
            }
            else
            {
                path.add(0, name);
            }
        }
        if (domain.isEmpty())
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(String.join(".", domain));
        for (String name : path)
        {
            sb.append('/').append(name);
        }
        return sb.toString();
    }

    /**
     * Splits a security descriptor change (SDDL in ATTRIBUTES_OLD_VALUE and ATTRIBUTES_NEW_VALUE
     * of the first row) into one row per access control entry added or removed and per owner
     * change: ATTRIBUTES_OLD_VALUE holds the removed entry (or old owner), ATTRIBUTES_NEW_VALUE
     * the added one, "-" the other side. The list stays as it is when nothing differs.
     */
    public static java.util.List<com.adventnet.persistence.Row> setACLChanges(java.util.List<com.adventnet.persistence.Row> rowList, String domainName, String attribute)
    {
        if (rowList == null || rowList.isEmpty())
        {
            return rowList;
        }
        com.adventnet.persistence.Row row = rowList.get(0);
        Object oldValue = row.get("ATTRIBUTES_OLD_VALUE");
        Object newValue = row.get("ATTRIBUTES_NEW_VALUE");
        com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLHandler handler = com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLHandler.getInstance();
        String domainRID = handler.getDomainValues(domainName);
        java.util.HashMap<String, Object> oldSD = oldValue == null ? null : handler.getSDDL(domainRID, oldValue.toString(), row);
        java.util.HashMap<String, Object> newSD = newValue == null ? null : handler.getSDDL(domainRID, newValue.toString(), row);
        ArrayList<String> oldAces = aces(oldSD);
        ArrayList<String> newAces = aces(newSD);
        java.util.List<com.adventnet.persistence.Row> changes = new ArrayList<com.adventnet.persistence.Row>();
        for (String ace : oldAces)
        {
            if (!newAces.contains(ace))
            {
                changes.add(change(row, ace, "-"));
            }
        }
        for (String ace : newAces)
        {
            if (!oldAces.contains(ace))
            {
                changes.add(change(row, "-", ace));
            }
        }
        Object oldOwner = oldSD == null ? null : oldSD.get("Owner");
        Object newOwner = newSD == null ? null : newSD.get("Owner");
        if (oldOwner != null && newOwner != null && !oldOwner.equals(newOwner))
        {
            changes.add(change(row, "Owner: " + oldOwner, "Owner: " + newOwner));
        }
        if (changes.isEmpty())
        {
            return rowList;
        }
        java.util.List<com.adventnet.persistence.Row> result = new ArrayList<com.adventnet.persistence.Row>(changes);
        result.addAll(rowList.subList(1, rowList.size()));
        return result;
    }

    private static ArrayList<String> aces(java.util.HashMap<String, Object> sd)
    {
        ArrayList<String> list = new ArrayList<String>();
        Object dacl = sd == null ? null : sd.get("Dacl");
        if (dacl instanceof java.util.List)
        {
            for (Object ace : (java.util.List<?>) dacl)
            {
                list.add(String.valueOf(ace));
            }
        }
        return list;
    }

    private static com.adventnet.persistence.Row change(com.adventnet.persistence.Row row, String oldText, String newText)
    {
        com.adventnet.persistence.Row copy = (com.adventnet.persistence.Row) row.clone();
        copy.set("ATTRIBUTES_OLD_VALUE", oldText);
        copy.set("ATTRIBUTES_NEW_VALUE", newText);
        return copy;
    }

    public static Pattern getUserParameterPattern(String regex)
    {
        return Pattern.compile(regex);
    }
}
