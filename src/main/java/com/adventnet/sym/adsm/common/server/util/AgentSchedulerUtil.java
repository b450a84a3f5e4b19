/*
 * Reads and writes the agent scheduler tables through CommonUtil's persistence, and edits a user's
 * logon script through ADHandler. Every public method catches any exception, logs it at SEVERE to
 * the ADSAgentInstall logger and returns normally, so a failed read shows up only as an empty or
 * partly filled result. getDetails and getComputerList describe a computer under shared keys
 * (objectGUID, sAMAccountName, dNSHostName, distinguishedName, domainName, os), filled through
 * putIfSet so that absent columns leave keys out. removeScriptPath goes through writeScriptPath,
 * which escapes the logon name before it builds the LDAP filter.
 */
package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.NativeError;
import com.calvodex.adssp.server.admin.AccessURLHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Data of the agent schedulers (install, customize, enrollment reminder): the customization
 * values of each agent (SSPASCustomValues, agent -1 holding the defaults), the computers still
 * to be handled (SSPASPendingComputers), the outcome per computer of one agent action
 * (AgentAuditActionResult) and the schedule run each action belongs to (SSPASAuditMapping).
 */
public class AgentSchedulerUtil
{
    private static Logger out = Logger.getLogger("ADSAgentInstall");
    private static final String CUSTOM_TABLE = "SSPASCustomValues"; // NO I18N
    private static final String AUDIT_MAPPING_TABLE = "SSPASAuditMapping"; // NO I18N

    /** Adds the default customization row (agent -1) when there is none. */
    public static void populateASCustomValues()
    {
        try {
            // Agent -1 is the row of defaults, and only that row is checked, so rows of other
            // agents don't stop it being added.
            Criteria c = new Criteria(Column.getColumn(CUSTOM_TABLE, "AGENT_ID"), Long.valueOf(-1), QueryConstants.EQUAL);
            DataObject dObj = CommonUtil.getPersistence().get(CUSTOM_TABLE, c);
            // Inserting only when the row is missing makes repeated calls harmless. An existing
            // default row keeps its values, even where they differ from the ones set below.
            if (dObj.isEmpty()) {
                Row r = new Row(CUSTOM_TABLE);
                r.set("AGENT_ID", Long.valueOf(-1));
                r.set("INSTALL_WITH", "1");
                r.set("WINDOWS_LOGON_TFA", Boolean.FALSE);
                r.set("BYPASS_ADSSPSERVER_UNREACH", Boolean.FALSE);
                dObj.addRow(r);
                CommonUtil.getPersistence().add(dObj);
            }
        } catch (Exception e) {
            out.log(Level.SEVERE, "AgentSchedulerUtil :: populateASCustomValues :: Exception - ", e);
        }
    }

    /** The customization values of the agent, each as text; empty when none is stored. */
    public static Properties getCustomProps(Long agentId)
    {
        Properties props = new Properties();
        try {
            Criteria c = new Criteria(Column.getColumn(CUSTOM_TABLE, "AGENT_ID"), agentId, QueryConstants.EQUAL);
            DataObject dObj = CommonUtil.getPersistence().get(CUSTOM_TABLE, c);
            if (!dObj.isEmpty()) {
                // Only the first matching row is read.
                Row r = dObj.getFirstRow(CUSTOM_TABLE);
                // Every column is copied under its own name, AGENT_ID included, so the result also
                // carries the agent id.
                for (Object col : r.getColumns()) {
                    Object value = r.get((String) col);
                    // Properties rejects null values, so unset columns are left out rather than
                    // stored. An exception partway through returns the columns copied so far.
                    if (value != null) {
                        // Values become text: Boolean.FALSE gives "false" and Long -1 gives "-1".
                        props.put(col, String.valueOf(value));
                    }
                }
            }
        } catch (Exception e) {
            out.log(Level.SEVERE, "AgentSchedulerUtil :: getCustomProps :: Exception - ", e);
        }
        return props;
    }

    /** Ties the agent action to the schedule run (its task audit row) that made it. */
    public static void mapAgentAuditAction(Long agentId, Long scheduleAuditId, Long agentAuditId)
    {
        try {
            // Each call builds a new data object and adds one fresh mapping row; no existing
            // mapping is looked up or replaced.
            DataObject dObj = CommonUtil.getPersistence().constructDataObject();
            Row r = new Row(AUDIT_MAPPING_TABLE);
            r.set("AGENT_ID", agentId);
            r.set("AUDIT_ID", scheduleAuditId);
            r.set("AGENT_ACTION_ID", agentAuditId);
            dObj.addRow(r);
            CommonUtil.getPersistence().add(dObj);
        } catch (Exception e) {
            out.log(Level.SEVERE, "AgentSchedulerUtil :: mapAgentAuditAction :: Exception - ", e);
        }
    }

