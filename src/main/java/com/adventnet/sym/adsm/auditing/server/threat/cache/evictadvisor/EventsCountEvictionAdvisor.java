/*
 * Ehcache eviction advisor for caches whose keys end in "_" plus a threat id and whose values are
 * SortedArrayList lists of DefaultSchema events. When an entry is about to be evicted, it takes
 * the first event and finds the threat's ThreatCheckServer in
 * ThreatEventActionMapper.threatCheckServerMap. That server is asked to validate the threat, and
 * the answer decides whether the cache is told to keep the entry. One shared instance is handed
 * out by getInstance.
 */
package com.adventnet.sym.adsm.auditing.server.threat.cache.evictadvisor;

import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatEventActionMapper;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.engine.ThreatCheckServer;
import com.adventnet.sym.adsm.auditing.server.threat.util.SortedArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import org.ehcache.config.EvictionAdvisor;

public class EventsCountEvictionAdvisor<K, V> implements EvictionAdvisor<K, V> {

    private static final Logger LOGGER = Logger.getLogger(EventsCountEvictionAdvisor.class.getName());

    /**
     * class: SingletonHolder.
     * Implemented to provide EventsCountEvictionAdvisor reference.
     */
    private static class SingletonHolder {
        /**
         * Holder idiom: the instance is built when getInstance first touches SingletonHolder, and
         * class initialization makes that thread-safe without explicit locking.
         */
        public static final EventsCountEvictionAdvisor INSTANCE = new EventsCountEvictionAdvisor();
    }

    /**
     * Constructor: EventsCountEvictionAdvisor.
     * Implemented to initialize EventsCountEvictionAdvisor.
     */
    private EventsCountEvictionAdvisor() {
    }

    /**
     * method: getInstance.
     * Implemented to provide EventsCountEvictionAdvisor class object.
     */
    public static EventsCountEvictionAdvisor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * method: adviseAgainstEviction.
     * Implemented to advise against eviction.
     */
    @Override
    public boolean adviseAgainstEviction(K key, V value) {
        String correlationKeyValue = (String) key;
        // An empty list skips validation entirely and returns false, leaving the entry free to be
        // evicted.
        if (((SortedArrayList) value).size() != 0) {

            DefaultSchema defaultSchema = (DefaultSchema) ((SortedArrayList) value).get(0);
            LOGGER.info("Checking at eviction");
            // The threat id is the text after the last underscore, so key "a_b_42" gives 42. A key
            // with no underscore is parsed whole, and text that is not a number throws
            // NumberFormatException.
            Long threatId = Long.parseLong(correlationKeyValue.substring(correlationKeyValue.lastIndexOf("_") + 1));
            ThreatCheckServer threatCheckServer = ThreatEventActionMapper.threatCheckServerMap.get(threatId).get(0);

            synchronized (correlationKeyValue.intern()) {
                LOGGER.info("going to check threat :" + threatId + " : Key :" + correlationKeyValue);
                // Runs under the interned key's monitor, so threads locking the same key text run
                // this one at a time. When validation passes, removeEvents gets a fresh empty list
                // and true asks Ehcache to avoid evicting; otherwise false lets the eviction go
                // ahead.
                boolean isValidThreat = threatCheckServer.validateThreat(defaultSchema.getDomainName(), correlationKeyValue, defaultSchema.getTimeGenerated());
                if (!isValidThreat) {
                    return false;
                } else {
                    ArrayList<HashMap<String, Object>> threatData = new ArrayList<HashMap<String, Object>>();
                    threatCheckServer.removeEvents(threatData, defaultSchema.getDomainName(), correlationKeyValue);
                    return true;
                }
            }
        }
        return false;
    }
}
