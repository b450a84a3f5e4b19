/*
 * Describes this product to the versioning library: its name, its current build number as its
 * version, and how two build strings compare.
 */
package com.adventnet.sym.adsm.common.server.deltaagent;

import com.adventnet.sym.adsm.common.server.Version;
import com.zoho.versioning.Component;
import com.zoho.versioning.PatchType;

public class ADAPVersioning implements Component {

    /**
     * Both strings are parsed as whole numbers, so "100" ranks above "99"; a non-numeric or null
     * string throws NumberFormatException.
     */
    @Override
    public int compare(String version1, String version2) {
        Integer int1 = new Integer(version1);
        Integer int2 = new Integer(version2);
        return int1.compareTo(int2);
    }

    /**
     * Checks the given build against version(): an equal string, case ignored, is SAME, and one
     * that passes none of the greater-than tests falls through to LOWER; a non-numeric string
     * throws NumberFormatException.
     */
    @Override
    public PatchType getPatchType(String version) {
        if (version.equalsIgnoreCase(version())) {
            return PatchType.SAME;
        } else if ((Double.parseDouble(version) / 1000)  > (Double.parseDouble(version()) / 1000)) {
            return PatchType.MAJOR;
        } else if (Double.parseDouble(version) % 1000 / 100 > Double.parseDouble(version()) % 1000 / 100) {
            return PatchType.MINOR;
        } else if (Double.parseDouble(version) % 10 > Double.parseDouble(version()) % 10) {
            return PatchType.MAINTENANCE;
        } else {
            return PatchType.LOWER;
        }
    }

    @Override
    public String name() {
        return "CalvoDex ADAudit Plus";
    }

    /**
     * The latest build number as a plain decimal string, the same form that compare and
     * getPatchType parse.
     */
    @Override
    public String version() {
        return Integer.toString(Version.LATEST.buildNumber());
    }

    @Override
    public String description() {
        return "CalvoDex ADAudit Plus";
    }

    @Override
    public String[] componentType() {
        return new String[]{};
    }

    /**
     * Declares a single dependency, on the component named Versioning at the listed version.
     */
    @Override
    public String[][] dependencies() {
        return new String[][]{{"Versioning", "7.2.51"}};
    }
}
