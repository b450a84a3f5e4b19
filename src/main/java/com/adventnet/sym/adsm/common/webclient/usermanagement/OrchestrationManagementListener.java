/*
 * Runs an orchestration template against a batch of users on a background thread, recording audit
 * entries and progress as it goes. run creates and registers a status updater for the generation
 * id, then takes one of two paths. For a list of directory GUIDs it loads each user's details with
 * getUserDetails, executes the template per user, stores a result row and pushes the status
 * through updateStatus. For CSV-imported rows it resolves each row's key attribute to a directory
 * user and executes the template only when exactly one match is found. Both loops check the
 * updater's stop flag before each item and finish by saving the audit data and marking the updater
 * complete.
 */
package com.adventnet.sym.adsm.common.webclient.usermanagement;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.automation.orchestration.OrchestrationUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.reports.ReportAttributeHandler;
import com.adventnet.sym.adsm.common.server.reports.StatusUpdater;
import com.adventnet.sym.adsm.common.server.usermanagement.AddUserHandler;
import com.adventnet.sym.adsm.common.server.usermanagement.MgmtController;
import com.adventnet.sym.adsm.common.server.usermanagement.UserHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.DBUtil;
import com.adventnet.sym.adsm.common.server.util.DirectoryObjectUtil;
import com.adventnet.sym.adsm.common.server.util.HDTAuditUtil;
import com.adventnet.sym.adsm.common.server.util.StrUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrchestrationManagementListener extends java.lang.Thread {

    /**
     * Keys the status updater registered with MgmtController and is written into every result row
     * of the GUID path.
     */
    long generationId;

    /**
     * Holds object GUIDs on the GUID path and user index strings on the CSV path; run converts it
     * with StrUtil.getStringArray either way.
     */
    JSONArray selectedUsersList;

    /**
     * LDAP attribute names read only on the CSV path, where each is turned into attribute details
     * for getUserDetailsList.
     */
    JSONArray headerJsonArray;

    boolean connectToOffice365 = false;

    /**
     * Identifies the CSV import batch passed to getUserDetailsList; run reads it only when
     * isCsvMgmt is true.
     */
    Long userCreationID;
    String hostId;

    Integer reportId;

    Long loginId;

    AdventNetResourceBundle rb;

    /**
     * The domain name in which the orchestration templates are executed.
     */
    String domainName;

    String[] mandatoryLdapAttrNames;

    String[] nativeParamNames;

    /**
     * Chooses the path in run: true reads CSV rows by user index, false reads directory users by
     * GUID.
     */
    Boolean isCsvMgmt = false;

    /**
     * Overwritten by every template execution, so after run it holds the id of the last execution;
     * its string form is the per-user message.
     */
    Long executionId;

    Long templateId;

    /**
     * JSON objects that each carry ATTRIB_COLUMN_NAME and TABLE_NAME; handed to the status
     * updater, then read back as the columns getUserDetails selects and updateStatus copies.
     */
    JSONArray displayAttributes;

    /**
     * Only stores its arguments; nothing is queried or executed until the thread is started and
     * run is called.
     */
    public OrchestrationManagementListener(long generationId, JSONArray selectedUsersList, JSONArray headerJsonArray, JSONArray displayAttributes, Long userCreationID,
            Long loginId, Integer reportId, String domainName, String hostId, AdventNetResourceBundle rb, String[] mandatoryLdapAttrNames, String[] nativeParamNames,
            Boolean isCsvMgmt, Long templateId) {
        this.generationId = generationId;
        this.selectedUsersList = selectedUsersList;
        this.headerJsonArray = headerJsonArray;
        this.connectToOffice365 = connectToOffice365;
        this.userCreationID = userCreationID;
        this.hostId = hostId;
        this.loginId = loginId;
        this.displayAttributes = displayAttributes;
        this.reportId = reportId;
        this.isCsvMgmt = isCsvMgmt;
        this.templateId = templateId;

        this.rb = rb;
        this.domainName = domainName;
        this.mandatoryLdapAttrNames = mandatoryLdapAttrNames;
        this.nativeParamNames = nativeParamNames;
    }

    public void run() {
        try {
            Long generation_id = generationId;
            JSONArray selectedUsers = selectedUsersList;
            String dynamicHandlerClassName = "com.adventnet.sym.adsm.common.webclient.usermanagement.AutoReplyMgmtStatusUpdator";
            // The updater is created reflectively and registered before either path runs. Both
            // paths fetch it back and cast it to AutoReplyMgmtStatusUpdator, so the named class
            // must be of that type, or the cast throws into the outer catch.
            StatusUpdater statusUpdater = (StatusUpdater) Class.forName(dynamicHandlerClassName.trim()).newInstance();
            MgmtController.getInstance().addStatusUpdator(generation_id, statusUpdater);
            statusUpdater.setDisplayAttributes(displayAttributes);
            boolean isCSV = (isCsvMgmt);
            Long userCreationID = null;
            if (!isCSV) {
                statusUpdater = MgmtController.getInstance().getStatusUpdator(generation_id);
                String[] objectIdArr = StrUtil.getStringArray(selectedUsers);
                // One query fetches details for every selected GUID, keyed by GUID. A GUID with no
                // matching row yields a null prop below, and the resulting exception ends the
                // whole run in the outer catch before completion is set.
                Hashtable<String, Properties> objDetails = this.getUserDetails(statusUpdater.getDisplayAttributes(), null, objectIdArr);
                DataObject auditDataObj = CommonUtil.getPersistence().constructDataObject();
                // One audit record covers the whole run. Each user gets an object entry under
                // audit_id, and auditDataObj is persisted only once, after the loop.
                Long audit_id = HDTAuditUtil.fillAuditDetails(loginId, hostId, Integer.valueOf(12099), auditDataObj, rb);
                boolean isAllObjectsSucceeded = true;
                ArrayList attributeList = ReportAttributeHandler.getInstance().getModifiedColumns(Integer.valueOf(12099));
                attributeList.add(this.getSIDProps());
                ArrayList attrIdList = new ArrayList();
                ArrayList<String> selectedObjectGuids = new ArrayList<String>();
                String message = "";
                String guid = null;
                // The stop flag is checked before each user, so a stop takes effect after the
                // current user finishes. Users not reached get no audit entry or result row, but
                // completion is still set.
                for (int i = 0; !(((AutoReplyMgmtStatusUpdator) statusUpdater).isStopped()) && (i < selectedUsers.length()); i++) {
                    guid = selectedUsers.getString(i);
                    Properties prop = objDetails.get(guid);
                    String objName = (String) prop.getProperty("SAM_ACCOUNT_NAME");
                    String DN = (String) prop.getProperty("DISTINGUISHED_NAME");
                    String domainname = (String) prop.getProperty("DOMAIN_NAME");
                    Hashtable audit_info = new Hashtable();
                    ObjectClass objClass = DirectoryObjectAPI.getInstance().getObjectClassFromBaseTableName("ADSMUserGeneralDetails");
                    Long object_id = HDTAuditUtil.fillAuditObjDetails(audit_id, objName, guid, domainname, auditDataObj, objClass.getObjectClass());
                    audit_info.put("object_id", object_id);
                    Hashtable nameVsDetails = new Hashtable();
                    Hashtable nameVsDetails1 = new Hashtable();
                    nameVsDetails1.put("object_guid", guid);
                    nameVsDetails.put(objName, nameVsDetails1);
                    // nameVsDetails maps the account name to a table holding the GUID. The
                    // returned execution id becomes the message used for the audit status, the
                    // live status and the result row.
                    executionId = OrchestrationUtil.executeTemplate(nameVsDetails, "12011", templateId, guid, loginId, 1, domainName, DN, rb, auditDataObj, object_id);
                    message = String.valueOf(executionId.toString());
                    String resultTable = "ADSMModifyUserResult";
                    audit_info.put("error_msg", message);
                    HDTAuditUtil.fillAuditObjectStatus(audit_info, auditDataObj, rb);
                    updateStatus(prop, executionId.toString(), statusUpdater);
                    // Each result row is saved in its own DataObject inside the loop, so rows for
                    // earlier users stay stored even if a later user throws.
                    Row row = new Row(resultTable);
                    row.set("OBJECT_GUID", guid);
                    row.set("REPORT_GENERATION_ID", generation_id);
                    row.set("MESSAGE", message);
                    DataObject dataObj = CommonUtil.getPersistence().constructDataObject();
                    dataObj.addRow(row);
                    CommonUtil.getPersistence().add(dataObj);
                }
                ((AutoReplyMgmtStatusUpdator) statusUpdater).setIsAllObjectsSucceeded(isAllObjectsSucceeded);
                // Saving the audit only here means an exception during the loop leaves none of
                // this run's audit entries stored.
                CommonUtil.getPersistence().update(auditDataObj);
                statusUpdater.setIsCompleted(true);
            } else {
                String domainName = this.domainName;
                userCreationID = this.userCreationID;
                statusUpdater = MgmtController.getInstance().getStatusUpdator(generation_id);
                ((AutoReplyMgmtStatusUpdator) statusUpdater).setCsvMgmt(true);
                String[] userIndexes = StrUtil.getStringArray(selectedUsers);
                JSONArray headerJsonArray = this.headerJsonArray;
                // Restricts the naming-attribute rows to the selected USER_INDEX values, so only
                // the chosen CSV rows are returned.
                Criteria crit = new Criteria(com.adventnet.ds.query.Column.getColumn("ADSMAUNamingAttributes", "USER_INDEX"), userIndexes, 8);
                ArrayList<Hashtable> attributeList = new ArrayList();
                // Each header name becomes an attribute-details table, so getUserDetailsList
                // returns exactly those attributes for every row.
                for (int i = 0; i < headerJsonArray.length(); i++) {
                    String attr = headerJsonArray.getString(i);
                    Hashtable attributesdetails = null;
                    attributesdetails = AddUserHandler.getInstance().getAttributeDetails("ATTRIB_LDAP_NAME", attr);
                    attributeList.add(attributesdetails);
                }
                // Each element is a Hashtable with USER_INDEX (a Long) and USER_VALUES, a list of
                // tables carrying ATTRIB_LDAP_NAME, ATTRIB_VALUE and ATTRIB_COLUMN_NAME.
                ArrayList userDetails = AddUserHandler.getInstance().getUserDetailsList(userCreationID, attributeList, -1, 0, null, crit, false, Integer.valueOf(12099));
                DataObject auditDataObj = CommonUtil.getPersistence().constructDataObject();
                Long audit_id = HDTAuditUtil.fillAuditDetails(loginId, hostId, Integer.valueOf(12099), auditDataObj, rb);
                boolean isAllObjectsSucceeded = true;
                ArrayList attributeListnaming = ReportAttributeHandler.getInstance().getModifiedColumns(Integer.valueOf(12099));
                attributeListnaming.add(this.getSIDProps());
                ArrayList attrIdList = new ArrayList();
                ArrayList<String> objectOUList = new ArrayList();
                LinkedHashMap<String, String> guidOUName = new LinkedHashMap();
                for (int i = 0; !(((AutoReplyMgmtStatusUpdator) statusUpdater).isStopped()) && i < userDetails.size(); i++) {
                    Hashtable hashtable = (Hashtable) userDetails.get(i);
                    Long userIndex = (Long) hashtable.get("USER_INDEX");
                    ArrayList<Hashtable> valuesList = (ArrayList) hashtable.get("USER_VALUES");
                    String mandatoryAttrVal = null;
                    String keyLdapName = "";
                    String colName = "";
                    // Pick the first key LDAP attribute present in the row
                    for (int j = 0; j < CommonUtil.KEY_LDAP_NAMES.length; j++) {
                        for (Hashtable hash : valuesList) {
                            String str = (String) hash.get("ATTRIB_LDAP_NAME");
                            String ldapVal = (String) hash.get("ATTRIB_VALUE");
                            String colName1 = (String) hash.get("ATTRIB_COLUMN_NAME");
                            // The order of KEY_LDAP_NAMES sets the priority. The outer loop walks
                            // the key names, the inner loop stops at the first value with that
                            // name (ignoring case), and the outer loop stops once a value is
                            // found. If no name matches, mandatoryAttrVal stays null and
                            // keyLdapName and colName stay empty.
                            if (str.equalsIgnoreCase(CommonUtil.KEY_LDAP_NAMES[j])) {
                                mandatoryAttrVal = ldapVal;
                                keyLdapName = str;
                                colName = colName1;
                                break;
                            }
                        }
                        if (mandatoryAttrVal != null) {
                            break;
                        }
                    }
                    Hashtable audit_info = new Hashtable();
                    System.out.println("mandatoryAttrVal " + mandatoryAttrVal+" "+domainName);
                    // The CSV audit entry is recorded by key attribute value and domain rather
                    // than by GUID, since the GUID is not known yet.
                    Long object_id = HDTAuditUtil.fillAuditObjDetails(audit_id, mandatoryAttrVal, domainName, auditDataObj);
                    audit_info.put("object_id", object_id);
                    ArrayList<String> selectedObject = new ArrayList();
                    String message = "";
                    Properties properties = new Properties();
                    // Re-reads the chosen attribute using a case-sensitive name comparison and
                    // puts it into properties. That single entry is what UserHandler uses to find
                    // the GUID.
                    for (Hashtable hashtable1 : valuesList) {
                        String ldapName = (String) hashtable1.get("ATTRIB_LDAP_NAME");
                        if (ldapName.equals(keyLdapName)) {
                            mandatoryAttrVal = hashtable1.get("ATTRIB_VALUE").toString();
                            properties.put(keyLdapName,mandatoryAttrVal);
                            break;
                        }
                    }
                    String objectGUID = "";
                    // The GUID comes from UserHandler, while the database lookup below supplies
                    // the DN and the match count. The two lookups are independent.
                    objectGUID = UserHandler.getUserGUID(properties, domainName);
                    // Matches the database column of the chosen key attribute against its value,
                    // combined with an IS_DELETED criterion compared to 1.
                    Criteria crit1 = new Criteria(new Column("ADSMUserGeneralDetails", colName), mandatoryAttrVal, 0);
                    crit1 = crit1.and(new Criteria(com.adventnet.ds.query.Column.getColumn("ADSMUserGeneralDetails", "IS_DELETED"), Integer.valueOf(1), 0));
                    ArrayList list = DBObjectUtil.getObjects("ADSMUserGeneralDetails", "OBJECT_GUID", attributeListnaming, crit1);
                    // With exactly one row the template runs and the message is the execution id.
                    // With more than one row, or none, the message is a resource key and no
                    // template runs.
                    if (list != null && list.size() == 1) {
                         Hashtable r = (Hashtable) list.get(0);
                         // The value stored under key 1004 in the returned row is treated as the
                         // DN: it gives the OU name and is passed to executeTemplate.
                         String dnValue = (String) r.get(1004);
                        String ouName = DirectoryObjectUtil.getOUNameFromDN(dnValue);
                        // Records each matched GUID's OU, and keeps each OU name only once in
                        // objectOUList, in first-seen order.
                        guidOUName.put((String) r.get("OBJECT_GUID").toString(), ouName);
                        if (!objectOUList.contains(ouName)) {
                            objectOUList.add(ouName);
                        }
                        Hashtable nameVsDetails = new Hashtable();
                        Hashtable nameVsDetails1 = new Hashtable();
                        nameVsDetails1.put("object_guid", objectGUID);
                        nameVsDetails.put(mandatoryAttrVal, nameVsDetails1);
                       executionId = OrchestrationUtil.executeTemplate(nameVsDetails, "12011", templateId, objectGUID, loginId, 1, domainName, dnValue, rb, auditDataObj, object_id);
                         message = executionId.toString();
                    } else if (list != null && list.size() > 1) {
                        message ="admp.mgmt.common.statmsg.duplicate_object_exists";
                    } else {
                        message ="admp.workflow.robo_requester.history.given_users_not_delegated";
                    }
                    // Every processed CSV row is marked WARNING whatever the outcome, with the
                    // message explaining what happened.
                    Properties prop = new Properties();
                    prop.setProperty("CREATION_STATUS", "WARNING");
                    prop.setProperty("CREATION_MESSAGE", message);
                    prop.put("USER_INDEX", userIndex);
                    AddUserHandler.getInstance().updateCreationStatus(rb, prop);
                    // The message is resolved through the resource bundle both for the audit entry
                    // and for the CSV status shown to the updater.
                    audit_info.put("error_msg", rb.getString(message));
                    HDTAuditUtil.fillAuditObjectStatus(audit_info, auditDataObj, rb);
                    ((AutoReplyMgmtStatusUpdator) statusUpdater).updateCsvStatus(valuesList, rb.getString(message));
                }
                // Persists the CSV path's audit data in one update after the loop, as the GUID
                // path does.
                com.calvodex.ads.fw.util.CommonUtil.getPersistence().update(auditDataObj);
                ((AutoReplyMgmtStatusUpdator) statusUpdater).setIsAllObjectsSucceeded(isAllObjectsSucceeded);
                statusUpdater.setIsCompleted(true);
            }
        } catch (Exception e) {
            // Any exception ends the rest of run after printing its stack trace. Later users are
            // skipped and the updater is not marked complete.
            e.printStackTrace();
        }
    }

    /**
     * Builds one select on ADSMUserGeneralDetails with OBJECT_GUID, each display column from its
     * own table, then DOMAIN_NAME and OBJECT_GUID again, filtered to objectIdArr. Each row becomes
     * Properties keyed by bare column name, and the map is keyed by GUID. Errors are printed and
     * whatever was gathered so far is returned. The data set and connection are always closed in
     * finally.
     */
    public Hashtable<String, Properties> getUserDetails(JSONArray columnList, String sortColumn, String[] objectIdArr) {
        Hashtable<String, Properties> userDetails = new Hashtable<>();
        DataSet dataSet = null;
        Connection connection = null;
        try {
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();

            String baseTableName = "ADSMUserGeneralDetails";
            SelectQuery query = new SelectQueryImpl(com.adventnet.ds.query.Table.getTable(baseTableName));

            ArrayList<com.adventnet.ds.query.Column> selectColumnList = new ArrayList<>();
            ArrayList<String> selectColumnNames = new ArrayList<>();

            selectColumnList.add(com.adventnet.ds.query.Column.getColumn(baseTableName, "OBJECT_GUID"));

            for (int i = 0; i < columnList.length(); i++) {
                JSONObject column = columnList.getJSONObject(i);
                String columnName = column.getString("ATTRIB_COLUMN_NAME");
                String tableName = column.getString("TABLE_NAME");
                selectColumnList.add(com.adventnet.ds.query.Column.getColumn(tableName, columnName));
                selectColumnNames.add(columnName);
            }
            selectColumnList.add(com.adventnet.ds.query.Column.getColumn(baseTableName, "DOMAIN_NAME"));
            selectColumnList.add(com.adventnet.ds.query.Column.getColumn(baseTableName, "OBJECT_GUID"));
            selectColumnNames.add("DOMAIN_NAME");
            selectColumnNames.add("OBJECT_GUID");
            query.addSelectColumns(selectColumnList);

            query.setCriteria(new Criteria(Column.getColumn(baseTableName, "OBJECT_GUID"), objectIdArr,
                    8));

            dataSet = relationalAPI.executeQuery(query, connection);
            while (dataSet.next()) {
                Properties userData = new Properties();
                // If the query returned a GUID twice, the later row replaces the earlier one in
                // the map.
                String objectId = (String) dataSet.getValue("OBJECT_GUID");

                for (String columnName : selectColumnNames) {
                    // Properties rejects null values, so null columns are skipped. Callers then
                    // see a missing key rather than a null.
                    if (dataSet.getValue(columnName) != null) {
                        userData.put(columnName, dataSet.getValue(columnName));
                    }
                }

                // Map keys are the GUID strings from the database, so lookups by GUID elsewhere
                // must use the same string form.
                userDetails.put(objectId, userData);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DBUtil.closeDataSetAndConnection(dataSet, connection);
        }
        return userDetails;
    }

    /**
     * Appended to the modified-column lists so SID_STRING from ADSMUserGeneralDetails is fetched
     * as well. A new Properties is built on every call, so each list gets its own entry.
     */
    public Properties getSIDProps() {
        Properties sidProps = new Properties();
        sidProps.put("ATTRIB_ID", new Integer(1144));
        sidProps.put("ATTRIB_COLUMN_NAME", "SID_STRING");
        sidProps.put("TABLE_NAME", "ADSMUserGeneralDetails");
        sidProps.put("RELATIONAL_TYPE", new Integer(0));
        return sidProps;
    }
    
    /**
     * Copies only those display columns that prop actually holds, adds STATUS_MESSAGE and passes
     * the result to the updater. With no display attributes, only the status message is sent.
     * Exceptions are printed and swallowed, so the calling loop carries on.
     */
    public void updateStatus(Properties prop, String statusMessage, StatusUpdater statusUpdater) {
        try {
            JSONArray columnList = statusUpdater.getDisplayAttributes();
            Properties resProp = new Properties();
            if (columnList != null) {
                for (int i = 0; i < columnList.length(); i++) {
                    JSONObject column = columnList.getJSONObject(i);
                    String columnName = column.getString("ATTRIB_COLUMN_NAME");
                    if(prop.getProperty(columnName)!=null) {
                        resProp.put(columnName, prop.getProperty(columnName));
                    }
                }
            }
            resProp.put("STATUS_MESSAGE",statusMessage);
            statusUpdater.updateStatus(resProp, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
