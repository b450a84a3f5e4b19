package com.adventnet.la.util.dm;

import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataObject;

import java.util.List;

/**
 * The management interface of the data management service: the server creates, starts and stops it
 * as one of its services, and the task groups of its configuration file can be started, stopped or
 * run at once from a JMX console.
 */
public interface DataManagementMBean extends Service
{
    public void create(DataObject serviceDO);

    public void start();

    public void stop();

    public void destroy();

    public String showStatus();

    public String getFileName();

    public void setFileName(String fileName);

    public void startTaskGroup(String name);

    public void runTaskGroupNow(String name);

    public void stopTaskGroup(String name);

    public void executeTaskGroups(List taskGroups);
}
