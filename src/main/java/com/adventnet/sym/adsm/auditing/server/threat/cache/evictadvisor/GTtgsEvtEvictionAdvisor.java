/*
 * Ehcache eviction advisor for the golden-ticket TGS event cache. Each entry about to be evicted
 * is copied, key and DefaultSchema value unchanged, into GoldenTicketDetector.tgsPersistEventsMap
 * before it leaves this cache. No check is made on the value.
 */
package com.adventnet.sym.adsm.auditing.server.threat.cache.evictadvisor;

import com.adventnet.sym.adsm.auditing.server.threat.category.goldenticket.GoldenTicketDetector;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;

import java.util.logging.Logger;

import org.ehcache.config.EvictionAdvisor;

public class GTtgsEvtEvictionAdvisor<K, V> implements EvictionAdvisor<K, V> {

    private static final Logger LOGGER = Logger.getLogger(GTtgsEvtEvictionAdvisor.class.getName());

    /**
     * class: SingletonHolder.
     * Implemented to provide GTtgsEvtEvictionAdvisor reference.
     */
    private static class SingletonHolder {
        public static final GTtgsEvtEvictionAdvisor INSTANCE = new GTtgsEvtEvictionAdvisor();
    }

    /**
     * Constructor: GTtgsEvtEvictionAdvisor.
     * Implemented to initialize GTtgsEvtEvictionAdvisor.
     */
    private GTtgsEvtEvictionAdvisor() {
    }

    /**
     * method: getInstance.
     * Implemented to provide GTtgsEvtEvictionAdvisor class object.
     */
    public static GTtgsEvtEvictionAdvisor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * method: adviseAgainstEviction.
     * Implemented to advise against eviction.
     */
    public boolean adviseAgainstEviction(K key, V value) {
        String correlationKeyValue = (String) key;
        DefaultSchema defaultSchema = (DefaultSchema) value;

        LOGGER.info(" GTtgsEvtEvictionAdvisor : Checking at eviction" + correlationKeyValue);
        // The put runs under the interned key's monitor, so code synchronizing on equal key text
        // waits while the entry is copied.
        synchronized (correlationKeyValue.intern()) {
            LOGGER.info("going to check threat :GTtgsEvtEvictionAdvisor - TgsEventMap : Key :" + correlationKeyValue);
            //moving to disk persist map
            GoldenTicketDetector.tgsPersistEventsMap.put(correlationKeyValue, defaultSchema);
        }
        // Always false: the entry is evicted from this cache, and tgsPersistEventsMap holds the
        // copy made above.
        return false;
    }
}
