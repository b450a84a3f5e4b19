package com.adventnet.appmanager.server.dao;

/**
 * A monitor's row of AM_ManagedObject, as MGUtil.createManagedApplication adds it.
 */
public class AMManagedObject
{
    private final int resourceId;

    public AMManagedObject(int resourceId)
    {
        this.resourceId = resourceId;
    }

    public int getRESOURCEID()
    {
        return resourceId;
    }
}
