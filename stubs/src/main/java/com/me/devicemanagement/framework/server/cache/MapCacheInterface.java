/* Stand-in for the framework interface com.me.devicemanagement.framework.server.cache.MapCacheInterface: one entry
   of the server's cache. */
package com.me.devicemanagement.framework.server.cache;

public interface MapCacheInterface {

    Object get();

    void set(Object value);

    void remove();
}