    /** Records the outcome of the action on one computer. */
    public static void addToAuditActionResult(String objGuid, Long actionId, String status)
    {
        try {
            // The data object is built and added through the same lite persistence.
            DataObject dObj = CommonUtil.getPersistenceLite().constructDataObject();
            Row r = new Row("AgentAuditActionResult");
            r.set("AGENT_ACTION_ID", actionId);
            r.set("OBJECT_GUID", objGuid);
            r.set("STATUS", status);
            dObj.addRow(r);
            CommonUtil.getPersistenceLite().add(dObj);
        } catch (Exception e) {
            out.log(Level.SEVERE, "AgentSchedulerUtil :: addToAuditActionResult :: Exception - ", e);
        }
    }

    /**
     * Deletes every SSPASPendingComputers row whose OBJECT_GUID equals objGuid. When none matches,
     * nothing changes, and a failure is only logged.
     */
    public static void removePendingComp(String objGuid)
    {
        try {
            CommonUtil.getPersistence().delete(new Criteria(Column.getColumn("SSPASPendingComputers", "OBJECT_GUID"), objGuid, QueryConstants.EQUAL));
        } catch (Exception e) {
            out.log(Level.SEVERE, "AgentSchedulerUtil :: removePendingComp :: Exception - ", e);
        }
    }

    /**
     * The agent's record of the computer (AgentComputerDetails) under directory names, with "os"
     * from the computer's directory data; empty when the computer has no agent record.
     */
    public static Properties getDetails(String objGuid)
    {
        Properties props = new Properties();
        try {
            Criteria c = new Criteria(Column.getColumn("AgentComputerDetails", "OBJECT_GUID"), objGuid, QueryConstants.EQUAL);
            DataObject dObj = CommonUtil.getPersistence().get("AgentComputerDetails", c);
            if (!dObj.isEmpty()) {
                // Only the first agent record is read. Its keys follow the directory attribute
                // names, so callers can treat it like an entry of getComputerList.
                Row r = dObj.getFirstRow("AgentComputerDetails");
                putIfSet(props, "objectGUID", r.get("OBJECT_GUID"));
                putIfSet(props, "sAMAccountName", r.get("COMPUTER_NAME"));
                putIfSet(props, "computerIP", r.get("COMPUTER_IP"));
                putIfSet(props, "dNSHostName", r.get("DNS_NAME"));
                putIfSet(props, "domainName", r.get("DOMAIN_NAME"));
                putIfSet(props, "distinguishedName", r.get("COMPUTER_DN"));
                putIfSet(props, "version", r.get("AGENT_VERSION"));
                // AGENT_ID is stored as its text form, so 7 becomes "7".
                putIfSet(props, "AGENT_ID", r.get("AGENT_ID"));
                // The operating system comes from the general computer details. It is looked up
                // only once an agent record exists, and without that row "os" is simply absent.
                Criteria compCrit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"), objGuid, QueryConstants.EQUAL);
                DataObject compObj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", compCrit);
                if (!compObj.isEmpty()) {
                    putIfSet(props, "os", compObj.getFirstRow("ADSMComputerGeneralDetails").get("OPERATING_SYSTEM"));
                }
            }
        } catch (Exception e) {
            out.log(Level.SEVERE, "AgentSchedulerUtil :: getDetails :: Exception - ", e);
        }
        return props;
    }

