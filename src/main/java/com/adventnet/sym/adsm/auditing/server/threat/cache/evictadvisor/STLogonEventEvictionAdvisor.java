/*
 * Ehcache eviction advisor for silver-ticket logon entries that copies each entry it is asked
 * about into SilverTicketDetector.logonPersistEventsMap and then lets the eviction go ahead. It is
 * a lazily created singleton reached through getInstance. The casts require keys to be String and
 * values to be DefaultSchema; any other type throws ClassCastException.
 */
package com.adventnet.sym.adsm.auditing.server.threat.cache.evictadvisor;

import com.adventnet.sym.adsm.auditing.server.threat.category.silverticket.SilverTicketDetector;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;

import java.util.logging.Logger;

import org.ehcache.config.EvictionAdvisor;

public class STLogonEventEvictionAdvisor<K, V> implements EvictionAdvisor<K, V> {

    private static final Logger LOGGER = Logger.getLogger(STLogonEventEvictionAdvisor.class.getName());

    private STLogonEventEvictionAdvisor() {

    }

    public static STLogonEventEvictionAdvisor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // Saves the entry into the persistent cache before it leaves the heap; eviction is always allowed.
    @Override
    public boolean adviseAgainstEviction(K key, V value) {
        String correlationKeyValue = (String) key;
        DefaultSchema defaultSchema = (DefaultSchema) value;
        LOGGER.info(" STLogonEventEvictionAdvisor : Checking at eviction" + correlationKeyValue);
        // Interned strings with equal text are one object, so every thread synchronizing on the
        // same key text shares one monitor.
        synchronized (correlationKeyValue.intern()) {
            LOGGER.info("going to check threat :STLogonEventEvictionAdvisor : Key :" + correlationKeyValue);
            SilverTicketDetector.logonPersistEventsMap.put(correlationKeyValue, defaultSchema);
        }
        return false;
    }

    private static class SingletonHolder {

        /**
         * The holder class is loaded, and the instance built, only when getInstance first reads
         * this field.
         */
        public static final STLogonEventEvictionAdvisor INSTANCE = new STLogonEventEvictionAdvisor();
    }

}
