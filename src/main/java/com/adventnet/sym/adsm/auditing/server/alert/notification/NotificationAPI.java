/*
 * Caches Notification objects by id, built from AUDNotification rows, and composes alert mail
 * bodies. getNotifications reloads every row, getNotification reads one row on a cache miss, and
 * addNotificationInMap turns rows into column maps; updateNotificationMap and
 * deleteNotificationInMap change only the cache. Both message builders share header, table and
 * footer, which write either HTML paragraphs and tables with escaped text or plain lines,
 * depending on whether the body type contains html.
 */
package com.adventnet.sym.adsm.auditing.server.alert.notification;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The alert notifications (AUDNotification rows), kept in memory by notification id, and the text
 * of the alert mails they send.
 */
public class NotificationAPI {

    private static final Logger LOGGER = Logger.getLogger("AlertLogger");
    /**
     * The bundle is fetched once, when the class is first loaded, and supplies every mail label.
     */
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    private static final String TABLE = "AUDNotification";
    private static final NotificationAPI INSTANCE = new NotificationAPI();

    private final ConcurrentHashMap<Long, Notification> notifications = new ConcurrentHashMap<>();

    private NotificationAPI() {
    }

    public static NotificationAPI getInstance() {
        return INSTANCE;
    }

    /** Reads all notifications from the database. */
    public void getNotifications() throws Exception {
        DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria(TABLE, null);
        // The read above comes first, so a failing read leaves the old cache in place; otherwise
        // rows gone from the table also disappear from the cache.
        notifications.clear();
        addNotificationInMap(dataObject);
    }

    public Notification getNotification(Long notificationId) {
        Notification notification = notifications.get(notificationId);
        if (notification == null) {
            // An id with no row, or with a row lacking NOTIFICATION_TYPE, is never cached, so each
            // later call for it reads the database again and returns null.
            try {
                addNotificationInMap(DataObjectUtill.getDataObject(TABLE, "NOTIFICATIONID", notificationId, 0));
                notification = notifications.get(notificationId);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Unable to read notification " + notificationId, e);
            }
        }
        return notification;
    }

    /** Adds the notifications of the data object (an alert profile's, or all of them). */
    public void addNotificationInMap(DataObject dataObject) throws Exception {
        // A data object without this table, such as an alert profile's with no notifications, adds
        // nothing.
        if (dataObject == null || !dataObject.containsTable(TABLE)) {
            return;
        }
        for (Iterator<?> it = dataObject.getRows(TABLE); it.hasNext();) {
            Row row = (Row) it.next();
            HashMap<String, Object> map = new HashMap<>();
            for (Object column : row.getColumns()) {
                // Every column is copied, including those whose value is null.
                map.put((String) column, row.get((String) column));
            }
            Long id = (Long) row.get("NOTIFICATIONID");
            // Rows without a NOTIFICATION_TYPE are skipped, and any entry already cached for that
            // id stays as it was.
            if (map.get("NOTIFICATION_TYPE") != null) {
                notifications.put(id, new Notification(id, map));
            }
        }
    }

    /**
     * Replaces the notification with the given properties; when the flag property (e.g.
     * IS_MAIL_NOTIFICATION) is "false" the notification is dropped.
     */
    public void updateNotificationMap(Long notificationId, HashMap map, String flagName) {
        Object flag = map.get(flagName);
        // The flag is compared ignoring case, so "FALSE" also removes the entry; a missing flag
        // keeps the notification.
        if (flag != null && "false".equalsIgnoreCase(flag.toString())) {
            notifications.remove(notificationId);
            return;
        }
        // A copy, so the default type added below does not alter the caller's map.
        HashMap<String, Object> properties = new HashMap<>(map);
        // Only the mail flag gets the E-Mail default; under any other flag a notification may be
        // cached with no type, unlike rows read by addNotificationInMap.
        if (properties.get("NOTIFICATION_TYPE") == null && "IS_MAIL_NOTIFICATION".equals(flagName)) {
            properties.put("NOTIFICATION_TYPE", "E-Mail");
        }
        notifications.put(notificationId, new Notification(notificationId, properties));
    }

    public void deleteNotificationInMap(List notificationIdList) {
        for (Object id : notificationIdList) {
            // Ids may be strings or any number type: "42" and Integer 42 both remove key 42L. A
            // non-numeric id throws, and the ids after it stay cached.
            notifications.remove(Long.valueOf(id.toString()));
        }
    }

