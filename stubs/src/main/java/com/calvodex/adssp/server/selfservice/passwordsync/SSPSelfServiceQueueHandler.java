// Stands in for the self-service product's self-service queue (com.calvodex.adssp.server.selfservice.passwordsync.SSPSelfServiceQueueHandler):
// the operations running for each user, so that one user's reset, unlock and change do not run at once.
package com.calvodex.adssp.server.selfservice.passwordsync;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SSPSelfServiceQueueHandler {
    private static final Set<String> QUEUE = ConcurrentHashMap.newKeySet();

    private static String key(String userName, String domainName, String operation) {
        return (userName + "@" + domainName).toLowerCase() + ":" + operation;
    }

    /** Adds the operation; false when the same operation already runs for the user. */
    public static boolean addOperationToQueue(String userName, String domainName, String operation) {
        return QUEUE.add(key(userName, domainName, operation));
    }

    public static boolean deleteFromSelfServiceQueue(String userName, String domainName, String operation) {
        return QUEUE.remove(key(userName, domainName, operation));
    }

    public static void clearSelfServiceQueue() {
        QUEUE.clear();
    }
}
