/* Stand-in for the framework class com.adventnet.tools.prevalent.Validation: reads the validated licence. As with
   Wield, no licence signed by the maker is available here, so none validates and nothing is licensed. */
package com.adventnet.tools.prevalent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

public class Validation {

    private static final Validation INSTANCE = new Validation();

    public static Validation getInstance() {
        return INSTANCE;
    }

    public boolean doValidation(String homeDir, String userType, String licenseFile, boolean showDialog, boolean silent) {
        return Wield.getInstance().validateInvoke(userType, homeDir, showDialog, licenseFile, silent);
    }

    /** Copies the licence file to the licence of the installation under homeDir. */
    public void copyLicenseFile(String homeDir, String licenseFile) throws Exception {
        File from = new File(homeDir, licenseFile);
        File to = new File(homeDir, "classes" + File.separator + "AdventNetLicense.xml");
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public String getUserType() {
        return Wield.getInstance().getUserType();
    }

    public Properties getModuleProperties(String module) {
        return Wield.getInstance().getModuleProperties(module);
    }

    public long getEvaluationDays() {
        return Wield.getInstance().getEvaluationDays();
    }

    public String getEvaluationExpiryDate() {
        return Wield.getInstance().getEvaluationExpiryDate();
    }

    /** Product and licensee of the licence: none. */
    public String getProductName() {
        return "";
    }

    public String getCompanyName() {
        return "";
    }
}
