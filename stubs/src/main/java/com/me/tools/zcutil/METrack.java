/* Stand-in for the framework class com.me.tools.zcutil.METrack: the usage tracker that uploads product usage to the
   maker's service. That service is not reachable here, so this plain stand-in keeps its settings and uploads nothing. */
package com.me.tools.zcutil;

import java.util.Properties;

public class METrack implements Runnable {

    private static volatile boolean enabled = true;
    private static volatile Properties proxy;

    private final String confDir;
    private final String homeDir;
    private final String appName;

    public METrack(String confDir, String homeDir, String appName, Object options) {
        this.confDir = confDir;
        this.homeDir = homeDir;
        this.appName = appName;
    }

    @Override
    public void run() {
        // nothing to upload to: the tracker's service is the maker's
    }

    public static void ZCScheduler(Properties proxySettings) {
        proxy = proxySettings;
    }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static void shutdown() {
        enabled = false;
    }
}
