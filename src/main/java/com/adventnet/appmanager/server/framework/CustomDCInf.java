package com.adventnet.appmanager.server.framework;

import java.util.Properties;

/**
 * A monitor type's own data collection. callMain gets the monitor's settings and gives back the
 * collected values as "key=value" lines, with tables between "&lt;--table NAME starts--&gt;" and
 * "&lt;--table NAME ends--&gt;" (a header line and rows, columns ending in "\t|").
 * CheckAuthentication tries the settings before the monitor is added, setting "authentication"
 * (passed/failed) and "error".
 */
public interface CustomDCInf
{
    String callMain(Properties props);

    Properties CheckAuthentication(Properties props);
}
