/*
 * Moves every entry of BruteforceAttackDetector's heap count cache into its persistent count cache
 * through CacheMaintainer.copyHeapCacheToDisk, which clears both caches if the copy fails.
 */
package com.adventnet.sym.adsm.auditing.server.threat.cache.switcher;

import com.adventnet.sym.adsm.auditing.server.threat.cache.util.CacheMaintainer;
import com.adventnet.sym.adsm.auditing.server.threat.category.bruteforce.BruteforceAttackDetector;

public class BruteForceCacheSwitcher implements CacheSwitcher {

    @Override
    public void dumpTopersistence() {
        CacheMaintainer.copyHeapCacheToDisk(BruteforceAttackDetector.eventsCountMap, BruteforceAttackDetector.persistEventsCountMap);
    }

}
