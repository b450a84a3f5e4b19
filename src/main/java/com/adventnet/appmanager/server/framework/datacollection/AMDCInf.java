package com.adventnet.appmanager.server.framework.datacollection;

import java.util.Properties;

/** A monitor type's own data collection set-up: schedules the polls of a monitor just added with the given settings. */
public interface AMDCInf
{
    void ScheduleDataCollection(Properties props);
}
