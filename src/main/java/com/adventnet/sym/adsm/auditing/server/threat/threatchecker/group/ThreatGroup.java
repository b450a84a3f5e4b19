/*
 * Holds one group of threat rules and routes each audit event through it. evaluate first requires
 * every group rule to match. Then, for each configured action, it skips events that the action's
 * filter rules exclude or that lack correlation values, and either stores the event or calls a
 * named action method. Stored events go into per-domain caches or, when a count is set, into a
 * time-windowed list per correlation key in the counter cache. For highest-priority actions, each
 * threat check server then decides whether the stored events form a threat, and any events it
 * removes are passed to ThreatDumper.
 */
package com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group;

import com.adventnet.sym.adsm.auditing.server.threat.cache.builder.ThreatCacheBuilder;
import com.adventnet.sym.adsm.auditing.server.threat.cache.builder.ThreatCacheParams;
import com.adventnet.sym.adsm.auditing.server.threat.cache.switcher.ThreatCacheSwitcher;
import com.adventnet.sym.adsm.auditing.server.threat.cache.util.CacheMaintainer;
import com.adventnet.sym.adsm.auditing.server.threat.category.bruteforce.BruteforceAttackDetector;
import com.adventnet.sym.adsm.auditing.server.threat.category.goldensilverticket.GoldenSilverTicketUtil;
import com.adventnet.sym.adsm.auditing.server.threat.category.passwordspray.PasswordsprayAttackDetector;
import com.adventnet.sym.adsm.auditing.server.threat.constants.ThreatFlyweightConstants;
import com.adventnet.sym.adsm.auditing.server.threat.details.ThreatDetails;
import com.adventnet.sym.adsm.auditing.server.threat.details.ThreatGroupInfo;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultEventSchema;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatActionInfo;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatEventActionMapper;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.engine.ThreatCheckServer;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.processor.ThreatDumper;
import com.adventnet.sym.adsm.auditing.server.threat.util.SortedArrayList;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatThresholdChecker;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.logging.Logger;

import org.ehcache.Cache;

public class ThreatGroup {

	private static final Logger LOGGER = Logger.getLogger(ThreatGroup.class.getName());

	public static boolean dumpingEventProcessing = false;

	/**
	 * Per-domain event caches keyed by correlation key; addEventIntoHeap picks the cache by the
	 * event's "DomainName" value.
	 */
	public HashMap<String, Cache<String,DefaultSchema>> eventsMap= new  HashMap<>();
	public HashMap<String, Cache<String,DefaultSchema>> persistEventsMap= new  HashMap<>();
	/**
	 * Heap cache mapping a correlation key to the events seen within the group's count window; it
	 * stays null until createCounterMap runs.
	 */
	public Cache<String, SortedArrayList> eventsCountMap=null;
	public Cache<String, SortedArrayList> persistEventsCountMap=null;

	public String groupName=null;
	
	/**
	 * Rules that every event must satisfy before any action is considered; see RuleChecker.
	 */
	private ArrayList<ThreatRule> threatRules=new ArrayList<>();
	private ArrayList<ThreatDetails> groupThreatDetails=new ArrayList<>();
	
	/**
	 * Maps each action to its correlation key, filter rules, count settings and flags; evaluate
	 * iterates it once per event.
	 */
	private HashMap<ThreatActionInfo, ThreatGroupInfo> actionInfo=new HashMap<>();

	private ThreatCacheParams cacheParams=null;
	private ThreatCacheParams counterCacheParams=null;

	static {
		// Runs once when the class is loaded, so the two detectors' caches exist before any group
		// evaluates events.
		BruteforceAttackDetector.createCache();
		PasswordsprayAttackDetector.createCache();
	}

