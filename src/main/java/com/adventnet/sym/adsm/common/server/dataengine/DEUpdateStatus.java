/*
 * Counts DEUpdateTasks rows flagged for notification and, when there is at least one, emails a
 * fixed failure notice to the recipients stored in SystemParams. Errors in either step are
 * printed, not thrown. getFailureCount returns 0 on error, so a failed lookup also suppresses the
 * mail.
 */
package com.adventnet.sym.adsm.common.server.dataengine;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.admin.EventErrorAlert;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DEUpdateStatus {
    private static final Logger LOGGER = Logger.getLogger("DataEngineLogger");
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    public static int getFailureCount() {
        int notifyCount = 0;
        try {
            // Selects the rows whose NOTIFY column matches true.
            Criteria crit = new Criteria(Column.getColumn("DEUpdateTasks", "NOTIFY"), true, 0);
            DataObject dObj = CommonUtil.getPersistence().get("DEUpdateTasks", crit);
            if(dObj != null && !dObj.isEmpty()) {
                // The count is the number of DEUpdateTasks rows in the result, and stays 0 for a
                // null or empty result.
                notifyCount = dObj.size("DEUpdateTasks");
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return notifyCount;
    }

    public static void sendmail() {
        int failedTaskCount = getFailureCount();
        if(failedTaskCount > 0) {
            LOGGER.info(failedTaskCount + " DataEngine Update Tasks have failed!");
            LOGGER.log(Level.INFO, "DEUpdate : Sending DataEngine Update Failure Mail...");
            try {
                HashMap<String, Object> sendMailMap = new HashMap<String, Object>();
                DataObject dObj = EventErrorAlert.getDataObj();
                if(!dObj.isEmpty()) {
                    Row row = dObj.getRow("SystemParams");
                    String toAddress = (String) row.get("PARAM_VALUE");
                    // The literal no disables the mail; otherwise the value is split on commas
                    // into recipients.
                    if(!toAddress.equals("no")) {
                        sendMailMap.put("toAddress", toAddress.split(","));
                        sendMailMap.put("subject", rb.getString("adap.dataengine.updatefailed.subject"));
                        // The message text is fixed and does not include the failure count.
                        sendMailMap.put("message", rb.getString("adap.dataengine.de_update_task_failed"));
                        SendMailAPI.getInstance().sendMail(sendMailMap);
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
