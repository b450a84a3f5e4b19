/*
 * init builds one placeholder map per object named in the list. It reads that object's row by GUID
 * from the user or group general-details table. getObjectNames and getValues then serve those maps
 * to NotificationMacro.replace. Nothing is read from the database after init, so init must run
 * before any replacement.
 */
package com.adventnet.sym.adsm.common.server.admin.notification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Placeholders of a management notification: the LDAP names of the managed object's synced
 * attributes (%sAMAccountName%, %displayName%, %mail%, %userPrincipalName%, %distinguishedName%,
 * %manager%) and %domainName%. init takes "list" (object name to its details, holding
 * object_guid) and "objectId" (1 users, 2 groups).
 */
public class MgmtNotificationMacro extends NotificationMacro {

    /**
     * Each pair is a placeholder name followed by its column; a column the table lacks, or a null
     * value, leaves that placeholder out of the object's map.
     */
    private static final String[][] COLUMNS = {{"sAMAccountName", "SAM_ACCOUNT_NAME"}, {"displayName", "DISPLAY_NAME"}, {"mail", "EMAIL_ADDRESS"},
            {"userPrincipalName", "LOGON_NAME"}, {"distinguishedName", "DISTINGUISHED_NAME"}, {"manager", "MANAGER"}, {"domainName", "DOMAIN_NAME"}};

    private final Map<String, Map<String, String>> values = new HashMap<>();

    @Override
    public void init(Hashtable props) throws Exception {
        super.init(props);
        Hashtable list = (Hashtable) props.get("list");
        Integer objectType = (Integer) props.get("objectId");
        // Only objectId 2 reads groups; 1, null or any other value reads users.
        String table = (objectType != null && objectType == 2) ? "ADSMGroupGeneralDetails" : "ADSMUserGeneralDetails";
        for (Object name : list.keySet()) {
            String guid = (String) ((Hashtable) list.get(name)).get("object_guid");
            DataObject obj = CommonUtil.getPersistence().get(table, new Criteria(Column.getColumn(table, "OBJECT_GUID"), guid, 0));
            Map<String, String> objectValues = new HashMap<>();
            // Set from the list key first, so an object with no stored row still fills
            // %sAMAccountName%; a stored SAM_ACCOUNT_NAME overwrites it.
            objectValues.put("sAMAccountName", name.toString());
            if (!obj.isEmpty()) {
                Row row = obj.getFirstRow(table);
                for (String[] column : COLUMNS) {
                    // The getColumns check lets the same pairs serve both tables, whichever
                    // columns each one has.
                    if (row.getColumns().contains(column[1]) && row.get(column[1]) != null) {
                        objectValues.put(column[0], row.get(column[1]).toString());
                    }
                }
            }
            values.put(name.toString(), objectValues);
        }
    }

    @Override
    public ArrayList<String> getObjectNames() {
        // A copy of the keys, in no fixed order, so callers cannot change the stored maps through
        // it.
        return new ArrayList<>(values.keySet());
    }

    @Override
    protected Map<String, String> getValues(String objectName) {
        // An unknown object gets an empty map, so replace returns its text unchanged.
        return values.getOrDefault(objectName, new HashMap<>());
    }
}
