/*
 * Creates and names Ehcache caches for client IP login and logoff data; all of them share one
 * cache manager that is built when the class loads. Every cache gets the same heap limit of 1000
 * entries and the same idle expiry of ClientIPConstants.clientIpInMemory days. createCache also
 * records each new cache in cacheMap under its name. getCacheName builds the names that
 * createCache and removeCache take, and putIntoCache stores String pairs in a cache obtained
 * earlier.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.ehcache;

import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core.ClientIPConstants;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.expiry.Duration;
import org.ehcache.expiry.Expirations;
import org.ehcache.expiry.Expiry;

public class DefaultCacheManager implements EHCacheManager
{
	private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");
	private static ResourcePoolsBuilder clientIpResourcePoolsBuilder = null;
	private static Expiry clientIpExpiryPolicyBuilder = null;
	static CacheManager cacheManager = null;
	public static HashMap<String,Cache> cacheMap = null;
	static
	{
		// Passing true initializes the manager at once, so createCache can be called without a
		// separate init step.
		cacheManager = CacheManagerBuilder.newCacheManagerBuilder().build(true);
		cacheMap = new HashMap<String,Cache>();
		clientIpResourcePoolsBuilder = ResourcePoolsBuilder.heap(1000L);
		// Time-to-idle expiry removes an entry only after that many days pass with no access; each
		// read or write starts the count again.
		clientIpExpiryPolicyBuilder = Expirations.timeToIdleExpiration(new Duration(ClientIPConstants.clientIpInMemory, TimeUnit.DAYS));
	}
	@Override
	public Cache createCache(String cacheName, Class keyClass, Class valueClass) 
	{
		// Each cache reuses the shared pool and expiry settings, so changing them in the static
		// block affects every cache created afterwards.
		Cache logincahe =cacheManager.createCache(cacheName,CacheConfigurationBuilder.newCacheConfigurationBuilder(keyClass,valueClass, clientIpResourcePoolsBuilder).withExpiry(clientIpExpiryPolicyBuilder));
		cacheMap.put(cacheName,logincahe);
		sMonitorLogger.log(Level.INFO,"ClientIP : created : cacheName :"+cacheName);	
		return logincahe;	
	}
	@Override
	public void removeCache(String cacheName) 
	{
		sMonitorLogger.log(Level.INFO,"ClientIP : removed : cacheName :"+cacheName);	
		cacheManager.removeCache(cacheName);
	}
	@Override
	public String getCacheName(String domainName, String serverName,boolean loginStatus) 
	{
		StringBuilder tableName = new StringBuilder();
		if(loginStatus)
		{
			tableName.append("login_");
		}
		else
		{
			tableName.append("logoff_");
		}
		// Strips non-alphanumerics and keeps only three domain characters: domain "ad.corp.com",
		// server "DC-01" and a login give "login_adc_DC01". A domain with fewer than three
		// alphanumerics makes substring throw StringIndexOutOfBoundsException.
		return tableName.append((domainName.replaceAll("[^a-zA-Z0-9]", "")).substring(0,3)+"_"+serverName.replaceAll("[^a-zA-Z0-9]", "")).toString();
	}
	@Override
	public void putIntoCache(Cache cacheName, String key, String value) 
	{
		cacheName.put(key,value);	
	}
}
