/*
 * Formats are read once from AUDEvtFormatMessage into a map keyed by event number and lower-cased
 * object class. getFormatMessage looks up the event under the row's class and falls back to the
 * any-class entry. It resolves the stored resource key through the bundle and lets FormatUtil fill
 * in the row's values. The map is built under the instance lock and published through a volatile
 * field, so a reader sees it only once it is complete.
 */
package com.adventnet.sym.adsm.auditing.server;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.FormatUtil;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The readable message of a report row: the format (a resource key in AUDEvtFormatMessage, per
 * event number and object class, or for any object class when OBJECT_CLASS is empty) with the
 * row's %COLUMN% placeholders filled in by FormatUtil. A row without a format gets null.
 */
public class EventFormatMessageAPI {

    private static final Logger LOGGER = Logger.getLogger("EventLogger");
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    private static final EventFormatMessageAPI INSTANCE = new EventFormatMessageAPI();
    private static final String TABLE = "AUDEvtFormatMessage";
    private static final String ANY_CLASS = "";

    /**
     * Null until the first lookup; once set it is never replaced, so rows added to the table later
     * are not seen.
     */
    private volatile ConcurrentHashMap<String, String> formats;

    private EventFormatMessageAPI() {
    }

    public static EventFormatMessageAPI getInstance() {
        return INSTANCE;
    }

    public String getFormatMessage(Row row, Integer eventNumber, String objectClass) {
        ConcurrentHashMap<String, String> map = getFormats();
        String format = map.get(key(eventNumber, objectClass));
        if (format == null) {
            format = map.get(key(eventNumber, ANY_CLASS));
        }
        if (format == null) {
            return null;
        }
        return FormatUtil.getFormatMessage(row, RB.getString(format), false);
    }

    private static String key(Integer eventNumber, String objectClass) {
        // A null class and an empty one give the same any-class key: event 100 with class "User"
        // gives "100|user", and with a null class "100|".
        return eventNumber + "|" + (objectClass == null ? ANY_CLASS : objectClass.toLowerCase());
    }

    private ConcurrentHashMap<String, String> getFormats() {
        ConcurrentHashMap<String, String> map = formats;
        if (map == null) {
            synchronized (this) {
                if (formats == null) {
                    ConcurrentHashMap<String, String> loaded = new ConcurrentHashMap<>();
                    try {
                        DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria(TABLE, null);
                        for (Iterator<?> it = dataObject.getRows(TABLE); it.hasNext();) {
                            Row r = (Row) it.next();
                            Object number = r.get("EVENT_NUMBER");
                            String format = (String) r.get("FORMAT_MESSAGE");
                            if (number != null && format != null) {
                                // The number is turned into an Integer through its text, whatever
                                // numeric type the row holds, so the key matches the lookups. A
                                // later row with the same event and class replaces an earlier one.
                                loaded.put(key(Integer.valueOf(number.toString()), (String) r.get("OBJECT_CLASS")), format);
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "Unable to read the event format messages", e);
                    }
                    // Rows read before a failure are kept, and the table is not read again.
                    formats = loaded;
                }
                map = formats;
            }
        }
        return map;
    }
}
