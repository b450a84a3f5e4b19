package com.adventnet.sym.adsm.auditing.server.sessionmonitor.ehcache;

import org.ehcache.Cache;

/**
 * Contract for creating, naming, removing and filling the client IP caches, which
 * DefaultCacheManager implements.
 */
public interface EHCacheManager{

	Cache createCache(String cacheName, Class keyClass, Class valueClass);

	void removeCache(String cacheName);

	String getCacheName(String domainName, String serverName, boolean loginStatus);

	void putIntoCache(Cache cacheName, String key, String value);

}
