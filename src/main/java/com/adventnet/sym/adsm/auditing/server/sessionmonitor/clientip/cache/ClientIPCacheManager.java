/*
 * Builds and hands out Ehcache caches of String keys to String values that map a logon identifier
 * to client details, all held by one static CacheManager and one static name-to-cache map. The
 * static initializer sizes two heap pools and one idle-time expiry before any cache is made: the
 * "logon" cache gets a pool sized from a share of the JVM heap, every other name a fixed pool.
 * createCache is the single creation point: it serialises creation per name with a lock from
 * ClientIpResolver and returns an already mapped cache instead of creating it again. The helper
 * methods build cache names, composite keys and comma-joined values for the subclass to store.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.cache;

import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core.ClientIPConstants;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.db.ClientIpResolver;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.ehcache.EHCacheManager;

import java.util.HashMap;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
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

public class ClientIPCacheManager implements EHCacheManager{

	private static volatile ClientIPCacheManager instance = null;
        /**
         * Must stay declared above the static block, because getClientIPHeapSize logs through it
         * while the class is still initialising.
         */
        private static Logger logger = Logger.getLogger("sMonitorLogger");
	/**
	 * Every cache created through createCache is registered here under its cache name, and the
	 * subclass reads this map directly.
	 */
	public static HashMap<String,Cache> clientIPCacheMap = new HashMap<>();
        static CacheManager cacheManager = CacheManagerBuilder.newCacheManagerBuilder().build(true);
        private static ResourcePoolsBuilder clientIpResourcePoolsBuilder = null;
        private static ResourcePoolsBuilder clientIpResourcePoolsBuilderLucene = null;
        private static Expiry clientIpExpiryPolicyBuilder = null;
        public static Cache clientIpCache = null;
        /**
         * Declared before the static block so it is already set when getRequiredBytes reads it;
         * placed after the block, it would still be 0 there and the Lucene pool would get no
         * entries.
         */
        public static long maxHeapSize = Runtime.getRuntime().maxMemory();

        static{
            // Non-"logon" caches hold ClientIPConstants.heapSize * 100 entries, counted in entries
            // rather than bytes.
            clientIpResourcePoolsBuilder = ResourcePoolsBuilder.heap(ClientIPConstants.heapSize * 100);
            clientIpResourcePoolsBuilderLucene = ResourcePoolsBuilder.heap(getClientIPHeapSize());
            // Time-to-idle expiry shared by every cache: an entry is dropped after
            // clientIpInMemory days without access.
            clientIpExpiryPolicyBuilder = Expirations.timeToIdleExpiration(new Duration(ClientIPConstants.clientIpInMemory, TimeUnit.DAYS));
        }
	private static class SingletonHolder {
		/**
		 * Holder idiom: the instance, and with it the "logon" cache, is built on the first
		 * getInstance call, and JVM class initialisation runs that only once.
		 */
		public static final ClientIPCacheManager INSTANCE = new ClientIPCacheManager();
	}

	public static ClientIPCacheManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	ClientIPCacheManager(){
            // Also runs when the subclass is constructed; the second time createCache finds
            // "logon" in the map and returns the same cache.
            clientIpCache = createCache("logon", String.class, String.class);
	}
        
        private static long getClientIPHeapSize() {
            long clientIPBytes = getRequiredBytes((ClientIPConstants.heapPercentage));
            // Turns the byte budget into an entry count, e.g. 107374182 bytes / 337 = 318617
            // entries.
            long clientIPHeapCount = clientIPBytes/337;
            logger.info("clientIPHeapCount :" +clientIPHeapCount);
            return clientIPHeapCount;
	}
            
        private static long getRequiredBytes(long percentage) {
            // Percentage is divided as a float, e.g. maxMemory 1073741824 with percentage 10 gives
            // 107374182 bytes.
            return (long)(maxHeapSize * (percentage / 100f));
	}
        
        /**
         * Create EHCache memory store
         * @param cacheName
         *        Cache name
         * @param keyClass
         *        KeyClass Type
         * @param valueClass
         *        ValueClass Type
         * @return
         *        Cache object
         */
	@Override
        public Cache createCache(String cacheName, Class keyClass, Class valueClass){
            ReadWriteLock readWriteLock = ClientIpResolver.getLockInstance(cacheName);
            Cache logincahe = null;
            // Threads creating the same name wait on the same lock object, so the map check and
            // the creation happen as one step and only one cache per name is built this way.
            synchronized(readWriteLock){
                readWriteLock.writeLock().lock();
                try{
                    if(clientIPCacheMap.get(cacheName) == null) {
                        // A name identical to the "logon" literal the constructor passes gets the
                        // heap-share pool; every other name gets the fixed pool.
                        logincahe = cacheManager.createCache(cacheName, CacheConfigurationBuilder.newCacheConfigurationBuilder(keyClass, valueClass,cacheName == "logon" ? clientIpResourcePoolsBuilderLucene : clientIpResourcePoolsBuilder).withExpiry(clientIpExpiryPolicyBuilder));
                        clientIPCacheMap.put(cacheName, logincahe);
                        logger.log(Level.INFO, "ClientIP :  Cache created : cacheName :"+cacheName);
                    } else {
                        logincahe = clientIPCacheMap.get(cacheName);
                    }
                }catch(Exception ex){
                    // Any failure is printed only, so the caller receives null.
                    ex.printStackTrace();
                }finally{
                    readWriteLock.writeLock().unlock();
                }
            }
            return logincahe;	
	}
        
        /**
         * Remove EHCache memory store
         * @param cacheName 
         *        Cache name
         */
	@Override
        public void removeCache(String cacheName){
            logger.log(Level.INFO, "ClientIP :  Cache removed : cacheName :"+cacheName);
            // Only the CacheManager registration is dropped; clientIPCacheMap keeps its entry for
            // the name.
            cacheManager.removeCache(cacheName);
	}
        /**
        * Cache naming convension
        * @param domainName
        * @param serverName
        * @param loginStatus
        * @return
        */
        @Override
	public String getCacheName(String domainName, String serverName, boolean loginStatus){
            StringBuilder tableName = new StringBuilder();
            //format : login_|logoff_<first 3 chars of domain name>_<domain controller>
            if(loginStatus){
                tableName.append("login_");
            }else{
                tableName.append("logoff_");
            }
            // The cleaned domain name needs at least 3 characters, or substring throws
            // StringIndexOutOfBoundsException; e.g. "ad.corp.local", "DC-01", true gives
            // "login_adc_DC01".
            return tableName.append(domainName.replaceAll("[^a-zA-Z0-9]", "").substring(0, 3) + "_"+serverName.replaceAll("[^a-zA-Z0-9]", "")).toString();
	}
        public String getKeyName(String domainName, String serverName, String logonId){
            StringJoiner stringJoiner = new StringJoiner("_");
            stringJoiner.add(domainName);
            stringJoiner.add(serverName);
            stringJoiner.add(logonId);
            // E.g. "CORP", "DC01", "0x3e7" gives "CORP_DC01_0x3e7"; a null part is joined as the
            // text "null".
            return  stringJoiner.toString();
	}
        public String getKeyValue(String sourceAddress,String clientName,String logonType){
            StringJoiner clientDetails = new StringJoiner(",");
            clientDetails.add(sourceAddress);
            clientDetails.add(clientName);
            clientDetails.add(logonType);
	    return clientDetails.toString();
	}
        
        /**
         * Insertion to EHCache memory store 
         * @param cacheName
         *        Cache Object
         * @param key
         *        Key
         * @param value 
         *        Value
         */
	@Override
        public void putIntoCache(Cache cacheName, String key, String value){
            cacheName.put(key, value);
	}    
}
