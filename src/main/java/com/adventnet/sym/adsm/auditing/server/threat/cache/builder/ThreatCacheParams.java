/*
 * Holds the sizing and expiry settings for each threat cache, loaded once from the
 * AUDThreatCacheParam table. The static block fills NON_GROUP_CACHE_MAP when the class is first
 * initialised, with one entry per row keyed by CACHE_NAME. The constructor picks the heap unit:
 * megabytes from a share of ClientIPCacheManager.maxHeapSize when a percentage is given, otherwise
 * a plain entry count.
 */
package com.adventnet.sym.adsm.auditing.server.threat.cache.builder;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.cache.ClientIPCacheManager;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;

import java.util.HashMap;
import java.util.Iterator;

import org.ehcache.config.ResourceUnit;
import org.ehcache.config.units.EntryUnit;
import org.ehcache.config.units.MemoryUnit;

public class ThreatCacheParams {
    
    /**
     * Keyed by cache name. A duplicate name in the table keeps the values of the row read last.
     */
    public static final HashMap<String,ThreatCacheParams> NON_GROUP_CACHE_MAP = new HashMap();
    public final long heapSize;
    public final ResourceUnit heapresourceUnit;
    public final long diskSize;
    public final long ttlInHeap;
    public final long ttlInDisk;
    /**
     * Bytes per megabyte, used to turn a heap share in bytes into MB.
     */
    private static final int MB = 1024*1024 ;
    static {

        populateNonGroupCacheMap();
    }
    
    
    
    public ThreatCacheParams(  final long heapCount,final Float heapPercent, final long diskSize, final long ttlInHeap,final long ttlInDisk) {
	// heapPercent must not be null, as it is unboxed here. Zero selects the entry-count mode.
	if(heapPercent.floatValue()!=0)
	{
	    this.heapresourceUnit =  MemoryUnit.MB;
	    // Example: a maxHeapSize of 1073741824 bytes at 25 percent gives 268435456 bytes, and
	    // dividing by MB gives 256 MB. The cast truncates any fraction.
	    this.heapSize = (long)((ClientIPCacheManager.maxHeapSize*(heapPercent/100))/MB);
	}
	else
	{
	    this.heapresourceUnit =  EntryUnit.ENTRIES;
	    // With no percentage, heapCount is the limit in cache entries.
	    this.heapSize = heapCount;
	}
        
        this.diskSize = diskSize;
        this.ttlInHeap = ttlInHeap;
        this.ttlInDisk = ttlInDisk;
    }
    
    

    /**
     * Populate non-groups map with database values.
     */
    private static void populateNonGroupCacheMap() {
        DataObject dataObject =DataObjectUtill.getDataObjectFromCriteria("AUDThreatCacheParam", null);
        try {
            // An empty table leaves the map empty.
            if (!dataObject.isEmpty()) {
                Iterator<Row> iterator = null;
                iterator = dataObject.getRows("AUDThreatCacheParam");
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    ThreatCacheParams.NON_GROUP_CACHE_MAP.put(row.getString("CACHE_NAME"),new ThreatCacheParams(row.getInt("HEAP_COUNT"),row.getFloat("HEAP_PERCENT"), row.getInt("DISK_SIZE"), row.getInt("TTL_IN_HEAP"),
                            row.getInt("TTL_IN_DISK")));
                }
            }
        } catch (DataAccessException e) {
            // Wrapping in an unchecked exception makes it escape the static initialiser, so
            // loading the class fails.
            throw new RuntimeException(e);
        }

    }
}
