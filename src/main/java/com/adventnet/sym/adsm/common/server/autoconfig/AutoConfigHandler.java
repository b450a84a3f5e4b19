/*
 * Stores per-domain settings for automatically adding and removing computers, and later acts on
 * them. setAutoAddDeleteConfig turns a JSON object into one AudAutoAddDeleteInfo row per domain,
 * using three helpers that fill the add, remove and share columns of that same row.
 * autoAddComputers and removeDeletedComputers reload that row through AutoConfigUtil.getRow. For
 * each enabled machine type (16 for the MS suffix, 4096 for WS), they build SQL from query-API
 * criteria plus a bitmask clause, read matching computers over JDBC, hand them to MSHandler and
 * write an audit entry. Adding is capped by the remaining count from checkLicenseCount, and
 * addObjectClassCriteria applies the group, OU or whole-domain scope to both flows.
 */
package com.adventnet.sym.adsm.common.server.autoconfig;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallUninstallUtil;
import com.adventnet.sym.adsm.auditing.server.agent.macos.access.MacOsAccessUtil;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.InheritedHostHandler;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.WorkGroupHandler;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.db.util.CommonUtill;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.calvodex.ads.fw.util.IntegrationUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds no instance fields; every call works only from its arguments, the stored domain row and
 * the static bundle and logger.
 */
public class AutoConfigHandler{

    /**
     * volatile lets threads that skip the lock still see a fully constructed instance in the
     * double-checked getInstance.
     */
    private static volatile AutoConfigHandler instance = null;
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	private static Logger logger = Logger.getLogger(AutoConfigHandler.class.getName());

    /**
     * The second null check inside the lock stops two racing first callers from each creating an
     * instance.
     */
    public static AutoConfigHandler getInstance() {
        if (instance == null) {
            synchronized (AutoConfigHandler.class) {
                if (instance == null) {
                    instance = new AutoConfigHandler();
                }
            }
        }
        return instance;
    }

