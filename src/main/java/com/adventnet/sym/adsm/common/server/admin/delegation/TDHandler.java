/*
 * Builds audit rows that record what logged-in users do, forwards each row to the SIEM tool, and
 * queues it in a static list that a background thread writes to the ADAPUserAuditInfo table
 * through FileWriterObject. The singleton constructor fills static caches of login details, role
 * names, user-role mappings and audit severities from the persistence layer, then starts that
 * thread. Entries arrive through addAuditEntries or backupAuditEntry, which fill the identity
 * columns, copy the caller's map keys in as columns, and stamp the time and the numeric severity.
 * Lookup methods reload their whole table when a key is missing. The roleDetails and
 * userRoleDetails tables stay null until the constructor or their loader has run.
 */
package com.adventnet.sym.adsm.common.server.admin.delegation;

import com.adventnet.authentication.Credential;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.DNSResolver;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.siem.SIEMForwarder;
import com.adventnet.sym.adsm.common.server.sql.FileWriterObject;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.rmp.util.ADMPAuditHandler;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * This class is a Handler class which is handles adding the audit details for the logged in user to
 * the ADAPUserAuditInfo table as a batchEntry.
 * It interacts with the Auditing APIs for inserting the audit records.
 *
 */
public class TDHandler extends Thread {

    private static Logger logger = Logger.getLogger("QueryLogger");
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Buffer shared by the two entry methods and the flushing thread; addToDB hands it to dumpRows
     * and then replaces it with a new list rather than clearing it.
     */
    private static ArrayList<Row> auditDetailsList = new ArrayList<Row>();
    /**
     * Keyed by the AaaLogin USER_ID, with each value holding LOGIN_USER_NAME and
     * LOGIN_DOMAIN_NAME; a reload overwrites entries but never removes ones whose rows are gone.
     */
    private static HashMap<Long, HashMap> loginIdVsDomain = new HashMap<Long, HashMap>();
    /**
     * ROLE_ID to role NAME from ADAPUserRoles; null until getRoleDetails runs, and getRoleName
     * needs it non-null.
     */
    private static Hashtable<Long, String> roleDetails = null;
    /**
     * USER_ID to a map of seven ADAPUserRoleMapping columns, read by getUserRoleMappingDetails for
     * alert mail.
     */
    private static Hashtable<Long, HashMap> userRoleDetails = null;
    /**
     * AUDIT_NAME to its configured numeric SEVERITY, used by getSeverity to turn an audit name
     * into a number.
     */
    private static Hashtable<String, Integer> severityDetails = null;

    private static final DNSResolver DNS_RESOLVER = DNSResolver.getInstance();

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile TDHandler tdHandler = null;

    /**
     * Caches are loaded before start() so they are filled before the thread exists; start() is the
     * last step, so run may begin before getInstance returns.
     */
    private TDHandler() {
        super("TDHandler");
        this.getUserIDvsDomainName();
        this.getRoleDetails();
        this.setUserRoleMappingDetails();
        this.setSeverityDetails();

        this.start();
    }

    /**
     * Only the first caller that finds the field null under the class lock builds the instance, so
     * only one flushing thread is ever started.
     */
    public static TDHandler getInstance() {
        if (tdHandler == null) {
            synchronized (TDHandler.class) {
                if (tdHandler == null) {
                    tdHandler = new TDHandler();
                }
            }
        }
        return tdHandler;
    }

    /**
     * A miss reloads the whole mapping table; the result is still null if the user has no mapping
     * row.
     */
    private static HashMap getUserRoleMappingDetails(Long userId) {
        if (userRoleDetails.get(userId) == null) {
            setUserRoleMappingDetails();
        }
        return userRoleDetails.get(userId);
    }

