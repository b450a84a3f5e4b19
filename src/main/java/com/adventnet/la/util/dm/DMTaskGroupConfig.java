package com.adventnet.la.util.dm;

import java.util.Properties;
import java.util.Vector;

/**
 * A task group of the configuration file: its tasks in file order, its properties ("tx" = "task"
 * runs each process in a transaction of its own, "scheduler" names a scheduler shared with other
 * groups) and whether its cyclic tasks run once at once when scheduled.
 */
public class DMTaskGroupConfig
{
    String name = null;
    boolean scheduleOption = false;
    private final Vector tasks = new Vector();
    private final Properties properties = new Properties();

    public String getName()
    {
        return name;
    }

    public Vector getTasks()
    {
        return tasks;
    }

    void addTask(DMTaskConfig task)
    {
        tasks.addElement(task);
    }

    public String getProperty(String name)
    {
        return properties.getProperty(name);
    }

    void setProperty(String name, String value)
    {
        properties.setProperty(name, value);
    }

    public boolean getScheduleOption()
    {
        return scheduleOption;
    }
}
