/*
 * Holds the data collection settings of one monitored resource. Both constructors fix the id and
 * name. The longer constructor also sets the host, port, sign-in and database name; with the
 * shorter one these stay empty strings and port 0. The getters only read the fields.
 */
package com.adventnet.appmanager.server.framework.datacollection;

/**
 * The data collection settings of one monitored resource: its id and resource name, and for a
 * database the host, port, sign-in and database (instance) name.
 */
public class ResourceConfig
{
    private final int resourceID;
    private final String resourceName;
    /**
     * Text fields start as empty strings rather than null, so a resource built with the
     * two-argument constructor gives "" for them.
     */
    private String hostName = "";
    private int applnDiscPort;
    private String userName = "";
    private String password = "";
    private String databaseName = "";

    public ResourceConfig(int resourceID, String resourceName)
    {
        this.resourceID = resourceID;
        this.resourceName = resourceName;
    }

    public ResourceConfig(int resourceID, String resourceName, String hostName, int applnDiscPort, String userName, String password, String databaseName)
    {
        // Sets the id and name first, then overwrites the defaults; null arguments are stored as
        // given.
        this(resourceID, resourceName);
        this.hostName = hostName;
        this.applnDiscPort = applnDiscPort;
        this.userName = userName;
        this.password = password;
        this.databaseName = databaseName;
    }

    public int getresourceID()
    {
        return resourceID;
    }

    public String getResourceName()
    {
        return resourceName;
    }

    public String getHostName()
    {
        return hostName;
    }

    public int getApplnDiscPort()
    {
        return applnDiscPort;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getPassword()
    {
        return password;
    }

    public String getDatabaseName()
    {
        return databaseName;
    }
}
