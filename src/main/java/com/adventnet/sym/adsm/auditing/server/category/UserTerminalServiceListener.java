package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A change of the User-Parameters attribute carries the user's terminal service settings in an
 * unreadable blob. UserMgmtListener queues such events (OBJECT_GUID, DOMAIN_NAME, UNIQUE_ID of the
 * event row); a single background thread reads the user's current terminal service settings from
 * the directory and stores them against the event (table AUDUserTSValues: UNIQUE_ID, ATTRIBUTE_NAME,
 * ATTRIBUTE_VALUE). The "terminal service values" sub-report shows them through getDataMap.
 */
public final class UserTerminalServiceListener {

    private static final Logger LOGGER = Logger.getLogger(UserTerminalServiceListener.class.getName());
    static final String TABLE = "AUDUserTSValues";
    private static final UserTerminalServiceListener INSTANCE = new UserTerminalServiceListener();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "UserTerminalServiceListener");
        thread.setDaemon(true);
        return thread;
    });

    private UserTerminalServiceListener() {
    }

    public static UserTerminalServiceListener getInstance() {
        return INSTANCE;
    }

    /** Queues one event; the map holds OBJECT_GUID, DOMAIN_NAME and UNIQUE_ID. */
    public void addInQueue(Map<String, Object> eventMap) {
        final HashMap<String, Object> copy = new HashMap<>(eventMap);
        worker.execute(() -> process(copy));
    }

    private void process(Map<String, Object> eventMap) {
        Object uniqueId = eventMap.get("UNIQUE_ID");
        String guid = (String) eventMap.get("OBJECT_GUID");
        String domain = (String) eventMap.get("DOMAIN_NAME");
        if (uniqueId == null || guid == null || domain == null) {
            return;
        }
        try {
            Properties userProps = ADHandler.getUserObject(domain, 1L, guid);
            Object ts = userProps == null ? null : userProps.get("TerminalService");
            if (!(ts instanceof Properties) || ((Properties) ts).isEmpty()) {
                return;
            }
            DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
            for (Map.Entry<Object, Object> entry : ((Properties) ts).entrySet()) {
                Row row = new Row(TABLE);
                row.set("UNIQUE_ID", uniqueId);
                row.set("ATTRIBUTE_NAME", String.valueOf(entry.getKey()));
                row.set("ATTRIBUTE_VALUE", String.valueOf(entry.getValue()));
                dataObject.addRow(row);
            }
            CommonUtil.getPersistence().add(dataObject);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Could not read terminal service settings of " + guid + " in " + domain, ex);
        }
    }

    /** The stored settings of the event, one map (ATTRIBUTE_NAME, ATTRIBUTE_VALUE) per setting. */
    public ArrayList<HashMap<String, Object>> getDataMap(Long uniqueId) throws Exception {
        ArrayList<HashMap<String, Object>> result = new ArrayList<>();
        DataObject dataObject = CommonUtil.getPersistence().get(TABLE,
                new Criteria(Column.getColumn(TABLE, "UNIQUE_ID"), uniqueId, 0));
        if (dataObject.isEmpty()) {
            return result;
        }
        Iterator<?> rows = dataObject.getRows(TABLE);
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            HashMap<String, Object> map = new HashMap<>();
            map.put("ATTRIBUTE_NAME", row.get("ATTRIBUTE_NAME"));
            map.put("ATTRIBUTE_VALUE", row.get("ATTRIBUTE_VALUE"));
            result.add(map);
        }
        return result;
    }
}
