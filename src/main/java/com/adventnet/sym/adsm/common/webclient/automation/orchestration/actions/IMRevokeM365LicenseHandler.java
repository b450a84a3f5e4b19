/*
 * Revokes the M365 license of the user given by o365UserObjectId. initialize fills the tenant and
 * user fields, the tenant id is mapped to its domain id, and M365RestApiExecutor.revokeLicense
 * returns a status message. Success is detected from that message's text, and on success a
 * Licenses audit row with the value "-" is added. windUp reports the status on every path.
 */
package com.adventnet.sym.adsm.common.webclient.automation.orchestration.actions;

import com.adventnet.sym.adsm.common.server.LocalizedException;
import com.adventnet.sym.adsm.common.server.O365MgmtHandler;
import com.adventnet.sym.adsm.common.server.o365.M365RestApiExecutor;
import com.adventnet.sym.adsm.common.server.reports.ReportsUtil;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Handles Revoke Microsoft 365 License Action.
 */
public class IMRevokeM365LicenseHandler extends IMM365BlockAction {

    /**
     * Executes the orchestration action using the provided input variables and updates the status.
     *
     * @param  input  HashMap containing necessary input data for orchestration.
     * @param  status  Properties object to store the execution status.
     */
    @Override
    public void execute(HashMap input, Properties status) {
        try {
            this.initialize(input, status);
            // reportID is assigned only after initialize returns, so an initialize failure leaves
            // it unset.
            reportID = ReportsUtil.REVOKE_O365_LICENSE;
            long waadDomainId = O365MgmtHandler.getWaadDomainId(tenantId);
            executionStatusMsg = M365RestApiExecutor.revokeLicense(o365UserObjectId, waadDomainId);
            // This is a substring test: any returned message that contains the localized success
            // text counts as success, including a longer sentence that embeds it.
            if (executionStatusMsg.contains(rb.getString("o365.mgmt.common.success"))) {
                executionStatus = 2;
                Properties auditProp = new Properties();
                auditProp.put("ATTRIB_LDAP_NAME", rb.getString("admp.reports.o365.Licenses"));
                auditProp.put("ATTRIB_VALUE", "-");
                this.auditAttributesList.add(auditProp);
            }
            // The message is logged whether it indicates success or failure, so revoke failures
            // that do not throw are still visible in the log.
            sIMFLogger.log(Level.INFO, "Revoke Microsoft 365 user license - Status Message: {0}", executionStatusMsg);
        } catch (LocalizedException ex) {
            ex.printStackTrace();
            sIMFLogger.log(Level.SEVERE, "Exception - " + ex.getMessage());
            executionStatusMsg = ex.getMessage();
        } catch (Exception ex) {
            ex.printStackTrace();
            sIMFLogger.log(Level.SEVERE, "Exception - " + ex.getMessage());
            executionStatusMsg = "admp.admin.custom_settgs.title_dep.statmsg.exception_occured_in_operation";
        }
        windUp(status);
    }
}
