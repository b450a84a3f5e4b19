package com.adventnet.sym.adsm.auditing.server.sessionmonitor.videostream;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Recording lookups shared by the video makers. The object GUID of a session-monitored server is
 * read from AUDSMServerDetails (SERVER_NAME, DOMAIN_NAME, OBJECT_GUID) once and then kept; the
 * machine name may be the flat or the DNS name (only its first label is compared).
 */
public final class SMRecorderMaker {

    private static final Logger LOGGER = Logger.getLogger("sMonitorLogger");
    private static final String TABLE = "AUDSMServerDetails";
    private static final ConcurrentHashMap<String, String> GUID_CACHE = new ConcurrentHashMap<>();

    private SMRecorderMaker() {
    }

    /** The server's object GUID, or null when the server is not session monitored. */
    public static String getServerObjectGuidFromCache(String machineName, String domainName) {
        if (machineName == null) {
            return null;
        }
        String flatName = machineName.contains(".") ? machineName.substring(0, machineName.indexOf('.')) : machineName;
        String key = (flatName + "@" + domainName).toLowerCase(Locale.ROOT);
        String cached = GUID_CACHE.get(key);
        if (cached != null) {
            return cached;
        }
        try {
            Criteria criteria = new Criteria(Column.getColumn(TABLE, "SERVER_NAME"), flatName, 0, false);
            if (domainName != null) {
                criteria = criteria.and(new Criteria(Column.getColumn(TABLE, "DOMAIN_NAME"), domainName, 0, false));
            }
            DataObject dataObject = CommonUtil.getPersistence().get(TABLE, criteria);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow(TABLE);
                String guid = (String) row.get("OBJECT_GUID");
                if (guid != null) {
                    GUID_CACHE.put(key, guid);
                }
                return guid;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to read the session monitored server " + machineName, ex);
        }
        return null;
    }

    /** Forgets the cached GUIDs, e.g. after servers were enabled or removed. */
    public static void clearCache() {
        GUID_CACHE.clear();
    }
}
