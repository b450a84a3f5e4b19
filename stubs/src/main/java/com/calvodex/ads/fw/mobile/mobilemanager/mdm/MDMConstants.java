// Stands in for the directory products' mobile device management names (com.calvodex.ads.fw.mobile.mobilemanager.mdm.MDMConstants).
package com.calvodex.ads.fw.mobile.mobilemanager.mdm;

import java.io.File;

public class MDMConstants {

    /** Where the device profiles are written (ends with the separator). */
    public static final String MDM_CERTS_DIR = ".." + File.separator + "MPM" + File.separator + "Certificates" + File.separator;
}
