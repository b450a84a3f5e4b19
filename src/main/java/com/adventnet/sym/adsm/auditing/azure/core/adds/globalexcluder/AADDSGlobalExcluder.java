/*
 * Loads event-exclusion rules from the AUDExcludeRules table into a map from event number to that
 * event's rule list, and decides for each incoming event whether to keep it. The static block
 * registers the operators before loading rules, so the rules are read once when the class is first
 * used. ProcessEvent finds the rules for the event's EventCode and drops the event when any rule
 * matches. A rule matches when the event holds the rule's property, its MachineType shares a bit
 * with the rule's mask, and the operator with the rule's ID accepts the rule value against the
 * event value.
 */
package com.adventnet.sym.adsm.auditing.azure.core.adds.globalexcluder;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class AADDSGlobalExcluder {

    private static Logger logger = Logger.getLogger(AADDSGlobalExcluder.class.getName());
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Each rule map holds EVENT_NUMBER, VARIABLE_NAME (already looked up in the resource bundle),
     * VALUE, OPERATOR and MACHINE_TYPE_LONG.
     */
    private static HashMap<Integer, List<HashMap<String, Object>>> excludedEvents = new HashMap<>();
    /**
     * Keyed by each operator's ID; a rule whose OPERATOR is not a key here never matches.
     */
    private static HashMap<Integer, Operator> operators = new HashMap<>();
    
    static {
        operators.put(OperatorEquals.ID, new OperatorEquals());
        operators.put(OperatorNotEquals.ID, new OperatorNotEquals());
        operators.put(OperatorStartsWith.ID, new OperatorStartsWith());
        operators.put(OperatorEndsWith.ID, new OperatorEndsWith());
        operators.put(OperatorContains.ID, new OperatorContains());

        fillExcludeRules();
    }

    private AADDSGlobalExcluder() { }
    
    /**
     * Each call adds the queried rows to the lists already in excludedEvents without clearing
     * them, so calling it again duplicates rules.
     */
    public static void fillExcludeRules() {
        logger.info("GlobalExcludeConfig: Filling exclude rules");
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDExcludeRules"));
            // Only rules whose machine type mask has bit 1 set
            Column andColumn = Column.createFunction("AND", new Object[] {Column.getColumn("AUDExcludeRules", "MACHINE_TYPE_LONG"), 1l});
            andColumn.setType(Types.BIGINT);
            Criteria criteria = new Criteria(andColumn, 1l, 0);
            query.setCriteria(criteria);
            query.addSelectColumn(new Column("AUDExcludeRules", "*"));
            DataObject dataObject = (DataObject) DataObjectUtill.getDataObjectByQuery(query);
            Iterator iter = dataObject.getRows("AUDExcludeRules");
            while (iter.hasNext()) {
                HashMap<String, Object> map = new HashMap<>();
                Row row = (Row) iter.next();
                Integer eventId = (Integer) row.get("EVENT_NUMBER");
                map.put("EVENT_NUMBER", eventId);
                String propertyName = rb.getString((String) row.get("VARIABLE_NAME"));
                map.put("VARIABLE_NAME", propertyName);
                String value = (String) row.get("VALUE");
                map.put("VALUE", value);
                Integer operator = (Integer) row.get("OPERATOR");
                map.put("OPERATOR", operator);
                Long machineType = (Long) row.get("MACHINE_TYPE_LONG");
                map.put("MACHINE_TYPE_LONG", machineType);
                
                // The first row for an event number creates its list and later rows append to it,
                // e.g. two rows for event 5136 give a list of two maps.
                List<HashMap<String, Object>> list = excludedEvents.getOrDefault(eventId, new ArrayList<>());
                list.add(map);
                excludedEvents.put(eventId, list);
            }
        } catch (DataAccessException e) {
            logger.info("ExcludeEvent: Error " + e.getMessage());
            e.printStackTrace();
        }
        logger.info("GlobalExcludeConfig: Finished filling exclude rules");
    }

    /**
     * Returns true to keep the event. An event with no EventCode is dropped, and an event code
     * with no rules is kept.
     */
    public static boolean ProcessEvent(Map<String, Object> event) {
        // This method will return false, if its time to ignore this event
        if (!event.containsKey("EventCode")) {
            logger.info("excludeEvent: Cannot find EventCode property in event " + event);
            return false;
        }

        // EventCode must be an Integer, or the cast throws ClassCastException.
        Integer ruleEventCode = (Integer) event.get("EventCode");
        List<HashMap<String, Object>> list = excludedEvents.get(ruleEventCode);
        
        if (list == null) {
            return true;
        }

        boolean ruleMatched = list.parallelStream().anyMatch(map -> {
            // The stored name, already looked up at load time, is passed through the resource
            // bundle a second time here.
            String propertyName = rb.getString((String) map.get("VARIABLE_NAME"));
            String propertyValue = (String) map.get("VALUE");
            Integer operator = (Integer) map.get("OPERATOR");
            Long machineType = (Long) map.get("MACHINE_TYPE_LONG");

            if (!event.containsKey(propertyName) || !event.containsKey("MachineType")) {
                return false;
            }

            // The event's MachineType must be a Long. For example, rule mask 3 with event type 2
            // gives 2, so the rule is checked further; event type 4 gives 0, so it is skipped.
            if ((machineType & (Long) event.get("MachineType")) == 0) {
                return false;
            }

            String eventValue = (String) event.get(propertyName);
            if (operators.containsKey(operator)) {
                // The rule value goes in as the target and the event value as the actual value, so
                // Contains tests whether the event value contains the rule value.
                return operators.get(operator).compute(propertyValue, eventValue);
            }
            else {
                // This is logged on every evaluation of such a rule.
                logger.severe("ExcludeEvent: Error unknown operator type " + operator);
                return false;
            }
        });

        // Inverted so that a matching rule means the event is ignored.
        return !ruleMatched;
    }
}
