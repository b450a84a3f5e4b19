/*
 * Turns the raw parts of a Windows access control entry into display text. Access masks become a
 * named standard set or a comma-joined list of single rights, ACE types become Allow, Deny or
 * Audit, and ACE flags become an inheritance scope or Yes/No. Mask strings go through parse, and
 * rights lists come from names over the parallel bit and name arrays. Everything is static and
 * stateless.
 */
package com.adventnet.sym.adsm.auditing.server.delegation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Readable text of the parts of an access control entry (Windows ACE): type, rights, inheritance.
 */
public final class DelegationConstants {

    /**
     * Bits of the ACE flags byte; the two access bits matter only for audit entries.
     */
    private static final int OBJECT_INHERIT = 0x1;
    private static final int CONTAINER_INHERIT = 0x2;
    private static final int NO_PROPAGATE = 0x4;
    private static final int INHERIT_ONLY = 0x8;
    private static final int INHERITED = 0x10;
    private static final int SUCCESSFUL_ACCESS = 0x40;
    private static final int FAILED_ACCESS = 0x80;

    /**
     * Parallel to FILE_RIGHT_NAMES: the bit at index i is named by the string at index i, so both
     * arrays must keep the same length and order.
     */
    private static final int[] FILE_RIGHTS = {0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80, 0x100, 0x10000, 0x20000, 0x40000, 0x80000, 0x100000};
    private static final String[] FILE_RIGHT_NAMES = {"List Folder / Read Data", "Create Files / Write Data", "Create Folders / Append Data",
        "Read Extended Attributes", "Write Extended Attributes", "Traverse Folder / Execute File", "Delete Subfolders and Files",
        "Read Attributes", "Write Attributes", "Delete", "Read Permissions", "Change Permissions", "Take Ownership", "Synchronize"};

    private static final int[] DS_RIGHTS = {0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80, 0x100, 0x10000, 0x20000, 0x40000, 0x80000};
    private static final String[] DS_RIGHT_NAMES = {"Create Child", "Delete Child", "List Contents", "Validated Write", "Read Property",
        "Write Property", "Delete Tree", "List Object", "Extended Right", "Delete", "Read Permissions", "Modify Permissions", "Modify Owner"};

    private DelegationConstants() {
    }

    /** File rights: the standard sets (Full Control, Modify, Read &amp; Execute, Read, Write) or the single rights. */
    public static String getAccessMaskString(String accessMask, String objectType) {
        long mask = parse(accessMask);
        // The tests run from the widest set down because each wider set holds the narrower ones'
        // bits. 0x1301BF (Modify) contains every bit of 0x1200A9, so testing Read & Execute first
        // would mislabel it.
        if ((mask & 0x10000000L) != 0 || (mask & 0x1F01FFL) == 0x1F01FFL) {
            return "Full Control";
        }
        if ((mask & 0x1301BFL) == 0x1301BFL) {
            return "Modify";
        }
        if ((mask & 0x1200A9L) == 0x1200A9L) {
            return "Read & Execute";
        }
        if ((mask & 0x120089L) == 0x120089L) {
            return "Read";
        }
        if ((mask & 0x100116L) == 0x100116L) {
            return "Write";
        }
        // Anything short of a set is listed bit by bit: 0x10003 gives "List Folder / Read Data,
        // Create Files / Write Data, Delete". Bits outside FILE_RIGHTS are dropped.
        return names(mask, FILE_RIGHTS, FILE_RIGHT_NAMES);
    }

    /** Directory rights of the ACE (AccessMask), with the property or right it is limited to (ObjectType). */
    public static String getPermissionString(HashMap<String, Object> aceTable, String domainName, String objectType) {
        // A missing AccessMask becomes the text "null", which parse turns into 0.
        long mask = parse(String.valueOf(aceTable.get("AccessMask")));
        // 0xF01FF is exactly every bit in DS_RIGHTS; only then does the mask read as Full Control.
        String rights = (mask & 0xF01FFL) == 0xF01FFL ? "Full Control" : names(mask, DS_RIGHTS, DS_RIGHT_NAMES);
        Object objectGuid = aceTable.get("ObjectType");
        // A blank or "-" ObjectType adds nothing; any other value is appended as is, giving "Write
        // Property (<value>)".
        if (objectGuid != null && !objectGuid.toString().trim().isEmpty() && !"-".equals(objectGuid)) {
            rights = rights + " (" + objectGuid + ")";
        }
        return rights;
    }

