package com.adventnet.sym.adsm.common.server;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The running actions (add, update, scheduleUpdate, delete ...) of each domain, one
 * ProcessObject per domain; process starts an action on its own thread.
 */
public class DomainProcess
{
    private static final DomainProcess INSTANCE = new DomainProcess();
    private final Map<String, ProcessObject> processObjects = new ConcurrentHashMap<String, ProcessObject>();

    private DomainProcess()
    {
    }

    public static DomainProcess getInstance()
    {
        return INSTANCE;
    }

    private ProcessObject get(String domainName)
    {
        return processObjects.computeIfAbsent(domainName, ProcessObject::new);
    }

    /** Starts the action for the domain under the key. */
    public void process(String key, String domainName, Long loginId, String action, Hashtable props)
    {
        get(domainName).startProcess(key, loginId, action, props);
    }

    /** Registers the action as running for the domain without starting work. */
    public void set(String key, String domainName, String action)
    {
        get(domainName).set(key, action);
    }

    /** Marks the action of the key as done. */
    public void finished(String key, String domainName)
    {
        get(domainName).finished(key);
    }

    /** The actions still running for the domain. */
    public ArrayList getCurrentActions(String domainName)
    {
        return get(domainName).getCurrentActions();
    }
}
