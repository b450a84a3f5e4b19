// Stands in for the backup product's paths (com.calvodex.rmp.util.RmpPaths): its home is the folder that the
// system property rmp.home names, else <server.home>/rmp; the search engine it needs lies under it.
package com.calvodex.rmp.util;

import java.io.File;

public class RmpPaths {
    public static final String RMP_ROOT_DIR = System.getProperty("rmp.home",
            System.getProperty("server.home", "server") + File.separator + "rmp");
    public static final String ES_PATH = RMP_ROOT_DIR + File.separator + "elasticsearch";
    public static final String ES_BIN = ES_PATH + File.separator + "bin";
}
