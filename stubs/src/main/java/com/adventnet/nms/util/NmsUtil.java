/* Stand-in for the framework class com.adventnet.nms.util.NmsUtil: the network management host that the
   application monitor was built on. It is not part of this server, so this plain stand-in gives its in-memory
   topology and data collection APIs by name, its home (server.home) and this server's role (1, the standalone
   server). */
package com.adventnet.nms.util;

import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.topodb.TopoAPI;

public class NmsUtil {

    public static String AIM_ROOT = System.getProperty("server.home", ".");

    private static final TopoAPI TOPO = new TopoAPI();
    private static final ApplnDataCollectionAPI DATA_COLLECTION = new ApplnDataCollectionAPI();

    public static Object getAPI(String name) {
        switch (name) {
            case "TopoAPI":
                return TOPO;
            case "ApplnDataCollectionAPI":
                return DATA_COLLECTION;
            default:
                return null;
        }
    }

    /** The text of the message key; the host's messages are in English, the key itself. */
    public static String GetString(String key) {
        return key;
    }

    /** Whether the database was made on this start: the flag file server.home/conf/.freshstart exists. */
    public static boolean isFreshStart() {
        return new java.io.File(AIM_ROOT, "conf" + java.io.File.separator + ".freshstart").exists();
    }

    public static int getServerRole() {
        return 1;
    }
}
