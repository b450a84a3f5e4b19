/*
 * Ehcache listener whose only effect is logging: an info line with the event type and key for
 * expired or evicted entries.
 */
package com.adventnet.sym.adsm.auditing.server.threat.cache.listener;

import java.util.logging.Logger;

import org.ehcache.event.CacheEvent;
import org.ehcache.event.CacheEventListener;
import org.ehcache.event.EventType;

public class DefaultCacheListener<K, V> implements CacheEventListener<K, V> {

    private static final Logger LOGGER = Logger.getLogger(DefaultCacheListener.class.getName());

    @Override
    public void onEvent(CacheEvent cacheEvent) {
        // Every other event type, such as created, updated or removed, is ignored.
        if (cacheEvent.getType() == EventType.EXPIRED || cacheEvent.getType() == EventType.EVICTED) {
            LOGGER.info("Cache Evicted :: " + cacheEvent.getType().toString() + cacheEvent.getKey());
        }
    }
}
