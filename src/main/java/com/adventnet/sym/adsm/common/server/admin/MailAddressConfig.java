/*
 * Reads and writes the single SystemParams row whose PARAM_NAME is "EmailAddress", and uses its
 * value as a comma-separated recipient list for failure notices. getDataObj builds the query, and
 * the other three methods each call it again to read or set PARAM_VALUE on that row. sendMail does
 * nothing when the stored value is "no". Otherwise it builds a subject, body and recipient map and
 * passes it to SendMailAPI's queue. Every method prints and swallows its exceptions, so callers
 * see an empty map, null, false or no mail instead of an error.
 */
package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class MailAddressConfig {

    /**
     * Loaded once when the class initialises; sendMail takes both the subject text and the body
     * template from it.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    /*
     * to retrieve the configured mail address value from the data base.
     */
    public static Hashtable getMailAddressConfig() {
        // Left empty when the lookup fails; a Hashtable rejects null values, so a null PARAM_VALUE
        // makes put throw, which is caught and leaves the map empty.
        Hashtable mailIdMap = new Hashtable();
        try {
            DataObject dataObj = getDataObj();
            if (dataObj != null) {
                Row row = dataObj.getRow("SystemParams");
                String mailId = (String) row.get("PARAM_VALUE");
                mailIdMap.put("PARAM_VALUE", mailId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mailIdMap;
    }

    /*
     * to retrieve mail address value details from the data base
     */
    public static DataObject getDataObj() {
        // Stays null if building or running the query throws; every caller in this class checks
        // for null before reading the row.
        DataObject dataObj = null;
        try {
            String tableName = "SystemParams";
            SelectQuery sq = new SelectQueryImpl(Table.getTable(tableName));
            Criteria crit = new Criteria(Column.getColumn(tableName, "PARAM_NAME"), "EmailAddress", 0);
            sq.setCriteria(crit);
            // Selecting all columns returns a complete row, which saveSettings needs in order to
            // modify it and write it back.
            sq.addSelectColumn(Column.getColumn(tableName, "*"));
            dataObj = CommonUtil.getPersistence().get(sq);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dataObj;
    }

    /*
     * to save the mail address configurations.
     */
    public static boolean saveSettings(final String toAddress) {
        // Starts true, so a null DataObject returns true even though nothing was saved; only a
        // thrown exception yields false.
        boolean b = true;
        try {
            DataObject dataObj = getDataObj();
            if (dataObj != null) {
                Row row = dataObj.getRow("SystemParams");
                row.set("PARAM_VALUE", toAddress);
                // updateRow only marks the in-memory row as changed; the persistence update on the
                // next line is what writes it, so both calls are needed and must run in this
                // order.
                dataObj.updateRow(row);
                CommonUtil.getPersistence().update(dataObj);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            b = false;
        }
        return b;
    }

    /**
     * queue a failure notification mail to the configured mail ids,
     * unless the configured value is "no".
     * 
     * @param domainName
     * @param dcName
     * @param message
     */
    public static void sendMail(String domainName, String dcName, String message) {
        try {
            HashMap map = new HashMap();
            DataObject dataObj = getDataObj();
            if (dataObj != null) {
                Row row = dataObj.getRow("SystemParams");
                String toAddress = (String) row.get("PARAM_VALUE");
                // "no" is compared case-sensitively, so "No" would be split and used as an
                // address; a null value throws here and is caught, and no mail is queued.
                if (!toAddress.equals("no")) {
                    String[] toAddressArray = toAddress.split(",");
                    String subject = rb.getString("adap.MailAddressConfig.Failure_while_collecting_event_log");
                    // dcName and message fill the template's two arguments in that order.
                    String sendMessage = rb.handleGetObject("adap.MailAddressConfig.htmlheadmeta_contenttexthtml_charsetiso88591_httpequivcontenttypestyle_typetextcssstyle1", new String[] { dcName, message });
                    map.put("subject", subject);
                    map.put("message", sendMessage);
                    map.put("toAddress", toAddressArray);
                    // The map is wrapped in a one-element Vector because addSendMailInQue takes a
                    // batch of mail maps.
                    Vector inQ = new Vector();
                    inQ.add(map);
                    SendMailAPI.getInstance().addSendMailInQue(inQ);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
