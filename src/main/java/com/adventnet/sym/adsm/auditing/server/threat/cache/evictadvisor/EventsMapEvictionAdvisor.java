/*
 * Ehcache eviction advisor for caches holding one DefaultSchema event per key, with the key ending
 * in "_" plus a threat id. Before eviction it finds the threat's ThreatCheckServer and validates
 * the threat for the event's domain and time. Unlike the count advisor, it has no empty-value
 * case, and every entry is validated.
 */
package com.adventnet.sym.adsm.auditing.server.threat.cache.evictadvisor;

import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatEventActionMapper;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.engine.ThreatCheckServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import org.ehcache.config.EvictionAdvisor;

public class EventsMapEvictionAdvisor<K, V> implements EvictionAdvisor<K, V> {

    private static final Logger LOGGER = Logger.getLogger(EventsMapEvictionAdvisor.class.getName());

    /**
     * class: SingletonHolder.
     * Implemented to provide EventsMapEvictionAdvisor reference.
     */
    private static class SingletonHolder {
        public static final EventsMapEvictionAdvisor INSTANCE = new EventsMapEvictionAdvisor();
    }

    /**
     * Constructor: EventsMapEvictionAdvisor.
     * Implemented to initialize EventsMapEvictionAdvisor.
     */
    private EventsMapEvictionAdvisor() {
    }

    /**
     * method: getInstance.
     * Implemented to provide EventsMapEvictionAdvisor class object.
     */
    public static EventsMapEvictionAdvisor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * method: adviseAgainstEviction.
     * Implemented to advise against eviction.
     */
    @Override
    public boolean adviseAgainstEviction(K key, V value) {

        String correlationKeyValue = (String) key;
        DefaultSchema defaultSchema = (DefaultSchema) value;

        LOGGER.info("Checking at eviction");
        // The id is the text after the last underscore, so "x_7" gives 7. The first server listed
        // for that id is used, and an id with no entry in the map fails at the get(0) call.
        Long threatId = Long.parseLong(correlationKeyValue.substring(correlationKeyValue.lastIndexOf("_") + 1));
        ThreatCheckServer threatCheckServer = ThreatEventActionMapper.threatCheckServerMap.get(threatId).get(0);

        // Locking on the interned key makes concurrent checks for equal key text run one after
        // another.
        synchronized (correlationKeyValue.intern()) {
            LOGGER.info("going to check threat :" + threatId + " : Key :" + correlationKeyValue);
            boolean isValidThreat = threatCheckServer.validateThreat(defaultSchema.getDomainName(), correlationKeyValue, defaultSchema.getTimeGenerated());
            // A valid threat triggers removeEvents with an empty data list and returns true,
            // asking the cache to keep the entry. An invalid one returns false so the eviction
            // proceeds.
            if (isValidThreat) {
                ArrayList<HashMap<String, Object>> threatData = new ArrayList<HashMap<String, Object>>();
                threatCheckServer.removeEvents(threatData, defaultSchema.getDomainName(), correlationKeyValue);
                return true;
            }
            return false;
        }
    }
}
