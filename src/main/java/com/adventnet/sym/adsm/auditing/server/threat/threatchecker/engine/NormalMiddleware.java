/*
 * Chain link that requires a single cached event per domain and correlation key. check first calls
 * ThreatCacheSwitcher.switchCacheToHeapFromDisk with the domain's eventsMap and persistEventsMap,
 * then accepts only if the cached event's time passes ThreatThresholdChecker against the time
 * handed down from the previous link, and forwards its own event time to the next link.
 * removeFromCache collects the event's data into threatData and deletes it, looking in
 * persistEventsMap before eventsMap.
 */
package com.adventnet.sym.adsm.auditing.server.threat.threatchecker.engine;

import com.adventnet.sym.adsm.auditing.server.threat.cache.switcher.ThreatCacheSwitcher;
import com.adventnet.sym.adsm.auditing.server.threat.cache.util.CacheMaintainer;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group.ThreatGroup;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatThresholdChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Logger;

//any condition which has to be checked for one event to occur

public class NormalMiddleware extends Middleware {
	private static Logger logger = Logger.getLogger(NormalMiddleware.class.getName());
    private Middleware next;
    /**
     * Stored and exposed by accessors; check and removeFromCache use their correlationKey argument
     * instead.
     */
    private String[] correlationKeys;
    private ThreatGroup threatGroup;
    /**
     * Passed as the third argument to ThreatThresholdChecker.checkThresholdTime in check.
     */
    private int thresholdTime;
    private Set<String> requiredColumns;
 
    public NormalMiddleware(String[] correlationKeys, ThreatGroup threatGroup, int thresholdTime, Set<String> requiredColumns) {
        this.correlationKeys = correlationKeys;
        this.threatGroup = threatGroup;
        this.thresholdTime = thresholdTime;
        this.requiredColumns = requiredColumns;
    }
 
    public String[] getCorrelationKey() {
		return correlationKeys;
	}

	public void setCorrelationKey(String[] correlationKeys) {
		this.correlationKeys = correlationKeys;
	}

	public ThreatGroup getThreatGroup() {
		return threatGroup;
	}

	public void setThreatGroup(ThreatGroup threatGroup) {
		this.threatGroup = threatGroup;
	}
	
	public Set<String> getRequiredColumns() {
		return requiredColumns;
	}

	public void setRequiredColumns(Set<String> requiredColumns) {
		this.requiredColumns = requiredColumns;
	}

	public int getThresholdTime() {
		return thresholdTime;
	}

	public void setThresholdTime(int thresholdTime) {
		this.thresholdTime = thresholdTime;
	}

	public boolean check(String domainName,String correlationKey, int previousEventTime) 
    {
    	
    	// The switch runs before the lookup below, which reads only eventsMap for this domain.
    	ThreatCacheSwitcher.switchCacheToHeapFromDisk(threatGroup.eventsMap.get(domainName),
				threatGroup.persistEventsMap.get(domainName), correlationKey);
    	
        // A missing entry returns false without visiting the next link. Example: if the previous
        // link passed 1000 and the cached event was generated at 1200, checkThresholdTime(1200,
        // 1000, thresholdTime) decides, and on success 1200 becomes the previous time for the next
        // link.
        if(CacheMaintainer.getFromCache(threatGroup.eventsMap.get(domainName), correlationKey) != null && ThreatThresholdChecker.checkThresholdTime(CacheMaintainer.getFromCache(threatGroup.eventsMap.get(domainName), correlationKey).getTimeGenerated(), previousEventTime, thresholdTime)) {
        	return checkNext(domainName,correlationKey,CacheMaintainer.getFromCache(threatGroup.eventsMap.get(domainName), correlationKey).getTimeGenerated());
        }
        return false;
    }

	@Override
	public boolean removeFromCache(ArrayList<HashMap<String,Object>> threatData,String domainName, String correlationKey) {
        // persistEventsMap is tried first, so when both maps hold the key, only its entry is
        // collected and removed and the eventsMap entry stays. fillEventData returns the event's
        // own schemaMap, so threatData holds that map object, not a copy.
        if(CacheMaintainer.getFromCache(threatGroup.persistEventsMap.get(domainName), correlationKey) != null) {
			threatData.add(ThreatCheckServer.fillEventData(CacheMaintainer.getFromCache(threatGroup.persistEventsMap.get(domainName), correlationKey)));
        	CacheMaintainer.removeFromCache(threatGroup.persistEventsMap.get(domainName), correlationKey);
			return removeNext(threatData,domainName,correlationKey);
        }else if(CacheMaintainer.getFromCache(threatGroup.eventsMap.get(domainName), correlationKey) != null) {
			threatData.add(ThreatCheckServer.fillEventData(CacheMaintainer.getFromCache(threatGroup.eventsMap.get(domainName), correlationKey)));
        	CacheMaintainer.removeFromCache(threatGroup.eventsMap.get(domainName), correlationKey);
			return removeNext(threatData,domainName,correlationKey);
        }
		// Neither map holds the key: returns false and the links after this one are not visited.
		return false;
	}

    public Set<String> getRequiredColumnsNeeded() {
		return requiredColumns;
	}
}
