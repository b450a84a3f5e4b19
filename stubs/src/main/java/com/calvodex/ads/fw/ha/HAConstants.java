// Stands in for the directory products' high-availability names (com.calvodex.ads.fw.ha.HAConstants).
package com.calvodex.ads.fw.ha;

public interface HAConstants {

    /** The fail-over service's settings file. */
    String HA_FOS = "HA_FOS";
}
