/*
 * Collects failed-logon events per correlation key in a heap cache backed by a persistent cache,
 * and hands the key's time-sorted list to BruteforceAttackDetectorUtil once it holds at least the
 * group's count of events. The static initializer builds both caches and reads the time window
 * before any event is added. addIntoBFMap pulls the key's entry from disk to heap, filters the
 * event, inserts it in time order, writes the list back and then checks it. The instance
 * comparator orders events by generation time, so the windows taken from the list are contiguous
 * in time.
 */
package com.adventnet.sym.adsm.auditing.server.threat.category.bruteforce;

import com.adventnet.sym.adsm.auditing.server.threat.cache.builder.ThreatCacheBuilder;
import com.adventnet.sym.adsm.auditing.server.threat.cache.builder.ThreatCacheParams;
import com.adventnet.sym.adsm.auditing.server.threat.cache.switcher.ThreatCacheSwitcher;
import com.adventnet.sym.adsm.auditing.server.threat.cache.util.CacheMaintainer;
import com.adventnet.sym.adsm.auditing.server.threat.constants.ThreatFlyweightConstants;
import com.adventnet.sym.adsm.auditing.server.threat.details.ThreatGroupInfo;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultEventSchema;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatActionInfo;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group.ThreatGroup;
import com.adventnet.sym.adsm.auditing.server.threat.util.SortedArrayList;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.logging.Logger;

import org.ehcache.Cache;

public class BruteforceAttackDetector {

	/**
	 * Heap-tier map from correlation key to that key's time-sorted events; this is the entry
	 * addIntoBFMap reads and writes.
	 */
	public static Cache<String, SortedArrayList> eventsCountMap = null;
	/**
	 * Disk-tier counterpart; ThreatCacheSwitcher moves a key from here into eventsCountMap before
	 * each use.
	 */
	public static Cache<String, SortedArrayList> persistEventsCountMap = null;

	/**
	 * Window length passed to the threshold check; at class load it becomes the
	 * THRESHOLD_COUNT_WITHIN column of threat 1, and stays 300 when that value is null.
	 */
	public static Integer expiryLifeTime = 300;
	private static Logger logger = Logger.getLogger(BruteforceAttackDetector.class.getName());

	static {
		createCache();
		Integer temp = (Integer) ThreatCommonUtil.getFirstGroupInfoColumn("AUDThreatInfo:THREAT_INFO_ID:1",
				"THRESHOLD_COUNT_WITHIN");
		expiryLifeTime = (temp == null) ? 300 : temp;
	}

	public static BruteforceAttackDetector getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public static void createCache() {
		// Both caches take their sizes and time-to-live from the same BruteForceAttack parameters.
		ThreatCacheParams cacheParams = ThreatCacheParams.NON_GROUP_CACHE_MAP.get("BruteForceAttack");
		eventsCountMap = ThreatCacheBuilder.getInstance().<String, SortedArrayList>createCache("BruteForceAttack", String.class, SortedArrayList.class, cacheParams.heapSize, cacheParams.heapresourceUnit, cacheParams.ttlInHeap);
		persistEventsCountMap = ThreatCacheBuilder.getInstance().<String, SortedArrayList>createPersistentCache("BruteForceAttack", String.class, SortedArrayList.class, cacheParams.diskSize, cacheParams.ttlInDisk);
	}

	private static class SingletonHolder {

		public static final BruteforceAttackDetector INSTANCE = new BruteforceAttackDetector();
	}

	public void addIntoBFMap(HashMap<String, Object> eventTable, ThreatGroupInfo groupInfo,
			ThreatActionInfo actionInfo) {
		ThreatCommonUtil.preModifyClientIP(eventTable);
		DefaultSchema logonFailureSchema = new DefaultEventSchema(eventTable, groupInfo.getRequiredColumns());
		String bruteforceKeyName = ThreatGroup.getCorrelationKeyValue(eventTable, groupInfo.getCorrelationKey(),
				actionInfo.getThreatId());
		// Serializes the switch, read, add and write-back for callers holding the same key string
		// object.
		synchronized (bruteforceKeyName) {
			ThreatCacheSwitcher.switchCacheToHeapFromDisk(eventsCountMap, persistEventsCountMap, bruteforceKeyName);
			// Reuses the cached list for the key, or starts an empty one when none exists after
			// the disk-to-heap switch.
			SortedArrayList<DefaultSchema> bruteforceTGTs = (CacheMaintainer.getFromCache(eventsCountMap, bruteforceKeyName) != null) ? CacheMaintainer.getFromCache(eventsCountMap, bruteforceKeyName) : new SortedArrayList<DefaultSchema>();
			// Only for machine type 1 can filterCheckForBFandPS drop the event; when it returns
			// true, the event is neither stored nor counted.
			if (MachineTypeUtil.checkMachineTypeExists((Long) eventTable.get(ThreatFlyweightConstants.machineType), Arrays.asList(1L))) {
				if (ThreatCommonUtil.filterCheckForBFandPS(bruteforceTGTs, logonFailureSchema, actionInfo)) {
					return;
				}
			}
			// Inserted with timeComparator so the list stays sorted by generation time, which the
			// sliding windows in checkBruteForce rely on.
			bruteforceTGTs.add(logonFailureSchema, timeComparator);
			CacheMaintainer.putIntoCache(eventsCountMap, bruteforceKeyName, bruteforceTGTs);
			// Fewer stored events than the group count cannot fill one window, so the check is
			// skipped; for example, with count 5 it first runs when the fifth event arrives.
			if (bruteforceTGTs.size() >= groupInfo.getCount()) {
				BruteforceAttackDetectorUtil.checkBruteForce(bruteforceTGTs, groupInfo, actionInfo);
			}
		}
	}
	Comparator<DefaultSchema> timeComparator = new Comparator<DefaultSchema>() {

		@Override
		public int compare(DefaultSchema u1, DefaultSchema u2) {
			return u1.getTimeGenerated().compareTo(u2.getTimeGenerated());
		}
	};
}
