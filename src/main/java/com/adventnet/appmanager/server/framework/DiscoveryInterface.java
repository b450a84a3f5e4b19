package com.adventnet.appmanager.server.framework;

import java.util.Properties;

/**
 * A monitor type that can be found on a host: discover tells from the host and port settings
 * whether the application answers there.
 */
public interface DiscoveryInterface
{
    Properties discover(Properties config);
}
