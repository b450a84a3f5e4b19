/*
 * Contract for dumping one named heap cache into its persistent counterpart.
 */
package com.adventnet.sym.adsm.auditing.server.threat.cache.switcher;

public interface CacheSwitcher {

    public void dumpTopersistence();
}
