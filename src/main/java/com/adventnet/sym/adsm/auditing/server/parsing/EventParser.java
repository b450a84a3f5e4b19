package com.adventnet.sym.adsm.auditing.server.parsing;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns the raw data of one event (the collector's or agent's key/value map) into the event table
 * that the monitors evaluate. AuditEventAPI picks the parser per event channel and event number
 * from the AUDEventID rows.
 */
public interface EventParser {

    HashMap<String, Object> parseEvent(Integer eventNumber, Map<String, Object> eventData) throws IOException;
}