    /**
     * To insert auto add/delete configuration for domains.If DOMAIN_NAME already exists then update the configuration.
     */
    public void setAutoAddDeleteConfig(JSONObject domainConfig, String domainName) {
        try {
            // Loads the existing settings row for this domain, if any, into a DataObject that is
            // later persisted as a whole.
            DataObject dataObject = DataObjectUtill.getDataObject("AudAutoAddDeleteInfo", "DOMAIN_NAME", domainName, 0);

            // The blank row is used only when the domain has no row yet; flag records that case so
            // the row is added rather than updated.
            Row row = new Row("AudAutoAddDeleteInfo");
            Boolean flag = false;
            if(!dataObject.isEmpty()) {
                row = dataObject.getFirstRow("AudAutoAddDeleteInfo");
            } else {
                row.set("DOMAIN_NAME", domainName);
                flag = true;
            }
            // All three setters write into the same row object, so they must run before addRow or
            // updateRow hands it to the DataObject. A missing boolean key makes
            // JSONObject.getBoolean throw, and the catch below then skips the save entirely.
            setAutoAddConfig(domainConfig, row);
            setAutoRemoveConfig(domainConfig, row);
            setAutoShareConfig(domainConfig, row);

            if(flag) {
                dataObject.addRow(row);
            } else {
                dataObject.updateRow(row);
            }

            //Saving the settings
            CommonUtil.getPersistence().update(dataObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To configure auto add computer for domain.
     */
    public void autoAddComputers(String domainName) {
        try {
            // A null row means the domain was never configured, so there is nothing to add.
            Row row = AutoConfigUtil.getRow(domainName);
            if(row == null) {
                return;
            }
            Boolean addMS = AutoConfigUtil.getAutoBool(row, "AUTO_ADD_MS");
            Boolean addWS = AutoConfigUtil.getAutoBool(row, "AUTO_ADD_WS");
            // The two types are checked independently, so both can run in one call, MS first.
            if(addMS) {
                addComputers(16L, row, domainName);
            }
            if(addWS) {
                addComputers(4096L, row, domainName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To configure auto removal deleted computer for domain.
     */
    public void removeDeletedComputers(String domainName) {
        try {
            Row row = AutoConfigUtil.getRow(domainName);
            // A null row means the domain has no stored settings.
            if(row == null) {
                return;
            }
            Boolean removeMS = AutoConfigUtil.getAutoBool(row, "AUTO_REMOVE_MS");
            Boolean removeWS = AutoConfigUtil.getAutoBool(row, "AUTO_REMOVE_WS");

            if(removeMS) {
                disableDeleteComp(16L, "MS", row, domainName);
            }
            if(removeWS) {
                disableDeleteComp(4096L, "WS", row, domainName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When a type's auto-add flag is false, its GUID and class columns are written as empty
     * strings and its policy and agent flags as false. Turning the feature off therefore clears
     * the previously stored scope.
     */
    private void setAutoAddConfig(JSONObject domainConfig, Row row) throws Exception {
        String objectClassMS = "";
        String objectGuidStrMS = "";
        String objectClassWS = "";
        String objectGuidStrWS = "";

        Boolean autoAddMS = domainConfig.getBoolean("autoAddMS");
        Boolean autoAddWS = domainConfig.getBoolean("autoAddWS");
        Boolean isAuditPolicyEnabledMS = false;
        Boolean isAuditPolicyEnabledWS = false;
        Boolean autoInstallAgentMS = false;
        Boolean autoInstallAgentWS = false;

        if(autoAddMS) {
            objectClassMS = domainConfig.optString("objectClassADD_MS", "");
            objectGuidStrMS = domainConfig.optString("objectGuidADD_MS");
            // The GUID value arrives as JSON array text. The substring drops the outer brackets
            // and replaceAll strips the quotes, leaving a comma-separated list that
            // addObjectClassCriteria later splits. For example, ["g1","g2"] becomes "g1","g2" and
            // then g1,g2.
            if (objectGuidStrMS != null && !objectGuidStrMS.isEmpty()) {
                objectGuidStrMS = objectGuidStrMS.substring(1, objectGuidStrMS.length() - 1).replaceAll("\"", "");
            }
            isAuditPolicyEnabledMS = domainConfig.getBoolean("isAuditPolicyEnabledMS");
            autoInstallAgentMS = domainConfig.getBoolean("autoInstallAgentMS");
        }
        if(autoAddWS) {
            objectClassWS = domainConfig.optString("objectClassADD_WS", "");
            objectGuidStrWS = domainConfig.optString("objectGuidADD_WS");
            if (objectGuidStrWS != null && !objectGuidStrWS.isEmpty()) {
                objectGuidStrWS = objectGuidStrWS.substring(1, objectGuidStrWS.length() - 1).replaceAll("\"", "");
            }
            isAuditPolicyEnabledWS = domainConfig.getBoolean("isAuditPolicyEnabledWS");
            autoInstallAgentWS = domainConfig.getBoolean("autoInstallAgentWS");
        }
        // Keys and values are parallel arrays matched by index, so a column added to one must be
        // added at the same position in the other.
        String[] addKeys = {"AUTO_ADD_MS", "OBJECT_GUID_ADD_MS", "OBJECT_CLASS_ADD_MS", "AUDIT_POLICY_CONFIGURE_MS",
                "AUTO_ADD_WS", "OBJECT_GUID_ADD_WS", "OBJECT_CLASS_ADD_WS", "AUDIT_POLICY_CONFIGURE_WS",
                "AUTO_INSTALL_AGENT_MS", "AUTO_INSTALL_AGENT_WS"};
        Object[] addValues = {autoAddMS, objectGuidStrMS, objectClassMS, isAuditPolicyEnabledMS,
                autoAddWS, objectGuidStrWS, objectClassWS, isAuditPolicyEnabledWS, autoInstallAgentMS, autoInstallAgentWS};
        AutoConfigUtil.setValues(row, addKeys, addValues, "row");
    }

    /**
     * Remove settings follow the same pattern as the add settings: scope and flag columns are
     * cleared when a type's auto-remove flag is false.
     */
    private void setAutoRemoveConfig(JSONObject domainConfig, Row row) throws Exception {
        String objectClassMS = "";
        String objectGuidStrMS = "";
        String objectClassWS = "";
        String objectGuidStrWS = "";
        Boolean autoRemoveMS = domainConfig.getBoolean("autoRemoveMS");
        Boolean autoRemoveWS = domainConfig.getBoolean("autoRemoveWS");
        Boolean deletedCompMS = false;
        Boolean disabledCompMS = false;
        Boolean deletedCompWS = false;
        Boolean disabledCompWS = false;
        if(autoRemoveMS) {
            objectGuidStrMS = domainConfig.optString("objectGuidREMOVE_MS");
            if (objectGuidStrMS != null && !objectGuidStrMS.isEmpty()) {
                objectGuidStrMS = objectGuidStrMS.substring(1, objectGuidStrMS.length() - 1).replaceAll("\"", "");
            }
            objectClassMS = domainConfig.optString("objectClassREMOVE_MS", "");
            deletedCompMS = domainConfig.getBoolean("deletedCompMS");
            disabledCompMS = domainConfig.getBoolean("disabledCompMS");
        }
        if(autoRemoveWS) {
            objectGuidStrWS = domainConfig.optString("objectGuidREMOVE_WS");
            if (objectGuidStrWS != null && !objectGuidStrWS.isEmpty()) {
                objectGuidStrWS = objectGuidStrWS.substring(1, objectGuidStrWS.length() - 1).replaceAll("\"", "");
            }
            objectClassWS = domainConfig.optString("objectClassREMOVE_WS", "");
            deletedCompWS = domainConfig.getBoolean("deletedCompWS");
            disabledCompWS = domainConfig.getBoolean("disabledCompWS");
        }
        // The IS_DELETE_CONFIG values are computed even when removal is off. They are true when
        // the JSON value is "delete" in any case or is absent, and false for any other text such
        // as "disable".
        String[] removeKeys = {"AUTO_REMOVE_MS", "OBJECT_GUID_REMOVE_MS", "OBJECT_CLASS_REMOVE_MS",
                "DELETED_AD_COMPUTERS_MS", "DISABLED_AD_COMPUTERS_MS", "IS_DELETE_CONFIG_MS",
                "AUTO_REMOVE_WS", "OBJECT_GUID_REMOVE_WS", "OBJECT_CLASS_REMOVE_WS",
                "DELETED_AD_COMPUTERS_WS", "DISABLED_AD_COMPUTERS_WS", "IS_DELETE_CONFIG_WS"};
        Object[] removeValues = {autoRemoveMS, objectGuidStrMS, objectClassMS,
                deletedCompMS, disabledCompMS, (domainConfig.optString("disableDeleteComputersMS", "delete").equalsIgnoreCase("delete")),
                autoRemoveWS, objectGuidStrWS, objectClassWS,
                deletedCompWS, disabledCompWS, (domainConfig.optString("disableDeleteComputersWS", "delete").equalsIgnoreCase("delete"))};
        AutoConfigUtil.setValues(row, removeKeys, removeValues, "row");
    }

    /**
     * Share settings are written on every save, with no enabling flag; the three boolean keys must
     * be present or getBoolean throws and the whole save is abandoned.
     */
    private void setAutoShareConfig(JSONObject domainConfig, Row row) throws Exception{
        String objectGuidStrFS = domainConfig.optString("objectGuidFS");
        if (objectGuidStrFS != null && !objectGuidStrFS.isEmpty()) {
            objectGuidStrFS = objectGuidStrFS.substring(1, objectGuidStrFS.length() - 1).replaceAll("\"", "");
        }
        String[] shareKeys = {"AUTO_ADD_SHARES", "OBJECT_GUID_FS", "SACL_CONFIGURE", "AUTO_REMOVE_SHARES"};
        Object[] shareValues = {domainConfig.getBoolean("autoAddShares"), objectGuidStrFS, domainConfig.getBoolean("isSaclConfigure"), domainConfig.getBoolean("autoRemoveShares")};
        AutoConfigUtil.setValues(row, shareKeys, shareValues, "row");
    }

    /**
     * Returns the remaining capacity for a machine type as licensed minus already-enabled machines
     * (including enabled workgroup machines); the result can be zero or negative. For example, 50
     * licensed and 48 configured gives 2.
     */
    public int checkLicenseCount(Long mType) throws Exception {
        Integer licensedCount = MSHandler.getLicenseCount(mType);
        int configuredCount = 0;
        int dif = 0;
        if (MachineTypeUtil.machineTypeEquals(mType, Arrays.asList(new Long[]{4096L}))) {
            configuredCount = MSHandler.getEnabledWSCount(mType) + WorkGroupHandler.getEnableWGCount(4096L, true, null);
            String parentAppName = com.calvodex.ads.fw.util.CommonUtil.getParentAppName();
            // When the 4096 type is at or over its licence under one specific parent application,
            // capacity comes from the remote licence instead. For example, WORKSTATION_COUNT 10
            // with 7 enabled inherited hosts gives 3.
            if(licensedCount <= configuredCount && (parentAppName != null && parentAppName.equals("CalvoDex Log360"))) { //workstation count exceeded. check for remote workstations
                JSONObject productDetails = IntegrationUtil.getProductDetails("CalvoDex EventLog Analyzer");
                // The inherited-host count and the licence check are both keyed by the SEQUENCE_ID
                // of the product details returned by IntegrationUtil.
                int enabledInheritedCount = ServerConfigAPI.getConfiguredInheritedHostCount(new long[]{mType}, productDetails.getString("SEQUENCE_ID"));
                JSONObject licenseStatus = InheritedHostHandler.checkISValidAction(productDetails.getString("SEQUENCE_ID"), enabledInheritedCount, mType);
                int remoteLicensedCount = licenseStatus.optInt("WORKSTATION_COUNT", 0);
                logger.info("Remote workstation license count - "+remoteLicensedCount);
                dif = remoteLicensedCount - enabledInheritedCount;
            } else {
                logger.info("parentAppName - "+parentAppName+"; licensedCount - "+licensedCount+"; configuredCount - "+configuredCount);
                dif = (licensedCount - configuredCount);
            }
        } else {
            configuredCount = MSHandler.getEnabledMSCount(mType) + WorkGroupHandler.getEnableWGCount(16L, true, null);
            dif = (licensedCount - configuredCount);
        }
        return dif;
    }

    /**
     * Builds raw SQL that lists candidate computers not yet configured for the type. The first
     * criteria set matches role and operating-system patterns; only the match type of its second
     * OS term differs between MS (2) and WS (3). The second set matches *MAC* systems. Both sets
     * repeat the same IS_DELETED, ACCOUNT_STATUS and IS_MANUALLY_DISABLED_DELETED conditions.
     */
    private String getAddCompQuery(Long mType, Row row, String domainName,String suffix) throws Exception {
        int liketype = 2;
        if(suffix.equalsIgnoreCase("WS")) {
            liketype = 3;
        }
        String objectClass = AutoConfigUtil.getAutoString(row, "OBJECT_CLASS_ADD_"+suffix);
        String objectGuids = AutoConfigUtil.getAutoString(row, "OBJECT_GUID_ADD_"+suffix);

        String sql = "";
        Criteria criteria = DataObjectUtill.generateSingleTableMultipleCriteria("ADSMComputerGeneralDetails",
                new String[]{"ROLE", "OPERATING_SYSTEM", "OPERATING_SYSTEM", "OPERATING_SYSTEM", "IS_DELETED", "ACCOUNT_STATUS", "IS_MANUALLY_DISABLED_DELETED"},
                new Object[]{"*SERVER*", "*SERVER*", "*WINDOWS*", "*EMC*", new Integer[]{0, 2}, "Disabled", false},
                new int[]{2, liketype, 2, 3, 8, 1, 0}, "and");

        criteria = criteria.or(DataObjectUtill.generateSingleTableMultipleCriteria("ADSMComputerGeneralDetails",
                new String[]{"OPERATING_SYSTEM", "IS_DELETED", "ACCOUNT_STATUS", "IS_MANUALLY_DISABLED_DELETED"},
                new Object[]{"*MAC*", new Integer[]{0, 2}, "Disabled", false},
                new int[]{2, 8, 1, 0}, "and"));

        // The scope criterion is ANDed onto the combined criteria, so it restricts both the
        // pattern set and the MAC set.
        criteria = addObjectClassCriteria(criteria, objectClass, objectGuids, domainName);
        Table baseTable = Table.getTable("ADSMComputerGeneralDetails");
        SelectQuery selectQuery = new SelectQueryImpl(baseTable);
        // Group scope filters on ADSMGroupMembers.OBJECT_GUID, so the query must be rebuilt on the
        // member table joined to the computer table.
        if(objectClass.equalsIgnoreCase("group")) {
            selectQuery = compGroupMemJoin(selectQuery, baseTable);
        }
        selectQuery.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"));
        selectQuery.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "NAME"));
        selectQuery.setCriteria(criteria);
        sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
        // Excludes GUIDs already stored with every bit of mType set. For mType 16, a stored value
        // of 4112 gives 4112&16=16 and the computer is excluded; a stored value of 4096 gives 0
        // and it stays a candidate.
        sql = sql+" and ADSMComputerGeneralDetails.object_guid not in"
                        +"(select object_guid from audcomputereventread where "+"machine_type_long&"+mType+"="+mType+")";
        return sql;
    }

    /**
     * Auto add computers from domain based on remaining license count.
     */
    private void addComputers(Long mType, Row row, String domainName) throws Exception {
        // guidList and msNameList grow in step with reportsList; the maps feed addORUpdateServers,
        // the GUIDs feed the agent install, and the names feed the audit text.
        ArrayList guidList = new ArrayList();
        ArrayList msNameList = new ArrayList();
        int dif = checkLicenseCount(mType);
        ArrayList reportsList = new ArrayList();
        // A capacity of zero or less skips the query entirely, and the audit block below is then
        // skipped too because guidList stays empty.
        if(dif > 0) {
            String suffix = "MS";
            if (MachineTypeUtil.machineTypeEquals(mType, Arrays.asList(new Long[]{4096L}))) {
                suffix = "WS";
            }
            String sql = getAddCompQuery(mType, row, domainName, suffix);
            Connection connection = null;
            Statement statement = null;
            ResultSet resultSet = null;
            try {
                connection = RelationalAPI.getInstance().getConnection();
                statement = connection.createStatement();
                resultSet = statement.executeQuery(sql);
                int j = 0;
                // Stops after dif rows, so with dif 3 and ten candidates only the first three
                // returned by the database are added.
                while (resultSet.next() && j < dif) {
                    j++;
                    HashMap valueMap = new HashMap();
                    valueMap.put("OBJECT_GUID", resultSet.getString("OBJECT_GUID"));
                    reportsList.add(valueMap);
                    guidList.add(resultSet.getString("OBJECT_GUID"));
                    msNameList.add(resultSet.getString("NAME"));
                }
            } catch (Exception ex) {
                // A query error is only printed; rows read before the failure are still added
                // below.
                ex.printStackTrace();
            } finally {
                // Closing happens in finally so the pooled connection is released even when the
                // query fails.
                CommonUtill.closeConnection(connection, statement, resultSet);
            }
            if (reportsList.isEmpty() == false) {
                String userSelection = "no";
                // The stored audit-policy flag is passed on as the text "yes" or "no".
                if(AutoConfigUtil.getAutoBool(row, "AUDIT_POLICY_CONFIGURE_" + suffix)) {
                    userSelection = "yes";
                }
                Boolean autoInstallAgent = AutoConfigUtil.getAutoBool(row, "AUTO_INSTALL_AGENT_" + suffix);
                MSHandler.addORUpdateServers(domainName, reportsList, userSelection, mType, false);

                // The agent install runs after addORUpdateServers, because
                // installAgentForAddedMachines looks the machines up by GUID in
                // AUDComputerEventRead.
                if(autoInstallAgent) {
                    installAgentForAddedMachines(guidList, mType.toString());
                }
            }
        }
        // The audit entry records the count and the names. List.toString gives text such as [a,
        // b], with any line separators removed.
        if (guidList.size() > 0) {
            Credential cred = AuthUtil.getUserCredential();
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{cred, 4,
                    "Configuration", rb.handleGetObject("adap.ConfigureComputerAction.audit_entry.Modified_Servers_successfully", new String[]{Long.toString(guidList.size()),"Auto Add"}) + " , "
                    + rb.handleGetObject("adap.ConfigureComputerAction.audit_entry.Changed_Computers", new String[]{msNameList.toString().replace(System.getProperty("line.separator"), "")}),
                    8, 8, "adap.ADAPUserAuditSeverities.audit_name.changed_computers_successfully", "-"}));
        }
    }

    /**
     * Install agents for added machines, skipping macOS computers.
     */
    private void installAgentForAddedMachines(ArrayList<String> guidList, String machineType) {
        // Resolves the given GUIDs to COMPUTER_ID values in AUDComputerEventRead, drops those that
        // MacOsAccessUtil reports as macOS, and requests an install for the rest. Errors are only
        // printed.
        try {
            ArrayList<Long> computerIdList = new ArrayList<>();
            Criteria guidCrit = DataObjectUtill.generateCriteria("AUDComputerEventRead", "OBJECT_GUID", guidList.toArray(new String[guidList.size()]), 8);
            DataObject dObj = CommonUtil.getPersistence().get("AUDComputerEventRead", guidCrit);
            if(!dObj.isEmpty()) {
                Iterator it = dObj.getRows("AUDComputerEventRead");
                Row row = null;
                int i=0;
                while(it.hasNext()) {
                    row = (Row) it.next();
                    if(!MacOsAccessUtil.isMacOS(null, null, row.get("OBJECT_GUID").toString())) {
                        computerIdList.add((Long) row.get("COMPUTER_ID"));
                    }
                }
            }
            // Runs even when no rows were found, passing an empty ID list.
            AgentInstallUninstallUtil.installUninstallAgent(computerIdList, machineType, "installAgent");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the column flag for this suffix is off, which lets the caller merge the
     * two optional conditions with checkNullSetCriteria.
     */
    private Criteria getDeletedCompCriteria(Row row, String suffix, String autoColumn, String checkColumn, Object checkValue) throws Exception {
        Criteria crit = null;
        Boolean deletedComp = AutoConfigUtil.getAutoBool(row, autoColumn + suffix);
        if(deletedComp) {
            crit = DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", checkColumn, checkValue, 0);
        }
        return crit;
    }

    /**
     * Selects configured computers in scope that are flagged deleted (IS_DELETED 1) or have a
     * Disabled account status, whichever of the two conditions is enabled. The join to
     * AUDComputerEventRead limits results to computers already configured and supplies their
     * machine type and ID.
     */
    private String getDeletedCompQuery(Long mType, String suffix, Row row, String domainName) throws Exception {
        String objectClass = AutoConfigUtil.getAutoString(row, "OBJECT_CLASS_REMOVE_"+suffix);
        String objectGuids = AutoConfigUtil.getAutoString(row, "OBJECT_GUID_REMOVE_"+suffix);
        Criteria crit = getDeletedCompCriteria(row, suffix, "DELETED_AD_COMPUTERS_", "IS_DELETED", 1);
        Criteria crit1 = getDeletedCompCriteria(row, suffix, "DISABLED_AD_COMPUTERS_", "ACCOUNT_STATUS", "Disabled");
        crit = CommonUtill.checkNullSetCriteria(crit, crit1,"or");
        Table baseTable = Table.getTable("ADSMComputerGeneralDetails");
        crit = addObjectClassCriteria(crit, objectClass, objectGuids, domainName);
        SelectQuery query = new SelectQueryImpl(baseTable);
        if(objectClass.equalsIgnoreCase("group")) {
            query = compGroupMemJoin(query, baseTable);
        }
        Join join = new Join("ADSMComputerGeneralDetails", "AUDComputerEventRead", new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, 2);
        query.addJoin(join);
        query.addSelectColumn(Column.getColumn("AUDComputerEventRead", "MACHINE_TYPE_LONG"));
        query.addSelectColumn(Column.getColumn("AUDComputerEventRead", "COMPUTER_ID"));
        query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"));
        query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "NAME"));
        query.setCriteria(crit);
        String sqlQuery = RelationalAPI.getInstance().getSelectSQL(query);
        // Keeps rows that have either the mType bit or the doubled bit set. For mType 16 that
        // means 16 or 32; for 4096 it means 4096 or 8192.
        sqlQuery = sqlQuery+" AND (AUDComputerEventRead.MACHINE_TYPE_LONG&"+mType+"="+mType+" or AUDComputerEventRead.MACHINE_TYPE_LONG&"+(mType*2)+"="+(mType*2)+")";
        return sqlQuery;
    }

    /**
     *  Auto remove or disable deleted/disabled AD computers that are configured.
     */
    private void disableDeleteComp(Long mType, String suffix, Row row, String domainName) throws Exception {
        ArrayList machines = new ArrayList();
        ArrayList guidList = new ArrayList();
        ArrayList msNameList = new ArrayList();
        // True means the matched machines are deleted; false means they are disabled.
        Boolean removeComp = AutoConfigUtil.getAutoBool(row, "IS_DELETE_CONFIG_"+suffix);
        String sqlQuery = getDeletedCompQuery(mType, suffix, row, domainName);
		logger.log(Level.INFO,"Auto Reomve :: Query ->"+sqlQuery);
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            statement = connection.createStatement();
            resultSet = statement.executeQuery(sqlQuery);
            while (resultSet.next()) {
                Long machineType = resultSet.getLong("MACHINE_TYPE_LONG");
                // Skips rows that have neither bit set. In disable mode it also skips rows that
                // lack the mType bit itself. For mType 16, a stored value of 32 is taken only when
                // deleting, while 16 is taken in both modes.
                if(((machineType & mType) != mType && (machineType & mType*2) != mType*2)
                        || ((machineType & mType) != mType && removeComp == false)) {
                    continue;
                }
                machines.add(resultSet.getLong("COMPUTER_ID"));
                guidList.add(resultSet.getString("OBJECT_GUID"));
                msNameList.add(resultSet.getString("NAME"));
            }
        } catch (Exception e) {
            // Query errors are printed, and any rows collected before the failure are still acted
            // on.
            e.printStackTrace();
        } finally {
            CommonUtill.closeConnection(connection, statement, resultSet);
        }

        // The operation word is passed both to updateMemberServers and into the audit text.
        String oper = "Delete";
        if(!removeComp) {
            oper = "Disable";
        }
        if(!machines.isEmpty()) {
            String result = MSHandler.updateMemberServers(domainName, oper, machines, "", mType, 1, true, true, false);
			if(removeComp) {
				// A device sync is triggered only after a deletion, not after a disable.
				MSHandler.synchronizeNow("Auto removal device sync", true);
			}
            logger.log(Level.INFO, "Auto config - {0}", result);
        } else {
			logger.log(Level.INFO,"Auto Remove :: No computers are matched");
		}

        // The audit entry is written on every call, even when nothing matched, in which case it
        // shows a count of 0 and the names [].
        Credential cred = AuthUtil.getUserCredential();
        TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{cred, 4,
                "Configuration", rb.handleGetObject("adap.ConfigureComputerAction.audit_entry.Modified_Servers_successfully", new String[]{Long.toString(guidList.size()),"Auto "+oper}) + " , "
                + rb.handleGetObject("adap.ConfigureComputerAction.audit_entry.Changed_Computers", new String[]{msNameList.toString().replace(System.getProperty("line.separator"), "")}),
                8, 8, "adap.ADAPUserAuditSeverities.audit_name.changed_computers_successfully", "-"}));
    }

    /**
     * Splits the GUID list on commas, loads those OUs, and ORs together one DISTINGUISHED_NAME
     * condition per OU found, then ANDs the result onto crit. When none of the GUIDs match an OU,
     * crit is returned unchanged, with no OU or domain restriction added.
     */
    private Criteria getOUCriteria(Criteria crit, String objectGuids) throws Exception {
        Criteria crit2 = DataObjectUtill.generateCriteria("ADSMOUDetails", "OBJECT_GUID", objectGuids.split(","), 8);
        DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("ADSMOUDetails", crit2);
        if (!dataObject.isEmpty()) {
            Iterator<Row> it = dataObject.getRows("ADSMOUDetails");
            Criteria crit1 = null;
            while (it.hasNext()) {
                Row row = it.next();
                Criteria crit3 = DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "DISTINGUISHED_NAME", (String) row.get("DISTINGUISHED_NAME"), 11);
                crit1 = CommonUtill.checkNullSetCriteria(crit1, crit3, "or");
            }
            if (crit1 != null) {
                crit = crit.and(crit1);
            }
        }
        return crit;
    }

    /**
     * Returns a new query rooted at ADSMGroupMembers and joined to ADSMComputerGeneralDetails,
     * where member GUIDs equal computer GUIDs. Nothing from the query or table passed in is
     * carried over.
     */
    private SelectQuery compGroupMemJoin(SelectQuery selectQuery, Table baseTable) {
        baseTable = Table.getTable("ADSMGroupMembers");
        selectQuery = new SelectQueryImpl(baseTable);
        Join join = new Join("ADSMGroupMembers", "ADSMComputerGeneralDetails", new String[]{"GROUP_MEMBER_OBJECTGUID"},
                new String[]{"OBJECT_GUID"}, 1);
        selectQuery.addJoin(join);
        return selectQuery;
    }

    /**
     * The class name is compared ignoring case. Any value other than group or organizationalunit,
     * including an empty string, falls back to limiting results to the whole domain by
     * DOMAIN_NAME.
     */
    private Criteria addObjectClassCriteria(Criteria crit, String objectClass, String objectGuids, String domainName) throws Exception {
        if (objectClass.equalsIgnoreCase("group")) {
            crit = crit.and(DataObjectUtill.generateCriteria("ADSMGroupMembers", "OBJECT_GUID", objectGuids.split(","), 8));
        } else if (objectClass.equalsIgnoreCase("organizationalunit")) {
            crit = getOUCriteria(crit, objectGuids);
        } else { // adding domain name criteria
            crit = crit.and(DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "DOMAIN_NAME", domainName, 0));
        }
        return crit;
    }

}
