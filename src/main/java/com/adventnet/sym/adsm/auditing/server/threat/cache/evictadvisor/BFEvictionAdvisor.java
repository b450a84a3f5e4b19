package com.adventnet.sym.adsm.auditing.server.threat.cache.evictadvisor;

import com.adventnet.sym.adsm.auditing.server.threat.category.bruteforce.BruteforceAttackDetector;
import com.adventnet.sym.adsm.auditing.server.threat.util.SortedArrayList;

import java.util.logging.Logger;

import org.ehcache.config.EvictionAdvisor;

/**
 * Advisor for the brute-force counter cache. Before a non-empty counter list leaves the heap
 * cache, it is copied into BruteforceAttackDetector.persistEventsCountMap.
 */
public class BFEvictionAdvisor<K, V> implements EvictionAdvisor<K, V> {

    private static final Logger LOGGER = Logger.getLogger(BFEvictionAdvisor.class.getName());

    /**
     * class: SingletonHolder.
     * Implemented to provide BFEvictionAdvisor reference.
     */
    private static class SingletonHolder {
        public static final BFEvictionAdvisor INSTANCE = new BFEvictionAdvisor();
    }

    /**
     * Constructor: BFEvictionAdvisor.
     * Implemented to initialize BFEvictionAdvisor.
     */
    private BFEvictionAdvisor() {
    }

    /**
     * method: getInstance.
     * Implemented to provide BFEvictionAdvisor class object.
     */
    public static BFEvictionAdvisor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * method: adviseAgainstEviction.
     * Implemented to advise against eviction.
     */
    public boolean adviseAgainstEviction(K key, V value) {

        String correlationKeyValue = (String) key;
        LOGGER.info(" BFEvictionAdvisor : Checking at eviction" + correlationKeyValue);
        if (((SortedArrayList) value).size() != 0) {
            // Locking on the interned key gives every thread that synchronizes on an equal key
            // string one shared monitor. This way the copy does not interleave with other work on
            // the same key.
            synchronized (correlationKeyValue.intern()) {
                LOGGER.info("going to check threat :BFEvictionAdvisor : Key :" + correlationKeyValue);
                //moving to disk persist map
                BruteforceAttackDetector.persistEventsCountMap.put(correlationKeyValue, (SortedArrayList) value);
            }

        }
        // False never holds the entry back, so it is evicted after the copy. Empty lists are
        // evicted without being copied.
        return false;
    }
}