    /**
     * The mail body of an alert: profile name, alert message, threshold details and the event
     * details (column display name to value), as HTML when the body type is html, else as text.
     */
    public String getAlertMessage(HashMap<String, Object> map, String bodyContentType, Boolean alertMsgNeeded, Boolean evtDetailsNeeded,
                                  Boolean alertProfileNameNeeded, String mailAlertLink) {
        // A body type of "text/html" gives HTML; null or "text/plain" gives plain text.
        boolean html = bodyContentType != null && bodyContentType.toLowerCase().contains("html");
        StringBuilder body = new StringBuilder();
        header(body, map, html, alertMsgNeeded, alertProfileNameNeeded);
        if (Boolean.TRUE.equals(evtDetailsNeeded) && map.get("Mail_PROP_MAP") instanceof Map) {
            Map<?, ?> details = (Map<?, ?>) map.get("Mail_PROP_MAP");
            ArrayList<String[]> rows = new ArrayList<>();
            for (Map.Entry<?, ?> entry : details.entrySet()) {
                // Null keys and the two remark keys are left out of the event details.
                if (entry.getKey() == null || "REMARKS_TABLE".equals(entry.getKey()) || "REMARKS_TABLE_HEADING".equals(entry.getKey())) {
                    continue;
                }
                // Each key is looked up as a resource key to get its label; a null value prints as
                // "null".
                rows.add(new String[] {RB.getString(String.valueOf(entry.getKey())), String.valueOf(entry.getValue())});
            }
            // The heading is written even when no detail row remains.
            table(body, RB.getString("adap.alert.mail.event_details"), rows, html);
        }
        footer(body, mailAlertLink, html);
        return body.toString();
    }

    /** As getAlertMessage, with the changed Group Policy settings listed per category. */
    public String getGPOSettingsMessage(HashMap<String, ArrayList<HashMap<String, Object>>> settingsMap, HashMap<String, Object> map,
                                        String bodyContentType, Boolean alertMsgNeeded, Boolean evtDetailsNeeded, Boolean alertProfileNameNeeded,
                                        String mailAlertLink) {
        boolean html = bodyContentType != null && bodyContentType.toLowerCase().contains("html");
        StringBuilder body = new StringBuilder();
        header(body, map, html, alertMsgNeeded, alertProfileNameNeeded);
        if (Boolean.TRUE.equals(evtDetailsNeeded) && settingsMap != null) {
            // One table per category, in the settings map's iteration order. Each row reads like
            // "Modified: Disabled -> Enabled", and missing values print as null.
            for (Map.Entry<String, ArrayList<HashMap<String, Object>>> category : settingsMap.entrySet()) {
                ArrayList<String[]> rows = new ArrayList<>();
                for (HashMap<String, Object> setting : category.getValue()) {
                    rows.add(new String[] {String.valueOf(setting.get("SETTING_NAME")),
                        setting.get("CHANGE_TYPE_TEXT") + ": " + setting.get("SETTING_OLD_VALUE") + " -> " + setting.get("SETTING_NEW_VALUE")});
                }
                table(body, category.getKey(), rows, html);
            }
        }
        footer(body, mailAlertLink, html);
        return body.toString();
    }

    private static void header(StringBuilder body, HashMap<String, Object> map, boolean html, Boolean alertMsgNeeded, Boolean profileNameNeeded) {
        if (Boolean.TRUE.equals(profileNameNeeded) && map.get("ALERT_PROFILE_NAME") != null) {
            line(body, RB.getString("adap.alert.mail.alert_profile") + ": " + map.get("ALERT_PROFILE_NAME"), html);
        }
        if (Boolean.TRUE.equals(alertMsgNeeded) && map.get("ALERT_MESSAGE") != null) {
            line(body, String.valueOf(map.get("ALERT_MESSAGE")), html);
        }
        // Threshold details are written whenever present; no flag controls them.
        if (map.get("THRESDETAILS") != null) {
            line(body, String.valueOf(map.get("THRESDETAILS")), html);
        }
    }

    private static void table(StringBuilder body, String heading, List<String[]> rows, boolean html) {
        if (html) {
            // HTML mode escapes the heading and both cells; plain mode below writes them
            // unescaped, one "name: value" line each.
            body.append("<p><b>").append(escape(heading)).append("</b></p><table border=\"1\" cellpadding=\"4\" cellspacing=\"0\">");
            for (String[] row : rows) {
                body.append("<tr><td>").append(escape(row[0])).append("</td><td>").append(escape(row[1])).append("</td></tr>");
            }
            body.append("</table>");
        } else {
            body.append(heading).append('\n');
            for (String[] row : rows) {
                body.append(row[0]).append(": ").append(row[1]).append('\n');
            }
        }
    }

    private static void footer(StringBuilder body, String mailAlertLink, boolean html) {
        // A null or empty link adds no server line.
        if (mailAlertLink != null && !mailAlertLink.isEmpty()) {
            line(body, RB.getString("adap.alert.mail.server") + ": " + mailAlertLink, html);
        }
    }

    private static void line(StringBuilder body, String text, boolean html) {
        if (html) {
            body.append("<p>").append(escape(text)).append("</p>");
        } else {
            body.append(text).append('\n');
        }
    }

    private static String escape(String text) {
        // The & is replaced first so the entities added by the later replacements are not escaped
        // again: "a<b & c" becomes "a&lt;b &amp; c". Null gives an empty string.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
