package com.adventnet.la.util.dm;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * One process of a task, as its configuration file gives it: the handler class that runs it, the
 * SQL it runs (each statement mapped to the names of the parameters it reads or sets), the SQL or
 * iterative handler whose rows drive repeated runs, and its own parameters.
 */
public class DMProcessConfig
{
    String name = null;
    String className = DMProcessHandler.class.getName();
    /** For a pre process: whether the task should stop its processes when this one fails. */
    boolean abort = false;
    boolean timeBasedGrouping = false;
    boolean disableKeys = false;
    String itHandler = null;
    LinkedHashMap processSQL = new LinkedHashMap();
    LinkedHashMap itSQL = new LinkedHashMap();
    private final Hashtable parameters = new Hashtable();

    public String getName()
    {
        return name;
    }

    public LinkedHashMap getProcessSQL()
    {
        return processSQL;
    }

    /** The iteration SQL; an iterative handler is kept here too, under its class name. */
    public LinkedHashMap getItSQL()
    {
        return itSQL;
    }

    public boolean hasItHandler()
    {
        return itHandler != null;
    }

    public String getItHandler()
    {
        return itHandler;
    }

    /** Whether the iteration SQL's parameters also go to the iterative handler for each row. */
    public boolean isTimeBasedGrouping()
    {
        return timeBasedGrouping;
    }

    /** Whether foreign key checks are turned off while the SQL runs. */
    public boolean disableKeys()
    {
        return disableKeys;
    }

    public Object getParameter(String key)
    {
        return parameters.get(key);
    }

    void setParameter(String key, Object value)
    {
        if (key != null && value != null)
        {
            parameters.put(key, value);
        }
    }

    void addSQL(LinkedHashMap queries, String sql, Vector params)
    {
        queries.put(sql, params);
    }

    /** A new handler of the configured class for each run. */
    public DMProcessHandlerInterface getProcessHandlerInstance() throws Exception
    {
        return (DMProcessHandlerInterface) Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
