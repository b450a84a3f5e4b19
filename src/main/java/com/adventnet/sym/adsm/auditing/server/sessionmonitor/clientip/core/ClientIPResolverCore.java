/*
 * Routes logon and logoff events to the client IP store and fills an event with the client machine
 * found for its logon session. updateClientIP sends a logon to either the Lucene path or the cache
 * path, depending on ClientIPConstants.useLuceneIndexer, and always sends a logoff to the cache
 * path. Lookups read the same flag on each call, so stores and lookups use the same backend only
 * while the flag is unchanged.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core;

import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.cache.ClientIPCacheManager;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.cache.ClientIPCacheManagerUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.lucene.ClientIPIndexSearcherUtil;

import java.util.HashMap;
import java.util.logging.Logger;

public class ClientIPResolverCore {

    private static Logger logger = Logger.getLogger(ClientIPResolverCore.class.getName());
    private volatile static ClientIPResolverCore instance = null;
    /**
     * Obtained once when the class loads and shared by every static method here.
     */
    private static ClientIPCacheManagerUtil clientIpCacheManager = null;

    static {
        clientIpCacheManager = ClientIPCacheManagerUtil.getInstance();
    }

    public static ClientIPResolverCore getInstance() {
        if (instance == null) {
            synchronized (ClientIPResolverCore.class) {
                if (instance == null) {
                    instance = new ClientIPResolverCore();
                }
            }
        }
        return instance;
    }

    /**
     * loginStatus is unboxed, so a null value throws NullPointerException.
     */
    public static void updateClientIP(HashMap<String, Object> eventTable, Boolean loginStatus) {

        if (loginStatus) {

            if (ClientIPConstants.useLuceneIndexer) {
                clientIpCacheManager.insertIntoCacheForLucene(eventTable);

            } else {
                clientIpCacheManager.insertIntoCache(eventTable, loginStatus);

            }
        } else {
            //Subjectlogoff id
            clientIpCacheManager.insertIntoCache(eventTable, loginStatus);
        }
    }

    private static String createLogonIDKey(HashMap<String, Object> eventTbl) {
        String keyName = null;
        // Prefers the Subject Logon ID and falls back to the Logon ID, so the same method serves
        // both event kinds.
        String logonId = (String) (eventTbl.get(ClientIPConstants.SUBJECT_LOGON_ID) != null ? eventTbl.get(ClientIPConstants.SUBJECT_LOGON_ID) : eventTbl.get(ClientIPConstants.LOGON_ID));
        keyName = ClientIPCacheManager.getInstance().getKeyName((String) eventTbl.get(ClientIPConstants.DOMAIN_NAME), (String) eventTbl.get(ClientIPConstants.DOMAIN_CONTROLLER), logonId);
        return keyName;
    }

    public static void fillClientMachineDetails(HashMap<String, Object> eventTbl) {
        String clientIPDetails = getClientDetails(eventTbl);
        if (clientIPDetails != null) {
            String[] clientDetails = clientIPDetails.split(",");
            eventTbl.put(ClientIPConstants.MACHINE_IP, clientDetails[0]);
            if (clientDetails.length == 3) {
                Integer logonType = Integer.parseInt(clientDetails[2]);
                eventTbl.put(ClientIPConstants.MACHINE_NAME, (clientDetails[1]));
                eventTbl.put(ClientIPConstants.MACHINE_LOGON_TYPE, String.valueOf(logonType));
                eventTbl.put(ClientIPConstants.MACHINE_LOGON_TYPE_TEXT, LogonTypeText.logonTypeTextMap.get(logonType));
            } else {
                eventTbl.put(ClientIPConstants.MACHINE_NAME, (clientDetails[0]));
            }
        }
    }

    public static String getClientDetails(HashMap<String, Object> eventTbl) {

        String clientDetails = null;
        if (ClientIPConstants.useLuceneIndexer) {
            clientDetails = ClientIPIndexSearcherUtil.fetchDocument(createLogonIDKey(eventTbl));

        } else {
            clientDetails = clientIpCacheManager.getClientMachineDetails(eventTbl);
        }
        return clientDetails;
    }

}