    public static String getFileAceTypeString(Integer aceType, Integer aceFlags) {
        int type = aceType == null ? 0 : aceType;
        int flags = aceFlags == null ? 0 : aceFlags;
        // Types 5, 6 and 7 are the object-specific forms of 0, 1 and 2 and read the same; a null
        // type counts as 0.
        switch (type) {
            case 0:
            case 5:
                return "Allow";
            case 1:
            case 6:
                return "Deny";
            case 2:
            case 7:
                if ((flags & SUCCESSFUL_ACCESS) != 0 && (flags & FAILED_ACCESS) != 0) {
                    return "Audit (Success, Failure)";
                }
                return (flags & FAILED_ACCESS) != 0 ? "Audit (Failure)" : "Audit (Success)";
            default:
                return "Unknown (" + type + ")";
        }
    }

    /** What a directory ACE applies to, from its inheritance flags and inherited object class. */
    public static String getAppliesToString(HashMap<String, Object> aceTable, String domainName, String objectType) {
        Object flagsObj = aceTable.get("AceFlags");
        // Unlike masks, AceFlags must be plain decimal text, or NumberFormatException is thrown.
        int flags = flagsObj == null ? 0 : Integer.parseInt(flagsObj.toString());
        Object inheritedClass = aceTable.get("InheritedObjectType");
        // Without container inheritance the entry stays on the object, whatever INHERIT_ONLY says.
        if ((flags & CONTAINER_INHERIT) == 0) {
            return "This object only";
        }
        String descendants = inheritedClass == null || inheritedClass.toString().trim().isEmpty() || "-".equals(inheritedClass)
                ? "all descendant objects" : "descendant " + inheritedClass + " objects";
        if ((flags & INHERIT_ONLY) != 0) {
            return Character.toUpperCase(descendants.charAt(0)) + descendants.substring(1);
        }
        return "This object and " + descendants;
    }

    public static String getFileAppliesToString(Integer aceFlags) {
        int flags = aceFlags == null ? 0 : aceFlags;
        boolean files = (flags & OBJECT_INHERIT) != 0;
        boolean folders = (flags & CONTAINER_INHERIT) != 0;
        boolean inheritOnly = (flags & INHERIT_ONLY) != 0;
        String text;
        // With neither inheritance bit set, INHERIT_ONLY and NO_PROPAGATE are not read.
        if (!files && !folders) {
            text = "This folder only";
        } else if (inheritOnly) {
            text = files && folders ? "Subfolders and files only" : folders ? "Subfolders only" : "Files only";
        } else {
            text = files && folders ? "This folder, subfolders and files" : folders ? "This folder and subfolders" : "This folder and files";
        }
        // Flags 0x7 give "This folder, subfolders and files (this level only)".
        return (flags & NO_PROPAGATE) != 0 && (files || folders) ? text + " (this level only)" : text;
    }

    public static String isInheritedString(Integer aceFlags) {
        return aceFlags != null && (aceFlags & INHERITED) != 0 ? "Yes" : "No";
    }

    private static String names(long mask, int[] bits, String[] names) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < bits.length; i++) {
            if ((mask & bits[i]) != 0) {
                list.add(names[i]);
            }
        }
        // Names follow table order, and no matching bit yields an empty string.
        return String.join(", ", list);
    }

    private static long parse(String value) {
        // Missing, blank, "-", non-numeric or out-of-range input gives 0 instead of an error.
        // "0x1F01FF" (prefix in any case) and "2032127" both give 2032127.
        if (value == null || value.trim().isEmpty() || "-".equals(value.trim())) {
            return 0;
        }
        String v = value.trim();
        try {
            return v.toLowerCase().startsWith("0x") ? Long.parseLong(v.substring(2), 16) : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