    /**
     * Queues the audit entries of a logged in user and forwards them to the SIEM tool.
     *
     * @param auditingDetailsMap - The Map which holds values of the audit details to forward.
     */
    public static void addAuditEntries(HashMap auditingDetailsMap) {
        // Fills identity columns from one of three sources, then copies every remaining map key as
        // a column; any exception drops the entry after logging, so nothing is queued or
        // forwarded.
        try {
            Row auditDetails = new Row("ADAPUserAuditInfo");
            Long userId = -1L;
            if (auditingDetailsMap.get("CREDENTIAL") != null) {
                // Removed before the copy loop so CREDENTIAL is not set as a column.
                Object credential_obj = auditingDetailsMap.remove("CREDENTIAL");
                // The string SYSTEM, in any case, gets a fixed identity with -1 ids and localHost
                // as the client address.
                if (credential_obj instanceof String && credential_obj.toString().equalsIgnoreCase("SYSTEM")) {
                    auditDetails = ReportUtil.formRow(auditDetails, new String[]{"LOGIN_ID", "USER_ID", "LOGIN_NAME", "SESSION_ID", "CLIENT_IP_ADDRESS", "CLIENT_HOST_NAME", "ACCOUNT_ID", "DOMAIN_NAME"},
                            new Object[]{-1L, -1L, "SYSTEM", -1L, "localHost", "ADAudit Plus Server", -1L, "ADAuditPlus Server"});
                } else {
                    // Any other non-null value must be a Credential; a ClassCastException is
                    // caught below and the entry is lost.
                    Credential credential = (Credential) credential_obj;
                    userId = credential.getUserId();
                    // Returns null for a user unknown even after a reload, and the get on it then
                    // throws, dropping the entry.
                    HashMap loginUserDetails = getLoginDetails(userId);
                    // CLIENT_IP_ADDRESS takes the credential's host value as is, while
                    // CLIENT_HOST_NAME takes its resolved name from getHostName.
                    auditDetails = ReportUtil.formRow(auditDetails, new String[]{"LOGIN_ID", "USER_ID", "LOGIN_NAME", "SESSION_ID", "CLIENT_IP_ADDRESS", "CLIENT_HOST_NAME", "ACCOUNT_ID", "DOMAIN_NAME"},
                            new Object[]{credential.getLoginId(), credential.getUserId(), credential.getLoginName(), credential.getSessionId(), credential.getHostName(), getHostName(credential.getHostName()), credential.getAccountId(), loginUserDetails.get("LOGIN_DOMAIN_NAME")});
                }
            } else {
                // Clears a CREDENTIAL key that is present with a null value so the copy loop does
                // not write it.
                auditingDetailsMap.remove("CREDENTIAL");
                // Without a credential the entry is attributed to the built-in admin account
                Criteria crit = new Criteria(Column.getColumn("AaaLogin", "NAME"), "admin", 0);
                crit = crit.and(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), "ADAuditPlus Authentication", 0));
                DataObject d = CommonUtil.getPersistence().get("AaaLogin", crit);
                // If no such admin login exists, the row keeps only the caller's columns and no
                // identity.
                if (!d.isEmpty()) {
                    Row r = d.getFirstRow("AaaLogin");
                    userId = (Long) r.get("USER_ID");
                    HashMap loginUserDetails = getLoginDetails(userId);
                    // The admin LOGIN_ID fills both LOGIN_ID and ACCOUNT_ID, and SESSION_ID is -1.
                    auditDetails = ReportUtil.formRow(auditDetails, new String[]{"LOGIN_ID", "USER_ID", "LOGIN_NAME", "SESSION_ID", "CLIENT_IP_ADDRESS", "CLIENT_HOST_NAME", "ACCOUNT_ID", "DOMAIN_NAME"},
                            new Object[]{(Long) r.get("LOGIN_ID"), userId, (String) r.get("NAME"), -1L, "localHost", "ADAudit Plus Server", (Long) r.get("LOGIN_ID"), loginUserDetails.get("LOGIN_DOMAIN_NAME")});
                }
            }

            // Runs after the identity step, so a caller key such as LOGIN_NAME overwrites the
            // identity value; every key must name a column of the table.
            Set strValue = auditingDetailsMap.keySet();
            Iterator iterator = strValue.iterator();
            while (iterator.hasNext()) {
                String keyName = (String) iterator.next();
                auditDetails.set(keyName, auditingDetailsMap.get(keyName));
            }
            // A missing ADDITIONAL_INFO is stored as "-".
            String addnInfo = (String) auditingDetailsMap.get("ADDITIONAL_INFO");

