/*
 * Static helpers for auditing Group Policy Object changes. They read a GPO version XML, then find
 * who changed the GPO: stored AUDGPOMgmt events come first, and only when none are stored are
 * domain controller event logs queried, through WMI for older or unknown OS versions or through an
 * event log query for 6.x and 10.x. The code records snapshot, change and error rows, forwards new
 * changes to SIEM and the alert queue, looks up stored XML versions, and validates incoming GPO
 * requests. setCallerUserName fills a map keyed by AudGPOAuditInfo column names, which
 * setRowValues copies into an AudGPOAuditInfo row. The shared state is the resource bundle, the
 * logger, and parallel lookup arrays that must keep their order.
 */
package com.adventnet.sym.adsm.auditing.server.gpo;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.AuditEventAPI;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.alert.GPOAlertProfileListener;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventCollectionUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.siem.SIEMForwarder;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.adventnet.sym.adsm.common.server.util.UserAttributeUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every member is static, so the shared state is limited to the resource bundle, the logger and
 * the constant arrays below.
 */
public final class GPOUtil {

    /**
     * Localizes change labels and history labels. It also supplies the field names used as keys
     * when reading and matching parsed event maps, so event lookups depend on the bundle's
     * strings.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Index i here pairs with index i of VERSION_PROP_TEXT, e.g. "VersionSysvol" with "Version
     * (Sysvol)".
     */
    public static final String[] VERSION_PROP = new String[]{"VersionDirectory", "VersionSysvol", "Enabled"};

    /**
     * Display texts for VERSION_PROP
     */
    public static final String[] VERSION_PROP_TEXT = new String[]{"Version (AD) ", "Version (Sysvol)", "Settings Enabled"};

    /**
     * GPO Attributes associated with GPO links
     */
    public static final String[] VERSION_PROPLINK = new String[]{"SOMName", "SOMPath", "Enabled", "NoOverride"};

    /**
     * Logger for GPO event related messages
     */
    private static final Logger EVENT_LOGGER = Logger.getLogger("EventLogger");

    /**
     * constants used in policy path mapping
     */
    private static final String AUD_GP_POLICY_PATH_MAPPING_TABLE = "AUDGPPolicyPathMapping";
    /**
     * Parallel to POLICY_EXTN_ELEMENT_NAMES, with 13 entries each; e.g. index 1 "AuditSettings"
     * pairs with "Advanced Audit Configuration". Adding or reordering an entry needs the same
     * change in the other array.
     */
    public static final String[] POLICY_EXTN_ELEMENTS = new String[]{
        "SecuritySettings",
        "AuditSettings",
        "RegistrySettings",
        "Scripts",
        "SoftwareInstallationSettings",
        "FolderRedirectionSettings",
        "EQoSSettings",
        "InternetExplorerSettings",
        "SoftwareRestrictionSettings",
        "PublicKeySettings",
        "Policy",
        "WLanSvcSettings",
        "WindowsFirewallSettings"
    };

    /**
     * Display names in the same order as POLICY_EXTN_ELEMENTS; index 10 "Policy" shows as
     * "Application Control Policies".
     */
    public static final String[] POLICY_EXTN_ELEMENT_NAMES = new String[]{
        "Security",
        "Advanced Audit Configuration",
        "Registry",
        "Scripts",
        "Software Installation",
        "Folder Redirection",
        "Policy-based QoS",
        "Internet Explorer Maintenance",
        "Software Restriction",
        "Public Key",
        "Application Control Policies",
        "WLanSvc Networks",
        "Windows Firewall"
    };

    /**
     * Holds 20 preference element names. USER_PREF_PATH_ID, COMP_PREF_PATH_ID,
     * SIMPLE_PREF_EXTN_SUB_HEADINGS and SIMPLE_PREF_EXTN_SUB_ELEMENTS also have 20 entries each in
     * this order, so an entry added or moved here must be mirrored in all four.
     */
    public static final String[] SIMPLE_PREF_EXTN_ELEMENTS = new String[]{
        "EnvironmentVariablesSettings",
        "FilesSettings",
        "FoldersSettings",
        "IniFilesSettings",
        "RegistrySettings",
        "NetworkSharesSettings",
        "ShortcutSettings",
        "DriveMapSettings",
        "RegionalOptionsSettings",
        "DataSourcesSettings",
        "DevicesSettings",
        "LugsSettings",
        "FolderOptionsSettings",
        "NetworkOptionsSettings",
        "PowerOptionsSettings",
        "ServiceSettings",
        "ScheduledTasksSettings",
        "PrintersSettings",
        "InternetSettings",
        "StartMenuSettings"
    };

