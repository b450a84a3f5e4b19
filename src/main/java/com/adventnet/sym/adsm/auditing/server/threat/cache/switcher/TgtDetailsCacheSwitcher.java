/*
 * Moves every entry of PassTheTicketDetector's heap TGT cache into its persistent TGT cache
 * through CacheMaintainer.copyHeapCacheToDisk, which clears both caches on failure.
 */
package com.adventnet.sym.adsm.auditing.server.threat.cache.switcher;

import com.adventnet.sym.adsm.auditing.server.threat.cache.util.CacheMaintainer;
import com.adventnet.sym.adsm.auditing.server.threat.category.passtheticket.PassTheTicketDetector;

public class TgtDetailsCacheSwitcher implements CacheSwitcher {

    @Override
    public void dumpTopersistence() {
        CacheMaintainer.copyHeapCacheToDisk(PassTheTicketDetector.tgtMap, PassTheTicketDetector.tgtPersistMap);
    }
}
