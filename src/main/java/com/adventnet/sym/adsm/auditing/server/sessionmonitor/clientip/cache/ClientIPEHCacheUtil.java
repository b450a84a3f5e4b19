/*
 * Keeps one Ehcache cache per domain and domain controller that maps a logon ID to the client
 * address details recorded at logon, backed by database tables reached through ClientIpResolver.
 * When the class loads it builds one shared cache manager, fixes the size and idle-expiry settings
 * from ClientIPConstants, and preloads caches from every login table listed in
 * AUDClientIpResolverTableDetails. insertIntoCache takes logon and logoff events in.
 * getClientMachineDetails answers lookups from the login cache and falls back to
 * getClientIpFromTable on a miss. All methods are static and share clientIPCacheMap, keyed by
 * cache name.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.cache;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core.ClientIPConstants;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.db.ClientIpResolver;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;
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

public class ClientIPEHCacheUtil {

    private static Logger logger = Logger.getLogger(ClientIPEHCacheUtil.class.getName());

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully built
     * instance visible to other threads. The class holds no instance state, so the instance only
     * gives callers an object handle.
     */
    private volatile static ClientIPEHCacheUtil instance = null;

    /**
     * Built and initialised by build(true) when the class loads, before the static block below,
     * which needs it to create the preloaded caches.
     */
    static CacheManager cacheManager = CacheManagerBuilder.newCacheManagerBuilder().build(true);
    /**
     * Registry of every cache created here, keyed by the generated cache name or table name;
     * lookups check this map rather than asking the cache manager.
     */
    public static HashMap<String, Cache> clientIPCacheMap = new HashMap<>();

    static private ResourcePoolsBuilder clientIpResourcePoolsBuilder = null;
    static private Expiry clientIpExpiryPolicyBuilder = null;

    static {

        // Reading ClientIPConstants here triggers its class initialisation, which loads the stored
        // settings first, so the heap bound (entries per cache) and the time-to-idle in days come
        // from the database when present. Both builders are kept and reused by every later
        // createCache call, so changing the constants afterwards does not affect new caches.
        clientIpResourcePoolsBuilder = ResourcePoolsBuilder.heap(ClientIPConstants.heapSize);
        clientIpExpiryPolicyBuilder = Expirations.timeToIdleExpiration(new Duration(ClientIPConstants.clientIpInMemory, TimeUnit.DAYS));

        try {
            // Preloading runs last because it calls createCache, which needs the builders above;
            // any failure is only printed, and the class loads with fewer or no preloaded caches.
            updateLogonIdMapFromTable();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static ClientIPEHCacheUtil getInstance() {
        if (instance == null) {
            synchronized (ClientIPEHCacheUtil.class) {
                if (instance == null) {
                    instance = new ClientIPEHCacheUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the cache in the shared manager with the common heap bound and idle expiry, and
     * registers it in clientIPCacheMap under the same name. Ehcache's createCache throws if the
     * manager already holds a cache with that name.
     */
    public static Cache createCache(String cacheName, Class key, Class value) {
        Cache logincahe = cacheManager.createCache(cacheName, CacheConfigurationBuilder.newCacheConfigurationBuilder(key, value, clientIpResourcePoolsBuilder).withExpiry(clientIpExpiryPolicyBuilder));
        clientIPCacheMap.put(cacheName, logincahe);
        logger.log(Level.INFO, "Cache created with cacheName :" + cacheName);
        return logincahe;
    }

    public static void removeCache(String cacheName) {
        logger.log(Level.INFO, "Cache removed with cacheName :" + cacheName);
        cacheManager.removeCache(cacheName);
    }

    /**
     * Builds the cache name from the event direction, the first three alphanumeric characters of
     * the domain and the whole alphanumeric server name. For example, domain "corp.example.com"
     * with server "DC-01" gives "login_cor_DC01" for a login and "logoff_cor_DC01" for a logoff.
     * The domain must keep at least three alphanumeric characters after stripping, or substring
     * throws; a null domain or server also throws.
     */
    private static String getCacheName(String domainName, String serverName, boolean loginStatus) {
        StringBuilder tableName = new StringBuilder();
        if (loginStatus) {
            tableName.append("login_");
        } else {
            tableName.append("logoff_");
        }
        return tableName.append(domainName.replaceAll("[^a-zA-Z0-9]", "").substring(0, 3) + "_" + serverName.replaceAll("[^a-zA-Z0-9]", "")).toString();
    }

    /**
     * Despite its name, the first argument is the Cache object itself; the key is the logon ID and
     * the value is the stored client details.
     */
    public static void putIntoCache(Cache cacheName, String key, String value) {
        cacheName.put(key, value);
    }

    /**
     * A login event stores "Source Network Address,Workstation Name" under the event's Logon ID in
     * the login cache and writes the same pair through ClientIpResolver.updateLogonIdIntoTable. A
     * logoff event touches no cache and only passes its Subject Logon ID with null details to the
     * table update. In both branches the fourth argument is true only when clientIPCacheMap has no
     * cache of that name yet.
     */
    public static void insertIntoCache(HashMap eventTable, boolean loginStatus) {
        String source = (String) eventTable.get(ClientIPConstants.DOMAIN_CONTROLLER);
        String domainName = (String) eventTable.get(ClientIPConstants.DOMAIN_NAME);
        String cacheName = getCacheName(domainName, source, loginStatus);

        if (loginStatus) {
            String clientDetails = eventTable.get(ClientIPConstants.SOURCE_NET_ADD) + "," + eventTable.get(ClientIPConstants.WS_NAME);
            if (clientIPCacheMap.get(cacheName) != null) {
                Cache<String, String> logonCache = clientIPCacheMap.get(cacheName);
                putIntoCache(logonCache, (String) eventTable.get(ClientIPConstants.LOGON_ID), clientDetails);
                ClientIpResolver.updateLogonIdIntoTable(cacheName, (String) eventTable.get(ClientIPConstants.LOGON_ID), clientDetails, false, loginStatus, (String) eventTable.get(ClientIPConstants.DOMAIN_NAME), (String) eventTable.get(ClientIPConstants.DOMAIN_CONTROLLER));
            } else {
                Cache<String, String> logonCache = createCache(cacheName, String.class, String.class);
                putIntoCache(logonCache, (String) eventTable.get(ClientIPConstants.LOGON_ID), clientDetails);
                ClientIpResolver.updateLogonIdIntoTable(cacheName, (String) eventTable.get(ClientIPConstants.LOGON_ID), clientDetails, true, loginStatus, (String) eventTable.get(ClientIPConstants.DOMAIN_NAME), (String) eventTable.get(ClientIPConstants.DOMAIN_CONTROLLER));
                clientIPCacheMap.put(cacheName, logonCache);
            }
        } else {
            if (clientIPCacheMap.get(cacheName) != null) {
                ClientIpResolver.updateLogonIdIntoTable(cacheName, (String) eventTable.get(ClientIPConstants.SUBJECT_LOGON_ID), null, false, loginStatus, (String) eventTable.get(ClientIPConstants.DOMAIN_NAME), (String) eventTable.get(ClientIPConstants.DOMAIN_CONTROLLER));
            } else {
                ClientIpResolver.updateLogonIdIntoTable(cacheName, (String) eventTable.get(ClientIPConstants.SUBJECT_LOGON_ID), null, true, loginStatus, (String) eventTable.get(ClientIPConstants.DOMAIN_NAME), (String) eventTable.get(ClientIPConstants.DOMAIN_CONTROLLER));
            }
        }
    }

    /**
     * Always builds the login cache name, since only login events store details, and uses the
     * event's Subject Logon ID as the key. A cache miss, or no cache yet for this domain and
     * controller, falls back to the database table of the same name; a null Subject Logon ID logs
     * the event and returns null.
     */
    public static String getClientMachineDetails(HashMap<String, Object> eventTable) {
        String clientMachine = null;
        String source = (String) eventTable.get(ClientIPConstants.DOMAIN_CONTROLLER);
        String domainName = (String) eventTable.get(ClientIPConstants.DOMAIN_NAME);
        String cacheName = getCacheName(domainName, source, true);
        String logonId = (String) eventTable.get(ClientIPConstants.SUBJECT_LOGON_ID);

        if (logonId != null) {
            if (clientIPCacheMap.get(cacheName) != null) {
                Cache<String, String> logonCache = clientIPCacheMap.get(cacheName);
                clientMachine = (String) logonCache.get(logonId);
                if (clientMachine == null) {
                    clientMachine = getClientIpFromTable(cacheName, logonId);
                }
            } else {
                clientMachine = getClientIpFromTable(cacheName, logonId);
            }
        } else {
            logger.info("Eventtable is (logonid null):" + eventTable);
        }
        return clientMachine;
    }

    /**
     * Returns the IP_ADDRESS column of the first row whose LOGON_ID matches. It returns null when
     * the table is not known to exist, when no row matches or when the read fails. The value is
     * read before createCache runs, so if cache creation throws, for example because the name is
     * already registered, the exception is printed and the value is still returned.
     */
    public static String getClientIpFromTable(String tableName, String logonId) {
        String clientDetails = null;
        if (ClientIpResolver.getTableExistStatus(tableName)) {
            try {
                DataObject dataObject = DataObjectUtill.getDataObject(tableName, "LOGON_ID", logonId, 0);

                if (!dataObject.isEmpty()) {
                    Row row = dataObject.getFirstRow(tableName);
                    clientDetails = (String) row.get("IP_ADDRESS");
                    Cache<String, String> logonCache = createCache(tableName, String.class, String.class);
                    clientIPCacheMap.put(tableName, logonCache);

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return clientDetails;
    }

    /**
     * Preloads caches from every table that AUDClientIpResolverTableDetails marks with
     * LOGIN_LOGOFF_STATUS true and IS_UNDERSCORE_TABLE false. Each such table is read whole (null
     * criteria) into a cache named after the table, mapping LOGON_ID to IP_ADDRESS, and its row
     * count is stored in ClientIpResolver.tableCountMap. Empty tables get neither a cache nor a
     * count, and an exception from any table stops the loop and reaches the caller.
     */
    public static void updateLogonIdMapFromTable() throws Exception {
        Criteria criteria = DataObjectUtill.generateCriteria("AUDClientIpResolverTableDetails", "LOGIN_LOGOFF_STATUS", true, 0);
        criteria = criteria.and(DataObjectUtill.generateCriteria("AUDClientIpResolverTableDetails", "IS_UNDERSCORE_TABLE", false, 0));

        DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDClientIpResolverTableDetails", criteria);
        if (!dataObject.isEmpty()) {
            Iterator<Row> iterator = dataObject.getRows("AUDClientIpResolverTableDetails");

            Row row = null;
            while (iterator.hasNext()) {
                row = iterator.next();
                String tableName = (String) row.get("TABLE_NAME");
                DataObject logonIdObject = CommonUtil.getPersistence().get(tableName, (Criteria) null);
                if (!logonIdObject.isEmpty()) {
                    Iterator<Row> logonIterator = logonIdObject.getRows(tableName);
                    Cache<String, String> logonCache = createCache(tableName, String.class, String.class);
                    // The count covers every row read, even when it exceeds the heap bound and
                    // Ehcache evicts some entries.
                    int count = 0;
                    while (logonIterator.hasNext()) {
                        count++;
                        Row logonRow = logonIterator.next();
                        putIntoCache(logonCache, (String) logonRow.get("LOGON_ID"), (String) logonRow.get("IP_ADDRESS"));
                    }

                    clientIPCacheMap.put(tableName, logonCache);
                    ClientIpResolver.tableCountMap.put(tableName, count);
                    logger.info("Loaded into ehcache :" + tableName + " count:" + count);

                }
            }
        }
    }

}
