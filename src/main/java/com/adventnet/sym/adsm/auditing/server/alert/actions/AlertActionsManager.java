/*
 * Runs the notification actions enabled on an alert profile for one event and turns recipient
 * strings into mail addresses or phone numbers. The process method dispatches to the SMS, mail,
 * script and ticket handlers, and skips scripts in demo mode. getAlertMailToAddress expands
 * comma-separated recipients that contain % placeholders. A placeholder either takes an event
 * column's value into an address or looks up a user's email or mobile number through getUserRow.
 * getUserRow depends on the static columnMap, which stays empty until setAddnMailMap has been
 * called.
 */
package com.adventnet.sym.adsm.auditing.server.alert.actions;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.actions.ticket.AlertTicket;
import com.adventnet.sym.adsm.auditing.server.alert.notification.NotificationAPI;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfile;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Logger;

public class AlertActionsManager {

    /**
     * Table name to column name to a Hashtable holding EQUALENT_COLUMN_NAME and USER_COLUMN_NAME.
     * Both are comma lists paired by position.
     */
    private static Hashtable<String,HashMap> columnMap = new Hashtable<String,HashMap>();

    private static Logger logger = Logger.getLogger(AlertActionsManager.class.getName());

    /**
     * The holder class runs this once, on the first getInstance call, and loads notifications
     * before any use.
     */
    private AlertActionsManager() {
        try {
            NotificationAPI.getInstance().getNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class SingletonHolder {

        public static final AlertActionsManager INSTANCE = new AlertActionsManager();
    }

    public static AlertActionsManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Each flag is checked on its own, but an exception in one handler skips the handlers after
     * it.
     */
    public void process(AlertProfile alertProfile, Row eventRow, String thresholdMailMessage, int alertType, Long alertId) {
        try {
            if (alertProfile.getIsSMSEnabled()) {
                AlertSMS.getInstance().processSMSAlerts(alertProfile, eventRow, alertType);
            }
            if (alertProfile.getIsMailEnabled()) {
                AlertEmail.getInstance().processMailAlerts(alertProfile, eventRow, thresholdMailMessage, alertType);
            }
            if ((!CommonUtil.isDemo()) && (alertProfile.getIsScriptEnabled())) {
                AlertScript.getInstance().processScriptAlerts(alertProfile, eventRow);
            }
            if (alertProfile.getIsTicketEnabled()) {
                AlertTicket.getInstance().processTicketAlerts(alertProfile, eventRow, alertType, alertId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
     
    public static ArrayList<String> getAlertMailToAddress(String mailIdStr,Row eventRow,String type){
                ArrayList<String> list=new ArrayList<String>();
                  String tempId;
                  String mailIds[]=mailIdStr.split(",");
                  for(int i=0;i<mailIds.length;i++){
                      tempId=mailIds[i];
                      if(tempId.indexOf("%")!=-1){
                          if(tempId.indexOf("@")>0){
                              String columnName=tempId.split("@")[0];
                              if(eventRow.get(columnName.replace("%","")) == null) {
                                  continue;
                              }
                              else {
                                  list.add(tempId.replace(columnName,(String) eventRow.get(columnName.replace("%",""))));
                              }
                          }
                          else {
                            String addnMailId;
                              if(type.equalsIgnoreCase("mail")){
                                  addnMailId = AlertActionsManager.getMailIdsFromName(tempId.replace("%",""),eventRow);
                                  if (addnMailId == null || "-".equals(addnMailId)) {
                                      continue;
                                  } else {
                                      list.add(addnMailId);
                                  }
                                }
                                else {
                                    addnMailId = AlertActionsManager.getPhoneNumbersFromName(tempId.replace("%",""),eventRow);
                                    if (addnMailId == null || "-".equals(addnMailId)) {
                                      continue;
                                    }else{
                                    list.add(addnMailId);
                                    }
                                }
                             }
                     }
                      else if(tempId.length()>0){
                        list.add(tempId);  
                      }
             }
             return list;
    }
    
    /**
     * Returns null when no mapping or no matching user exists.
     */
    public static String getMailIdsFromName(String columnName,Row row) {
        String mailAddress=null;
        Row userDetails=getUserRow(columnName,row);
        if (userDetails!=null) {
            mailAddress=(String)userDetails.get("EMAIL_ADDRESS");
        }
        return mailAddress;
    }
    public static String getPhoneNumbersFromName(String columnName,Row row) {
        String phoneNumber=null;
        Row userDetails=getUserRow(columnName,row);
        if (userDetails!=null) {
            phoneNumber=(String)userDetails.get("MOBILE_NUMBER");
        }
        return phoneNumber;
    }
     /**
      * For each paired position whose event column is non-null, adds a filter that matches
      * ADSMUserGeneralDetails rows where the user column equals the event value with "%{" and "}"
      * stripped. All filters are ANDed and the first matching row is returned. For example,
      * EQUALENT "A,B" and USER "C,D", with A="%{x}" and B null, gives only C = "x". With no
      * non-null columns it returns null.
      */
     public static Row getUserRow(String columnName,Row row) {
            Row userDetails=null;
           try{
            HashMap<String, Hashtable> tableMap=AlertActionsManager.getAddnMailMap(row.getTableName());
            if(tableMap==null) {
                return null;
            } 
            Hashtable columnTable=tableMap.get(columnName);
            if(columnTable==null) { 
                return null;
            } 
            String equlColumn[]=((String)columnTable.get("EQUALENT_COLUMN_NAME")).split(",");
            String userColumn[]=((String)columnTable.get("USER_COLUMN_NAME")).split(",");
             Criteria crit=null;
            for(int i=0;i<equlColumn.length ;i++){
                 if(row.get(equlColumn[i]) != null) {
                     // If the user list is shorter than the equivalent list, indexing here throws,
                     // and the method returns null.
                     Criteria criteria=new Criteria(Column.getColumn("ADSMUserGeneralDetails",userColumn[i]),((String)row.get(equlColumn[i])).replace("%{","").replace("}",""),0);
                     crit =(crit==null?criteria:crit.and(criteria));                  
                 }
             }
             if(crit!=null) {
                 userDetails=ReportUtil.getFirstRow(crit,"ADSMUserGeneralDetails");
             }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return userDetails;
    }
     
     /**
      * Merges every AUDAddnMailNameColumnDetails row into columnMap. Calling it again overwrites
      * the pair for an existing table and column, but never removes entries absent from the
      * database.
      */
     public static void setAddnMailMap(){
                      try{ 
                      DataObject dObj=CommonUtil.getPersistence().get("AUDAddnMailNameColumnDetails",(Criteria) null);    
                      Iterator iter=dObj.getRows("AUDAddnMailNameColumnDetails");
                      while(iter.hasNext()){
                        Row row=(Row)iter.next();
                        String tableName=(String)row.get("TABLE_NAME"); 
                        HashMap<String,Hashtable> tableMap=columnMap.get(tableName)!=null?columnMap.get(tableName):new HashMap<String,Hashtable>();
                        String columnName=(String)row.get("COLUMN_NAME");
                        Hashtable<String,String> columnTable=tableMap.get(columnName)!=null?tableMap.get(columnName):new Hashtable<String,String>();
                        String equalentColName=(String)row.get("EQUALENT_COLUMN_NAME");
                        String userTableColumnNames=(String)row.get("USER_COLUMN_NAME");
                        columnTable.put("EQUALENT_COLUMN_NAME",equalentColName);
                        columnTable.put("USER_COLUMN_NAME",userTableColumnNames);
                        tableMap.put(columnName, columnTable);
                        columnMap.put(tableName,tableMap);
                      }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
        }

    /**
     * A table with no mapping yields null, which makes getUserRow return null.
     */
    private static HashMap getAddnMailMap(String tableName){
                     return columnMap.get(tableName);
    }
      
}