	public static String getCorrelationKeyValue(HashMap<String, Object> eventTable,String[] correlationKey,Long threatID) {
		StringJoiner stringJoiner=new StringJoiner("_");
		for(int i=0;i<correlationKey.length;i++){
			if(ThreatFlyweightConstants.accountDomain.equals(correlationKey[i])) {
				// Domain values are replaced by their flat name from GoldenSilverTicketUtil, so
				// both forms of a domain produce the same key.
				stringJoiner.add(GoldenSilverTicketUtil.domainFlatNameMap.get((String)eventTable.get(correlationKey[i])));
			}
			else if (ThreatFlyweightConstants.accountName.equalsIgnoreCase(correlationKey[i])) {
				String name = (String) eventTable.get(correlationKey[i]);
				name = name.contains("@") ? name.substring(0, name.indexOf("@")) : name.contains("\\") ? name.substring(name.indexOf("\\") + 1, name.length()) : name;
				stringJoiner.add(name);
			}
			else if(eventTable.get(correlationKey[i]) != null){
				stringJoiner.add(eventTable.get(correlationKey[i]).toString());
			}
			else {
				// This branch runs only when the value is null, so the joiner records "null" for
				// it.
				stringJoiner.add((String) eventTable.get(correlationKey[i]));
			}
		}
		stringJoiner.add(threatID.toString());
		// intern() returns one shared instance for equal keys, so callers that synchronize on the
		// key lock the same object for the same correlation.
		return stringJoiner.toString().toLowerCase().intern();
	}

	public ThreatCacheParams getCounterCacheParams() {
		return counterCacheParams;
	}

	public void setCounterCacheParams(ThreatCacheParams counterCacheParams) {
		this.counterCacheParams = counterCacheParams;
	}

	public ThreatCacheParams getCacheParams() {
		return cacheParams;
	}