    /**
     * User-side policy path ids, one per SIMPLE_PREF_EXTN_ELEMENTS entry, as named by the inline
     * comments. They are looked up once through DBObjectUtil.getUVHValues when the class is
     * initialized. -1L fills the slots where no lookup is made (NetworkShares and Service). Slot
     * order follows the element order, not the numeric order of the lookup keys.
     */
    public static final Long[] USER_PREF_PATH_ID = {
        //EnvironmentVariablesSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:3201"),
        //FilesSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:3202"),
        //FoldersSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:3203"),
        //IniFilesSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:3204"),
        //RegistrySettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:3205"),
        //NetworkSharesSettings
        -1L,
        //ShortcutSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:3208"),
        //DriveMapSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:3207"),
        //RegionalOptionsSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:3218"),
        //DataSourcesSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:3209"),
        //DevicesSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:3210"),
        //LugsSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:3212"),
        //FolderOptionsSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:3211"),
        //NetworkOptionsSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:3213"),
        //PowerOptionsSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:3214"),
        //ServiceSettings
        -1L,
        //ScheduledTasksSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:3216"),
        //PrintersSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:3215"),
        //InternetSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:3217"),
        //StartMenuSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:3219")};

    /**
     * Computer-side counterpart of USER_PREF_PATH_ID, also resolved at class initialization. -1L
     * marks DriveMap, RegionalOptions, Internet and StartMenu, which get no lookup on this side.
     */
    public static final Long[] COMP_PREF_PATH_ID = {
        //EnvironmentVariablesSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:2201"),
        //FilesSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:2202"),
        //FoldersSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:2203"),
        //IniFilesSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:2204"),
        //RegistrySettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:2205"),
        //NetworkSharesSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:2206"),
        //ShortcutSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:2207"),
        //DriveMapSettings
        -1L,
        //RegionalOptionsSettings
        -1L,
        //DataSourcesSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:2208"),
        //DevicesSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:2209"),
        //LugsSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:2211"),
        //FolderOptionsSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:2210"),
        //NetworkOptionsSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:2212"),
        //PowerOptionsSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:2213"),
        //ServiceSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:2216"),
        //ScheduledTasksSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:2215"),
        //PrintersSettings
        DBObjectUtil.getUVHValues(AUD_GP_POLICY_PATH_MAPPING_TABLE, "AudGPPolicyPathMapping:policy_path_id:2214"),
        //InternetSettings
        -1L,
        //StartMenuSettings
        -1L};

    public static final String[] SIMPLE_EXTN_ELEMENT_NAMES = new String[]{
        "Environment Variables",
        "Files",
        "Folders",
        "Ini Files",
        "Windows Registry",
        "Network Shares",
        "Shortcuts",
        "Drive Maps",
        "Regional Options",
        "Data Sources",
        "Local Users and Groups",
        "Folder Options",
        "Network Options",
        "Power Options",
        "Services",
        "Scheduled Tasks",
        "Printers",
        "Internet Options",
        "Start Menu"
    };

    /**
     * Heading element name per preference extension, index-aligned with SIMPLE_PREF_EXTN_ELEMENTS;
     * e.g. "ServiceSettings" pairs with "NTServices".
     */
    public static final String[] SIMPLE_PREF_EXTN_SUB_HEADINGS = new String[]{
        "EnvironmentVariables",
        "FilesSettings",
        "Folders",
        "IniFiles",
        "RegistrySettings",
        "NetworkShares",
        "ShortcutSettings",
        "DriveMapSettings",
        "RegionalOptionsSettings",
        "DataSourcesSettings",
        "DevicesSettings",
        "LocalUsersAndGroups",
        "FolderOptions",
        "NetworkOptions",
        "PowerOptions",
        "NTServices",
        "ScheduledTasks",
        "Printers",
        "InternetOptions",
        "StartMenuSettings"
    };

    /**
     * Child element names per preference extension, index-aligned with SIMPLE_PREF_EXTN_ELEMENTS.
     * An extension with several item kinds lists them all; e.g. scheduled tasks accept four task
     * element names and printers three.
     */
    public static final String[][] SIMPLE_PREF_EXTN_SUB_ELEMENTS = new String[][]{
        new String[]{"EnvironmentVariable"},
        new String[]{"File"},
        new String[]{"Folder"},
        new String[]{"Ini"},
        new String[]{"Registry", "Collection"},
        new String[]{"NetShare"},
        new String[]{"Shortcut"},
        new String[]{"Drive"},
        new String[]{"RegionalOptions"},
        new String[]{"DataSource"},
        new String[]{"Device"},
        new String[]{"User", "Group"},
        new String[]{"FileType", "GlobalFolderOptions"},
        new String[]{"VPN", "DUN"},
        new String[]{"GlobalPowerOptions", "PowerScheme"},
        new String[]{"NTService"},
        new String[]{"Task", "ImmediateTask", "TaskV2", "ImmediateTaskV2"},
        new String[]{"PortPrinter", "LocalPrinter", "SharedPrinter"},
        new String[]{"Internet", "IE7", "IE8"},
        new String[]{"StartMenu", "StartMenuVista"}
    };

    /**
     * Change type codes stored in CHANGE_TYPE. getChangeText turns them into text, and
     * setRowValues counts them into the SETTINGS_ADDED, SETTINGS_MODIFIED and SETTINGS_REMOVED
     * totals.
     */
    public static final int GP_SETTING_ADDED = 1;
    public static final int GP_SETTING_MODIFIED = 2;
    public static final int GP_SETTING_REMOVED = 3;

    /* Event properties fetched through WMI */
    private static String[] properties = new String[]{
        "Category",
        "ComputerName",
        "EventCode",
        "Message",
        "RecordNumber",
        "SourceName",
        "TimeGenerated",
        "EventType",
        "Type",
        "User"
    };

    /**
     * Time formats used in the event log and WMI queries
     */
    public static final String GPO_EVT_QUERY_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS";
    /**
     * Appended after a time formatted with GPO_EVT_QUERY_FORMAT when building the event log query
     * window for 6.x and 10.x controllers.
     */
    public static final String GPO_EVT_QUERY_FORMAT_SUFFIX = "Z";
    /**
     * Format and suffix pair passed to TimeUtil.getGPOModifiedTime for the WMI query window on
     * older or unknown OS versions.
     */
    public static final String GPO_WMI_QUERY_FORMAT = "yyyyMMddHHmmss";
    public static final String GPO_WMI_QUERY_FORMAT_SUFFIX = ".000000-000";

    /**
     * Starts from the "no change" text, so any value other than the three codes, including 0,
     * returns that text.
     */
    public static String getChangeText(int changeType) {
        String changeTypeText = rb.getString("adap.GPOComparator.No_Change");

        if (changeType == GPOUtil.GP_SETTING_REMOVED) {
            changeTypeText = rb.getString("adap.ObjectAccessListener.removed");
        } else if (changeType == GPOUtil.GP_SETTING_ADDED) {
            changeTypeText = rb.getString("adap.Reports.Schedule_Report.added");
        } else if (changeType == GPOUtil.GP_SETTING_MODIFIED) {
            changeTypeText = rb.getString("adap.GPOComparator.Modified");
        }

        return changeTypeText;
    }

    /*Common method to fetch properties from the XML file*/
    public static HashMap getDetailsFromXML(Hashtable hashTable, String[] properties) {
        // Maps each requested tag name to its text. A tag that is absent or fails to read leaves
        // its key out.
        HashMap gpoDetails = new HashMap();
        try {
            // GPO_TARGET_PATH is the folder and VER_FILE_NAME a file name relative to it. Both
            // must be present in the table.
            String fileLocation = (String) hashTable.get("GPO_TARGET_PATH");
            String fileName = (String) hashTable.get("VER_FILE_NAME");
            // The containment check runs before any file is opened. A name such as "..\\other.xml"
            // resolves outside the folder, so the method logs a warning and returns the empty map.
            if (!isFileInFolder(fileLocation, fileName)) {
                EVENT_LOGGER.warning("GPO version file is outside the GPO folder: " + fileName);
                return gpoDetails;
            }
            fileName = fileLocation + File.separator + fileName;
            File file = new File(fileName);
            InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
            Properties dbfFeatures = new Properties();
            // Turns on namespace-aware parsing through the feature properties handed to
            // SecurityUtil's builder.
            dbfFeatures.put("http://xml.org/sax/features/namespaces", true); // namespace aware parsing
            Document document = SecurityUtil.createDocumentBuilder(Boolean.FALSE, Boolean.FALSE, dbfFeatures).parse(inputStream);

            // For each tag, the stored value is the text of the first child of the first element
            // with that name. Repeated tags only rewrite the same key with that first element's
            // text.
            for (String property : properties) {
                NodeList nodelist = document.getElementsByTagName(property);
                for (int i = 0; i < nodelist.getLength(); i++) {
                    Element element = (Element) nodelist.item(0);
                    if (element.getNodeType() == Node.ELEMENT_NODE) {
                        NodeList modifiedTimeNodeList = element.getChildNodes();
                        gpoDetails.put(property, modifiedTimeNodeList.item(0).getNodeValue());
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a missing file, a parse error or an element without a text
            // child, is printed. The method then returns whatever keys were collected before the
            // failure.
            ex.printStackTrace();
        }
        return gpoDetails;
    }

    /**
     * Returns the requested column of the newest AudGPOAuditInfo row for the GUID, or 0 when no
     * row exists or the read fails. The column must hold a Long for the cast below.
     */
    public static Long getLastAvailableChange(String objectGUID, String columnName) {
        Long lastAvailableTime = 0l;
        Criteria criteria = new Criteria(Column.getColumn("AudGPOAuditInfo", "OBJECT_GUID"), objectGUID, 0);
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AudGPOAuditInfo"));
        selectQuery.setCriteria(criteria);
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("AudGPOAuditInfo", "TIME_GENERATED"), false)); // get the last change
        selectQuery.addSelectColumn(Column.getColumn("AudGPOAuditInfo", "UNIQUE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AudGPOAuditInfo", columnName));
        selectQuery.setRange(new Range(1, 1)); // get only the first row
        try {
            DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("AudGPOAuditInfo");
                // The cast requires columnName to hold a Long value.
                lastAvailableTime = (Long) row.get(columnName);
            }
        } catch (DataAccessException dataAccessException) {
            dataAccessException.printStackTrace();
        }
        EVENT_LOGGER.info("Last Available change time " + lastAvailableTime);
        return lastAvailableTime;
    }

    /**
     * Reads stored GPO management events for the object within the fromTime and toTime bounds on
     * TIME_GENERATED. Grouping by TIME_GENERATED, with the maximum taken of every other column,
     * yields one row per distinct event time. An empty map means no stored event fell in the
     * window.
     */
    public static HashMap<String, Object> getEventDataFromDB(String objectGUID, Long fromTime, Long toTime) {
        HashMap<String, Object> eventDataMap = new HashMap<String, Object>();
        Criteria criteria = new Criteria(Column.getColumn("AUDGPOMgmt", "OBJECT_NAME"), objectGUID, 12);
        criteria = criteria.and(Column.getColumn("AUDGPOMgmt", "TIME_GENERATED"), fromTime, 5);
        criteria = criteria.and(Column.getColumn("AUDGPOMgmt", "TIME_GENERATED"), toTime, 7);
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDGPOMgmt"));
        selectQuery.setCriteria(criteria);
        List<GroupByColumn> groupByColumns = new ArrayList<GroupByColumn>();
        groupByColumns.add(new GroupByColumn(Column.getColumn("AUDGPOMgmt", "TIME_GENERATED"), false));
        GroupByClause groupByClause = new GroupByClause(groupByColumns);
        selectQuery.setGroupByClause(groupByClause);

        // Each aggregate gets the plain column name as its alias so ds.getValue can read it by
        // that name.
        for (String columnName : new String[]{"CLIENT_USER_NAME", "CLIENT_DOMAIN", "EVENT_NUMBER", "RECORD_NUMBER", "SOURCE"}) {
            Column clientUserNameColumn = new Column("AUDGPOMgmt", columnName).maximum();
            clientUserNameColumn.setColumnAlias(columnName);
            selectQuery.addSelectColumn(clientUserNameColumn);
        }
        selectQuery.addSelectColumn(Column.getColumn("AUDGPOMgmt", "TIME_GENERATED"));
        // Newest time first, so the first row read is the latest change.
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("AUDGPOMgmt", "TIME_GENERATED"), false));
        try {
            // Try-with-resources closes both the dataset and the connection, even when reading
            // throws.
            try ( Connection connection = RelationalAPI.getInstance().getConnection();  DataSet ds = RelationalAPI.getInstance().executeQuery(selectQuery, connection)) {
                StringBuilder stringBuilder = new StringBuilder();
                while (ds.next()) {
                    String clientDomain = (String) ds.getValue("CLIENT_DOMAIN");
                    String clientUserName = (String) ds.getValue("CLIENT_USER_NAME");
                    String source = (String) ds.getValue("SOURCE");
                    Long timeGenerated = (Long) ds.getValue("TIME_GENERATED");
                    // Only the first, newest row fills the caller, event, record and source
                    // fields. Later rows only add history entries.
                    if (eventDataMap.isEmpty()) {
                        eventDataMap.put("CALLER_USER_NAME", clientDomain + "\\" + clientUserName);
                        eventDataMap.put("EVENT_NUMBER", ds.getValue("EVENT_NUMBER"));
                        eventDataMap.put("RECORD_NUMBER", ds.getValue("RECORD_NUMBER"));
                        eventDataMap.put("SOURCE", source);
                    }

                    if (!stringBuilder.toString().isEmpty()) {
                        stringBuilder.append(", ");
                    }

                    for (String s : new String[]{"[", rb.getString("adap.AUDColumnConfiguration.displayname.Who").toUpperCase(), ": ", clientDomain + "\\" + clientUserName, ", ", rb.getString("adap.AUDColumnConfiguration.displayname.When").toUpperCase(), ": ", TimeUtil.formatDate(timeGenerated * 1000L), ", ", rb.getString("adap.AUDReportColumns.column_display_name.Where"), ": ", source, "]"}) {
                        stringBuilder.append(s);
                    }
                }

                // MODIFICATION_HISTORY is added only when at least one row was read, which keeps
                // the empty map meaning "nothing stored".
                if (!eventDataMap.isEmpty()) {
                    eventDataMap.put("MODIFICATION_HISTORY", stringBuilder.toString());
                }
            }
        } catch (SQLException sqlException) {
            // SQL and query construction failures are printed. The map returned may then be empty
            // or partly filled.
            sqlException.printStackTrace();
        } catch (QueryConstructionException queryConstructionException) {
            queryConstructionException.printStackTrace();
        }
        return eventDataMap;
    }

    /**
     * Fills gpoAuditInfoMap with caller, event, history, display name, time and domain values. It
     * returns the caller name only when it was found from domain controller events; when stored
     * events supply the data, it returns null.
     */
    public static String setCallerUserName(Hashtable hashTable, String domainName, String objectGUID, String gpoName, HashMap gpoAuditInfoMap) {
        String callerUserName = null;
        String pdcName = null;
        // Name and ModifiedTime come from the version XML named in hashTable, through
        // getDetailsFromXML.
        HashMap detailMap = getDetailsFromXML(hashTable, new String[]{"Name", "ModifiedTime"});
        String displayName = (String) detailMap.get("Name");
        String modifiedTime = (String) detailMap.get("ModifiedTime");
        // The GPO time is compared with TIME_GENERATED values, which this class multiplies by 1000
        // before formatting, so the window below is in seconds.
        Long gpoModifiedTime = TimeUtil.getTimeFromGPOXMLTime(modifiedTime);
        String negOffsetFromDB = ADSMPersUtil.getSyMParameter("GQT_NEG_OFFSET"); // in milli seconds
        // Offsets are stored in milliseconds, with defaults of 0 and 60000. A non-numeric setting
        // makes Long.parseLong throw out of this method.
        long negativeOffset = negOffsetFromDB != null ? Long.parseLong(negOffsetFromDB) : 0l;
        String posOffsetFromDB = ADSMPersUtil.getSyMParameter("GQT_POS_OFFSET"); // in milli seconds
        long postiveOffset = posOffsetFromDB != null ? Long.parseLong(posOffsetFromDB) : 60000l;

        // Example: modified at 1000 s with the default offsets gives a window from 1000 - 0 = 1000
        // to 1000 + 60000/1000 = 1060.
        Long fromTime = gpoModifiedTime - (negativeOffset / 1000l);
        Long toTime = gpoModifiedTime + (postiveOffset / 1000l);
        EVENT_LOGGER.log(java.util.logging.Level.INFO, "Querying database for  Changes, time from {0} and to {1}: ", new String[]{fromTime.toString(), toTime.toString()});
        HashMap<String, Object> eventDataMap = getEventDataFromDB(objectGUID, fromTime, toTime);
        EVENT_LOGGER.info("eventDataMap for GPO missed changes, if any: " + eventDataMap);

        // Stored events take priority. Domain controllers are queried only when nothing was stored
        // for the window.
        if (!eventDataMap.isEmpty()) {
            for (String column : new String[]{"CALLER_USER_NAME", "EVENT_NUMBER", "RECORD_NUMBER", "SOURCE", "MODIFICATION_HISTORY"}) {
                gpoAuditInfoMap.put(column, eventDataMap.get(column));
            }
        } else {
            List<HashMap> eventTableList = null;
            // The PDC is tried first. A null PDC name skips straight to the preferred controllers.
            pdcName = PDCHandler.getInstance().getPDCName(domainName, true);
            if (pdcName != null) {
                eventTableList = getCallerUserName(domainName, pdcName, objectGUID, gpoName, modifiedTime);
            }

            // Falls back to the preferred controllers, skipping the PDC by a case-insensitive name
            // match. The loop stops at the first controller that returns a list, even an empty
            // one.
            if (eventTableList == null) {
                GPODCDetailsAPI gpodcDetailsAPI = GPODCDetailsAPI.getInstance();
                ArrayList<String> prefGPOList = gpodcDetailsAPI.getPrefDCPropeties(domainName);
                if (prefGPOList != null) {
                    for (String string : prefGPOList) {
                        if (!string.equalsIgnoreCase(pdcName)) {
                            EVENT_LOGGER.info("checking alternate DC for GPO :" + string);
                            eventTableList = getCallerUserName(domainName, string, objectGUID, gpoName, modifiedTime);
                            if (eventTableList != null) {
                                break;
                            }
                        }
                    }

                }
            }
            // Each event overwrites the same gpoAuditInfoMap keys, so the last event in the list
            // wins. For code 5136 the caller comes from the subject account fields, and for 566
            // from the client fields. Any other code keeps the caller from the previous event.
            if (eventTableList != null && !eventTableList.isEmpty()) {
                StringBuilder stringBuilder = new StringBuilder();
                // Keyed by event time, so two events with the same TimeGenerated keep only the
                // later one in list order. HashMap iteration does not follow time order.
                HashMap<Integer, String[]> mhMap = new HashMap<Integer, String[]>();
                for (HashMap eventTable : eventTableList) {
                    Integer eventNumber = (Integer) eventTable.get("EventCode");
                    Long recordNumber = (Long) eventTable.get("RecordNumber");
                    String source = (String) eventTable.get("DomainController");
                    Integer timeGenerated = (Integer) eventTable.get("TimeGenerated");
                    // eventNumber is unboxed here, so a parsed event without EventCode would
                    // throw.
                    if (eventNumber == 5136) {
                        callerUserName = (String) eventTable.get(rb.getString("adap.AUDRuleVariables.variable_name.Subject_Account_Domain")) + "\\" + (String) eventTable.get(rb.getString("adap.AUDRuleVariables.variable_name.Subject_Account_Name"));
                    } else if (eventNumber == 566) {
                        callerUserName = (String) eventTable.get(rb.getString("adap.AUDReportColumns.column_display_name.Client_Domain")) + "\\" + (String) eventTable.get(rb.getString("adap.AUDRuleVariables.variable_display_name.Client_User_Name"));
                    }
                    gpoAuditInfoMap.put("CALLER_USER_NAME", callerUserName);
                    // Widened to long to match the EVENT_NUMBER value used in the stored-events
                    // path.
                    gpoAuditInfoMap.put("EVENT_NUMBER", (long) eventNumber);
                    gpoAuditInfoMap.put("RECORD_NUMBER", recordNumber);
                    gpoAuditInfoMap.put("SOURCE", source);
                    mhMap.put(timeGenerated, new String[]{source, callerUserName});
                }
                // Builds the same bracketed history format as getEventDataFromDB, with entries
                // joined by ", ".
                Iterator entries = mhMap.keySet().iterator();
                while (entries.hasNext()) {
                    if (!stringBuilder.toString().isEmpty()) {
                        stringBuilder.append(", ");
                    }
                    Integer time = (Integer) entries.next();
                    String[] nameDCArray = mhMap.get(time);
                    EVENT_LOGGER.info("GPO Modification time : " + TimeUtil.formatDate(time * 1000L));
                    for (String s : new String[]{"[", rb.getString("adap.AUDColumnConfiguration.displayname.Who").toUpperCase(), ": ", nameDCArray[1], ", ", rb.getString("adap.AUDColumnConfiguration.displayname.When").toUpperCase(), ": ", TimeUtil.formatDate(time * 1000L), ", ", rb.getString("adap.AUDReportColumns.column_display_name.Where"), ": ", nameDCArray[0], "]"}) {
                        stringBuilder.append(s);
                    }
                }
                gpoAuditInfoMap.put("MODIFICATION_HISTORY", stringBuilder.toString());
            }
        }

        /* Fetch missed changes between the last stored change and the current change */
        long lastAvailableChange = getLastAvailableChange(objectGUID, "TIME_GENERATED");
        // Example: last stored change 500, current 1000, default positive offset 60000 ms gives a
        // window from 560 to 940. A value of 0 means nothing is stored yet, so the step is
        // skipped.
        if (lastAvailableChange > 0) {
            fromTime = lastAvailableChange + (postiveOffset / 1000l);
            toTime = gpoModifiedTime - (postiveOffset / 1000l);
            HashMap<String, Object> missedEventDataMap = getEventDataFromDB(objectGUID, fromTime, toTime);
            EVENT_LOGGER.log(java.util.logging.Level.INFO, "Missed GPO Changes, from {0} and to {1}: ", new String[]{fromTime.toString(), toTime.toString()});
            EVENT_LOGGER.info("eventDataMap for GPO missed changes, if any: " + missedEventDataMap);
            if (!missedEventDataMap.isEmpty()) {
                StringBuilder stringBuilder = new StringBuilder();
                Object modificationHistory = gpoAuditInfoMap.get("MODIFICATION_HISTORY");
                // Existing history is kept first. A blank string counts as no history, so no
                // leading separator is added.
                if (modificationHistory != null && !modificationHistory.toString().trim().equals("")) {
                    EVENT_LOGGER.info("modificationHistory : " + modificationHistory.toString());
                    stringBuilder.append(modificationHistory.toString());
                }
                if (!stringBuilder.toString().isEmpty()) {
                    stringBuilder.append(", ");
                }
                // The missed-change entries are appended after the current change's history.
                stringBuilder.append(missedEventDataMap.get("MODIFICATION_HISTORY"));
                gpoAuditInfoMap.put("MODIFICATION_HISTORY", stringBuilder.toString());
            }
        }
        // These three keys are set whichever path supplied the caller, so the audit row always
        // gets a display name, time and domain.
        gpoAuditInfoMap.put("DISPLAY_NAME", displayName);
        gpoAuditInfoMap.put("TIME_GENERATED", gpoModifiedTime);
        gpoAuditInfoMap.put("DOMAIN_NAME", domainName);/* Setting Domain Name in AUDGPOAuditInfo */
        return callerUserName;
    }

    /**
     * Queries one domain controller for GPO change events around the XML ModifiedTime. It returns
     * the parsed events, or null when nothing matched or any step failed, which lets
     * setCallerUserName try another controller.
     */
    private static List<HashMap> getCallerUserName(String domainName, String domainControllerName, String objectGUID, String gpoName, String modifiedTime) {
        List<HashMap> eventTableMap = null;
        try {
            // The WMI query asks for both codes; the event log query uses only eventCode[1], 5136.
            int[] eventCode = new int[]{566, 5136};
            Properties domainDetails = DomainHandler.getConfiguredValues(domainName, 1L, domainControllerName);
            // The first entry of the configured DC list is used as the host, as resolved for
            // domainControllerName.
            String dcName = (String) ((ArrayList) domainDetails.get("DOMAIN_CONTROLLER_LIST")).get(0);
            String osVersion = EventDataUtil.getOSversion(dcName, domainName);

            // The same offset settings and defaults as setCallerUserName, read again for the query
            // window.
            String negOffsetFromDB = ADSMPersUtil.getSyMParameter("GQT_NEG_OFFSET"); // in milli seconds
            long negativeOffset = negOffsetFromDB != null ? Long.parseLong(negOffsetFromDB) : 0l;
            String posOffsetFromDB = ADSMPersUtil.getSyMParameter("GQT_POS_OFFSET"); // in milli seconds
            long postiveOffset = posOffsetFromDB != null ? Long.parseLong(posOffsetFromDB) : 60000l;
            // A null or empty version, or one not starting with "6." or "10.", goes through WMI;
            // e.g. "5.2" uses WMI and "10.0" uses the event log query.
            if (osVersion == null || osVersion.equals("")  || !(osVersion.startsWith("6.") || osVersion.startsWith("10."))) {
                /**
                 * OS versions before 6.x (or unknown) are queried through WMI
                 */
                String fromTime = TimeUtil.getGPOModifiedTime(modifiedTime, GPO_WMI_QUERY_FORMAT, GPO_WMI_QUERY_FORMAT_SUFFIX, negativeOffset, true);
                String toTime = TimeUtil.getGPOModifiedTime(modifiedTime, GPO_WMI_QUERY_FORMAT, GPO_WMI_QUERY_FORMAT_SUFFIX, postiveOffset, false);

                String wmiQuery = EventCollectionUtil.getWMIQueryForGPO(fromTime, toTime, eventCode);
                eventTableMap = GPOUtil.getEventData(domainName, wmiQuery, objectGUID, gpoName, domainDetails, dcName, osVersion);
            } else {
                /**
                 * OS versions 6.x and 10.x are queried through an event log
                 * query for event 5136
                 */
                String fromTime = TimeUtil.getGPOModifiedTime(modifiedTime, GPO_EVT_QUERY_FORMAT, GPO_EVT_QUERY_FORMAT_SUFFIX, negativeOffset, true);
                String toTime = TimeUtil.getGPOModifiedTime(modifiedTime, GPO_EVT_QUERY_FORMAT, GPO_EVT_QUERY_FORMAT_SUFFIX, postiveOffset, false);

                String evtQuery = EventCollectionUtil.getEVTQueryForGPO(fromTime, toTime, eventCode[1], gpoName, domainName);
                eventTableMap = GPOUtil.getEventData(domainName, evtQuery, objectGUID, gpoName, domainDetails, dcName, osVersion);
            }
        } catch (Exception ex) {
            // Any exception, such as an empty DC list, is printed and null is returned.
            ex.printStackTrace();
        }
        return eventTableMap;
    }

    /* Fetch GPO change events from the given domain controller */
    public static List<HashMap> getEventData(String domainName, String wmiQuery, String objectGUID, String gpoName, Properties domainDetails, String dcName, String osVersion) {
        List<HashMap> eventTableMap = null;
        try {
            String userName = null;
            String password = null;
            // Credentials are read only when IS_AUTHENTICATION_REQUIRED is not "false" (ignoring
            // case). Otherwise null credentials go to the WMI call, and the newer path takes
            // domainDetails directly.
            if (!domainDetails.getProperty("IS_AUTHENTICATION_REQUIRED").equalsIgnoreCase("false")) {
                userName = (String) domainDetails.get("USER_NAME");
                password = (String) domainDetails.get("PASSWORD");
            }

            ArrayList eventDataList = new ArrayList();
            String winVersion = "";
            boolean isWin2k3 = false;
            // Uses the same OS version split as getCallerUserName; isWin2k3 marks the WMI path.
            if (osVersion != null && (osVersion.startsWith("6.") || osVersion.startsWith("10."))) {
                winVersion = CommonUtil.getOSVersion(osVersion);
                eventDataList = ADHandler.getAdvancedGPOevt(domainDetails, dcName, wmiQuery, winVersion);
            } else {
                isWin2k3 = true;
                Hashtable retHash = new Hashtable();
                eventDataList = ADHandler.getWindowsDirectory(dcName, domainName, userName, password, properties, wmiQuery, retHash, 1L, 1);
            }

            if (eventDataList != null && !eventDataList.isEmpty()) {
                // On the WMI path, the rule table is built once from the first event's code and
                // then applied to every event.
                if (isWin2k3) { // For win2k3 no advanced GPO event forwarding is present
                    Integer eventNumber = (Integer) ((HashMap) eventDataList.get(0)).get("EventCode"); // its either 5136 or 566
                    Hashtable ruleTable = getRuleTable(eventNumber, objectGUID, gpoName);
                    for (Object object : eventDataList) {
                        HashMap modData = AuditEventAPI.getInstance().parseEvent((HashMap) object);
                        String objectName = null;
                        // For 566 events the object name is normalized before matching. A leading
                        // "%" is dropped. A name without "CN=" is replaced by the stored GPO_NAME
                        // when a groupPolicyContainer row is found. A DN such as
                        // "CN={X},CN=Policies,..." becomes "{X}".
                        if (eventNumber == 566) {
                            objectName = (String) modData.get(rb.getString("adap.AUDRuleVariables.variable_name.Object_Name"));
                            if (objectName != null) {
                                objectName = objectName.startsWith("%") ? objectName.substring(1) : objectName;
                                if (!objectName.contains("CN=")) {
                                    Row row = DirectoryObjectAPI.getInstance().getObjectRow(domainName, objectName, "groupPolicyContainer");
                                    if (row != null) {
                                        objectName = (String) row.get("GPO_NAME");
                                    }
                                } else {
                                    String[] splitArray = objectName.split(",");
                                    objectName = splitArray[0]; // starts with CN= and ends with GUID
                                    objectName = objectName.replace("CN=", "");
                                }
                                modData.put(rb.getString("adap.AUDRuleVariables.variable_name.Object_Name"), objectName);
                            }
                        }
                        // The first event meeting every rule condition is returned alone in a new
                        // list, tagged with DomainController. If none matches, the result stays
                        // null.
                        Boolean b = evaluate(modData, ruleTable);
                        if (b) {
                            modData.put("DomainController", dcName);
                            eventTableMap = new ArrayList();
                            eventTableMap.add(modData);
                            break;
                        }
                    }
                } else {
                    // On the 6.x and 10.x path every event is parsed and returned unfiltered, and
                    // no DomainController key is added here.
                    eventTableMap = new ArrayList();
                    for (Object object : eventDataList) {
                        eventTableMap.add(AuditEventAPI.getInstance().parseEvent((HashMap) object));
                    }
                }
            }
        } catch (Exception ex) {
            // An exception mid-loop returns whatever list was built so far, or null.
            ex.printStackTrace();
        }
        return eventTableMap;
    }

    /**
     * Stops at the first condition that fails. Each condition reads the event value stored under
     * the rule's key. An empty rule table leaves flag false, so an unknown event code never
     * matches.
     */
    public static Boolean evaluate(HashMap eventTable, Hashtable ruleTable) { // all conditions of the rule table must match
        Boolean flag = false;
        try {
            Set keySet = ruleTable.keySet();
            for (Object object : keySet) {
                Hashtable conditionTable = (Hashtable) ruleTable.get(object);
                String conditionValue = (String) conditionTable.get("value");
                int operation = (int) conditionTable.get("operator");
                String value;
                value = (String) eventTable.get(object);
                flag = compareStringValues(value, conditionValue, operation);
                if (!flag) {
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return flag;
    }

    /**
     * Operation 1 tests equality and 2 inequality, both ignoring case; any other operation gives
     * false. A null value or condition throws inside the try and yields false, so a missing event
     * field fails even a "not equal" rule.
     */
    public static Boolean compareStringValues(Object value, Object conditionValue, int operation) {
        boolean flag = false;
        try {
            String conditionString = conditionValue.toString().toLowerCase();
            String valueString = value.toString().toLowerCase();

            if (operation == 1) {
                flag = valueString.equalsIgnoreCase(conditionString);
            } else if (operation == 2) {
                flag = !valueString.equalsIgnoreCase(conditionString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * The rule keys are localized field names from the bundle and must equal the keys in the
     * parsed event maps for evaluate to find values. Event 5136 gets three conditions and 566 gets
     * two. Any other number gives an empty table, which evaluate treats as no match.
     */
    public static Hashtable getRuleTable(Integer eventNumber, String objectGUID, String gpoName) {
        Hashtable ruleTable = new Hashtable();
        Hashtable operatorTable = new Hashtable();
        try {
            if (eventNumber == 5136) {
                operatorTable = new Hashtable();
                operatorTable.put("operator", 1);
                // Only changes whose attribute is versionNumber, made by a named account (not
                // "-"), on this GUID qualify.
                operatorTable.put("value", "versionNumber");
                ruleTable.put(rb.getString("adap.AUDRuleVariables.variable_name.Attribute_LDAP_Display_Name"), operatorTable);

                operatorTable = new Hashtable();
                operatorTable.put("operator", 2);
                operatorTable.put("value", "-");
                ruleTable.put(rb.getString("adap.AUDRuleVariables.variable_name.Subject_Account_Name"), operatorTable);

                operatorTable = new Hashtable();
                operatorTable.put("operator", 1);
                operatorTable.put("value", objectGUID);
                ruleTable.put(rb.getString("adap.AUDRuleVariables.variable_name.Object_GUID"), operatorTable);
            } else if (eventNumber == 566) {
                // For 566, the client user must not be "-" and the normalized object name must
                // equal gpoName.
                operatorTable = new Hashtable();
                operatorTable.put("operator", 2);
                operatorTable.put("value", "-");
                ruleTable.put(rb.getString("adap.AUDRuleVariables.variable_name.Client_User_Name"), operatorTable);

                operatorTable = new Hashtable();
                operatorTable.put("operator", 1);
                operatorTable.put("value", gpoName);
                ruleTable.put(rb.getString("adap.AUDRuleVariables.variable_name.Object_Name"), operatorTable);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ruleTable;
    }

    /**
     * gets previous version of GPO <p>
     *
     * @param objectGUID <code>String</code> objectGUID.
     * @param fileExtn <code>String</code> file extension
     * @return <code>String</code> file name of the latest stored version</p>
     */
    public static String getPreviousVersion(String objectGUID, String fileExtn) {
        // Returns the file name of the highest stored VERSION for the GUID. For "xml" the stored
        // folder is prefixed; e.g. version 7 gives "<FILE_LOCATION>/7.xml", while "html" gives
        // "7.html". It returns null when no row exists, and null or "" when a failure occurs
        // mid-way.
        String fileName = null;
        try {
            String tableName = "AudGPOXMLDetails";
            Criteria criteria = new Criteria(Column.getColumn(tableName, "OBJECT_GUID"), objectGUID, 0);
            Table table = Table.getTable(tableName);
            SelectQuery query = new SelectQueryImpl(table);
            query.setCriteria(criteria);
            // Descending VERSION order is what makes getRow below return the highest version.
            query.addSortColumn(new SortColumn(Column.getColumn(tableName, "VERSION"), false));
            query.addSelectColumn(Column.getColumn(tableName, "*"));
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getRow(tableName);
                fileName = "";
                if (fileExtn.equalsIgnoreCase("xml")) {
                    fileName = (String) row.get("FILE_LOCATION") + File.separator;
                }
                Long version = (Long) row.get("VERSION");
                fileName += version + "." + fileExtn;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Builds server.dir/webapps/adap/GPODetails/<domain>/<lowercased GUID> and creates any missing
     * directories. The path is returned even if creation fails. A null GUID throws before
     * assignment, so null is returned.
     */
    public static String getGPOXMLDir(String domainName, String gpoGuId) {
        String gpoXmlDir = null;
        try {
            gpoXmlDir = System.getProperty("server.dir") + File.separator + "webapps" + File.separator + "adap" + File.separator + "GPODetails" + File.separator + domainName + File.separator + gpoGuId.toLowerCase();
            if (!(new File(gpoXmlDir).isDirectory())) {
                new File(gpoXmlDir).mkdirs();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return gpoXmlDir;
    }

    /**
     * Writes a GPO snapshot row. When add is true it also writes the audit-info row, one
     * policy-path row per changed path, one setting row per change, and error rows. Everything
     * goes out in a single persistence update, followed by SIEM forwarding and alert queueing when
     * changes exist. When add is false only the row is updated.
     */
    public static void setRowValues(HashMap rowDataMap, DataObject dataObject, Row row, Boolean add, HashMap gpoAuditInfoMap) {
        try {
            Boolean gpoAlertFlag = false;
            // Both detail entries are removed from rowDataMap before the copy below so they are
            // not set as columns. The caller's map is changed by this.
            HashMap changeMap = (HashMap) rowDataMap.remove("CHANGE_DETAILS");
            Map<String, List<String>> errorMap = (Map<String, List<String>>) rowDataMap.remove("ERROR_DETAILS");
            Set keySet = rowDataMap.keySet();
            // Every remaining key must be a column of the row's table.
            for (Object object : keySet) {
                row.set((String) object, rowDataMap.get(object));
            }
            Row auditInfoRow = null;
            if (add) {
                dataObject.addRow(row);
                // The audit-info row is created only from a non-empty map. Without one,
                // auditInfoRow stays null.
                if (gpoAuditInfoMap != null && !gpoAuditInfoMap.isEmpty()) {
                    auditInfoRow = new Row("AudGPOAuditInfo");
                    Set auditInfoKeySet = gpoAuditInfoMap.keySet();
                    for (Object object : auditInfoKeySet) {
                        auditInfoRow.set((String) object, gpoAuditInfoMap.get(object));
                    }
                }

                int addedSettings = 0;
                int modifiedSettings = 0;
                int removedSettings = 0;
                // CHANGE_DETAILS maps a policy path id (Long) to a list of setting maps carrying
                // CHANGE_TYPE, SETTING_NAME, values and optional comment fields.
                if (changeMap != null && !changeMap.isEmpty()) {
                    gpoAlertFlag = true;
                    // UNIQUE_ID is generated now, before persistence, so the policy-path rows
                    // below can reference the audit row.
                    DataAccess.generateValues(auditInfoRow);
                    auditInfoRow.set("UNIQUE_ID", auditInfoRow.get("UNIQUE_ID"));
                    Set policyPathSet = changeMap.keySet();
                    for (Object policyPathId : policyPathSet) {
                        int ppAddedSettings = 0;
                        int ppModifiedSettings = 0;
                        int ppRemovedSettings = 0;
                        // Each changed path gets its own row, holding the localized path text from
                        // GPOPolicyPathAPI.
                        Row policyPathRow = new Row("AUDGPOPolicyPathInfo");
                        policyPathRow.set("UNIQUE_ID", auditInfoRow.get("UNIQUE_ID"));
                        policyPathRow.set("POLICY_PATH_ID", policyPathId);
                        policyPathRow.set("POLICY_PATH", GPOPolicyPathAPI.getInstance().getLocalizedPolicyPath((Long) policyPathId));
                        ArrayList changeList = (ArrayList) changeMap.get(policyPathId);
                        for (Object objectMap : changeList) {
                            HashMap settingMap = (HashMap) objectMap;
                            Row settingRow = new Row("AUDGPOSettingsInfo");
                            settingRow.set("CHANGE_ID", policyPathRow.get("CHANGE_ID"));
                            Integer changeType = (Integer) settingMap.get("CHANGE_TYPE");
                            // Changes are counted per path and overall. Example: a path with two
                            // added and one removed setting stores 2/0/1 and adds the same to the
                            // totals. Codes outside 1 to 3 are stored but not counted.
                            if (changeType == GP_SETTING_ADDED) {
                                addedSettings++;
                                ppAddedSettings++;
                            } else if (changeType == GP_SETTING_MODIFIED) {
                                modifiedSettings++;
                                ppModifiedSettings++;
                            } else if (changeType == GP_SETTING_REMOVED) {
                                removedSettings++;
                                ppRemovedSettings++;
                            }

                            settingRow.set("CHANGE_TYPE", changeType);
                            settingRow.set("CHANGE_TYPE_TEXT", settingMap.get("CHANGE_TYPE_TEXT"));
                            // SETTING_NAME holds a bundle key, resolved to display text when the
                            // row is stored.
                            settingRow.set("SETTING_NAME", rb.getString(settingMap.get("SETTING_NAME").toString()));
                            settingRow.set("SETTING_NEW_VALUE", settingMap.get("SETTING_NEW_VALUE"));
                            if (settingMap.get("SETTING_OLD_VALUE") != null) {
                                settingRow.set("SETTING_OLD_VALUE", settingMap.get("SETTING_OLD_VALUE"));
                            }
                            // Comment values are copied only for entries flagged as ADM template
                            // settings.
                            if (settingMap.get("IS_ADM_TEMPLATE") != null && Boolean.valueOf((settingMap.get("IS_ADM_TEMPLATE")).equals(true))) {
                                settingRow.set("IS_ADM_TEMPLATE", settingMap.get("IS_ADM_TEMPLATE"));
                                settingRow.set("COMMENT_NEW_VALUE", settingMap.get("COMMENT_NEW_VALUE"));
                                if (settingMap.get("COMMENT_OLD_VALUE") != null) {
                                    settingRow.set("COMMENT_OLD_VALUE", settingMap.get("COMMENT_OLD_VALUE"));
                                }
                            }
                            dataObject.addRow(settingRow);
                        }
                        policyPathRow.set("SETTINGS_ADDED", ppAddedSettings);
                        policyPathRow.set("SETTINGS_REMOVED", ppRemovedSettings);
                        policyPathRow.set("SETTINGS_MODIFIED", ppModifiedSettings);
                        dataObject.addRow(policyPathRow);
                    }
                    // Overall totals across all paths go onto the audit-info row.
                    if (auditInfoRow != null) {
                        auditInfoRow.set("SETTINGS_ADDED", addedSettings);
                        auditInfoRow.set("SETTINGS_REMOVED", removedSettings);
                        auditInfoRow.set("SETTINGS_MODIFIED", modifiedSettings);
                    }
                }
                if (auditInfoRow != null) {
                    dataObject.addRow(auditInfoRow);
                }

                // ERROR_DETAILS maps a configuration name to the extension names that failed. Each
                // pair becomes an AudGPOXMLExtnErrors row tied to GPO_XML_ID, and the row is
                // flagged with HAS_EXTN_ERRORS.
                if (errorMap != null && !errorMap.isEmpty()) {
                    Set<String> errorPathSet = errorMap.keySet();
                    row.set("HAS_EXTN_ERRORS", true);
                    for (String confString : errorPathSet) {
                        List<String> errorExtnList = errorMap.get(confString);
                        for (String errorExtnString : errorExtnList) {
                            Row errorRow = new Row("AudGPOXMLExtnErrors");
                            errorRow.set("GPO_XML_ID", row.get("GPO_XML_ID"));
                            errorRow.set("CONF_NAME", confString);
                            errorRow.set("EXTN_NAME", errorExtnString);
                            dataObject.addRow(errorRow);
                        }
                    }
                }
            } else {
                // On the update path the change and error details taken out above are discarded.
                dataObject.updateRow(row);
            }
            // One update call writes every row added to dataObject above.
            CommonUtil.getPersistence().update(dataObject);
            // Only a newly added snapshot with changes is sent to SIEM.
            if (add && changeMap != null && !changeMap.isEmpty()) {
                SIEMForwarder.getInstance().sendToSIEMGPOTool(dataObject);
            }
            // The alert queue gets the audit row only when changes were recorded, with a missing
            // SOURCE replaced by "-".
            if (gpoAlertFlag) {
                if (auditInfoRow.get("SOURCE") == null) {
                    auditInfoRow.set("SOURCE", "-");
                }
                GPOAlertProfileListener.getInstance().addInQueue(auditInfoRow);
            }

        } catch (Exception ex) {
            // Any failure is printed and swallowed, so the caller cannot tell whether the rows
            // were written.
            ex.printStackTrace();
        }
    }

    /**
     * Returns the first match of the GPO name pattern in the given string, or
     * the string itself if there is no match.
     * <p>
     *
     * @param gpoLdapStr <code>String</code> .</p>
     */
    public static String getNameGuid(String gpoLdapStr) {
        // The pattern comes from CommonUtil.patternStr; a string with no match comes back
        // unchanged.
        Matcher match = UserAttributeUtil.getUserParameterPattern(CommonUtil.patternStr).matcher(gpoLdapStr);
        return match.find() ? match.group() : gpoLdapStr;
    }

    /**
     * Returns the comma separated display names of the GPOs matched in the
     * given string.
     * <p>
     *
     * @param gpoLdapStr <code>String</code> .</p>
     */
    public static String getName(String gpoLdapStr) {
        // Collects every pattern match, looks up ADSMGPODetails rows whose GPO_NAME matches any of
        // them, and joins their NAME values with "," in the order the rows come back.
        String gpoNames = null;
        try {
            Pattern pattern = UserAttributeUtil.getUserParameterPattern(CommonUtil.patternStr);
            Matcher match = pattern.matcher(gpoLdapStr);
            ArrayList<String> patternList = new ArrayList<String>();
            while (match.find()) {
                String matchStr = match.group();
                patternList.add(matchStr);
            }
            String tableName = "ADSMGPODetails";
            Table table = Table.getTable(tableName);
            SelectQuery selectQuery = new SelectQueryImpl(table);
            // All matched strings go into one criterion, so a single query covers every GPO named
            // in the input.
            Criteria criteria = new Criteria(Column.getColumn(tableName, "GPO_NAME"), patternList.toArray(), 8);
            selectQuery.addSelectColumn(Column.getColumn(tableName, "*"));
            selectQuery.setCriteria(criteria);
            DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
            Iterator iterator = dataObject.getRows(tableName);
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                String gpoName = (String) row.get("NAME");
                if (gpoNames != null) {
                    gpoNames = gpoNames + "," + gpoName;
                } else {
                    gpoNames = gpoName;
                }
            }
            // With no row found, the raw matches are returned: a list ["a", "b"] prints as "[a,
            // b]" and becomes "a, b" after every bracket is removed. With no match at all the
            // result is "-".
            if (gpoNames == null) {
                if (!(patternList.isEmpty())) {
                    gpoNames = patternList.toString();
                    gpoNames = gpoNames.replaceAll("\\[", "");
                    gpoNames = gpoNames.replaceAll("\\]", "");
                } else {
                    gpoNames = "-";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return gpoNames;
    }

    /**
     * Returns the last pattern match in fileName, or null when nothing matches.
     */
    public static String getGPONameGUID(String fileName) {
        String gpoNameGUID = null;
        try {
            Pattern pattern = UserAttributeUtil.getUserParameterPattern(CommonUtil.patternStr);
            Matcher match = pattern.matcher(fileName);
            while (match.find()) {
                String matchStr = match.group();
                gpoNameGUID = matchStr;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return gpoNameGUID;
    }

    /**
     * Finds one AudGPOXMLDetails row, by object GUID when given, else by GPO GUID in
     * FILE_LOCATION, optionally limited to the domain. It returns null when both identifiers are
     * null, nothing matches, or the query fails.
     */
    public static Row getRow(String objectGUID, Long versionNumber, String domainName, String gpoGuId) {
        Row row = null;
        try {
            Criteria criteria = null;
            // objectGUID takes precedence, so domainName and gpoGuId are ignored whenever it is
            // set.
            if (objectGUID != null) {
                EVENT_LOGGER.info("GPO Details Report : setting criteria with Object GUID as it is not null");
                criteria = new Criteria(Column.getColumn("AudGPOXMLDetails", "OBJECT_GUID"), objectGUID, 0);
            } else {
                if (gpoGuId == null) {
                    return null;
                }
                EVENT_LOGGER.info("GPO Details Report : setting criteria with GPO Name GUID as it is not null");
                criteria = new Criteria(Column.getColumn("AudGPOXMLDetails", "FILE_LOCATION"), gpoGuId, 12);
                if (domainName != null) {
                    EVENT_LOGGER.info("GPO Details Report : Adding domain name to criteria ");
                    String domainFlatName = DomainDetailsAPI.getDomainFlatName(domainName, true).toLowerCase();
                    String domainDNSName = DomainDetailsAPI.getDomainDNSName(domainName);
                    // Each "\\\\" in the literal is two backslashes, so the location must contain
                    // the DNS name or the lowercased flat name wrapped in double backslashes;
                    // either one satisfies the criterion.
                    Criteria domainCrit = new Criteria(Column.getColumn("AudGPOXMLDetails", "FILE_LOCATION"), ("\\\\" + domainDNSName + "\\\\"), 12);
                    domainCrit = domainCrit.or(new Criteria(Column.getColumn("AudGPOXMLDetails", "FILE_LOCATION"), ("\\\\" + domainFlatName + "\\\\"), 12));
                    criteria = criteria.and(domainCrit);
                }
            }
            // A null or 0 version means "latest": no version filter is added, and the rows are
            // instead sorted by XML_CREATION_TIME, newest first.
            if ((versionNumber != null) && versionNumber != 0) {
                EVENT_LOGGER.info("GPO Details Report : Adding version number to criteria ");
                criteria = criteria.and(Column.getColumn("AudGPOXMLDetails", "VERSION"), versionNumber, 0);
            }
            EVENT_LOGGER.log(java.util.logging.Level.INFO, "The criteria for getting old GPO XML is {0}", criteria);
            Table table = Table.getTable("AudGPOXMLDetails");
            SelectQuery query = new SelectQueryImpl(table);
            query.setCriteria(criteria);
            if (versionNumber == null || versionNumber == 0) {
                query.addSortColumn(new SortColumn(Column.getColumn("AudGPOXMLDetails", "XML_CREATION_TIME"), false));
            }
            query.addSelectColumn(Column.getColumn("AudGPOXMLDetails", "*"));
            EVENT_LOGGER.log(java.util.logging.Level.INFO, "The query for getting old GPO XML is {0}", query);
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            // Takes the first row, which is the newest one when no version was given.
            if (!dataObject.isEmpty()) {
                row = dataObject.getRow("AudGPOXMLDetails");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    /**
     * gets fileinfo of a stored GPO XML<p>
     *
     * @param objectGUID <code>String</code> objectGUID.
     * @param versionNumber <code>Long</code> version number.
     * @param fileExtn <code>String</code> file extension.
     * @param isAbsolutePath <code>boolean</code> should the path be absolute.
     * @param domainName - optional <code>String</code> domain name, used when
     * objectGUID is null.
     * @param gpoGuId - optional <code>String</code> gpo GUID, used when
     * objectGUID is null.
     * @return <code>String</code> complete xml file Name (path)</p>
     */
    public static String getFileInfo(String objectGUID, Long versionNumber, String fileExtn, boolean isAbsolutePath, String domainName, String gpoGuId) {
        // Builds the stored file name from getRow's result, prefixed with FILE_LOCATION when
        // isAbsolutePath is set. Null is returned when no row is found or a step fails.
        String fileName = null;
        try {
            Row row = getRow(objectGUID, versionNumber, domainName, gpoGuId);
            if (row != null) {
                StringBuilder fileNameBuilder = new StringBuilder("");
                if (isAbsolutePath) {
                    fileNameBuilder.append((String) row.get("FILE_LOCATION"));
                    fileNameBuilder.append(File.separator);
                }
                String xmlFileName = (String) row.get("FILE_NAME");
                if (fileExtn.equalsIgnoreCase("xml")) {
                    fileNameBuilder.append(xmlFileName);
                } else {
                    // Only the part before the first dot is kept: "12.xml" with "html" gives
                    // "12.html", and "a.b.xml" gives "a.html".
                    String[] fileNames = xmlFileName.split("\\.");
                    fileNameBuilder.append(fileNames[0]);
                    fileNameBuilder.append(".");
                    fileNameBuilder.append(fileExtn);
                }
                fileName = fileNameBuilder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Returns the VERSION of the newest stored XML row for the GPO, or 0 when none is found.
     */
    public static Long getPreviousDetails(String objectGUID, String domainName, String gpoGuid) {
        Long previousVersion = 0l;
        try {
            Row row = GPOUtil.getRow(objectGUID, null, domainName, gpoGuid);
            if (row != null) {
                previousVersion = (Long) row.get("VERSION");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return previousVersion;
    }

    /**
     * Returns RECENT_EVENT_TIME recorded for the controller in the domain, or 0 when no row exists
     * or the query fails. A null dc is first replaced by the domain's PDC.
     */
    static Long getRecentEventTime(String domain, String dc) { //if dc is null fetches pdc
        Long recentEventTime = 0l;
        try {
            if (dc == null) {
                dc = PDCHandler.getInstance().getPDCName(domain, true);
            }
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADSMDCConfiguration"));
            // Joins the DC configuration to its event-read progress through DOMAIN_CONTROLLER_ID.
            Join join = new Join("ADSMDCConfiguration", "AUDDCEventRead", new String[]{"DOMAIN_CONTROLLER_ID"}, new String[]{"DOMAIN_CONTROLLER_ID"}, 2);
            selectQuery.addJoin(join);
            Criteria criteria = new Criteria(Column.getColumn("ADSMDCConfiguration", "DOMAIN_CONTROLLER_NAME"), dc, 0);
            criteria = criteria.and(Column.getColumn("ADSMDCConfiguration", "DOMAIN_NAME"), domain, 0);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("AUDDCEventRead", "DOMAIN_CONTROLLER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("AUDDCEventRead", "RECENT_EVENT_TIME"));
            DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
            EVENT_LOGGER.info("dataObject for time :" + dataObject);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("AUDDCEventRead");
                recentEventTime = (Long) row.get("RECENT_EVENT_TIME");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        EVENT_LOGGER.info("recentEventTime for dc : " + dc + " is " + recentEventTime);
        return recentEventTime;
    }

    /**
     * True only when the domain has a row in ADSMDomainConfiguration.
     */
    private static Boolean isValidDomain(String domainName) {
        Boolean isValidDomain = false;
        DataObject dataObject = DataObjectUtill.getDataObject("ADSMDomainConfiguration", "DOMAIN_NAME", domainName, 0);
        if (!dataObject.isEmpty()) {
            isValidDomain = true;
        }
        return isValidDomain;
    }

    /**
     * Accepts a 8-4-4-4-12 hex GUID with optional braces, each brace checked separately; e.g.
     * "{12345678-aaaa-bbbb-cccc-1234567890ab}" and the same without braces both pass. Null returns
     * false.
     */
    public static boolean isValidGUID(String guid) {
        String regex = "^[{]?[0-9a-fA-F]{8}-([0-9a-fA-F]{4}-){3}[0-9a-fA-F]{12}[}]?$";
        Pattern p = Pattern.compile(regex);
        if (guid == null) {
            return false;
        }

        Matcher m = p.matcher(guid);
        return m.matches();
    }

    /**
     * Accepts a GPO request only when every check passes and the version file resolves inside the
     * GPO's own directory. Anything else, including an I/O error during that check, returns false.
     */
    public static Boolean validateRequest(JSONObject gpoData, String objectGuid) {
        Boolean isValidRequest = false;
        String domainName = gpoData.optString("DOMAIN_NAME");
        ComputerAgent computerAgent = ComputerAgentUtil.getServerAgent(objectGuid, true, false, "guid");
        // All checks must hold: the domain is configured, GPO_GUID is a GUID, VER_FILE_NAME ends
        // with ".xml" (case-sensitive), and the agent exists and is a GPO watcher. optString gives
        // "" for a missing key, which fails these checks.
        if (isValidDomain(domainName) && isValidGUID(gpoData.optString("GPO_GUID")) && gpoData.optString("VER_FILE_NAME").endsWith(".xml") && (computerAgent != null) && computerAgent.getServerIsGPOWatcher()) {
            String gpoCommonPath = System.getProperty("server.dir") + File.separator + "webapps" + File.separator + "adap" + File.separator + "GPODetails";
            // getGPOXMLDir also creates the directory, so validation alone can create it.
            String fileLocation = getGPOXMLDir(domainName, gpoData.optString("GPO_GUID")); // gpo guid used for creating directory
            // Requires the directory path to begin with the common GPODetails root before the file
            // itself is checked.
            if (fileLocation.startsWith(gpoCommonPath)) {
                try {
                    isValidRequest = isFileInFolder(fileLocation, gpoData.optString("VER_FILE_NAME"));
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return isValidRequest;
    }

    /**
     * Both paths are canonicalized before comparing. The folder itself is rejected, and so is any
     * name resolving outside it; e.g. "a/../../x.xml" fails while "v1.xml" passes.
     * Canonicalization failures throw IOException to the caller.
     */
    private static boolean isFileInFolder(String folder, String fileName) throws IOException {
        File base = new File(folder).getCanonicalFile();
        File file = new File(folder + File.separator + fileName).getCanonicalFile();
        return !file.equals(base) && file.toPath().startsWith(base.toPath());
    }

    /**
     * Same GUID shape as isValidGUID, written with explicit groups and optional escaped braces.
     */
    public static boolean isValidObjectGuid(String objectGuid) {
        String objectGuidPattern = "^\\{?[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}\\}?$";
        Pattern pattern = Pattern.compile(objectGuidPattern);
        Matcher matcher = pattern.matcher(objectGuid);
        return matcher.matches();
    }
}
