/*
 * Manages the alert mail address kept in the SystemParams row whose PARAM_NAME is "EmailAddress"
 * and sends event-collection failure mails to it. getDataObj fetches that row and every other
 * method builds on it: reading, checking, saving, and splitting PARAM_VALUE on commas into
 * recipients. The value "no" means no mail is sent. sendMail queues its message through
 * SendMailAPI, while sendMailSyslog lists the configured syslog servers and sends its message
 * right away. Each method prints its exceptions and returns a fallback value rather than throwing.
 */
package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.config.SERVER_CONFIG_CONSTANTS;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class EventErrorAlert {

    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    /**
     * To get the mail id from the persistance which will be used to all the
     * mail alert
     *
     */
    public static Hashtable getMailAddressConfig() {
        // The result has the single key PARAM_VALUE. It is empty when the data object is null or
        // reading the row throws.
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

    /**
     * True only when the stored value is neither "no" in any case nor empty. A missing row or any
     * exception gives false.
     */
    public static boolean isAlertMailConfigured() {
        boolean installed = false;
        try {
            DataObject dataObj = getDataObj();
            if (!dataObj.isEmpty()) {
                String mailAlert = (String)(String) dataObj.getFirstValue("SystemParams", "PARAM_VALUE");
                if (!mailAlert.equalsIgnoreCase("no") && !mailAlert.equalsIgnoreCase("")) {
                    installed = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return installed;
    }

    /**
     * Returns the SystemParams row or rows named "EmailAddress", or null if the query throws.
     * Callers check for null before using it.
     */
    public static DataObject getDataObj() {
        DataObject dataObj = null;
        try {
            String tableName = "SystemParams";
            SelectQuery sq = new SelectQueryImpl(Table.getTable(tableName));
            //add the criteria for getting specified parameter values
            Criteria crit = new Criteria(Column.getColumn(tableName, "PARAM_NAME"),
                    "EmailAddress", 0);
            sq.setCriteria(crit);
            //add the select columns for fetching values
            sq.addSelectColumn(Column.getColumn(tableName, "*"));
            dataObj = CommonUtil.getPersistence().get(sq);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dataObj;
    }

    /**
     * To update The newly configured mail Id in Persistence
     *
     * @param toAddress
     *
     */
    public static boolean saveSettings(String toAddress) {
        // Overwrites PARAM_VALUE with toAddress as given, for example a comma-separated list or
        // "no". The result is false only when an exception occurs, so it is also true when no data
        // object was found and nothing was saved.
        boolean b = true;


        try {
            DataObject dataObj = getDataObj();
            if (dataObj != null) {
                Row row = dataObj.getRow("SystemParams");
                row.set("PARAM_VALUE", toAddress);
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
     * Builds a failure mail for one collection error and adds it to the SendMailAPI queue. The
     * machine type number is turned into a display string first. The result becomes true once the
     * data object has been read, even when the address is "no" and nothing is queued.
     */
    public static Boolean sendMail(String domainName, String dcName, String message, long machineType) {
        Boolean b = false;
        try {
            boolean isContentTypePlain = SendMailAPI.getInstance().getIsContentTypePlain();
            HashMap<String, Object> map = new HashMap();
            DataObject dataObj = getDataObj();
            if (dataObj != null) {
                String httpUrl =com.adventnet.sym.adsm.common.server.util.ADSMPersUtil.getProductUrl();
               
                String strMacType = SERVER_CONFIG_CONSTANTS.getStringMachineType(machineType);
                Row row = dataObj.getRow("SystemParams");
                String toAddress = (String) row.get("PARAM_VALUE");
                // This check is exact and case-sensitive, unlike isAlertMailConfigured, so "No"
                // would be split and treated as an address.
                if (!toAddress.equals("no")) {
                    String[] toAddressArray = toAddress.split(",");
                    String subject = rb.getString("adap.MailAddressConfig.Failure_while_collecting_event_log");
                    String sendMessage = null;
                    // In plain text the message argument goes into the template as given, but the
                    // HTML template uses it as a bundle key through rb.getString, so it must name
                    // a resource key for HTML mail.
                    if(isContentTypePlain)
                        sendMessage = rb.handleGetObject("adap.MailAddressConfig.plain_text_error_message" , new String[]{strMacType, dcName, message, httpUrl});
                    else
                        sendMessage = rb.handleGetObject("adap.MailAddressConfig.htmlheadmeta_contenttexthtml_charsetiso88591_httpequivcontenttypestyle_typetextcssstyle1", new String[]{strMacType, dcName, rb.getString(message),httpUrl});
                    map.put("subject", subject);
                    map.put("message", sendMessage);
                    map.put("toAddress", toAddressArray);
                    // The queue call takes a Vector of mail maps, so the single message is wrapped
                    // in a one-element Vector.
                    Vector<HashMap<String, Object>> inQ = new Vector();
                    inQ.add(map);
                    SendMailAPI.getInstance().addSendMailInQue(inQ);
                }
                b = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return b;
    }

    /**
     * Mails the list of syslog servers marked as configured, with IS_CONFIGURED equal to 1, and
     * returns true once the address row has been read. The server query runs before the "no"
     * check, so it runs even when no mail is sent.
     */
    public static Boolean sendMailSyslog() {
        Boolean b = false;
        try {
            boolean isContentTypePlain = SendMailAPI.getInstance().getIsContentTypePlain();
            HashMap<String, Object> map = new HashMap();
            DataObject dataObj = getDataObj();
            if (dataObj != null) {
                Row row = dataObj.getRow("SystemParams");
                String toAddress = (String) row.get("PARAM_VALUE");
                ArrayList<String> serverNames = new ArrayList();
                SelectQuery query = new SelectQueryImpl(Table.getTable("AUDSyslogServerDetails"));
                query.addSelectColumn(Column.getColumn(null, "*"));
                Criteria cri=new Criteria(Column.getColumn("AUDSyslogServerDetails", "IS_CONFIGURED"), 1, 0);
                query.setCriteria(cri);
                DataObject dataObject = CommonUtil.getPersistence().get(query);
                Iterator<Row> it = dataObject.getRows("AUDSyslogServerDetails");
                while (it.hasNext()) {
                    Row r = it.next();
                    serverNames.add(r.get("SERVER_NAME").toString());
                }
                String[] serverarray = serverNames.toArray(new String[serverNames.size()]);
                if (!toAddress.equals("no")) {
                    String[] toAddressArray = toAddress.split(",");
                    String subject = rb.getString("adap.MailAddressConfig.Failure_while_collecting_event_log");
                    String appendmsg = "";
                    String sendMessage = null;
                    if(isContentTypePlain){
                        sendMessage = (String)rb.handleGetObject("adap.common.text.status_msg.syslog_listening_stopped");
                       // Plain text puts each server on its own line after the header, so servers
                       // s1 and s2 give the header, then "s1", then "s2".
                       for(int j =0; j<serverarray.length; j++){
                           sendMessage+="\n"+serverarray[j];
                       }
                    }
                    else{
                        sendMessage = rb.handleGetObject("adap.MailAddressConfig.htmlheadmeta_contenttexthtml_charsetiso88591_httpequivcontenttypestyle_typetextcssstyle1_syslog",serverarray);
                        // Joins the names with commas without spaces, so s1 and s2 become "s1,s2".
                        // The joined names are then placed in a final table cell that closes the
                        // HTML document.
                        for(int j =0; j<serverarray.length; j++){
                            if(j>0){
                                appendmsg +=","+serverarray[j];
                            }
                            else{
                                appendmsg =serverarray[j];
                            }
                        }
                        sendMessage +="<td valign=\"top\"><b>"+appendmsg+"</b><br></tr> </tbody> </table>  </body> </html>";
                    }
                    map.put("subject", subject);
                    map.put("message", sendMessage);
                    map.put("toAddress", toAddressArray);                    
                    // Unlike sendMail above, this message is handed straight to
                    // SendMailAPI.sendMail instead of being added to the queue.
                    SendMailAPI.getInstance().sendMail(map);
                }
                b = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return b;
    }
}
