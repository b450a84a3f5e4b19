package com.adventnet.sym.adsm.auditing.server.threat.cache.evictadvisor;

import org.ehcache.config.EvictionAdvisor;

/**
 * Never advises against eviction, which leaves the choice of entry to Ehcache. The single instance
 * is built when getInstance first loads SingletonHolder, under the JVM class initialization lock.
 */
public class DefaultEvictionAdvisor<K, V> implements EvictionAdvisor<K, V> {

    /**
     * class: SingletonHolder.
     * Implemented to provide DefaultEvictionAdvisor reference.
     */
    private static class SingletonHolder {
        public static final DefaultEvictionAdvisor INSTANCE = new DefaultEvictionAdvisor();
    }

    /**
     * Constructor: DefaultEvictionAdvisor.
     * Implemented to initialize DefaultEvictionAdvisor.
     */
    private DefaultEvictionAdvisor() {
    }

    /**
     * method: getInstance.
     * Implemented to provide DefaultEvictionAdvisor class object.
     */
    public static DefaultEvictionAdvisor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * method: adviseAgainstEviction.
     * Never advises against eviction.
     */
    @Override
    public boolean adviseAgainstEviction(K key, V value) {
        return false;
    }
}
