/*
 * Builds and holds, in static maps, the in-memory model used to match audit events against
 * configured threats, loading it from the threat tables when the class is initialized. The static
 * initializer runs four loaders in a fixed order: groups with their rules and caches keyed by
 * name, then threats with their group infos, middleware chains and check servers, then lookups
 * from event numbers to groups of enabled threats, then lookups from threat to event to groups.
 * Each later step reads maps filled by an earlier one. At run time threatCheck takes an event's
 * code, finds the groups registered for it and lets each one evaluate the event. The loaders log
 * and swallow exceptions, so a failure leaves maps partly filled instead of stopping
 * initialization.
 */
package com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.threat.cache.builder.ThreatCacheBuilder;
import com.adventnet.sym.adsm.auditing.server.threat.cache.builder.ThreatCacheParams;
import com.adventnet.sym.adsm.auditing.server.threat.cache.util.CacheMaintainer;
import com.adventnet.sym.adsm.auditing.server.threat.details.ThreatGroupInfo;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.engine.Middleware;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.engine.NormalMiddleware;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.engine.ThreatCheckServer;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.engine.ThresholdMiddleware;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group.ThreatGroup;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group.ThreatRule;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group.ThreatRuleOperator;
import com.adventnet.sym.adsm.auditing.server.util.ThreatActionInfoUtil;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class ThreatEventActionMapper {
   /**
    * Event number to the groups that threatCheck evaluates for it, filled by eventActionMapper
    * only from enabled threats; each list holds a group at most once.
    */
   public static HashMap<Long, ArrayList<ThreatGroup>> eventGroupMap = new HashMap<>();
   /**
    * Group info id to the shared ThreatGroup object, keyed per threat-group mapping; several info
    * ids can point to the same group when several threats use one group.
    */
   public static HashMap<Long, ThreatGroup> groupInfoIdGroupMap = new HashMap<>();
   /**
    * Group info id to an event number; when an info id is mapped to several events, the last row
    * read wins.
    */
   public static HashMap<Long, Long> groupInfoIDEventMap = new HashMap<>();
   public static HashMap<Long, ThreatGroupInfo> groupInfoIdMap = new HashMap<>();
   /**
    * Threat id to the group info ids built for it, in the order the group info rows were returned.
    */
   public static HashMap<Long, ArrayList<Long>> actionGroupInfoIdsMap = new HashMap<>();
   /**
    * Threat id to event number to groups, built from all event mappings whether or not the threat
    * is enabled.
    */
   public static HashMap<Long, HashMap<Long, HashSet<ThreatGroup>>> actionIdEventGroupMap = new HashMap<>();
   public static HashMap<Long, ThreatActionInfo> actionIdMap = new HashMap<>();
   /**
    * Threat id to its check servers; each call to threatsMapperNew for a threat appends one
    * server.
    */
   public static HashMap<Long, ArrayList<ThreatCheckServer>> threatCheckServerMap = new HashMap<>();
   /**
    * Group name to ThreatGroup, filled first so that later loaders can resolve group names found
    * in the group info rows.
    */
   public static HashMap<String, ThreatGroup> groupMap = new HashMap<>();
   /**
    * Display column name (resolved through the resource bundle) to table column name; it is shared
    * by all groups, so a later group with the same display name overwrites the entry.
    */
   public static HashMap<String, String> columnDisplayMap = new HashMap<>();
   public static ArrayList<ThreatGroup> threatGroups = new ArrayList<>();

   /**
    * Group info id to its filter rules; getThreatRule reloads it from the database only while it
    * is empty.
    */
   public static HashMap<Long, Set<ThreatRule>> threatGroupFilterRulesMap = new HashMap<>();

   public static HashMap<Long, Set<ThreatRule>> getThreatGroupFilterRulesMap() {
      return threatGroupFilterRulesMap;
   }

   /**
    * Replaces the whole map; an empty map passed here makes the next getThreatRule call read the
    * filter table again.
    */
   public static void setThreatGroupFilterRulesMap(HashMap<Long, Set<ThreatRule>> threatGroupFilterRulesMap) {
      ThreatEventActionMapper.threatGroupFilterRulesMap = threatGroupFilterRulesMap;
   }

   /**
    * Translates stored variable and column names into the names used at run time.
    */
   private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
   private static Logger logger = Logger.getLogger(ThreatEventActionMapper.class.getName());

   static {
      // The order matters: threatsMapperNew looks groups up in groupMap, and both event mappers
      // look groups up in groupInfoIdGroupMap, so each step needs the one before it to have run.
      threatGroupFormation();
      loadEventActionMappper();
      eventActionMapper();
      actionIdEventGroupMapper();
      new CacheMaintainer();
   }

   /**
    * All state is static, so the instance carries nothing; the holder class creates it only on
    * first call.
    */
   public static ThreatEventActionMapper getInstance() {
      return ThreatEventActionMapper.SingletonHolder.INSTANCE;
   }

   /**
    * Swaps five maps for empty ones; the id, info, action and filter-rule maps keep their
    * contents, and nothing here reloads the cleared maps.
    */
   public static void cacheCleaner() {
      eventGroupMap = new HashMap<>();
      groupInfoIdGroupMap = new HashMap<>();
      threatCheckServerMap = new HashMap<>();
      groupMap = new HashMap<>();
      actionIdEventGroupMap = new HashMap<>();
   }

   /**
    * Joins every event mapping row to its group mapping row so that each event can be filed under
    * the threat that owns the group.
    */
   public static void actionIdEventGroupMapper() {
      try {
         SelectQuery query = new SelectQueryImpl(Table.getTable("AUDThreatEventMapping"));
         Join join = new Join("AUDThreatEventMapping", "AUDThreatGroupMapping", new String[]{"THREAT_GROUP_INFO_ID"}, new String[]{"THREAT_GROUP_INFO_ID"}, 2);
         query.addJoin(join);
         Column column = Column.getColumn((String)null, "*");
         query.addSelectColumn(column);
         DataObject eventGroupMapDO = CommonUtil.getPersistence().get(query);
         if (!eventGroupMapDO.isEmpty()) {
            Iterator<Row> iterator = eventGroupMapDO.getRows("AUDThreatEventMapping");
            while (iterator.hasNext()) {
               Row eventMapRow = iterator.next();
               // Fetches the group mapping row tied to this event row through the same join used
               // in the query.
               Row groupMapRow = eventGroupMapDO.getRow("AUDThreatGroupMapping", eventMapRow, join);
               Long actionInfoId = (Long) groupMapRow.get("THREAT_INFO_ID");
               Long groupInfoId = (Long) eventMapRow.get("THREAT_GROUP_INFO_ID");
               Integer eventNo = (Integer) eventMapRow.get("EVENT_NUMBER");
               // getOrDefault gives a fresh map or set when the key is absent, and the puts below
               // store it, so an event gets an entry even if its group is not known.
               HashMap<Long, HashSet<ThreatGroup>> evtGrpMap = actionIdEventGroupMap.getOrDefault(actionInfoId, new HashMap<>());
               HashSet<ThreatGroup> groupSet = evtGrpMap.getOrDefault(eventNo.longValue(), new HashSet<>());
               // Groups whose info id was not built by threatsMapperNew are left out, leaving an
               // empty set for that event.
               if (groupInfoIdGroupMap.containsKey(groupInfoId) && groupInfoIdGroupMap.get(groupInfoId) != null) {
                  groupSet.add(groupInfoIdGroupMap.get(groupInfoId));
               }
               evtGrpMap.put(eventNo.longValue(), groupSet);
               actionIdEventGroupMap.put(actionInfoId, evtGrpMap);
               // A later row with the same group info id overwrites the event number stored here.
               groupInfoIDEventMap.put(groupInfoId, eventNo.longValue());
            }
         }
      } catch (Exception ex) {
         ExceptionUtility.traceCaller(ex, logger);
      }
   }

   /**
    * Restricted to threats with IS_ENABLED true, so events of disabled threats never reach a group
    * through threatCheck.
    */
   public static void eventActionMapper() {
      try
      {
         Table table = new Table("AUDThreatInfo");
         SelectQuery query = new SelectQueryImpl(table);
         Join join = new Join(
                 "AUDThreatInfo",
                 "AUDThreatGroupMapping",
                 new String[]{"THREAT_INFO_ID"},
                 new String[]{"THREAT_INFO_ID"},
                 2);
         Join join2 = new Join(
                 "AUDThreatGroupMapping",
                 "AUDThreatEventMapping",
                 new String[]{"THREAT_GROUP_INFO_ID"},
                 new String[]{"THREAT_GROUP_INFO_ID"},
                 2);
         Criteria crit = new Criteria(Column.getColumn("AUDThreatInfo", "IS_ENABLED"),
                 Boolean.TRUE, 0);
         query.addJoin(join);
         query.addJoin(join2);
         query.setCriteria(crit);
         Column column = Column.getColumn((String)null, "*");
         query.addSelectColumn(column);
         DataObject dataObj = CommonUtil.getPersistence().get(query);
         if (!dataObj.isEmpty()) {
            HashMap<Long, HashSet<ThreatGroup>> eventGroupInfoIdsMap = new HashMap<>();
            // Walks event rows and, for each, the group mapping rows linked to it in the same data
            // object, gathering that event's groups into a set.
            Iterator<Row> eventIterator = dataObj.getRows("AUDThreatEventMapping");
            while (eventIterator.hasNext()) {
               Row eventRow = eventIterator.next();
               Long eventId = ( (Integer) eventRow.get(
                       "EVENT_NUMBER")).longValue();
               // Events that share a number collect into one set, so a group reached through two
               // mapping rows is stored once.
               HashSet<ThreatGroup> eventGroups = eventGroupInfoIdsMap.getOrDefault(eventId, new HashSet<>());
               Iterator<Row> groupIterator = dataObj.getRows("AUDThreatGroupMapping",
                       eventRow);
               while (groupIterator.hasNext()) {
                  Row groupRow = groupIterator.next();
                  Long groupInfoId = (Long) groupRow.get(
                          "THREAT_GROUP_INFO_ID");
                  if (groupInfoIdGroupMap.containsKey(groupInfoId)) {
                     eventGroups.add(groupInfoIdGroupMap.get(groupInfoId));
                  }
               }
               eventGroupInfoIdsMap.put(eventId, eventGroups);
            }
            // Turns each set into a list; put overwrites any list already stored for that event
            // number.
            for (Map.Entry<Long, HashSet<ThreatGroup>> entry : eventGroupInfoIdsMap.entrySet()) {
               eventGroupMap.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }

         }
      }
      catch (Exception ex) {
         ExceptionUtility.traceCaller(ex, logger);
      }
   }

   /**
    * Gives the group a heap cache and a persistent cache for each configured domain; the caller
    * must have set cache params first, as threatGroupFormation does.
    */
   public static void createConfiguredDomainsMap(ThreatGroup threatGroup) {
      ArrayList<String> domainNames = DomainDetailsAPI.getConfiguredDomainList();
      for (int i = 0; i < domainNames.size(); i++) {
         createDomainMap(threatGroup, domainNames.get(i));
      }
   }

   /**
    * Only groups with cache params (DISK_SIZE not zero) get caches for the new domain; groups
    * without them have no per-domain maps.
    */
   public static void addDomainMapForNewDomain(String domainName) {
      for (Map.Entry<String, ThreatGroup> entry : groupMap.entrySet()) {
         if (entry.getValue().getCacheParams() != null) {
            createDomainMap(entry.getValue(), domainName);
         }
      }
   }

   /**
    * Both caches are named domain, underscore, group name; for example domain "domainA" and group
    * "G1" give "domainA_G1". The heap cache gets heap size, unit and heap TTL, while the
    * persistent one gets disk size and disk TTL.
    */
   private static void createDomainMap(ThreatGroup threatGroup, String domainName) {
      threatGroup.eventsMap.put(domainName,
              ThreatCacheBuilder.getInstance().
              createCache(
              domainName + "_" + threatGroup.groupName, String.class, DefaultSchema.class, threatGroup.getCacheParams().heapSize, threatGroup.getCacheParams().heapresourceUnit, threatGroup.getCacheParams().ttlInHeap
      ));
      threatGroup.persistEventsMap.put(domainName,
              ThreatCacheBuilder.getInstance().
              createPersistentCache(
              domainName + "_" + threatGroup.groupName, String.class, DefaultSchema.class, threatGroup.getCacheParams().diskSize, threatGroup.getCacheParams().ttlInDisk
      ));
   }

   /**
    * Builds the rules of one group by filtering the preloaded rule rows by group id and resolving
    * each rule's variable from the preloaded variable rows. An exception stops the loop and
    * returns the rules built so far.
    */
   private static ArrayList<ThreatRule> getThreatRules(Long threatGoupID, DataObject threatRuleDO, DataObject ruleVariablesDO) {
      ArrayList<ThreatRule> threatRules = new ArrayList<>();
      Row row;
      try {
         Criteria threatActionCriteria = DataObjectUtill.generateCriteria("AUDThreatRule", "THREAT_GROUP_ID", threatGoupID, 0);
         Iterator<Row> rulesIterator = threatRuleDO.getRows("AUDThreatRule", threatActionCriteria);
         while (rulesIterator.hasNext()) {
            row = rulesIterator.next();
            ThreatRule threatRule = new ThreatRule();
            // Several operand values are stored joined by "!!"
            String value = (String) row.get("OPERAND");
            // "a!!b" splits into {"a","b"} and is stored as an array, while "a" stays a plain
            // string; because split drops trailing empty strings, "a!!" gives one piece and is
            // kept as the raw "a!!".
            if (value.split("!!").length > 1) {
               threatRule.setValue(value.split("!!"));
            } else {
               threatRule.setValue(value);
            }

            Long ruleVariableID = (Long) row.get("VARIABLE_ID");
            Criteria ruleCriteria = DataObjectUtill.generateCriteria("AUDRuleVariables", "VARIABLE_ID", ruleVariableID, 0);
            Row ruleRow = ruleVariablesDO.getRow("AUDRuleVariables", ruleCriteria);
            // The stored variable name is used as a resource bundle key, so the rule holds the
            // translated name, not the raw column value.
            threatRule.setVariableName(rb.getString((String) ruleRow.get("VARIABLE_NAME")));
            threatRule.setOperator(ThreatRuleOperator.RuleOperator.getRuleOperator((Integer) row.get("OPERATOR_ID")));
            threatRules.add(threatRule);
         }
      } catch (Exception e) {
         ExceptionUtility.traceCaller(e, logger);
      }
      return threatRules;
   }

   /**
    * EventCode must be present as an Integer, or unboxing throws; an event code with no registered
    * groups is ignored.
    */
   public static void threatCheck(HashMap<String, Object> eventTable) {
      Long eventCode = ( (Integer) eventTable.get("EventCode")).longValue();
      if (eventGroupMap.get(eventCode) != null) {
         eventGroupMap.get(eventCode).forEach(threatGroup -> threatGroup.evaluate(eventTable));
      }
   }

   /**
    * Loads the filter rules lazily on first use; a group info with no filter rows gets null.
    */
   private static Set<ThreatRule> getThreatRule(Long threatGroupInfoID) {
      try {
         if (threatGroupFilterRulesMap.isEmpty()) {
            updateThreatGroupFilterRules();
         }
      } catch (Exception ex) {
         ExceptionUtility.traceCaller(ex, logger);
      }

      return threatGroupFilterRulesMap.get(threatGroupInfoID);
   }

   /**
    * Reads every filter row and groups the rules by group info id. Unlike getThreatRules, the
    * variable name is the raw TABLE_COLUMN_NAME with no resource bundle lookup.
    */
   private static void updateThreatGroupFilterRules() {
      DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDThreatGroupInfoFilter", null);
      if (!dataObject.isEmpty()) {
         Iterator<Row> iterator = null;
         try {
            iterator = dataObject.getRows("AUDThreatGroupInfoFilter");
         } catch (DataAccessException e) {
            ExceptionUtility.traceCaller(e, logger);
         }
         while (iterator.hasNext()) {
            Row row = iterator.next();

            Long threatGroupInfoID = (Long) row.get("THREAT_GROUP_INFO_ID");
            // Reuses the group's existing set so rows for the same group info id add to it; rules
            // from an earlier load stay in the set.
            Set<ThreatRule> groupFilterRules = threatGroupFilterRulesMap.get(threatGroupInfoID) != null ? threatGroupFilterRulesMap.get(threatGroupInfoID) : new HashSet<>();
            ThreatRule threatRule = new ThreatRule();
            threatRule.setVariableName((String) row.get("TABLE_COLUMN_NAME"));

            String value = (String) row.get("COLUMN_VALUE");
            // Same "!!" splitting as getThreatRules: more than one piece is stored as an array,
            // otherwise the raw value.
            if (value.split("!!").length > 1) {
               threatRule.setValue(value.split("!!"));
            } else {
               threatRule.setValue(value);
            }
            threatRule.setOperator(ThreatRuleOperator.RuleOperator.getRuleOperator((Integer) row.get("OPERATOR_ID")));
            groupFilterRules.add(threatRule);
            threatGroupFilterRulesMap.put(threatGroupInfoID, groupFilterRules);
         }
      }
   }


   /**
    * Collects the event columns a group info needs, translated through the resource bundle, and
    * records each one's table column in columnDisplayMap as a side effect.
    */
   private static Set<String> getRequiredColumns(Long threatGroupId) {
      DataObject dataObject = DataObjectUtill.getDataObject("AUDThreatGroupColumnMapper", "THREAT_GROUP_INFO_ID", threatGroupId, 0);
      Set<String> requiredColumns = new HashSet<>();
      if (!dataObject.isEmpty()) {
         Iterator<Row> iterator = null;
         try {
            iterator = dataObject.getRows("AUDThreatGroupColumnMapper");
            while (iterator.hasNext()) {
               Row row = iterator.next();
               String columnName = rb.getString((String) row.get("EVENT_COLUMN_NAME"));
               requiredColumns.add(columnName);
               columnDisplayMap.put(columnName, (String) row.get("TABLE_COLUMN_NAME"));
            }
         } catch (DataAccessException e) {
            ExceptionUtility.traceCaller(e, logger);
         }
      }
      return requiredColumns;
   }

   /**
    * For one threat row, builds a ThreatGroupInfo for every group mapped to it, attaches the
    * threat to its ThreatGroup when enabled, and chains one middleware per group into a new
    * ThreatCheckServer.
    */
   private static void threatsMapperNew(Row row, DataObject threatGroupMapObject, DataObject threatGroupInfoObject, ThreatActionInfo threatActionInfo) {
      try {
         Criteria criteria = DataObjectUtill.generateCriteria("AUDThreatGroupMapping", "THREAT_INFO_ID", (Object) row.get("THREAT_INFO_ID"), 0);
         Iterator<Row> iterator = threatGroupMapObject.getRows("AUDThreatGroupMapping", criteria);
         ArrayList<Long> groupInfo = new ArrayList<>();
         Long highestPriorityGroup = null;
         Integer highestPriority = null;
         // Keeps the mapping with the highest PRIORITY. The first row seeds the choice and only a
         // strictly greater value replaces it, so for priorities 3, 5, 5 the first row with 5
         // wins.
         while (iterator.hasNext()) {
            Row mapperRow = iterator.next();
            Long infoId = (Long) mapperRow.get("THREAT_GROUP_INFO_ID");
            int priority = (Integer) mapperRow.get("PRIORITY");
            groupInfo.add(infoId);
            if (highestPriorityGroup == null && highestPriority == null) {
               highestPriorityGroup = infoId;
               highestPriority = priority;
            } else {
               if (priority > highestPriority) {
                  highestPriorityGroup = infoId;
                  highestPriority = priority;
               }
            }
         }
         // Narrows the group info rows to the ids just collected from this threat's mappings.
         criteria = DataObjectUtill.generateCriteria("AUDThreatGroupInfo", "THREAT_GROUP_INFO_ID", groupInfo.stream().toArray(), 8);
         iterator = threatGroupInfoObject.getRows("AUDThreatGroupInfo", criteria);
         ArrayList<Middleware> threatMiddlewares = new ArrayList<>();
         ArrayList<Long> groupInfoIdList = new ArrayList<>();
         while (iterator.hasNext()) {
            Row groupInfoRow = iterator.next();
            ThreatGroupInfo threatGroupInfo = new ThreatGroupInfo();
            threatGroupInfo.setInfoId((Long) groupInfoRow.get("THREAT_GROUP_INFO_ID"));
            threatGroupInfo.setGroupName((String) groupInfoRow.get("GROUP_NAME"));
            // The correlation key is stored comma separated; "user,host" becomes {"user","host"}.
            threatGroupInfo.setCorrelationKey(((String) groupInfoRow.get("CORRELATION_KEY")).split(","));
            threatGroupInfo.setCount((Integer) groupInfoRow.get("EVENT_COUNT"));
            threatGroupInfo.setCountWithin((Integer) groupInfoRow.get("THRESHOLD_COUNT_WITHIN"));
            threatGroupInfo.setThresholdTime((Integer) groupInfoRow.get("THRESHOLD_TIME_INTERVAL"));
            threatGroupInfo.setRequiredColumns(getRequiredColumns(threatGroupInfo.getInfoId()));
            threatGroupInfo.setFilterRules(getThreatRule(threatGroupInfo.getInfoId()));
            threatGroupInfo.setIsAction((Boolean) groupInfoRow.get("IS_ACTION"));
            threatGroupInfo.setActionName((String) groupInfoRow.get("ACTION_NAME"));
            if (threatGroupInfo.getInfoId().equals(highestPriorityGroup)) {
               threatGroupInfo.setIsHighestPriority(true);
            }
            // The group must already be in groupMap; if it is not, the enabled branch throws, the
            // catch below logs it, and the rest of this threat's mapping is skipped.
            ThreatGroup threatGroup = groupMap.get(threatGroupInfo.getGroupName());
            // Only enabled threats are registered on the group, though their group infos,
            // middlewares and check server are built either way.
            if (threatActionInfo.getEnabled()) {
               HashMap<ThreatActionInfo, ThreatGroupInfo> actionInfo = threatGroup.getActionInfo();
               actionInfo.put(threatActionInfo, threatGroupInfo);
               threatGroup.setActionInfo(actionInfo);
            }
            groupInfoIdGroupMap.put(threatGroupInfo.getInfoId(), threatGroup);
            groupInfoIdMap.put(threatGroupInfo.getInfoId(), threatGroupInfo);
            groupInfoIdList.add(threatGroupInfo.getInfoId());
            threatGroupInfo.setThreatGroup(threatGroup);
            // A non-zero EVENT_COUNT picks a threshold middleware fed with count, window and time;
            // zero picks the plain middleware with no counting.
            if (threatGroupInfo.getCount() != 0) {
               ThresholdMiddleware thresholdMiddleware = new ThresholdMiddleware(threatGroupInfo.getCount(), threatGroupInfo.getCountWithin(), threatGroupInfo.getCorrelationKey(), groupMap.get(threatGroupInfo.getGroupName()), threatGroupInfo.getThresholdTime(), threatGroupInfo.getRequiredColumns());
               threatMiddlewares.add(thresholdMiddleware);
            } else {
               NormalMiddleware normalMiddleware = new NormalMiddleware(threatGroupInfo.getCorrelationKey(), groupMap.get(threatGroupInfo.getGroupName()), threatGroupInfo.getThresholdTime(), threatGroupInfo.getRequiredColumns());
               threatMiddlewares.add(normalMiddleware);
            }
         }
         actionGroupInfoIdsMap.put(threatActionInfo.getThreatId(), groupInfoIdList);
         ThreatCheckServer threatCheckServer = new ThreatCheckServer();
         // Middlewares are linked in the order the group info rows came back; with no group infos
         // the server is stored without a middleware.
         if (threatMiddlewares.size() > 0) {
            Middleware middleware = Middleware.link(threatMiddlewares);
            threatCheckServer.setMiddleware(middleware);

         }
         ArrayList<ThreatCheckServer> threatCheckServers = null;
         if (threatCheckServerMap.get((Long) row.get("THREAT_INFO_ID")) != null) {
            threatCheckServers = threatCheckServerMap.get((Long) row.get("THREAT_INFO_ID"));
         } else {
            threatCheckServers = new ArrayList<>();
         }
         threatCheckServers.add(threatCheckServer);
         threatCheckServerMap.put((Long) row.get("THREAT_INFO_ID"), threatCheckServers);
      } catch (Exception e) {
         ExceptionUtility.traceCaller(e, logger);
      }
   }

   public static ArrayList<ThreatGroup> getThreatGroups() {
      return threatGroups;
   }

   /**
    * Loads all three tables once and maps each threat row against them, so threatsMapperNew
    * filters in memory and does not query again per threat.
    */
   public static void loadEventActionMappper() {
      try {
         DataObject mappingDO = DataObjectUtill.getDataObjectFromCriteria("AUDThreatGroupMapping", null);
         DataObject groupInfoDO = DataObjectUtill.getDataObjectFromCriteria("AUDThreatGroupInfo", null);
         DataObject actionInfoDO = DataObjectUtill.getDataObjectFromCriteria("AUDThreatInfo", null);
         if (!actionInfoDO.isEmpty()) {
            Iterator<Row> actionIter = actionInfoDO.getRows("AUDThreatInfo");
            while (actionIter.hasNext()) {
               ThreatActionInfo actionInfo = new ThreatActionInfo();
               Row row = actionIter.next();
               actionInfo.setThreatId((Long) row.get("THREAT_INFO_ID"));
               actionInfo.setThreatName((String) row.get("THREAT_NAME"));
               actionInfo.setEnabled((Boolean) row.get("IS_ENABLED"));
               actionInfo.setFormatMessage((String) row.get("FORMAT_MESSAGE"));
               actionInfo.setSeverity(row.getString("SEVERITY"));
               actionInfo.setTechniqueName(row.getString("TECHNIQUE_NAME"));
               actionInfo.setMailEnabled(row.getBoolean("IS_MAIL_ALERT_ENABLED"));
               actionInfo.setMailAddressList(row.getString("MAIL_ADDRESS"));
               actionInfo.setCvId((Long) row.get("CV_ID"));
               ThreatActionInfoUtil.addRequiredColumns(actionInfo);
               actionIdMap.put(actionInfo.getThreatId(), actionInfo);
               // Registered in actionIdMap before mapping, so the threat info is stored even if
               // threatsMapperNew fails on it.
               threatsMapperNew(row, mappingDO, groupInfoDO, actionInfo);
            }
         }
         // Rereads the filter table after all threats are mapped; rows already loaded by
         // getThreatRule during mapping are added again to the same sets.
         updateThreatGroupFilterRules();
      } catch (Exception ex) {
         ExceptionUtility.traceCaller(ex, logger);
      }
   }

   /**
    * Builds one ThreatGroup per group row, with its rules and, when sizes are set, its caches, and
    * files it in groupMap by name; a repeated group name replaces the earlier group.
    */
   public static void threatGroupFormation() {
      try {
         DataObject ruleDO = DataObjectUtill.getDataObjectFromCriteria("AUDThreatRule", null);
         DataObject variableDO = DataObjectUtill.getDataObjectFromCriteria("AUDRuleVariables", null);
         DataObject threatGroupDO = DataObjectUtill.getDataObjectFromCriteria("AUDThreatGroup", null);
         if (!threatGroupDO.isEmpty()) {
            Iterator<Row> groupIter = threatGroupDO.getRows("AUDThreatGroup");
            while (groupIter.hasNext()) {
               Row row = groupIter.next();
               ThreatGroup threatGroup = new ThreatGroup();
               Long groupId = (Long) row.get("THREAT_GROUP_ID");
               threatGroup.setGroupName((String) row.get("GROUP_NAME"));
               threatGroup.setThreatRules(getThreatRules(groupId, ruleDO, variableDO));

               // A zero COUNTER_DISK_SIZE means the group gets no counter caches; otherwise both
               // the heap and the persistent counter maps are created from the counter columns.
               if (row.getInt("COUNTER_DISK_SIZE") != 0) {
                  ThreatCacheParams counterCacheParams = new ThreatCacheParams(row.getInt("COUNTER_HEAP_COUNT"), row.getFloat("COUNTER_HEAP_PERCENT"), row.getInt("COUNTER_DISK_SIZE"), row.getInt("COUNTER_TTL_IN_HEAP"), row.getInt("COUNTER_TTL_IN_DISK"));
                  threatGroup.setCounterCacheParams(counterCacheParams);
                  threatGroup.createCounterMap();
                  threatGroup.createPersistentCounterMap();
               }

               // A zero DISK_SIZE leaves the group without cache params, so it gets no per-domain
               // event caches now or when a domain is added later.
               if (row.getInt("DISK_SIZE") != 0) {
                  ThreatCacheParams threatCacheParams = new ThreatCacheParams(row.getInt("HEAP_COUNT"), row.getFloat("HEAP_PERCENT"), row.getInt("DISK_SIZE"), row.getInt("TTL_IN_HEAP"), row.getInt("TTL_IN_DISK"));
                  threatGroup.setCacheParams(threatCacheParams);
                  createConfiguredDomainsMap(threatGroup);
               }

               groupMap.put((String) row.get("GROUP_NAME"), threatGroup);
            }
         }
      } catch (Exception ex) {
         ExceptionUtility.traceCaller(ex, logger);
      }
   }

   private static class SingletonHolder {
      public static final ThreatEventActionMapper INSTANCE = new ThreatEventActionMapper();

      private SingletonHolder() {
      }
   }
}
