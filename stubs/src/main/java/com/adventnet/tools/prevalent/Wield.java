/* Stand-in for the framework class com.adventnet.tools.prevalent.Wield: the licence validator. A licence is valid only
   when signed by the maker, and no such licence or key is available here, so this validator finds no licence:
   validation fails, the user type is the free edition's "F", no module is licensed (its licensed properties are
   empty, but for the workstations' count, which is 0) and no evaluation days are left. */
package com.adventnet.tools.prevalent;

import java.util.Properties;

public class Wield {

    private static final Wield INSTANCE = new Wield();

    public static Wield getInstance() {
        return INSTANCE;
    }

    /** Validates the licence of the product under homeDir: there is no signed licence, so it fails. */
    public boolean validateInvoke(String title, String homeDir, boolean showDialog, String licenseDir, boolean silent) {
        return false;
    }

    /** "F", the free edition, when no licence has been purchased. */
    public String getUserType() {
        return "F";
    }

    /** The edition of the licence: with none, the lowest one. */
    public String getLicenseTypeString() {
        return "Standard";
    }

    /** The licensed properties of the module; empty when it is not licensed, but for "WorkStation": its count, 0. */
    public Properties getModuleProperties(String module) {
        Properties properties = new Properties();
        if ("WorkStation".equals(module)) {
            properties.setProperty("NumberOfWorkStations", "0");
        }
        return properties;
    }

    public long getEvaluationDays() {
        return 0L;
    }

    public String getEvaluationExpiryDate() {
        return "";
    }
}
