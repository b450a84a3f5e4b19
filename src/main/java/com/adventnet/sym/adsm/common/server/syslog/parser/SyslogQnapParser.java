/*
 * Turns one raw syslog line into the field map that QnapParser later reads, then passes it to
 * EventDataAdapter.notify. The line is split on spaces into header fields and a trailing
 * structured-data block, and on '|' for the three fields appended at its end. A hand-written
 * scanner reads the block's key="value" pairs. The quoted path after the block becomes fname with
 * leading slashes, user is renamed luser, TimeStamp becomes epoch seconds, and the numeric action
 * is turned into an event word. Short lines, two desktop.ini paths and the Connection and System
 * app names give an empty map; an unknown action gives null.
 */
package com.adventnet.sym.adsm.common.server.syslog.parser;

import com.adventnet.sym.adsm.auditing.server.EventDataAdapter;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.logging.Logger;

public class SyslogQnapParser implements SyslogEventParser {

    private static final Logger EVENTLOGGER = Logger.getLogger("EventLogger");
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

    public SyslogQnapParser() {
    }

    public HashMap<String, Object> parseEvent(final String data) throws Exception {
        final HashMap<String, Object> finalHashMap = new HashMap<String, Object>();
        try {
            // The limit of 7 keeps the structured data and message together, unsplit, in
            // syslogheader[6].
            final String[] syslogheader = data.split(" ", 7);
            if (syslogheader.length < 6 || data.contains("@Recently-Snapshot/desktop.ini") || data.contains("@Recycle/desktop.ini")) {
                return finalHashMap;
            }
            int i = 0;
            String key = "";
            String value = "";
            finalHashMap.put("EventSource", "Syslog");
            finalHashMap.put("EventType", 8);
            finalHashMap.put("EventCode", 46562);
            final String[] syslogappended = data.split("\\|");
            // The last three '|' fields are taken from the end of the line, so a '|' earlier in
            // the message does not shift them. ServerName is the key QnapParser checks against
            // IsilonDataHandler.
            finalHashMap.put("HostAddress", syslogappended[syslogappended.length - 3]);
            finalHashMap.put("DomainName", syslogappended[syslogappended.length - 2]);
            finalHashMap.put("ServerName", syslogappended[syslogappended.length - 1]);
            finalHashMap.put("ObjectServer", syslogappended[syslogappended.length - 1]);
            // For a line starting "<13>1 ...", Tag is "13" and Severity is "1", the text between
            // '>' and the first space.
            finalHashMap.put("Tag", data.substring(1, data.indexOf(">")));
            finalHashMap.put("Severity", data.substring(data.indexOf(">") + 1, data.indexOf(" ")));
            finalHashMap.put("TimeStamp", syslogheader[1]);
            finalHashMap.put("HostName", syslogheader[2]);
            finalHashMap.put("AppName", syslogheader[3]);
            final String check = finalHashMap.get("AppName").toString();
            // For these app names the map is cleared after it has been filled, and
            // EventDataAdapter.notify is never called.
            if (check.equalsIgnoreCase("Connection") || check.equalsIgnoreCase("System")) {
                finalHashMap.clear();
                return finalHashMap;
            }
            // escaped closing brackets are masked so the split on "]" keeps them inside values
            syslogheader[6] = syslogheader[6].replace("\\]", "\\$@CB");
            // messageblock[0] is the structured data without its closing ']', and messageblock[1]
            // starts with the message text that follows it.
            final String[] messageblock = syslogheader[6].split("]");
            // For "[evt@9 a=..." SD is "evt", SDID is "9" and scanning starts at "a". Without '@',
            // i stays 0 and the leading '[' becomes part of the first key.
            if (messageblock[0].contains("@")) {
                finalHashMap.put("SD", messageblock[0].substring(1, messageblock[0].indexOf("@")));
                finalHashMap.put("SDID", messageblock[0].substring(messageblock[0].indexOf("@") + 1, messageblock[0].indexOf(" ")));
                i = messageblock[0].indexOf(" ") + 1;
            }
            // Characters collect into key until an unescaped '='. Then i skips '=' and the opening
            // quote, and the value runs to the next unescaped quote. i += 2 then skips the closing
            // quote and the following space, so `a="b" c="d"` yields a=b and c=d.
            while (i < messageblock[0].length()) {
                if (messageblock[0].charAt(i) == '=' && messageblock[0].charAt(i - 1) != '\\') {
                    i += 2;
                    while (messageblock[0].charAt(i) != '\"') {
                        if (messageblock[0].charAt(i) == '\\' && messageblock[0].charAt(i + 1) == '\"') {
                            value += '\"';
                            i += 2;
                        }
                        else if (messageblock[0].charAt(i) == '\\' && messageblock[0].charAt(i - 1) == '\\') {
                            ++i;
                        }
                        else {
                            value += messageblock[0].charAt(i);
                            ++i;
                        }
                    }
                    if (i + 2 < messageblock[0].length()) {
                        i += 2;
                    }
                    // The masked brackets are restored only in values; keys and values are trimmed
                    // before they are stored.
                    value = value.replace("\\$@CB", "]");
                    finalHashMap.put(key.trim(), value.trim());
                    value = (key = "");
                }
                key += messageblock[0].charAt(i);
                ++i;
            }
            // The first '|' piece of the message is the path with one wrapping character on each
            // side. For " a/x -> b/y ", before is "a/x", after is "b/y", and fname becomes "/a/x
            // -> /b/y", the form QnapParser splits on " -> ".
            final String[] filename = messageblock[1].split("\\|");
            if (filename[0].contains("->")) {
                final int arrow_index = filename[0].indexOf("->");
                final String before = filename[0].substring(1, arrow_index - 1);
                final String after = filename[0].substring(arrow_index + 3, filename[0].length() - 1);
                finalHashMap.put("fname", "/" + before + " -> /" + after);
            }
            else {
                finalHashMap.put("fname", "/" + filename[0].substring(1, filename[0].length() - 1));
            }
            if (finalHashMap.containsKey("user")) {
                finalHashMap.put("luser", finalHashMap.get("user"));
                finalHashMap.remove("user");
            }
            if (finalHashMap.containsKey("TimeStamp")) {
                // The result is stored as a Long because QnapParser casts TimeStamp to Long.
                finalHashMap.put("TimeStamp", ((long)convertSystemTimeToEpochTime(finalHashMap.get("TimeStamp").toString())));
            }
            // isdir is one fixed localised string for every event and is not set per path.
            finalHashMap.put("isdir", RB.getString("adap.syslogqnapparser.file_or_folder"));
            // Both 16384 and 16 map to create. An action not listed returns null before notify
            // runs, while a line with no action key is still sent without an event.
            if (finalHashMap.containsKey("action")) {
                if (finalHashMap.get("action").toString().equals("16384") || finalHashMap.get("action").toString().equals("16")) {
                    finalHashMap.put("event", "create");
                }
                else if (finalHashMap.get("action").toString().equals("2")) {
                    finalHashMap.put("event", "Read");
                }
                else if (finalHashMap.get("action").toString().equals("4")) {
                    finalHashMap.put("event", "Write");
                }
                else if (finalHashMap.get("action").toString().equals("1")) {
                    finalHashMap.put("event", "Delete");
                }
                else if (finalHashMap.get("action").toString().equals("8192")) {
                    finalHashMap.put("event", "Move");
                }
                else if (finalHashMap.get("action").toString().equals("128")) {
                    finalHashMap.put("event", "Rename");
                }
                else {
                    return null;
                }
            }
            if(!finalHashMap.isEmpty()){
                EventDataAdapter.notify(finalHashMap);
            }
        }
        catch (Exception e) {
            // The raw line is logged and whatever the map holds at the point of failure is
            // returned; notify does not run in that case.
            SyslogQnapParser.EVENTLOGGER.info(data);
            e.printStackTrace();
        }
        return finalHashMap;
    }

    /**
     * Everything from the first '.' is dropped and 'T' becomes a space, and the rest is parsed in
     * the zone from TimeUtil.getTimeZoneId, not in any offset written in the string.
     * SimpleDateFormat ignores text past "ss". The milliseconds are divided to seconds, narrowed
     * to int, then widened back to long.
     */
    private static long convertSystemTimeToEpochTime(final String systemTime) throws Exception {
        DateFormat cimDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String timeInfo[] = systemTime.split("\\.");
        cimDateTime.setTimeZone(TimeZone.getTimeZone(TimeUtil.getTimeZoneId()));
        final String timeStamp = timeInfo[0].replace('T', ' ');
        final Date epochDate = cimDateTime.parse(timeStamp);
        final int time = Long.valueOf(epochDate.getTime() / 1000L).intValue();
        return time;
    }
}
