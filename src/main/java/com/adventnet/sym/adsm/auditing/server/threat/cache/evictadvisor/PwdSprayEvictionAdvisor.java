/*
 * Ehcache eviction advisor for the password-spray counter cache, whose values are SortedArrayList
 * event lists. When an entry is about to be evicted, a non-empty list is copied under the same key
 * into PasswordsprayAttackDetector.persistEventsCountMap. One shared instance comes from
 * getInstance.
 */
package com.adventnet.sym.adsm.auditing.server.threat.cache.evictadvisor;

import com.adventnet.sym.adsm.auditing.server.threat.category.passwordspray.PasswordsprayAttackDetector;
import com.adventnet.sym.adsm.auditing.server.threat.util.SortedArrayList;

import java.util.logging.Logger;

import org.ehcache.config.EvictionAdvisor;

public class PwdSprayEvictionAdvisor<K, V> implements EvictionAdvisor<K, V> {

    private static final Logger LOGGER = Logger.getLogger(PwdSprayEvictionAdvisor.class.getName());

    /**
     * class: SingletonHolder.
     * Implemented to provide PwdSprayEvictionAdvisor reference.
     */
    private static class SingletonHolder {
        public static final PwdSprayEvictionAdvisor INSTANCE = new PwdSprayEvictionAdvisor();
    }

    /**
     * Constructor: PwdSprayEvictionAdvisor.
     * Implemented to initialize PwdSprayEvictionAdvisor.
     */
    private PwdSprayEvictionAdvisor() {
    }

    /**
     * method: getInstance.
     * Implemented to provide PwdSprayEvictionAdvisor class object.
     */
    public static PwdSprayEvictionAdvisor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * method: adviseAgainstEviction.
     * Implemented to advise against eviction.
     */
    public boolean adviseAgainstEviction(K key, V value) {
        String correlationKeyValue = (String) key;
        LOGGER.info(" PwdSprayEvictionAdvisor : Checking at eviction" + correlationKeyValue);
        // Only non-empty lists are copied, so an empty list is dropped with the eviction and never
        // reaches the persist map.
        if (((SortedArrayList) value).size() != 0) {
            synchronized (correlationKeyValue.intern()) {
                LOGGER.info("going to check threat :PwdSprayEvictionAdvisor : Key :" + correlationKeyValue);
                //moving to disk persist map
                PasswordsprayAttackDetector.persistEventsCountMap.put(correlationKeyValue, (SortedArrayList) value);
            }

        }
        // Always false, so the cache evicts as it chooses, whether or not a copy was made.
        return false;
    }
}
