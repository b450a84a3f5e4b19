package com.adventnet.sym.adsm.common.webclient.usermanagement;

import com.adventnet.sym.adsm.common.server.reports.StatusUpdater;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Progress of a bulk management job that can be stopped between objects; for a CSV job each
 * row's status carries its uploaded values (LDAP name to value).
 */
public class AutoReplyMgmtStatusUpdator extends StatusUpdater {

    private volatile boolean stopped;
    private boolean isAllObjectsSucceeded;
    private boolean csvMgmt;

    public boolean isStopped() {
        return stopped;
    }

    public void setIsAllObjectsSucceeded(boolean isAllObjectsSucceeded) {
        this.isAllObjectsSucceeded = isAllObjectsSucceeded;
    }

    public void setCsvMgmt(boolean csvMgmt) {
        this.csvMgmt = csvMgmt;
    }

    /** Adds the CSV row's status: its values (ATTRIB_LDAP_NAME to ATTRIB_VALUE) and the message. */
    public void updateCsvStatus(ArrayList<Hashtable> valuesList, String message) {
        Properties row = new Properties();
        for (Hashtable value : valuesList) {
            if (value.get("ATTRIB_LDAP_NAME") != null && value.get("ATTRIB_VALUE") != null) {
                row.put(value.get("ATTRIB_LDAP_NAME"), value.get("ATTRIB_VALUE").toString());
            }
        }
        updateStatus(row, null, message);
    }
}
