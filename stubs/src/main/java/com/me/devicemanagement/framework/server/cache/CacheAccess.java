/* Stand-in for the framework class com.me.devicemanagement.framework.server.cache.CacheAccess: the server's
   in-memory caches (map, integer ...), each with an organisation-wide scope whose entries are reached by key. */
package com.me.devicemanagement.framework.server.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheAccess {

    private static final CacheImpl MAP_IMPL = new CacheImpl();
    private static final CacheImpl INTEGER_IMPL = new CacheImpl();

    public static CacheImpl getMapImpl() {
        return MAP_IMPL;
    }

    public static CacheImpl getIntegerImpl() {
        return INTEGER_IMPL;
    }

    /** One kind of cache. */
    public static class CacheImpl {
        public final Scope OrgCache = new Scope();
    }

    /** The entries of one scope. */
    public static class Scope {
        private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

        public MapCacheInterface key(String key) {
            return new MapCacheInterface() {
                @Override
                public Object get() {
                    return values.get(key);
                }

                @Override
                public void set(Object value) {
                    values.put(key, value);
                }

                @Override
                public void remove() {
                    values.remove(key);
                }
            };
        }
    }
}
