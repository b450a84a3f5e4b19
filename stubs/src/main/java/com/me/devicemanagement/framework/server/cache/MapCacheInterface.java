/* Stand-in for the framework class com.me.devicemanagement.framework.server.cache.MapCacheInterface: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.cache;

public interface MapCacheInterface {
}
