package com.adventnet.la.util.dm;

/**
 * What the task groups of one configuration file share: the name their scheduler threads carry.
 */
public class DMContext
{
    private final String name;

    public DMContext(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
