/*
 * Moves every entry of PasswordsprayAttackDetector's heap count cache into its persistent count
 * cache through CacheMaintainer.copyHeapCacheToDisk, which clears both caches on failure.
 */
package com.adventnet.sym.adsm.auditing.server.threat.cache.switcher;

import com.adventnet.sym.adsm.auditing.server.threat.cache.util.CacheMaintainer;
import com.adventnet.sym.adsm.auditing.server.threat.category.passwordspray.PasswordsprayAttackDetector;

public class PasswordSprayCacheSwitcher implements CacheSwitcher {

    @Override
    public void dumpTopersistence() {
        CacheMaintainer.copyHeapCacheToDisk(PasswordsprayAttackDetector.eventsCountMap, PasswordsprayAttackDetector.persistEventsCountMap);
    }
}
