package com.adventnet.appmanager.server.framework;

import java.util.Hashtable;

/** The scheduled key-value monitors: resource id to its AM_KeyValueDataCollector. */
public class AMScriptProcess
{
    public static Hashtable<String, Object> resid_instance = new Hashtable<String, Object>();
}
