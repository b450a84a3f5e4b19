/*
 * Moves every entry of GoldenTicketDetector's heap logon-event cache into its persistent logon
 * cache through CacheMaintainer.copyHeapCacheToDisk, which clears both caches on failure.
 */
package com.adventnet.sym.adsm.auditing.server.threat.cache.switcher;

import com.adventnet.sym.adsm.auditing.server.threat.cache.util.CacheMaintainer;
import com.adventnet.sym.adsm.auditing.server.threat.category.goldenticket.GoldenTicketDetector;

public class LogonEventsCacheSwitcher implements CacheSwitcher {

    @Override
    public void dumpTopersistence() {
        CacheMaintainer.copyHeapCacheToDisk(GoldenTicketDetector.logonEventsMap, GoldenTicketDetector.logonPersistEventsMap);
    }

}