            // SEVERITY arrives as an audit name and is swapped for its number, e.g. a configured
            // name mapped to 2 stores 2 and an unconfigured name stores 1; TIME_GENERATED is in
            // seconds.
            auditDetails = ReportUtil.formRow(auditDetails, new String[]{"TIME_GENERATED", "ADDITIONAL_INFO", "SEVERITY"},
                    new Object[]{System.currentTimeMillis() / 1000, addnInfo != null ? addnInfo : "-", getSeverity((String) auditDetails.get("SEVERITY"))});
            // Queued before forwarding, so a SIEM failure is logged below but the row still
            // reaches the database.
            auditDetailsList.add(auditDetails);
            SIEMForwarder.getInstance().sendToSIEMTool(auditDetails);
        } catch (Exception ex) {
            logger.info("Error While Adding ADAP user activity : " + ex.getMessage());
            logger.info("User activity Details ::" + auditingDetailsMap.toString());
            ex.printStackTrace();

        }


    }

    /*
     *
     * This method is used to insert the audit entry in the DB when there is a RMP 
     * Audit Performed through ADAP module
     * 
     * @param auditingDetailsMap - The Map which holds values of the audit details to forward.
     */
    
    public static void backupAuditEntry(HashMap auditingDetailsMap,Long loginID,String domain,String technicianName) {
        // Same row building as addAuditEntries, except that without a credential the identity
        // comes from loginID, or from the technician name when loginID is null or 0.
        try {
            Row auditDetails = new Row("ADAPUserAuditInfo");
            Long userId = -1L;
            if (auditingDetailsMap.get("CREDENTIAL") != null) {
                // The value is cast straight to Credential, with no SYSTEM string case.
                Credential credential = (Credential) auditingDetailsMap.remove("CREDENTIAL");
                userId = credential.getUserId();
                HashMap loginUserDetails = getLoginDetails(userId);
                auditDetails = ReportUtil.formRow(auditDetails, new String[]{"LOGIN_ID", "USER_ID", "LOGIN_NAME", "SESSION_ID", "CLIENT_IP_ADDRESS", "CLIENT_HOST_NAME", "ACCOUNT_ID", "DOMAIN_NAME"},
                        new Object[]{credential.getLoginId(), credential.getUserId(), credential.getLoginName(), credential.getSessionId(), credential.getHostName(), getHostName(credential.getHostName()), credential.getAccountId(), loginUserDetails.get("LOGIN_DOMAIN_NAME")});
            } else {

                auditingDetailsMap.remove("CREDENTIAL");
                
                Properties prop;
                String domainName = null;//No I18N
                // A non-null, non-zero loginID is the key for both getLoginDetails and the
                // user-details lookup.
                if(loginID != null && loginID != 0L){
                HashMap loginUserDetails = getLoginDetails(loginID);
                prop = com.calvodex.ads.fw.util.CommonUtil.getUserDetails(loginID);
                domainName = (String)loginUserDetails.get("LOGIN_DOMAIN_NAME");//No I18N
                // An empty stored domain falls back to the domain argument.
                if(domainName.isEmpty()){
                    domainName = domain;
                }
                }
                else{
                // Technician path: domainName is still null here, and LOGIN_ID and DOMAINNAME from
                // the result replace the arguments.
                prop = ADMPAuditHandler.getUserDetails(technicianName, domainName);
                loginID = Long.valueOf((prop.get("LOGIN_ID").toString()));
                domainName = (String)prop.get("DOMAINNAME").toString();//No I18N
                }
                // USER_ID and NAME come from the looked-up properties, and loginID fills both
                // LOGIN_ID and ACCOUNT_ID.
                auditDetails = ReportUtil.formRow(auditDetails, new String[]{"LOGIN_ID", "USER_ID", "LOGIN_NAME", "SESSION_ID", "CLIENT_IP_ADDRESS", "CLIENT_HOST_NAME", "ACCOUNT_ID", "DOMAIN_NAME"},
                        new Object[]{loginID,Long.valueOf((prop.get("USER_ID").toString())), prop.get("NAME").toString(), -1L, "localHost", "ADAudit Plus Server", loginID,domainName});
            }

            // Same column copy, ADDITIONAL_INFO default and severity mapping as addAuditEntries,
            // with the same need for a SEVERITY key.
            Set strValue = auditingDetailsMap.keySet();
            Iterator iterator = strValue.iterator();
            while (iterator.hasNext()) {
                String keyName = (String) iterator.next();
                auditDetails.set(keyName, auditingDetailsMap.get(keyName));
            }
            String addnInfo = (String) auditingDetailsMap.get("ADDITIONAL_INFO");

            auditDetails = ReportUtil.formRow(auditDetails, new String[]{"TIME_GENERATED", "ADDITIONAL_INFO", "SEVERITY"},
                    new Object[]{System.currentTimeMillis() / 1000, addnInfo != null ? addnInfo : "-", getSeverity((String) auditDetails.get("SEVERITY"))});
            auditDetailsList.add(auditDetails);
            SIEMForwarder.getInstance().sendToSIEMTool(auditDetails);


        } catch (Exception e) {
            logger.info("Error While Adding RMP-ADAP user activity : " + e.getMessage());
            logger.info("RMP User activity Details ::" + auditingDetailsMap.toString());
            e.printStackTrace();
        }

    }

    /**
     * Call this method to insert all the rows of auditDetailsList at a time to the DB.
     *
     */
    public static void addToDB() {
        // If dumpRows throws, freeDetailsList is skipped, so the rows stay queued and the next
        // cycle tries them again.
        try {
            FileWriterObject.getInstance().dumpRows("ADAPUserAuditInfo", auditDetailsList, System.currentTimeMillis());
            freeDetailsList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Assigns a fresh list instead of clearing, so the list just passed to dumpRows is not emptied
     * under it.
     */
    private static void freeDetailsList() {
        auditDetailsList = new ArrayList<Row>();
    }

    /**
     * Method to get the loginId for the userId from the AaaLogin table.
     *
     * @param userId
     * @return returns the LOGIN_ID.
     */
    public static Long getLoginId(Long userId) {
        // Returns 1 when no AaaLogin row has this USER_ID or when the query fails.
        Long loginId = 1L;
        try {
            Criteria crit = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, 0);
            DataObject dObj = CommonUtil.getPersistence().get("AaaLogin", crit);
            if (!dObj.isEmpty()) {
                Row r = dObj.getFirstRow("AaaLogin");
                loginId = (Long) r.get("LOGIN_ID");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return loginId;
    }

    /**
     * This method gets the login user details(domain name,user name) from the AaaLogin table and caches them for each user id.
     *
     */
    private static void getUserIDvsDomainName() {
        try {
            // A null criteria loads every AaaLogin row, so each reload reads the whole table.
            DataObject dObj = CommonUtil.getPersistence().get("AaaLogin", (Criteria) null);
            Iterator iterator = dObj.getRows("AaaLogin");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                HashMap<String, Object> loginUserDetails = new HashMap<String, Object>();
                loginUserDetails.put("LOGIN_USER_NAME", (String) row.get("NAME")); //NO I18N
                loginUserDetails.put("LOGIN_DOMAIN_NAME", (String) row.get("DOMAINNAME")); //NO I18N
                loginIdVsDomain.put((Long) row.get("USER_ID"), loginUserDetails);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     *
     * Returns the login user details for a login user id
     *
     * @param loginId
     */
    public static HashMap getLoginDetails(Long loginId) {
        // Despite the parameter name, the key is a USER_ID; a miss reloads everything and can
        // still return null.
        if (loginIdVsDomain.get(loginId) == null) {
            getUserIDvsDomainName();
        }
        return loginIdVsDomain.get(loginId);
    }

    public static Hashtable<Long, String> getRoleDetails() {
        // The table is replaced before the query, so a failing query leaves it empty or partly
        // filled and returns that.
        roleDetails = new Hashtable<Long, String>();
        try {
            DataObject dObj = CommonUtil.getPersistence().get("ADAPUserRoles", (Criteria) null);
            Iterator iterator = dObj.getRows("ADAPUserRoles");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                roleDetails.put((Long) row.get("ROLE_ID"), (String) row.get("NAME"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return roleDetails;
    }

    /**
     * A miss reloads all roles; an id with no role still returns null.
     */
    public static String getRoleName(Long roleId) {
        if (roleDetails.get(roleId) == null) {
            getRoleDetails();
        }
        return roleDetails.get(roleId);
    }

    /**
     * This method gets the name for a userId.
     * @Param Long userId->  userID
     * @Param String objectClass->To determine whether the user type is System User or AD user.
     *
     */
    public static String getUserName(Long userId, String objectClass) throws Exception {
        String name = null;
        // "user" reads FIRST_NAME from AaaUser; any other class looks up the technician config by
        // UNIQUE_ID and reads NAME from the directory object with that GUID, giving null when no
        // config row exists.
        if (objectClass.equals("user")) {
            Row row = ReportUtil.getFirstRow("AaaUser", "USER_ID", userId, 0);
            name = (String) row.get("FIRST_NAME");
        } else {
            Row row = ReportUtil.getFirstRow("AUDTechnicianTopLevelConfig", "UNIQUE_ID", userId, 0);
            if (row != null) {
                Row objectRow = DirectoryObjectAPI.getInstance().getObjectRow(DomainDetailsAPI.getDomainName((String) row.get("DOMAIN_NAME")), (String) row.get("OBJECT_GUID"), "OBJECT_GUID", objectClass);

                name = (String) objectRow.get("NAME");
            }
        }
        return name;
    }

    /**
     * This method gets the domain name for a userId
     * @Param Long userId->  userID
     * @Param String objectClass->To determine whether the user type is System User or AD user.
     *
     */
    public static String getDomainName(Long userId, String objectClass) throws Exception {
        String name = null;
        // "user" reads DOMAINNAME from AaaLogin; other classes read DOMAIN_NAME from the
        // technician config, giving "" when no row exists.
        if (objectClass.equals("user")) {
            Row row = ReportUtil.getFirstRow("AaaLogin", "USER_ID", userId, 0);

            name = (String) row.get("DOMAINNAME");
        } else {
            Row row = ReportUtil.getFirstRow("AUDTechnicianTopLevelConfig", "UNIQUE_ID", userId, 0);
            name = row != null ? (String) row.get("DOMAIN_NAME") : "";
        }
        return name;
    }

    private static String getHostName(String hostIP) {
        String hostName = hostIP;
        if ((hostIP.indexOf("0:0:0:1") == -1) && !hostIP.equals("127.0.0.1")) {
            try {
                ArrayList<String> hostDetails = DNS_RESOLVER.getHostName(hostIP, null);
                hostName = hostDetails.get(0);
            } catch (Exception ex) {

                logger.log(Level.FINE, "Can't resolve the host " + hostIP);
            }
        } else {
            hostName = "ADAudit Plus Server";
        }
        return hostName;
    }

    public static String getLocalMachineName() {
        String local = "127.0.0.1";
        try {
            InetAddress localMachine = InetAddress.getLocalHost();
            local = localMachine.getHostName();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return local;
    }

    private static void setUserRoleMappingDetails() {
        // Replaced before the query, as in getRoleDetails; if two rows share a USER_ID, the later
        // one read wins.
        userRoleDetails = new Hashtable<Long, HashMap>();
        try {
            DataObject dObj = CommonUtil.getPersistence().get("ADAPUserRoleMapping", (Criteria) null);
            Iterator iterator = dObj.getRows("ADAPUserRoleMapping");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                HashMap detailsMap = ReportUtil.formMap(new String[]{"ROLE_ID", "DELEGATED_DOMAIN", "COMMON_NAME", "DISPLAY_NAME", "EMAIL_ADDRESS", "IS_AUDIT_ENABLED", "LOCALE_ID"},
                        new Object[]{row.get("ROLE_ID"), row.get("DELEGATED_DOMAIN"), row.get("COMMON_NAME"), row.get("DISPLAY_NAME"), row.get("EMAIL_ADDRESS"), row.get("IS_AUDIT_ENABLED"), row.get("LOCALE_ID")});
                userRoleDetails.put((Long) row.get("USER_ID"), detailsMap);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void setSeverityDetails() {
        try {
            // Assigned before the query, so after the first load getSeverity no longer sees null
            // and never reloads, even if the query failed.
            severityDetails = new Hashtable<String, Integer>();
            DataObject dObj = CommonUtil.getPersistence().get("ADAPUserAuditSeverities", (Criteria) null);
            Iterator iterator = dObj.getRows("ADAPUserAuditSeverities");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                severityDetails.put((String) row.get("AUDIT_NAME"), (Integer) row.get("SEVERITY"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * This method sends an Alert Mail to the mail id set in the user role mapping of the technician when there is an Audit which needs
     * to be notified.
     *
     */
    private static void sendEmail(Row row) {

        try {
            // Mail goes out only when the user's mapping has an EMAIL_ADDRESS.
            HashMap userDetails = getUserRoleMappingDetails((Long) row.get("USER_ID"));
            if (userDetails != null && userDetails.get("EMAIL_ADDRESS") != null) {
                // Uses html unless the mapping holds a CONTENT_TYPE entry.
                String contentType = userDetails.get("CONTENT_TYPE") != null ? (String) userDetails.get("CONTENT_TYPE") : "html";
                String toAddress = (String) userDetails.get("EMAIL_ADDRESS");
                String subject = ("ADAudit Plus Technician Auditing for the User : " + (String) row.get("LOGIN_NAME")); //No I18N
                HashMap<String, Object> mailProperties = new HashMap<String, Object>();
                mailProperties.put("subject", subject);
                mailProperties.put("message", formMessage(row, contentType));
                mailProperties.put("toAddress", toAddress);
                mailProperties.put("contentType", contentType);
                mailProperties.put("isGPOAlert", false);
                SendMailAPI.getInstance().sendMail(mailProperties);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     *
     * This method forms the Message for Alert in Email.
     * @param row-Row from ADAPUserAuditInfo table
     * @param contentType -String  in which format Mail should be send (ie) html or text.
     */
    private static String formMessage(Row row, String contentType) throws Exception {
        StringBuilder sb = new StringBuilder();
        // The EVET_TYPE column decides the status text: 16 gives the failure label, and any other
        // value gives the success label.
        int eventType = (Integer) row.get("EVET_TYPE");//No I18N

        String eventTypeText = rb.getString("adap.AUDColumnConfiguration.displayname.Success_count");
        if (eventType == 16) {
            eventTypeText = rb.getString("adap.AUDColumnConfiguration.displayname.Failure_count");
        }
        Long timeGenerated = (Long) row.get("TIME_GENERATED");
        // The labels are localized resource strings, each paired with the matching row value; the
        // time is formatted by TimeUtil and the severity turned into text.
        HashMap map = ReportUtil.formMap(new String[]{rb.getString("adap.TDHandler.Email.Login_User_Name"), rb.getString("adap.TDHandler.Email.Login_User_Domain"),
                    rb.getString("adap.TDHandler.Email.Client_IP_Address"), rb.getString("adap.TDHandler.Email.Client_Host_Name"), rb.getString("adap.TDHandler.Email.When"), rb.getString("adap.TDHandler.Email.Session_ID"), rb.getString("adap.TDHandler.Email.Category"), rb.getString("adap.TDHandler.Email.Status"), rb.getString("adap.TDHandler.Email.Severity"), rb.getString("adap.TDHandler.Email.Message")},//No I18N
                new Object[]{row.get("LOGIN_NAME"), row.get("DOMAIN_NAME"), //No I18N
                    row.get("CLIENT_IP_ADDRESS"), row.get("CLIENT_HOST_NAME"), TimeUtil.formatDate(timeGenerated), row.get("SESSION_ID"), row.get("ACTION_CATEGORY"), eventTypeText, getSeverityString((Integer) row.get("SEVERITY")), row.get("MESSAGE")});
        Set<String> keyset = map.keySet();
        // Only "text" gives tab-separated lines; any other content type gives the HTML table.
        if (contentType.equals("text")) { // NO I18N
            sb.append("\n");
            for (String key : keyset) {
                sb.append(key); //NO I18N
                sb.append("\t:\t"); //NO I18N
                sb.append(map.get(key)).append("\n"); //NO I18N
            }
        } else {
            sb.append("<html><head><meta content=\"text/plain; charset=UTF-8\" http-equiv=\"Content-Type\"><style type=\"text/css\">.style1 {font-family: Arial, Helvetica, sans-serif;"); //No I18N
            sb.append("\tfont-size: 12px;} .rowtable2 {font-family:Verdana,Arial,Helvetica,sans-serif;font-size:10px;font-weight:normal;text-decoration:none;} .adminselected1 {background-color:#BABDFF;background-position:right top;color:#000000;font-size:10px;font-weight:bold;height:26px;}</style><span class=\"style1\"></head>&nbsp;&nbsp;<body>"); //No I18N


            sb.append("<br><br><table width=\"70%\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"1\" bgcolor=\"#E8E8E8\"> <tr colspan = 2 height = 24 bgcolor = \"#efefef\"><td ><span style = \"color:#000000;font-family:Verdana,Arial,Helvetica,sans-serif;font-size:10px;font-weight:bold;text-decoration:none;\" >"); //No I18N
            sb.append(rb.getString("adap.NotificationAPI.Event_Details")); //No I18N
            sb.append("</span></td></tr>"); //No I18N
            // Counter for alternating row colours: even positions get a white background and odd
            // ones #F9F9F9, so the first label is white and the second grey.
            int k = 0;
            for (String key : keyset) {
                if (k % 2 == 0) {
                    sb.append("<tr style =\"font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 10px;font-weight: normal;text-decoration: none;background-color: #FFFFFF;border-bottom: 1px solid #E8E8E8;height: 25px;\"><td width=\"100\"><span style = \"color:#000000;font-family:Verdana,Arial,Helvetica,sans-serif;font-size:10px;font-weight:bold;text-decoration:none;\" >"); //No I18N
                    sb.append(key);
                    sb.append("</span></td><td width = \"150\"> <span style = \"font-family: Verdana,Arial,Helvetica,sans-serif;font-size:11px;color:#000000;text-decoration:none;\">&nbsp;&nbsp;"); //No I18N
                    sb.append(map.get(key));
                    sb.append("</td></tr>"); //No I18N
                } else {
                    sb.append("<tr style =\"font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 10px;font-weight: normal;text-decoration: none;background-color: #F9F9F9;border-bottom: 1px solid #E8E8E8;border-right:1px solid #E8E8E8;height: 25px;\"><td width=\"100\"><span style = \"color:#000000;font-family:Verdana,Arial,Helvetica,sans-serif;font-size:10px;font-weight:bold;text-decoration:none;\" >"); //No I18N
                    sb.append(key);
                    sb.append("</span></td><td width = \"150\"> <span style = \"font-family: Verdana,Arial,Helvetica,sans-serif;font-size:11px;color:#000000;text-decoration:none;\">&nbsp;&nbsp;"); //No I18N
                    sb.append(map.get(key));
                    sb.append("</td></tr>"); //No I18N
                }
                k++;
            }
            sb.append("</body></html>"); //No I18N
        }
        return sb.toString();
    }

    /**
     * This method takes audit name as input and returns the severity for that Audit.
     * @param auditName
     * @return the configured severity, or 1 if none is configured
     */
    public static int getSeverity(String auditName) {
        // Loads lazily if the constructor has not run; a null or unconfigured name yields 1, but a
        // null name makes Hashtable.get throw.
        if (severityDetails == null) {
            setSeverityDetails();

        }
        int severity = severityDetails != null && severityDetails.get(auditName) != null ? severityDetails.get(auditName) : 1;
        return severity;
    }

    @Override
    public void run() {
        try {
            // Loops for the life of the thread; process catches its own exceptions, so only an
            // error escaping it ends the loop.
            while (Boolean.TRUE) {
                process();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void process() {
        try {
            // Ten or more queued rows are written at once; fewer wait 60 seconds, then whatever
            // has built up is written, e.g. 3 rows wait a minute while 12 rows are written at
            // once.
            if (auditDetailsList.size() >= 10) {
                addToDB();
            } else {
                try {
                    Thread.sleep(60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (auditDetailsList.size() > 0) {
                    addToDB();
                } else {
                    logger.log(Level.FINE, "No operation occurred.");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void sendAlertMail(ArrayList toAddress, Row row) {

        try {
            String subject = "";
            String message = "";
            String bodyContentType = "";
            HashMap<String, Object> mailProperties = new HashMap<String, Object>();
            mailProperties.put("subject", subject);
            mailProperties.put("message", message);
            // The list becomes a String array, so every element must be a String.
            mailProperties.put("toAddress", toAddress.toArray(new String[toAddress.size()]));
            mailProperties.put("isGPOAlert", false);
            mailProperties.put("contentType", bodyContentType);
            try {
                SendMailAPI.getInstance().sendMail(mailProperties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static String getSeverityString(Integer severity) {
        // 1 maps to attention, 2 to trouble, and any other value, e.g. 3, to critical.
        String severe = rb.getString("adap.common.text.critical");
        if (severity == 1) {
            severe = rb.getString("adap.common.text.attention"); //No I18N 
        } else if (severity == 2) {
            severe = rb.getString("adap.common.text.trouble"); //No I18N
        }
        return severe;
    }
}
