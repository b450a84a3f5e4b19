package com.adventnet.sym.adsm.common.server.syslog.parser;

import java.util.HashMap;

/**
 * Turns one syslog message of a device into the event's values; the class is chosen per device
 * by name.
 */
public interface SyslogEventParser {

    HashMap<String, Object> parseEvent(String message) throws Exception;
}