	public void setCacheParams(ThreatCacheParams threatCacheParams) {
		this.cacheParams = threatCacheParams;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public ArrayList<ThreatDetails> getGroupThreatDetails() {
		return groupThreatDetails;
	}

	public void setGroupThreatDetails(ArrayList<ThreatDetails> groupThreatDetails) {
		this.groupThreatDetails = groupThreatDetails;
	}

	public ArrayList<ThreatRule> getThreatRules() {
		return threatRules;
	}

	public void setThreatRules(ArrayList<ThreatRule> threatRules) {
		this.threatRules = threatRules;
	}

	public HashMap<ThreatActionInfo, ThreatGroupInfo> getActionInfo() {
		return actionInfo;
	}

	public void setActionInfo(HashMap<ThreatActionInfo, ThreatGroupInfo> actionInfo) {
		this.actionInfo = actionInfo;
	}


	/**
	 * Requires groupName and counterCacheParams to be set first; the cache name is the
	 * counter-cache prefix followed by the group name.
	 */
	public void createCounterMap(){
		this.eventsCountMap=ThreatCacheBuilder.getInstance().createCache(ThreatFlyweightConstants.counterCache + groupName, String.class,SortedArrayList.class,
				counterCacheParams.heapSize, counterCacheParams.heapresourceUnit, counterCacheParams.ttlInHeap);
	}

	/**
	 * Disk-backed counterpart of createCounterMap, sized from the disk settings of
	 * counterCacheParams.
	 */
	public void createPersistentCounterMap(){
		this.persistEventsCountMap=ThreatCacheBuilder.getInstance().createPersistentCache(ThreatFlyweightConstants.counterCache + groupName, String.class,SortedArrayList.class,
				counterCacheParams.diskSize, counterCacheParams.ttlInDisk);
	}

	/**
	 * Returns false at the first rule that fails. With no rules it returns true, so every event
	 * passes.
	 */
	public boolean RuleChecker(HashMap<String, Object> eventTable) {
		for (int i = 0; i < threatRules.size(); i++) {
			if (!ThreatRuleUtil.isRuleSatisfied(threatRules.get(i), eventTable.get(threatRules.get(i).getVariableName()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Asks every threat check server for this threat whether the events stored under the event's
	 * correlation key now amount to a threat, and dumps each confirmed threat.
	 */
	private boolean validateThreats(HashMap<String, Object> eventTable, ArrayList<ThreatCheckServer> threatCheckServers, ThreatActionInfo action, ThreatGroupInfo threatGroupInfo) {
		boolean isValidThreat = false;
		action.getThreatId();
		// Walks the servers from last to first, and the returned flag is the answer from the
		// server at index 0.
		for (int i = threatCheckServers.size() - 1; i >= 0; i--) {
			ThreatCheckServer threatCheckServer = threatCheckServers.get(i);
			String correlationKeyValue = getCorrelationKeyValue(eventTable, threatGroupInfo.getCorrelationKey(), action.getThreatId());
			// Locking the interned key serializes validation with addEventIntoCounterHeap for the
			// same correlation.
			synchronized (correlationKeyValue) {
				isValidThreat = threatCheckServer.validateThreat((String)eventTable.get(ThreatFlyweightConstants.domainName) , correlationKeyValue, (Integer)eventTable.get(ThreatFlyweightConstants.timeGenerated));
				if (isValidThreat) {
					ArrayList<HashMap<String, Object>> threatData = new ArrayList<>();
					// The server fills threatData with the events it removes for this key. Those
					// events become the threat's evidence and are no longer stored under the key.
					threatCheckServer.removeEvents(threatData,(String)eventTable.get(ThreatFlyweightConstants.domainName),correlationKeyValue);
					ThreatDumper.addThreat(action.getThreatName(), action, (String) eventTable.get(ThreatFlyweightConstants.domainController),
							(String) eventTable.get(ThreatFlyweightConstants.domainName), threatData, threatGroupInfo.getRequiredColumns());
				}
			}
		}
		return isValidThreat;
	}

	/**
	 * Returns false only when a group rule fails. Otherwise it returns true, even if an action is
	 * skipped or throws.
	 */
	public boolean evaluate(HashMap<String, Object> eventTable) {
		try {
			if (!RuleChecker(eventTable)) {
				return false;
			}
			if(this.actionInfo !=null && this.actionInfo.size() >0) {
				for(Map.Entry<ThreatActionInfo, ThreatGroupInfo> actionInfo : this.actionInfo.entrySet()) {
					try {
						// checkThreatGroupFilter returns true when a filter rule matches, which
						// means the event is excluded for this action.
						if(!checkThreatGroupFilter(eventTable,actionInfo.getKey())){
							// When the global checkCorrelationValues flag is off, events are
							// processed even if correlation columns are blank.
							if(!ThreatCommonUtil.checkCorrelationValues || isContainsCorrelationValues(eventTable, actionInfo.getValue().getCorrelationKey())) {
								ThreatGroupInfo threatGroupInfo=actionInfo.getValue();
								try {
									// The read lock lets many events proceed together but excludes
									// any holder of the same lock's write side while caches are
									// touched.
									CacheMaintainer.HEAP_TO_PERSISTENCE_SWITCH_LOCK.readLock().lock();
									// Non-action entries first store the event, and only
									// highest-priority entries then run threat validation on what
									// has been stored.
									if(!threatGroupInfo.getIsAction()) {
										threatMiddlewareChecker(eventTable,actionInfo.getKey());
										Long threatId = actionInfo.getKey().getThreatId();
										if(threatGroupInfo.getIsHighestPriority()) {
											validateThreats(eventTable,ThreatEventActionMapper.threatCheckServerMap.get(threatId),actionInfo.getKey(),threatGroupInfo);	
										}
									}
									else {
										Class cls = actionInfo.getKey().getClass();
										ThreatGroupInfo groupInfo=actionInfo.getValue();
										// Looks up a method named by the group info that takes
										// (HashMap, ThreatGroupInfo). getDeclaredMethod finds only
										// methods declared on the action's runtime class itself,
										// not inherited ones.
										Method method = cls.getDeclaredMethod(groupInfo.getActionName(), new Class[]{HashMap.class, ThreatGroupInfo.class});
										method.invoke(actionInfo.getKey(),eventTable,groupInfo);
									}
								}finally {
									CacheMaintainer.HEAP_TO_PERSISTENCE_SWITCH_LOCK.readLock().unlock();
								}
							}	
						}
					}catch(Exception e) {
						// The exception is logged, and the loop goes on with the remaining
						// actions.
						ExceptionUtility.traceCaller(e, LOGGER);
					}
				}
			}
		}catch(Exception ex) {
			ExceptionUtility.traceCaller(ex, LOGGER);
		}
		return true;
	}

	/**
	 * Returns false if any correlation column is absent, null, an empty string or "-". Each of
	 * these counts as having no value.
	 */
	private boolean isContainsCorrelationValues(HashMap<String, Object> eventTable, String[] correlationKey) {   //Handling for those Events Which Does not contain co- relationValue.
		for(int i=0;i<correlationKey.length;i++){
			if((!eventTable.containsKey(correlationKey[i]) || eventTable.get(correlationKey[i]) == null || eventTable.get(correlationKey[i]).equals("") || eventTable.get(correlationKey[i]).equals("-"))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True if at least one filter rule matches the event. An empty rule list gives false.
	 */
	private boolean validateThreatFilterRules(ThreatGroupInfo threatGroupInfo,HashMap<String, Object> eventTable ){
		return threatGroupInfo.getFilterRules().stream().anyMatch(threatRule -> 
		ThreatRuleUtil.isRuleSatisfied(threatRule,eventTable.get(threatRule.getVariableName())));
	}

	private boolean checkThreatGroupFilter(HashMap<String, Object> eventTable,ThreatActionInfo action){
		boolean excludeEvent=false;
		ThreatGroupInfo threatGroupInfo=actionInfo.get(action);
		if((threatGroupInfo.getFilterRules()!=null && validateThreatFilterRules(threatGroupInfo, eventTable))) {
			excludeEvent=true;
		}
		return excludeEvent;
	}

	/**
	 * Stores the event in the cache for its domain. If eventsMap has no cache for that domain, the
	 * resulting NullPointerException is logged with the key and event details, then rethrown to
	 * evaluate.
	 */
	private void addEventIntoHeap(String correlationKeyValue, HashMap<String, Object> eventTable, DefaultSchema defaultSchema){
		String domainName=(String)eventTable.get("DomainName");
		try {
			CacheMaintainer.putIntoCache(eventsMap.get(domainName), correlationKeyValue, defaultSchema);
		}catch(NullPointerException e) {
			LOGGER.info("DEBUG :: "+" Domain Name :: "+domainName+"Key "+correlationKeyValue +" :Event :"+defaultSchema.getEventNumber() + " :Event Source :"+defaultSchema.getSourceName()+"Group Name :: "+ getGroupName());
			throw e;
		}
	}

	/**
	 * Keeps a sliding window of events per correlation key. It removes events from the front of
	 * the list while checkThresholdTime rejects the gap between that event and the new one against
	 * countWithin, then appends the new event.
	 */
	private void addEventIntoCounterHeap(ThreatGroupInfo threatGroupInfo,String correlationKeyValue, DefaultSchema defaultSchema){
		synchronized (correlationKeyValue) {
			// Moves any disk-held list for this key back to the heap first, so the read below sees
			// it.
			ThreatCacheSwitcher.switchCacheToHeapFromDisk(eventsCountMap, persistEventsCountMap, correlationKeyValue);
			SortedArrayList<DefaultSchema> eventsList=CacheMaintainer.getFromCache(eventsCountMap, correlationKeyValue) != null ? CacheMaintainer.getFromCache(eventsCountMap, correlationKeyValue) : new SortedArrayList<DefaultSchema>();
			while(eventsList.size()>0 && !ThreatThresholdChecker.checkThresholdTime(eventsList.get(0).getTimeGenerated(),defaultSchema.getTimeGenerated(), threatGroupInfo.getCountWithin())) {
				eventsList.remove(0);
			}
			// The list is put back after the change, so the cache holds the trimmed list with the
			// new event added.
			eventsList.add(defaultSchema);
			CacheMaintainer.putIntoCache(eventsCountMap, correlationKeyValue, eventsList);
		}
	}

	/**
	 * Stores the event once per threat check server of this threat. Each copy holds the group's
	 * required columns and goes to the counter cache when a count is set, otherwise to the
	 * per-domain heap.
	 */
	private void threatMiddlewareChecker(HashMap<String, Object> eventTable, ThreatActionInfo action) {
		Set<String> set = new LinkedHashSet<>();
		ArrayList<ThreatCheckServer> threatCheckServers = ThreatEventActionMapper.threatCheckServerMap.get(action.getThreatId());
		for(int i=threatCheckServers.size()-1;i>=0;i--) {
			ThreatGroupInfo threatGroupInfo=actionInfo.get(action);
			String correlationKeyValue = getCorrelationKeyValue(eventTable, threatGroupInfo.getCorrelationKey(), action.getThreatId());
			ThreatCheckServer threatCheckServer = threatCheckServers.get(i);
			// The set is built once before the loop and keeps insertion order, so
			// DefaultEventSchema copies the required columns in a stable order.
			set.addAll(threatGroupInfo.getRequiredColumns());
			DefaultSchema defaultSchema=new DefaultEventSchema(eventTable, set);
			// A count of 0 means there is no counting window, so the event goes to the plain
			// per-domain heap.
			if(threatGroupInfo.getCount() != 0){
				addEventIntoCounterHeap(threatGroupInfo, correlationKeyValue, defaultSchema);
			}
			else {
				addEventIntoHeap(correlationKeyValue,eventTable,defaultSchema);
			}
		}
	}

	private void removeEventsFromCounter(ArrayList<DefaultSchema> counterList, int startIndex, int endIndex) {
		for (int i = startIndex; i < endIndex; i++) {
			counterList.remove(i);
		}
	}
}
