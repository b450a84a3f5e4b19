/*
 * Parses a raw syslog line into named fields, using token lists chosen by the reported OS version.
 * The text after the last '|' goes to IsilonDataHandler.getOSversion: a version containing "v7"
 * selects SyslogDataHandler's version map "7", and anything else selects "8". The first entry
 * whose key occurs in the message supplies a '|'-separated token list and, through the event id
 * map, the EventCode. The line is then split at "S-1-" into a header that yields TimeGenerated and
 * a body whose '|' fields pair with the tokens. A complete map goes to EventDataAdapter.notify;
 * otherwise a partial or empty map is returned.
 */
package com.adventnet.sym.adsm.common.server.syslog.parser;

import com.adventnet.sym.adsm.auditing.server.EventDataAdapter;
import com.adventnet.sym.adsm.common.server.syslog.SyslogDataHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SyslogParser implements SyslogEventParser {

    public SyslogParser() {
    }

    public HashMap<String, Object> parseEvent(final String msgstr) throws Exception {
        final Logger logger = Logger.getLogger(SyslogParser.class.getName());
        final HashMap<String, Object> eventMap = new HashMap<String, Object>();
        String tokenValue = "";
        try {
            final String osversion = IsilonDataHandler.getInstance().getOSversion(msgstr.substring(msgstr.lastIndexOf('|') + 1));
            Iterator<Map.Entry<String, String>> iterator = null;
            if(osversion.contains("v7")){
                iterator = ((HashMap)SyslogDataHandler.getInstance().getVersionMap().get("7")).entrySet().iterator();
            }
            else {
                iterator = ((HashMap)SyslogDataHandler.getInstance().getVersionMap().get("8")).entrySet().iterator();
            }
            // The entries come from a HashMap, so when several keys occur in one message, the
            // entry that wins depends on iteration order.
            while (iterator.hasNext()) {
                final Map.Entry<String, String> entry = iterator.next();
                // Messages mentioning desktop.ini never match, so tokenValue stays empty and the
                // method returns an empty map.
                if (msgstr.contains(entry.getKey()) && !msgstr.contains("desktop.ini")) {
                    tokenValue =  entry.getValue();
                    eventMap.put("EventCode", Integer.parseInt((String) SyslogDataHandler.getInstance().getEventidMap().get(entry.getKey())));
                    break;
                }
            }
            if (!tokenValue.equals("")) {
                // The header is the text before the first "S-1-", and the body is re-prefixed with
                // "S-1-" so that its first field keeps that prefix.
                final String[] splitArray = msgstr.split("S-1-");
                String msgHeader = splitArray[0];
                String msgBody = "S-1-";
                for (int i = 1; i < splitArray.length; ++i) {
                    msgBody += splitArray[i];
                }
                final String[] headerMain = msgHeader.split(" ");
                // A seven-part header yields its second word as the time. Otherwise the time is
                // the text after the first '>' (char 62) of the first word, so "<13>T1 host" gives
                // "T1". The value is stored as a String and is not converted.
                if (headerMain.length == 7) {
                    msgHeader = headerMain[1];
                }
                else {
                    msgHeader = headerMain[0].substring(headerMain[0].indexOf(62) + 1, headerMain[0].length());
                }
                final String odlTime = msgHeader;
                eventMap.put("TimeGenerated", odlTime);
                final String[] tokens = tokenValue.split("\\|");
                final String[] values = msgBody.split("\\|");
                // Tokens "A|B|C" and body "S-1-5|x|y" give A="S-1-5", B="x" and C="y". An empty
                // last field is dropped by split, which lowers the value count and causes a
                // mismatch.
                if (tokens.length == values.length) {
                    for (int j = 0; j < tokens.length; ++j) {
                        eventMap.put(tokens[j], values[j]);
                    }
                    eventMap.put("EventSource", "Syslog");
                    if(!eventMap.isEmpty()){
                        EventDataAdapter.notify(eventMap);
                    }
                    return eventMap;
                }
                // The method's own catch takes this exception, so callers receive the map with
                // only EventCode and TimeGenerated rather than the exception.
                throw new Exception("Token-Value count Mismatch");
            }
        }
        catch (Exception e) {
            logger.severe("error in syslogparser :: " + e.getMessage());
            logger.log(Level.FINE, eventMap.toString());
            e.printStackTrace();
        }
        return eventMap;
    }
}
