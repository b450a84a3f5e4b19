/*
 * Runs as a scheduled task that refreshes the data engine's state and, when health is anything
 * other than GREEN, logs the first node's downtime and raises the dataenginedown alert.
 * lastMailSentTimestamp is shared static state. sendAlertMail sets it after every attempt, a GREEN
 * state resets it to 0, and getLastMailSentElapseMins measures time from it. getDEHealth only logs
 * that elapsed time.
 */
package com.adventnet.sym.adsm.common.server.dataengine;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.admin.EventErrorAlert;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.AlertMe;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.engine.node.DENode;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.Duration;
import org.json.JSONObject;

public class DEStatusTask implements Task {
    private static Logger logger = Logger.getLogger("DataEngineLogger");
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    /**
     * A value of 0 means no mail since the last GREEN state; the elapsed time is then measured
     * from the epoch.
     */
    private static long lastMailSentTimestamp = 0l;

    @Override
    public void executeTask(TaskContext taskContext) throws TaskExecutionException {
        // Exceptions are caught inside getDEHealth, so a scheduled run does not fail.
        DEStatusTask.getDEHealth("SCHEDULER");
    }

    @Override
    public void stopTask() throws TaskExecutionException {
    }

    @Override
    public String toString() {
        return "DEStatusTask";
    }

    public static long getLastMailSentElapseMins() {
        Duration lastMailSentElapse = new Duration(System.currentTimeMillis() - lastMailSentTimestamp);
        // getStandardMinutes truncates, so an elapsed 150000 ms reports 2 minutes.
        return lastMailSentElapse.getStandardMinutes();
    }

    public static void sendAlertMail() throws Exception {
        logger.log(Level.INFO, "SCHEDULER : Sending DataEngine-Down E-Mail...");
        try {
            HashMap<String, Object> sendMailMap = new HashMap<String, Object>();
            DataObject dObj = EventErrorAlert.getDataObj();
            if(!dObj.isEmpty()) {
                Row row = dObj.getRow("SystemParams");
                String toAddress = (String) row.get("PARAM_VALUE");
                // The PARAM_VALUE column holds comma-separated recipients; the literal no disables
                // sending.
                if(!toAddress.equals("no")) {
                    // Downtime is read from the first node in the engine's node list and treated
                    // as milliseconds.
                    Duration downTimeDuration = new Duration(((DENode) DE.deNodes().nodes().get(0)).getDownTime());
                    sendMailMap.put("toAddress", toAddress.split(","));
                    sendMailMap.put("subject", rb.getString("adap.dataengine.down.email.subject"));
                    sendMailMap.put("message", rb.handleGetObject("adap.dataengine.down_message", new String[]{downTimeDuration.getStandardMinutes() + " Min(s)"}));
                    SendMailAPI.getInstance().sendMail(sendMailMap);
                }
            }
        } finally {
            // Updated in finally, so the timestamp moves whether the mail was sent, skipped or
            // failed.
            lastMailSentTimestamp = System.currentTimeMillis();
        }
    }

    /**
     * Returns the reported health, or null when the refresh or the read of de_health throws.
     */
    public static String getDEHealth(String test) {
        String deHealth = null;
        logger.log(Level.INFO, "SCHEDULER : Running the DataEngine State-Refresh Task.....");
        try {
            JSONObject jRes = DE.controller().refreshStateAndNotifications();
            deHealth = jRes.getString("de_health");
            logger.log(Level.INFO, "SCHEDULER : Current DataEngine State : " + deHealth);
            if(!deHealth.equalsIgnoreCase("GREEN")) {
                Duration downTimeDuration = new Duration(((DENode) DE.deNodes().nodes().get(0)).getDownTime());
                logger.log(Level.INFO, "SCHEDULER : DataEngine XNode @ localhost has been down for " + downTimeDuration.getStandardMinutes() + " Mins");
                logger.log(Level.INFO, "SCHEDULER : Last Mail Sent - Elapse Mins : " + getLastMailSentElapseMins());
                AlertMe.getInstance().sendMail("dataenginedown");
            } else {
                // A healthy state clears the timestamp so the next outage starts from a clean
                // slate.
                lastMailSentTimestamp = 0l;
            }
        }
        catch(Exception ex) {
            logger.log(Level.INFO, "SCHEDULER : Exception while running DataEngine State-Refresh Task..");
            ex.printStackTrace();
        }
        return deHealth;
    }
}
