/*
 * Holds the set of event codes that the processor is allowed to emit. The set is loaded once, in
 * the class's static initializer, from AUDEventID rows whose SOURCE is "Security". AADDSProcessor
 * consults it through parsableEvent after it has converted an event. If the load fails, the error
 * is only logged and the set stays empty, so no code matches.
 */
package com.adventnet.sym.adsm.auditing.azure.core.adds.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Logger;

public class AADDSEventFilter {
    /**
     * Filled only by FillEventIds; duplicates across rows collapse, since it is a set.
     */
    private static final HashSet<Long> PARSABLE_EVENTS = new HashSet<>();
    private static final Logger EVENT_LOGGER = Logger.getLogger("EventLogger");


    static {
        // Runs on first use of the class, so the set is populated before any parsableEvent call
        // can read it.
        FillEventIds();
    }

    private AADDSEventFilter(){
        // static utility class, no instances
    }

    public static boolean parsableEvent(Long eventNumber){
        // Elements are Long, so callers must pass a Long; an Integer with the same value would not
        // match.
        return PARSABLE_EVENTS.contains(eventNumber);
    }

    /**
     * Public, so it can be called again; repeated calls only add codes and never remove ones no
     * longer in the table.
     */
    public static void FillEventIds(){
        Criteria criteria = new Criteria(
                Column.getColumn("AUDEventID", "SOURCE"),
                "Security",
                QueryConstants.EQUAL
        );
        try {
            EVENT_LOGGER.info("AADDSEventFilter: Started filling parsable events set");
            DataObject dataObject = CommonUtil.getPersistence().get("AUDEventID", criteria);
            Iterator<Row> iterator = dataObject.getRows("AUDEventID");
            while (iterator.hasNext()) {
                Row row = iterator.next();
                // Reads the value at column index 4 of the row and casts it to Long; a different
                // stored type would throw and end the loop through the catch below.
                Long eventNumber = (Long) row.get(4);
                PARSABLE_EVENTS.add(eventNumber);
            }
            EVENT_LOGGER.info("Parsable Events: " + PARSABLE_EVENTS);
            EVENT_LOGGER.info("AADDSEventFilter: Finished filling parsable events set");
        } catch (Exception e) {
            EVENT_LOGGER.severe("AADDSEventFilter: ERROR " + e.getMessage());
        }
    }
}
