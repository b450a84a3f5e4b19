/*
 * Buffers object rows keyed by GUID and writes them in batches on its own thread through
 * DBObjectUtil.addOrUpdate, then records results for each generation. A caller must register a
 * generation with setProps before calling addToQueue for it, because addToQueue reads that
 * generation's property table. The worker thread waits up to 300 ms or until notified. It then
 * swaps out the pending buffers under the obj lock and writes them outside that lock. isCompleted
 * reports a generation as done once its queued guids are gone and processResult has set its flag
 * back to "true".
 */
package com.adventnet.sym.adsm.common.server.objects;

import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ObjectUpdateQueue extends Thread {

    /**
     * Set by shutDown(); run checks it before each wait-and-process cycle, so a cycle already
     * started still finishes.
     */
    private boolean shutDown = false;

    /**
     * Distinct GUIDs waiting for the next batch; process replaces it with a fresh list each time.
     */
    private ArrayList guidList = null;
    /**
     * Table name mapped to the accumulated row list for base rows; relationalTableRowMap holds the
     * same shape for relational rows.
     */
    private Hashtable tableRowMap = null;
    private Hashtable relationalTableRowMap = null;
    /**
     * Lock shared by callers and the worker thread for the pending buffers and the per-generation
     * property tables.
     */
    private Object obj = new Object();
    /**
     * Running count of GUIDs written, logged after each batch and reset to zero by setProps.
     */
    private int totalCount = 0;
    /**
     * Maps a generation id to a table holding resultTableName, resultHandling, isCompleted (the
     * strings "true"/"false"), ldapQuery, isUSNCookie, isCookie and the pending guids list.
     */
    private Hashtable generationIdPropMap = null;

    private String baseTableName = null;
    protected String tableKey = "OBJECT_GUID";
    public static Logger reportLogger = Logger.getLogger("ReportLogger");

    public ObjectUpdateQueue(String tableName, String domainName)
    {
        super("ObjectUpdateQueue "+ tableName + " " + domainName);
        reportLogger.log(Level.INFO,"Initialiazing Report Queue");
        guidList = new ArrayList();
        tableRowMap = new Hashtable();
        relationalTableRowMap = new Hashtable();
        generationIdPropMap = new Hashtable();
        // The thread starts inside the constructor, so run may already be looping before the
        // constructor returns.
        start();
        totalCount = 0;
    }

    /**
     * After shutDown this returns true whatever is pending. Otherwise it returns false while the
     * generation still has queued guids or its flag reads "false".
     */
    public boolean isCompleted(Long generationId)
    {
        if(shutDown)
        {
            if(guidList.size() > 0)
            {
                reportLogger.log(Level.INFO,"BUG : It Should not happen "+guidList);
            }
            return true;
        }
        Hashtable genProp = (Hashtable)generationIdPropMap.get(generationId);
        ArrayList guids = (ArrayList)genProp.get("guids");
        if(guids != null && guids.size() > 0)
        {
            return false;
        }

        if(genProp.get("isCompleted").equals("false"))
        {
            return false;
        }
        return true;
    }

    public void shutDown()
    {
        shutDown = true;
    }

    /**
     * baseTableName and tableKey are shared by all generations, so the latest call decides them
     * for every batch. isCompleted starts as "true", so a generation that never queues anything
     * counts as done.
     */
    public void setProps(Long generationId,Hashtable props)
    {
        baseTableName = (String)props.get("baseTableName");
        if(props.get("tableKey") != null){
            tableKey = (String)props.get("tableKey");
        }
        Hashtable genProp = (Hashtable)generationIdPropMap.get(generationId);
        if(genProp == null)
        {
            genProp = new Hashtable();
        }
        genProp.put("resultTableName",props.get("resultTableName"));
        genProp.put("resultHandling",props.get("resultHandling"));
        genProp.put("isCompleted","true");
        genProp.put("ldapQuery",props.get("ldapQuery"));
        // Stores whether the key is present, not the value it maps to.
        genProp.put("isUSNCookie",props.containsKey("isUSNCookie"));
        generationIdPropMap.put(generationId,genProp);
        totalCount = 0;
    }

    public void setCookie(Long generationId,Boolean isCookie)
    {
        Hashtable genProp = (Hashtable)generationIdPropMap.get(generationId);
        if(genProp!= null)
        {
            genProp.put("isCookie",isCookie);
        }
    }

    /**
     * Synchronized on this, the same monitor addToQueue notifies, so it returns after t ms or as
     * soon as it is notified.
     */
    public synchronized void waitForUpdate(long t) {
        try {
            super.wait(t);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void setUpdateResult(Long generationId)
    {
        Hashtable genProp = (Hashtable)generationIdPropMap.get(generationId);
        genProp.put("updateResult","true");
    }


    /**
     * Holds both this monitor, which notifyAll requires, and obj. A GUID appears only once in
     * guidList, but it is appended to the generation's guids list on every call.
     */
    public synchronized void addToQueue(Long generationId,String guid,Hashtable map,Hashtable relationalMap)
    {
        synchronized (obj)
        {
            if(!guidList.contains(guid))
            {
                guidList.add(guid);
            }
            addToQueue(map,tableRowMap);
            addToQueue(relationalMap,relationalTableRowMap);
            Hashtable genProp = (Hashtable)generationIdPropMap.get(generationId);
            ArrayList guids =(ArrayList) genProp.get("guids");
            genProp.put("isCompleted","false");

             if(guids == null)
             {
                guids = new ArrayList();
             }
             guids.add(guid);
             genProp.put("guids",guids);
             // With 500 or more distinct GUIDs pending, the worker is woken early instead of
             // waiting out the 300 ms.
             if(guidList.size() >= 500)
             {
                 notifyAll();
             }
        }
    }
/**
 * Appends each table's rows from map into the matching list, creating the list on first use. For
 * example, {A:[r1]} merged into {A:[r0]} gives {A:[r0,r1]}, with no removal of duplicates.
 */
private void addToQueue(Hashtable map,Hashtable tableRowMap)
{
    Enumeration enumeration = map.keys();
    while(enumeration.hasMoreElements())
    {
        String tableName = (String)enumeration.nextElement();
        ArrayList source = (ArrayList)map.get(tableName);
        ArrayList destination = (ArrayList)tableRowMap.get(tableName);
        if(destination == null)
        {
            destination = new ArrayList();
            tableRowMap.put(tableName,destination);
        }
        destination.addAll(source);
    }
}

    public void checkForNextUpdate()
    {

    }

    public void process() {
        try {
            ArrayList l = null;
            Hashtable h = null;
            Hashtable relMap = null;
            Hashtable genGuidMap = new Hashtable();
            boolean updateDeletedObjects = true;
            boolean isCookie = false;
            // Swapping the buffers under the lock lets callers keep queueing while the database
            // write runs without it.
            synchronized (obj)
            {
                if (guidList.size() == 0)
                {
                    return;
                }
                l = guidList;
                h = tableRowMap;
                relMap = relationalTableRowMap;
                guidList = new ArrayList();
                tableRowMap = new Hashtable();
                relationalTableRowMap = new Hashtable();
                Enumeration e = generationIdPropMap.keys();
                while(e.hasMoreElements())
                {
                    Long generationId = (Long)e.nextElement();
                    Hashtable genProp = (Hashtable)generationIdPropMap.get(generationId);
                    ArrayList guidList = (ArrayList)genProp.remove("guids");
                    // A generation whose ldapQuery is not "-" passes its guids on for result
                    // handling and turns off the deleted-object update. A "-" generation gets an
                    // empty list, so only its completion flag is handled.
                    if(guidList != null && !genProp.get("ldapQuery").toString().equalsIgnoreCase("-"))
                    {
                        genGuidMap.put(generationId,guidList);
                        updateDeletedObjects = false;
                    }
                    else if(genProp.get("ldapQuery").toString().equalsIgnoreCase("-"))
                    {
                        genGuidMap.put(generationId,new ArrayList());
                    }
                    if((Boolean)genProp.get("isUSNCookie"))
                    {
                        updateDeletedObjects = false;
                    }
                    // When several generations carry isCookie, the last one enumerated decides the
                    // value.
                    if(genProp.containsKey("isCookie"))  {
                        isCookie = (Boolean)genProp.get("isCookie");
                    }
                }
            }
            totalCount += l.size();
            DBObjectUtil.addOrUpdate(baseTableName,tableKey,l,h,relMap,updateDeletedObjects,isCookie);
            processResult(genGuidMap);
            reportLogger.log(Level.INFO,"Completing the Updation with the total count of "+totalCount);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void processResult(Hashtable genGuidMap)
    {
        Enumeration e = genGuidMap.keys();
        while(e.hasMoreElements())
        {
            Long generationId = (Long)e.nextElement();
            ArrayList guidList = (ArrayList)genGuidMap.get(generationId);
            if(guidList != null && guidList.size() > 0)
            {
                updateResult(generationId,guidList);
            }
            // Removing "guids" at the swap means any list present now came from addToQueue calls
            // made after the swap. The generation is marked complete only if no such guids
            // arrived.
            synchronized (obj){
                Hashtable genProp = (Hashtable)generationIdPropMap.get(generationId);
                guidList = (ArrayList)genProp.get("guids");
                if(guidList == null || guidList.size() == 0)
                {
                    genProp.put("isCompleted","true");
                }
            }
            
        }
    }

    private void updateResult(Long generationId, ArrayList guids)
    {
        Hashtable genProp = (Hashtable)generationIdPropMap.get(generationId);
        String resultTableName = (String)genProp.get("resultTableName");
        String resultHandling = (String)genProp.get("resultHandling");
        // Compared ignoring case; any other value writes no result rows.
        if(resultHandling.equalsIgnoreCase("add"))
        {
            ObjectUpdateHandler.addSIDReportResult(generationId,resultTableName,guids);
        }
        else if(resultHandling.equalsIgnoreCase("addOrUpdate"))
        {
            ObjectUpdateHandler.checkAndAddSIDReportResult(generationId,resultTableName,guids);
        }

    }

    public void checkAndProcess() {
        waitForUpdate(300);//wait up to 300 ms unless woken when 500 guids are queued
        process();
    }

    @Override
    public void run() {
        try {
            // Each pass waits and then processes, so a queue below 500 GUIDs is flushed about
            // every 300 ms.
            while(!shutDown) {
                checkAndProcess();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    

}
