package com.adventnet.sym.adsm.auditing.server.delegation;

import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The auditing entries (SACL) that make the domain's directory changes logged: "Everyone" success
 * and failure auditing of writes, creations, deletions and permission changes on the domain naming
 * context, inherited by all objects. They are written on a domain controller through the native
 * library; whether they are in place is kept per domain (system parameter DS_SACL_STATUS_&lt;domain&gt;).
 */
public class AuditDelegationHandler {

    private static final Logger LOGGER = Logger.getLogger("ADAPLogger");

    private final String domainName;
    private boolean entriesAdded;

    public AuditDelegationHandler(String domainName) {
        this.domainName = domainName;
    }

    /** Writes the auditing entries on the domain's naming context; 0 is success. */
    private static native int SetDirectoryServiceSACL(Properties domainDetails);

    /** Adds the auditing entries; failures are logged and leave the status unset. */
    public void addDelegationEntries() {
        try {
            setSystemACLForDS();
            entriesAdded = true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to add the auditing entries of " + domainName, e);
            entriesAdded = false;
        }
    }

    /** Records whether the entries are in place. */
    public void updateDelegationStatus() {
        ADSMPersUtil.updateSyMParameter("DS_SACL_STATUS_" + domainName, String.valueOf(entriesAdded));
    }

    /** Writes the auditing entries now; throws when they could not be written. */
    public void setSystemACLForDS() throws Exception {
        int result;
        try {
            result = SetDirectoryServiceSACL(DomainHandler.getConfiguredValues(domainName, 1L));
        } catch (UnsatisfiedLinkError e) {
            throw new Exception("Setting auditing entries needs the native library: " + e.getMessage(), e);
        }
        if (result != 0) {
            throw new Exception("Unable to set the auditing entries of " + domainName + " (error " + result + ")");
        }
        entriesAdded = true;
    }
}
