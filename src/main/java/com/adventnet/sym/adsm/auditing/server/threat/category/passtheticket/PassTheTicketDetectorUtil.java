/*
 * Performs the pass the ticket check that PassTheTicketDetector.pttChecker runs once a domain's
 * wait interval has passed. It rebuilds the TGT key from the event, lets the cache switcher
 * consult the persistent TGT cache, and reports a threat when the heap cache holds no TGT for that
 * key. Extending PassTheTicketDetector means loading this class first initialises the parent's
 * caches and revival times.
 */
package com.adventnet.sym.adsm.auditing.server.threat.category.passtheticket;

import com.adventnet.sym.adsm.auditing.server.threat.cache.switcher.ThreatCacheSwitcher;
import com.adventnet.sym.adsm.auditing.server.threat.cache.util.CacheMaintainer;
import com.adventnet.sym.adsm.auditing.server.threat.constants.ThreatFlyweightConstants;
import com.adventnet.sym.adsm.auditing.server.threat.details.ThreatGroupInfo;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultEventSchema;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatActionInfo;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.engine.ThreatCheckServer;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.processor.ThreatDumper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Logger;

public class PassTheTicketDetectorUtil extends PassTheTicketDetector {

    private static Logger logger = Logger.getLogger(PassTheTicketDetectorUtil.class.getName());

    /**
     * This hides the parent's getInstance and returns this class's own holder instance, which is
     * created lazily on first call.
     */
    public static PassTheTicketDetectorUtil getInstance() {
        return PassTheTicketDetectorUtil.SingletonHolder.INSTANCE;
    }

    /**
     * If no TGT is cached for the event, dump pass the ticket details. Otherwise not.
     * <p>
     * TGT key -> domain name , client address, accountname
     *
     * @param eventTable
     * @param threatGroupInfo
     * @param actionInfo
     * @return
     */
    static boolean checkPasstheTicketStatus(HashMap<String, Object> eventTable, ThreatGroupInfo threatGroupInfo, ThreatActionInfo actionInfo) {
        boolean isPTTDetected = false;
        String domainName = (String) eventTable.get(ThreatFlyweightConstants.domainName);
        String accountName = (String) eventTable.get(ThreatFlyweightConstants.accountName);
        String clientAddress = (String) eventTable.get(ThreatFlyweightConstants.clientAddress);
        // Uses the same normalisation as addTGT, so an event matches a TGT recorded under any of
        // the account or address spellings that TGTKeyGenerator folds together.
        String toKenKey = PassTheTicketDetector.TGTKeyGenerator(domainName, clientAddress, accountName);
        // Locking works per key because TGTKeyGenerator returns an interned string. Only the cache
        // switch is inside the lock.
        synchronized (toKenKey) {
            ThreatCacheSwitcher.switchCacheToHeapFromDisk(PassTheTicketDetector.tgtMap, PassTheTicketDetector.tgtPersistMap, toKenKey);
        }
        // A missing TGT for this domain, address and account is the detection condition; a cached
        // TGT means the ticket use is accounted for and nothing is reported.
        if (CacheMaintainer.getFromCache(PassTheTicketDetector.tgtMap, toKenKey) == null) {
            logger.info("PTT " + eventTable.get("Client Address") + " : " + eventTable.get("Account Name") + " : " + eventTable.get("DomainName") + " : " + eventTable.get("DomainController") + " : " + eventTable.get("EventCode") + " : " + eventTable.get("RecordNumber"));
            // The LinkedHashSet keeps the required columns in their original iteration order for
            // the triage schema.
            Set<String> requiredColumn = new LinkedHashSet<>();
            requiredColumn.addAll(threatGroupInfo.getRequiredColumns());
            DefaultSchema objectToTriageEvent = new DefaultEventSchema(eventTable, requiredColumn);
            ArrayList<HashMap<String, Object>> threatLogs = new ArrayList<>();
            threatLogs.add(ThreatCheckServer.fillEventData(objectToTriageEvent));
            // An empty set is passed as the required columns, unlike the golden ticket detector,
            // which passes the group's required columns.
            ThreatDumper.addThreat("Pass the ticket", actionInfo, (String) eventTable.get(ThreatFlyweightConstants.domainController), (String) eventTable.get(ThreatFlyweightConstants.domainName), threatLogs, new HashSet<>());
            isPTTDetected = true;
        }
        return isPTTDetected;
    }

    private static class SingletonHolder {
        public static final PassTheTicketDetectorUtil INSTANCE = new PassTheTicketDetectorUtil();
    }
}
