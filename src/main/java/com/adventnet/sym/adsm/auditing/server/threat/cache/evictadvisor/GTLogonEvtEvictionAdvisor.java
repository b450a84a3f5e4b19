/*
 * Ehcache eviction advisor for the golden-ticket logon event cache. Each entry about to be evicted
 * is copied, key and DefaultSchema value unchanged, into
 * GoldenTicketDetector.logonPersistEventsMap before it leaves this cache. No check is made on the
 * value.
 */
package com.adventnet.sym.adsm.auditing.server.threat.cache.evictadvisor;

import com.adventnet.sym.adsm.auditing.server.threat.category.goldenticket.GoldenTicketDetector;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;

import java.util.logging.Logger;

import org.ehcache.config.EvictionAdvisor;

public class GTLogonEvtEvictionAdvisor<K, V> implements EvictionAdvisor<K, V> {

    private static final Logger LOGGER = Logger.getLogger(GTLogonEvtEvictionAdvisor.class.getName());

    /**
     * class: SingletonHolder.
     * Implemented to provide GTLogonEvtEvictionAdvisor reference.
     */
    private static class SingletonHolder {
        public static final GTLogonEvtEvictionAdvisor INSTANCE = new GTLogonEvtEvictionAdvisor();
    }

    /**
     * Constructor: GTLogonEvtEvictionAdvisor.
     * Implemented to initialize GTLogonEvtEvictionAdvisor.
     */
    private GTLogonEvtEvictionAdvisor() {
    }

    /**
     * method: getInstance.
     * Implemented to provide GTLogonEvtEvictionAdvisor class object.
     */
    public static GTLogonEvtEvictionAdvisor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * method: adviseAgainstEviction.
     * Implemented to advise against eviction.
     */
    public boolean adviseAgainstEviction(K key, V value) {
        String correlationKeyValue = (String) key;
        DefaultSchema defaultSchema = (DefaultSchema) value;
        LOGGER.info(" GTLogonEvtEvictionAdvisor : Checking at eviction" + correlationKeyValue);
        // The put runs under the interned key's monitor, so code locking on the same key text
        // cannot interleave with this copy.
        synchronized (correlationKeyValue.intern()) {
            LOGGER.info("going to check threat :GTLogonEvtEvictionAdvisor - TgsEventMap : Key :" + correlationKeyValue);
            //moving to disk persist map
            GoldenTicketDetector.logonPersistEventsMap.put(correlationKeyValue, defaultSchema);
        }
        // Always false: eviction from this cache goes ahead, and the copy just placed in
        // logonPersistEventsMap is the one that remains.
        return false;
    }
}