    /** The computers of the domain that lie in one of the OUs, each as Properties of directory names. */
    public static ArrayList getComputerList(String domainName, ArrayList ouList)
    {
        ArrayList compList = new ArrayList();
        try {
            Criteria c = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL, false);
            DataObject dObj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", c);
            // Every computer of the domain is read, then filtered here in memory by its
            // distinguished name.
            for (Iterator it = dObj.getRows("ADSMComputerGeneralDetails"); it.hasNext();) {
                Row r = (Row) it.next();
                String dn = (String) r.get("DISTINGUISHED_NAME");
                // Rows without a distinguished name are skipped. An empty ouList matches nothing,
                // so the list is then empty.
                if (dn == null || !inOU(dn, ouList)) {
                    continue;
                }
                Properties machine = new Properties();
                putIfSet(machine, "objectGUID", r.get("OBJECT_GUID"));
                // NAME of the general details fills sAMAccountName, the same key getDetails fills
                // from COMPUTER_NAME.
                putIfSet(machine, "sAMAccountName", r.get("NAME"));
                putIfSet(machine, "dNSHostName", r.get("DNS_NAME"));
                putIfSet(machine, "distinguishedName", dn);
                putIfSet(machine, "os", r.get("OPERATING_SYSTEM"));
                // domainName is the argument as given, not a value read from the row, so every
                // entry carries the caller's spelling.
                machine.setProperty("domainName", domainName);
                compList.add(machine);
            }
        } catch (Exception e) {
            out.log(Level.SEVERE, "AgentSchedulerUtil :: getComputerList :: Exception - ", e);
        }
        return compList;
    }

    /**
     * True when some non-null OU is a parent of dn, compared without case.
     * "CN=PC1,OU=East,OU=Sales,DC=corp" lies in "OU=Sales,DC=corp" because it ends with
     * ",ou=sales,dc=corp", so computers of nested OUs count too. The leading comma stops the OU's
     * own entry from matching, and also names that merely end alike, such as
     * "OU=PreSales,DC=corp".
     */
    private static boolean inOU(String dn, List ouList)
    {
        String lowerDn = dn.toLowerCase();
        for (Object ou : ouList) {
            if (ou != null && lowerDn.endsWith("," + ou.toString().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skips null because Properties cannot hold it; any other value is stored as its toString
     * text.
     */
    private static void putIfSet(Properties props, String key, Object value)
    {
        if (value != null) {
            props.setProperty(key, value.toString());
        }
    }

    /** Puts the access URL settings (PROTOCOL, ACCESS_URL ...) into prop. */
    public static void getAccessURLProperties(Properties prop)
    {
        try {
            // The settings arrive as a JSON object. A failure there or during copying is logged
            // and leaves prop as filled so far.
            JSONObject accessUrl = AccessURLHandler.getAccessURLProperties();
            for (String key : accessUrl.keySet()) {
                // JSON null entries are left out, so prop never holds JSONObject.NULL.
                if (!accessUrl.isNull(key)) {
                    // Values keep their JSON type, so a number or boolean is not a String, and
                    // Properties.getProperty returns null for it; read such values with get.
                    prop.put(key, accessUrl.get(key));
                }
            }
        } catch (Exception e) {
            out.log(Level.SEVERE, "AgentSchedulerUtil :: getAccessURLProperties :: Exception - ", e);
        }
    }

    /** Clears the logon script that reminds the user to enroll, from the user's scriptPath. */
    public static void removeScriptPath(String domainName, String logonName)
    {
        try {
            // An empty path makes writeScriptPath send no value for scriptPath, which is the form
            // used to clear it.
            NativeError error = writeScriptPath(domainName, logonName, "");
            // The returned NativeError is only logged, through its text form; the caller is not
            // told of it.
            out.log(Level.INFO, "Script path removed for " + logonName + "@" + domainName + " : " + error);
        } catch (Exception e) {
            out.log(Level.SEVERE, "AgentSchedulerUtil :: removeScriptPath :: Exception - ", e);
        }
    }

    /** Sets the logon script of the user with this logon name in the domain (an empty path clears it). */
    static NativeError writeScriptPath(String domainName, String logonName, String scriptPath) throws Exception
    {
        // Holds one entry per attribute to change, each described by a Properties of ATTRIB_*
        // keys.
        ArrayList attributeList = new ArrayList();
        Properties p = new Properties();
        p.put("DATA_HANDLER_TYPE", Long.valueOf(1L));
        // The value count follows the path: "" gives 0, and any other text gives 1.
        p.put("ATTRIB_VALUE_COUNT", Long.valueOf(scriptPath.isEmpty() ? 0 : 1));
        p.put("ATTRIB_LDAP_NAME", "scriptPath");
        p.put("ATTRIB_VALUE", scriptPath);
        attributeList.add(p);
        // Only users whose sAMAccountName equals the escaped logon name match. Escaping stops
        // characters such as * or ( in the name from turning into wildcards or filter syntax.
        String filter = "(&(objectClass=user)(sAMAccountName=" + escapeFilterValue(logonName) + "))"; // NO I18N
        // Exceptions from the directory call are not caught here; removeScriptPath catches and
        // logs them.
        return ADHandler.searchAndModifyUser(domainName, Long.valueOf(-1), null, filter, null, attributeList, new ArrayList(),
                new ArrayList(), new ArrayList(), new ArrayList());
    }

    /** Escapes the characters that are special in an LDAP search filter value (RFC 4515). */
    private static String escapeFilterValue(String value)
    {
        // Each special character becomes a backslash and its two-digit hex code, and all other
        // characters are copied as they are, so "pc(1)*" becomes "pc\281\29\2a". The backslash is
        // escaped too, so that a backslash already in the input is not read as the start of an
        // escape.
        StringBuilder sb = new StringBuilder();
        for (char ch : value.toCharArray()) {
            switch (ch) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
