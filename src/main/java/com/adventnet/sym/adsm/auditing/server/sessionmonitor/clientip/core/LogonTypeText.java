/*
 * Builds a map from logon type numbers to localised text, used to label the logon type of a client
 * machine. The map is filled once, when the class loads, from the AUDLogonCodes table, and each
 * stored text key is translated through the resource bundle.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.HashMap;
import java.util.Iterator;

public class LogonTypeText {

    public static HashMap<Integer, String> logonTypeTextMap = new HashMap<Integer, String>();
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    /**
     * The two arrays pair by position: 2 goes with the first text, 3 with the second, and so on.
     */
    public static Integer[] logonTypes = new Integer[]{2, 3, 4, 5, 7, 8, 9, 10, 11};
    public static String[] logonTypeText = new String[]{
        rb.getString("adap.logon_type.interactive"),
        rb.getString("adap.logon_type.network_logon"),
        rb.getString("adap.logon_type.batch"),
        rb.getString("adap.logon_type.service_startup"),
        rb.getString("adap.logon_type.unlock"),
        rb.getString("adap.logon_type.network_cleartext"),
        rb.getString("adap.logon_type.newcredentials"),
        rb.getString("adap.logon_type.remote_interactive"),
        rb.getString("adap.logon_type.cached_interactive")};

    static {
        updateLogonTypeTextMap();
    }

    /**
     * Each AUDLogonCodes row adds LOGON_TYPE parsed as an integer, mapped to the bundle text for
     * its LOGON_TYPE_TEXT key; a later row with the same type replaces the earlier one. A parse or
     * lookup failure is printed and stops the load, and the rows read so far stay in the map.
     */
    private static void updateLogonTypeTextMap() {
        try {
            DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDLogonCodes", (Criteria) null);
            if (!dataObject.isEmpty()) {
                Row row = null;
                Iterator<Row> iterator = dataObject.getRows("AUDLogonCodes");
                while (iterator.hasNext()) {
                    row = iterator.next();
                    logonTypeTextMap.put(Integer.parseInt((String) row.get("LOGON_TYPE")), rb.getString((String) row.get("LOGON_TYPE_TEXT")));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
