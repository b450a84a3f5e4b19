/*
 * Looks up a user's AD attributes starting from a SID. It finds the object's stored row through
 * DirectoryObjectAPI, takes the GUID from that row, and asks ADHandler for the user object by that
 * GUID. Only the "user" class is handled, and any other class gives null.
 */
package com.adventnet.sym.adsm.common.server.objects;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.Properties;
import java.util.logging.Logger;

public class ObjectAttributeDetails {
    private static Logger reportLogger = Logger.getLogger("ReportLogger");
    private static ObjectAttributeDetails objAttribDet = null;
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    private ObjectAttributeDetails() {
    }

    public static ObjectAttributeDetails getInstance() {
        // The lock is taken on every call, and the singleton field is read and written only inside
        // it.
        synchronized (ObjectAttributeDetails.class) {
            if (objAttribDet == null) {
                objAttribDet = new ObjectAttributeDetails();
            }
        }
        return objAttribDet;
    }

    public Properties getObjectDetailsFromSID(String domainName, String sidString, Long loginId, String columnName, String objectClass) throws Exception {
        String guid = null;
        Properties objectProps = null;
        if (objectClass.equalsIgnoreCase("user")) {
            guid = getGUIDFromSID(domainName, sidString, columnName, objectClass);
            // If no row matches under the given domain name, the lookup is retried with the name
            // DomainDetailsAPI.getDomainName returns. That converted name is then also used to
            // fetch the user.
            if (guid == null) {
                domainName = DomainDetailsAPI.getDomainName(domainName);
                guid = getGUIDFromSID(domainName, sidString, columnName, objectClass);
            }
            if (guid != null) {
                // The stored GUID is taken to be wrapped in braces, and only the text between them
                // is passed on. For example, "{abc}" becomes "abc".
                String objGuid = guid.substring(guid.indexOf("{") + 1, guid.indexOf("}"));
                objectProps = ADHandler.getUserObject(domainName, loginId, objGuid);
            }
        }
        return objectProps;
    }

    private String getGUIDFromSID(String domainName, String sidString, String columnName, String objectClass) throws Exception {
        Row row = DirectoryObjectAPI.getInstance().getObjectRow(domainName, sidString, columnName, objectClass);
        // Gives null when no row matches, and getObjectDetailsFromSID then retries or returns
        // null.
        String objectGuid = row != null ? row.get("OBJECT_GUID").toString() : null;
        return objectGuid;
    }
}
