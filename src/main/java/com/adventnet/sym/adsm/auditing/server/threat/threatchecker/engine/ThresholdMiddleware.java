/*
 * Chain link that requires at least count events cached under a correlation key in the group's
 * eventsCountMap, which is not split by domain; domainName is only passed on to the next link.
 * check runs the disk-to-heap switch, then forwards the time of the count-th cached event.
 * removeFromCache takes the first count events off the list, copying only the required columns
 * into threatData, drops the key once its list is empty, and continues down the chain.
 */
package com.adventnet.sym.adsm.auditing.server.threat.threatchecker.engine;

import com.adventnet.sym.adsm.auditing.server.threat.cache.switcher.ThreatCacheSwitcher;
import com.adventnet.sym.adsm.auditing.server.threat.cache.util.CacheMaintainer;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group.ThreatGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

//any number of event check and within time check

public class ThresholdMiddleware extends Middleware {
	private static Logger logger = Logger.getLogger(ThresholdMiddleware.class.getName());
    /**
     * Minimum list size in check and the number of events taken in removeFromCache.
     */
    private int count;
    private int countWithin;
    private String[] correlationKeys;
    private ThreatGroup threatGroup;
    private int thresholdTime;
    private Set<String> requiredColumns;
 
    public ThresholdMiddleware(int count, int countWithin, String[] correlationKeys, ThreatGroup threatGroup, int thresholdTime, Set<String> requiredColumns) {
        this.count = count;
        this.countWithin = countWithin;
        this.correlationKeys = correlationKeys;
        this.threatGroup = threatGroup;
        this.thresholdTime = thresholdTime;
        this.requiredColumns = requiredColumns;
    }
 
    public Set<String> getRequiredColumns() {
		return requiredColumns;
	}

	public void setRequiredColumns(Set<String> requiredColumns) {
		this.requiredColumns = requiredColumns;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCountWithin() {
		return countWithin;
	}

	public void setCountWithin(int countWithin) {
		this.countWithin = countWithin;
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

	public int getThresholdTime() {
		return thresholdTime;
	}

	public void setThresholdTime(int thresholdTime) {
		this.thresholdTime = thresholdTime;
	}

	@Override
    public boolean check(String domainName,String correlationKey, int previousEventTime) {    	
    	// The switch runs before the lookup so the size test below reads eventsCountMap after it.
    	ThreatCacheSwitcher.switchCacheToHeapFromDisk(threatGroup.eventsCountMap,
				threatGroup.persistEventsCountMap, correlationKey);
          if(CacheMaintainer.getFromCache(threatGroup.eventsCountMap, correlationKey) != null){
	        // Example: with count 5 and 7 cached events the test passes and the time of the fifth
	        // event, index 4, is handed to the next link; with 4 events the method returns false.
	        if(CacheMaintainer.getFromCache(threatGroup.eventsCountMap, correlationKey).size() >= getCount())
	        {
	        	return checkNext(domainName,correlationKey, ((DefaultSchema) CacheMaintainer.getFromCache(threatGroup.eventsCountMap, correlationKey).get(getCount()-1)).getTimeGenerated());
	        }
	    }
	    return false;
    }

	@Override
	public boolean removeFromCache(ArrayList<HashMap<String,Object>> threatData,String domainName, String correlationKey) {
        if(CacheMaintainer.getFromCache(threatGroup.eventsCountMap, correlationKey) != null){
        	ArrayList<DefaultSchema> eventCounters = CacheMaintainer.getFromCache(threatGroup.eventsCountMap, correlationKey);
	        // Each pass reads index 0 and then removes it, so the loop consumes the first count
	        // entries in list order; the list needs at least count entries, which check verified.
	        for(int i = 0; i < count; i++){
	        	HashMap<String,Object> eventData = new HashMap<>(); 
	        	DefaultSchema defaultSchema = eventCounters.get(0);
	        	// Only columns in requiredColumns are copied into a fresh map per event; a column
	        	// absent from schemaMap is stored with a null value.
	        	Iterator<String> columnIter = requiredColumns.iterator();
				while(columnIter.hasNext()){
					String columnName = columnIter.next();
					eventData.put(columnName,defaultSchema.schemaMap.get(columnName));
				}
				threatData.add(eventData);
				// Removing index 0 shifts the remaining entries down, so the next pass reads the
				// following event.
				eventCounters.remove(0);
	        }
        	// The key is dropped only when the list is empty; events beyond the first count stay
        	// cached for later checks.
        	if(CacheMaintainer.getFromCache(threatGroup.eventsCountMap, correlationKey).size()==0){    	
        		CacheMaintainer.removeFromCache(threatGroup.eventsCountMap, correlationKey);
        	}
        	// The next link's removal runs after this list is trimmed; its result is not passed
        	// back, and this method returns false either way.
        	removeNext(threatData,domainName, correlationKey);
		}
		return false;
	}

	public Set<String> getRequiredColumnsNeeded() {
		return requiredColumns;
	}
}
