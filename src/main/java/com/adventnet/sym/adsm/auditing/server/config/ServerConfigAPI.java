/*
 * Counts, checks and lists audited computers whose MACHINE_TYPE_LONG column has given bit flags
 * set, by querying the computer event table joined to the computer details and agent tables.
 * Simple checks build SQL text with "&" bit tests and count matching rows, while the larger
 * methods compose Criteria through setMachineTypeCriteria, setAgentCriteria, setOSCriteria and
 * getCritFromSearchCriteria and then execute a SelectQuery from buildQuery. The listing methods
 * turn each result row into a property map and, depending on the row's flags, add details from the
 * handler classes. State shared across calls is the static resource bundle and two pairs of
 * parallel arrays, TABLE_NAMES/COLUMN_NAMES and WG_TABLE_NAMES/WG_COLUMN_NAMES, whose indexes must
 * stay aligned. Many methods catch exceptions, print the stack trace and return a default such as
 * 0, false, an empty list or the query built so far.
 */
package com.adventnet.sym.adsm.auditing.server.config;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentInstallationStatus;
import com.adventnet.sym.adsm.auditing.server.agent.AgentStatus;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallRetryUtil;
import com.adventnet.sym.adsm.auditing.server.agent.macos.access.MacOsAccessUtil;
import com.adventnet.sym.adsm.auditing.server.agent.macos.access.MacOsConstants;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.emc.EMCHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.amazonfsx.AmazonHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp.NetAppVserverDBHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp.NetappFilerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.qnap.QnapHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.sacl.SaclUtil;
import com.adventnet.sym.adsm.auditing.server.fileaudit.synology.SynologyHandler;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrintSystemAPI;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.auditing.server.util.NonSecurityLogUtil;
import com.adventnet.sym.adsm.common.server.EventCollectorHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfigAPI {

  /**
   * Table names used both inside hand-written SQL strings and in Criteria and Join objects;
   * changing one changes every query and join that refers to it.
   */
  public static final String COMP_DETAILS_TABLE = "ADSMComputerGeneralDetails";
  public static final String EVENT_DETAILS_TABLE = "AUDComputerEventRead";
  public static final String EVENT_DETAILS_WG_TABLE = "AUDWorkGroupEventRead";
  public static final String AGENT_DETAILS_TABLE = "AUDAgentMSIDetails";

  /**
   * Resource bundle loaded once when the class is initialised; it supplies the localised schedule
   * texts in getConfiguredServersEmber and the agent service labels in setAgentDetails.
   */
  private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
  /**
   * Parallel to COLUMN_NAMES: entry i is the table that column i is read from, and both arrays
   * hold 24 entries. Indexes 0 to 13 read the event table, 14 to 19 and 22 to 23 the computer
   * details table, and 20 to 21 (JOB_STATUS, AGENT_STATUS) the agent table; for example index 15
   * pairs COMP_DETAILS_TABLE with NAME. Adding a column means adding an entry to both arrays at
   * the same index.
   */
  private static final String[] TABLE_NAMES = {EVENT_DETAILS_TABLE, EVENT_DETAILS_TABLE, EVENT_DETAILS_TABLE, EVENT_DETAILS_TABLE, EVENT_DETAILS_TABLE, EVENT_DETAILS_TABLE, EVENT_DETAILS_TABLE,
          EVENT_DETAILS_TABLE, EVENT_DETAILS_TABLE, EVENT_DETAILS_TABLE, EVENT_DETAILS_TABLE, EVENT_DETAILS_TABLE, EVENT_DETAILS_TABLE, EVENT_DETAILS_TABLE, COMP_DETAILS_TABLE, COMP_DETAILS_TABLE,
          COMP_DETAILS_TABLE, COMP_DETAILS_TABLE, COMP_DETAILS_TABLE, COMP_DETAILS_TABLE, AGENT_DETAILS_TABLE, AGENT_DETAILS_TABLE, COMP_DETAILS_TABLE, COMP_DETAILS_TABLE};
  /**
   * Parallel to WG_COLUMN_NAMES, 22 entries each: most columns come from the workgroup event
   * table, JOB_STATUS and AGENT_STATUS (indexes 17 and 18) from the agent table, and ADMIN_STATUS
   * (index 19) from Scheduled_Task, which getConfiguredWorkGroup and getWGComputerDetailsDO join
   * on SCHEDULE_ID.
   */
  private static final String[] WG_TABLE_NAMES = {EVENT_DETAILS_WG_TABLE, EVENT_DETAILS_WG_TABLE, EVENT_DETAILS_WG_TABLE, EVENT_DETAILS_WG_TABLE, EVENT_DETAILS_WG_TABLE, EVENT_DETAILS_WG_TABLE,
          EVENT_DETAILS_WG_TABLE, EVENT_DETAILS_WG_TABLE, EVENT_DETAILS_WG_TABLE, EVENT_DETAILS_WG_TABLE, EVENT_DETAILS_WG_TABLE, EVENT_DETAILS_WG_TABLE, EVENT_DETAILS_WG_TABLE, EVENT_DETAILS_WG_TABLE,
          EVENT_DETAILS_WG_TABLE, EVENT_DETAILS_WG_TABLE, EVENT_DETAILS_WG_TABLE, AGENT_DETAILS_TABLE, AGENT_DETAILS_TABLE, "Scheduled_Task", EVENT_DETAILS_WG_TABLE, EVENT_DETAILS_WG_TABLE};
  /**
   * The entry "MACHINE_TYPE_LONG AS MACHINE_TYPE" is not a real column name; the buildQuery
   * overloads recognise it and add MACHINE_TYPE_LONG under the alias MACHINE_TYPE, and
   * getComputerDetailsDO leaves it out. MACHINE_TYPE_LONG is also listed plainly at index 12, so a
   * row carries the flags under both names.
   */
  private static final String[] COLUMN_NAMES = {"RECENT_EVENT_TIME", "SCHEDULE_ID", "STATUS", "TIME_PERIOD", "TIME_READ", "COMPUTER_ID", "MESSAGE",
          "MACHINE_TYPE_LONG AS MACHINE_TYPE", "ISINHERITED", "IS_AGENT", "UNIT_OF_TIME", "EVENT_FETCH_MODE", "MACHINE_TYPE_LONG", "SM_STATUS", "DOMAIN_NAME", "NAME", "OBJECT_GUID",
          "SID_STRING", "DISTINGUISHED_NAME", "IS_DELETED", "JOB_STATUS", "AGENT_STATUS", "IS_MANUALLY_DISABLED_DELETED", "OPERATING_SYSTEM"};

  /**
   * Workgroup column list read together with WG_TABLE_NAMES; unlike COLUMN_NAMES it names
   * MACHINE_TYPE directly and adds credential, OS, admin-status, FIM and machine GUID columns of
   * the workgroup table.
   */
  private static final String[] WG_COLUMN_NAMES = {"RECENT_EVENT_TIME", "SCHEDULE_ID", "STATUS", "TIME_PERIOD", "TIME_READ", "COMPUTER_ID", "MESSAGE", "MACHINE_TYPE", "ISINHERITED", "IS_AGENT", "UNIT_OF_TIME", "EVENT_FETCH_MODE", "MACHINE_TYPE_LONG", "NAME", "USER_NAME", "PASSWORD", "OS_VERSION", "JOB_STATUS", "AGENT_STATUS", "ADMIN_STATUS", "IS_FIM_ENABLED", "MACHINE_GUID"};

  /**
   * For each flag it builds the expression AND(MACHINE_TYPE_LONG, flag) typed BIGINT and requires
   * it to equal the flag, so a row matches when all bits of that flag are set. The first flag is
   * ANDed onto the incoming crit (or starts a new Criteria when crit is null) and each later flag
   * is chained with or(). Example: crit null and {16, 32} give MACHINE_TYPE_LONG&16=16 OR
   * MACHINE_TYPE_LONG&32=32. A null or empty array returns crit unchanged.
   */
  public static Criteria setMachineTypeCriteria(Criteria crit, long[] machineType, String tableName) {
    String dbServerName = CommonUtil.getDBServerName();
    if (machineType != null) {
      for (int i = 0; i < machineType.length; i++) {

        // The mysql branch passes the flag as a plain literal; the other branch below also covers
        // every other database name.
        if (dbServerName.equalsIgnoreCase("mysql")) {
          Column updCol6 = Column.createFunction("AND", new Object[] {Column.getColumn(tableName, "MACHINE_TYPE_LONG"), machineType[i]});
          updCol6.setType(Types.BIGINT);
          if (crit == null && i == 0) {
            crit = new Criteria(updCol6, Long.valueOf(machineType[i]), QueryConstants.EQUAL);
          } else if (crit != null && i == 0) {
            crit = crit.and(updCol6, Long.valueOf(machineType[i]), QueryConstants.EQUAL);
          } else {
            crit = crit.or(updCol6, Long.valueOf(machineType[i]), QueryConstants.EQUAL);
          }
        } else {
          Column updCol = null;

          // On mssql the flag literal is wrapped in CAST_AS_BIGINT so the bitwise AND is evaluated
          // on a BIGINT operand, which matters for flags above the int range such as 4294967296.
          if (dbServerName.equalsIgnoreCase("mssql")) {
            Column bigintType = Column.createFunction("CAST_AS_BIGINT", new Object[] {machineType[i]});
            updCol = Column.createFunction("AND", new Object[] {Column.getColumn(tableName, "MACHINE_TYPE_LONG"), bigintType});
          } else {
            updCol = Column.createFunction("AND", new Object[] {Column.getColumn(tableName, "MACHINE_TYPE_LONG"), machineType[i]});
          }
          updCol.setType(Types.BIGINT);
          if (crit != null) {
            if (i == 0) {
              crit = crit.and(updCol, Long.valueOf(machineType[i]), QueryConstants.EQUAL);
            } else {
              crit = crit.or(updCol, Long.valueOf(machineType[i]), QueryConstants.EQUAL);
            }
          } else if (crit == null && i == 0) {
            crit = new Criteria(updCol, Long.valueOf(machineType[i]), QueryConstants.EQUAL);
          }
        }
      }
    }
    return crit;
  }

  /**
   * Translates an agent action name into a filter on the agent columns of the given table. Four of
   * the actions test one AgentInstallationStatus value as a bit in AGENT_STATUS, AgentYetInstall
   * compares IS_AGENT with the string "false", and a null action, one without "Agent" in it, or
   * any other name returns null.
   */
  public static Criteria setAgentCriteria(String action, String tableName) {

    Criteria crit = null;
    if ((action != null) && (action.contains("Agent"))) {

      if (action.equals("AgentInstalled")) {
        // AGENT_STATUS is tested with a bitwise AND against the status value and compared back to
        // the same value, the same pattern used for MACHINE_TYPE_LONG.
        Column updCol1 = Column.createFunction("AND", new Object[] {Column.getColumn(tableName, "AGENT_STATUS"), AgentInstallationStatus.INSTALLATION_SUCCESS.toValue()});
        updCol1.setType(Types.BIGINT);

        crit = new Criteria(updCol1, AgentInstallationStatus.INSTALLATION_SUCCESS.toValue(), QueryConstants.EQUAL);
      } else if (action.equals("AgentUnInstalled")) {
        Column updCol2 = Column.createFunction("AND", new Object[] {Column.getColumn(tableName, "AGENT_STATUS"), AgentInstallationStatus.UNINSTALLATION_SUCCESS.toValue()});
        updCol2.setType(Types.BIGINT);

        crit = new Criteria(updCol2, AgentInstallationStatus.UNINSTALLATION_SUCCESS.toValue(), QueryConstants.EQUAL);
      } else if (action.equals("AgentYetInstall")) {
        crit = new Criteria(Column.getColumn(tableName, "IS_AGENT"), "false", QueryConstants.EQUAL);
      } else if (action.equals("AgentInstallFailed")) {
        Column updCol3 = Column.createFunction("AND", new Object[] {Column.getColumn(tableName, "AGENT_STATUS"), AgentInstallationStatus.INSTALLATION_FAILED.toValue()});
        updCol3.setType(Types.BIGINT);

        crit = new Criteria(updCol3, AgentInstallationStatus.INSTALLATION_FAILED.toValue(), QueryConstants.EQUAL);
      } else if (action.equals("AgentUnInstallFailed")) {
        Column updCol4 = Column.createFunction("AND", new Object[] {Column.getColumn(tableName, "AGENT_STATUS"), AgentInstallationStatus.UNINSTALLATION_FAILED.toValue()});
        updCol4.setType(Types.BIGINT);

        crit = new Criteria(updCol4, AgentInstallationStatus.UNINSTALLATION_FAILED.toValue(), QueryConstants.EQUAL);
      } else if (action.equals("AgentUpgradeFailed")) {
        Column updCol5 = Column.createFunction("AND", new Object[] {Column.getColumn(tableName, "AGENT_STATUS"), AgentInstallationStatus.RE_INSTALL_UPGRADE_FAILURE.toValue()});
        updCol5.setType(Types.BIGINT);
        crit = new Criteria(updCol5, AgentInstallationStatus.RE_INSTALL_UPGRADE_FAILURE.toValue(), QueryConstants.EQUAL);

      }

    }

    return crit;
  }

  /**
   * To get the server count based on the machine type.
   *
   * @param machineType
   * @return
   */
  public static int getConfiguredServerCount(long[] machineType, boolean isAdapAlone) {
    int count = 0;
    String dbServerName = CommonUtil.getDBServerName();
    // Builds the count as SQL text, one bit test per flag joined by OR. Example for {16, 32} on
    // mysql with isAdapAlone true: SELECT COUNT(*) FROM AUDComputerEventRead WHERE
    // (MACHINE_TYPE_LONG&16=16 AND ISINHERITED=0 OR MACHINE_TYPE_LONG&32=32 AND ISINHERITED=0);
    // because AND binds tighter than OR, each flag term carries its own inherited filter. Other
    // databases get CAST(16 AS BIGINT) on the left side. The array needs at least one flag for the
    // parentheses to hold a condition.
    StringBuilder queryBuilder = new StringBuilder("SELECT COUNT(*) FROM ");
    queryBuilder.append(EVENT_DETAILS_TABLE);
    queryBuilder.append(" WHERE (");
    for (int i = 0; i < machineType.length; i++) {
      if (i > 0) {
        queryBuilder.append(" OR ");
      }
      queryBuilder.append("MACHINE_TYPE_LONG&");
      if (dbServerName.equalsIgnoreCase("mysql")) {
        queryBuilder.append(machineType[i]);
      } else {
        queryBuilder.append("CAST(");
        queryBuilder.append(machineType[i]);
        queryBuilder.append(" AS BIGINT)");
      }
      queryBuilder.append("=");
      queryBuilder.append(machineType[i]);
      if (isAdapAlone) {
        queryBuilder.append(" AND ISINHERITED=0");
      }
    }
    queryBuilder.append(")");
    // QueryUtil.getRowsCount runs the text and returns the count it reads back.
    count = QueryUtil.getRowsCount(queryBuilder.toString());
    return count;
  }

  /**
   * To get the server count of NAS.
   *
   * @return
   */
  public static int getConfiguredNasCount() {
    int count = 0;
    // Counts rows having any of these flags, inherited rows included because isAdapAlone is false,
    // and adds the number of enabled rows in AUDIsilonZoneDetails, which is a separate table not
    // covered by the flag query.
    long[] nasDevices = {256L, 524288L, 131072L, 4294967296L, 17179869184L, 274877906944L, SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED};
    count = getConfiguredServerCount(nasDevices, false)+getConfiguredIsilonCount();
    return count;
  }

  /**
   * To get the server count based on the machine type.
   *
   * @param machineType
   * @return
   */
  public static int getConfiguredServerCount(long[] machineType) {
    // The short form passes true, so only rows with ISINHERITED=0 are counted.
    return getConfiguredServerCount(machineType, true);
  }

  /**
   * To check if synced device Server already exits
   *
   * @param objectGuid
   * @return
   */
  public static boolean isConfiguredSyncedDevice(String objectGuid) {
    boolean isSyncedDevice = false;
    // The GUID is bound as a statement parameter; the row must have flag 16 and ISINHERITED=1, and
    // any count above zero returns true.
    String query = "SELECT COUNT(*) FROM "+EVENT_DETAILS_TABLE+" WHERE OBJECT_GUID= ? AND (MACHINE_TYPE_LONG &16=16) AND ISINHERITED=1";
    if (QueryUtil.getRowsCountPS(query, Arrays.asList(objectGuid)) > 0) {
      isSyncedDevice = true;
    }
    return isSyncedDevice;
  }

  /**
   * To get the servers with isInherited as true which are synced form the Other Product
   *
   * @return
   */
  public static int getConfiguredInheritedHostCount(long[] machineType, Object sourceProduct) {
    // Same text-building scheme as getConfiguredServerCount, but every flag term requires
    // ISINHERITED=1 and SOURCE_PRODUCT equal to a bound parameter. One copy of the product value
    // is added to params per flag, so the parameter list always matches the placeholders in order;
    // for {16, 32} the list holds the product twice. String.valueOf turns a null sourceProduct
    // into the text "null".
    int count = 0;
    String dbServerName = CommonUtil.getDBServerName();
    List<Object> params = new ArrayList<>();
    StringBuilder queryBuilder = new StringBuilder("SELECT COUNT(*) FROM ");
    queryBuilder.append(EVENT_DETAILS_TABLE);
    queryBuilder.append(" WHERE (");
    for (int i = 0; i < machineType.length; i++) {
      if (i > 0) {
        queryBuilder.append(" OR ");
      }
      queryBuilder.append("MACHINE_TYPE_LONG&");
      if (dbServerName.equalsIgnoreCase("mysql")) {
        queryBuilder.append(machineType[i]);
      } else {
        queryBuilder.append("CAST(");
        queryBuilder.append(machineType[i]);
        queryBuilder.append(" AS BIGINT)");
      }
      queryBuilder.append("=");
      queryBuilder.append(machineType[i]);
      queryBuilder.append(" AND ISINHERITED=1");
      queryBuilder.append(" AND SOURCE_PRODUCT=?");
      params.add(String.valueOf(sourceProduct));
    }
    queryBuilder.append(")");
    count = QueryUtil.getRowsCountPS(queryBuilder.toString(), params);
    return count;
  }

  /**
   * To get the count of print servers of the given machine type
   *
   * @param machineType
   * @return
   */
  public static int getPrintMemberServerCount(long machineType, boolean isAdapAlone) {
    // Counts rows that have both flag 68719476736 and the given flag. Example with 16 on mysql:
    // WHERE MACHINE_TYPE_LONG&68719476736=68719476736 AND MACHINE_TYPE_LONG&16=16. Any exception
    // is printed and 0 is returned.
    int count = 0;
    String dbServerName;
    try {
      dbServerName = CommonUtil.getDBServerName();
      String query = null;
      if (dbServerName.equalsIgnoreCase("mysql")) {
        query = "SELECT COUNT(*) FROM "+EVENT_DETAILS_TABLE+" WHERE MACHINE_TYPE_LONG&68719476736=68719476736 AND MACHINE_TYPE_LONG&" + machineType + "=" + machineType + "";
      } else {
        query = "SELECT COUNT(*) FROM "+EVENT_DETAILS_TABLE+" WHERE MACHINE_TYPE_LONG&CAST(68719476736 AS BIGINT)=68719476736 AND MACHINE_TYPE_LONG&CAST(" + machineType + " AS BIGINT)=" + machineType + "";
      }

      count = QueryUtil.getRowsCount(query);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return count;
  }

  public static int getPrintMemberServerCount(long machineType) {
    // Short form that passes true for isAdapAlone.
    return getPrintMemberServerCount(machineType, true);
  }

  /**
   * To get the print server count
   *
   * @return
   */
  public static int getPrintServerCount() {
    int count = 0;
    try {
      // Counts rows with flag 68719476736 alone, inherited rows included; any exception gives 0.
      count = getConfiguredServerCount(new long[] {68719476736L}, false);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return count;
  }

  /**
   * To get the configured server count together with NAS
   *
   * @param domainName
   * @param searchCriteria
   * @return
   */

  public static int getConfiguredServerCount(String domainName, String searchCriteria, String searchMsgCriteria, long[] machineType, Boolean gpoStatus, String action) {

    // Prepares three count queries and runs only one: the syslog table query when the flags
    // include 536870912/1073741824 or 4398046511104/8796093022208, otherwise the
    // AUDAmazonServerDetails query when they include 274877906944/549755813888, otherwise the main
    // query on the event table joined to the details table. The result is read from the column
    // aliased count_alias; any failure is printed and 0 is returned.
    int count_mickey = 0;
    Connection conn = null;
    DataSet dataSet = null;
    CommonUtil.getDBServerName();
    Table table = Table.getTable(EVENT_DETAILS_TABLE);

    SelectQuery sq = new SelectQueryImpl(table);
    try {
      // COUNT(*) is typed INTEGER and aliased so it can be read back by name below; the same
      // Column object is added to all three queries.
      Column function = Column.createFunction("COUNT", new Object[] {"*"});
      function.setDataType("INTEGER");
      function.setColumnAlias("count_alias");

      sq.addSelectColumn(function);

      Join sqJoin = new Join(EVENT_DETAILS_TABLE, COMP_DETAILS_TABLE,
              new String[] {"OBJECT_GUID"}, new String[] {"OBJECT_GUID"},
              Join.INNER_JOIN);

      sq.addJoin(sqJoin);
      Criteria crit = null;
      // The machine-type filter starts the chain, and domain, agent and OS filters are ANDed onto
      // it; the main query therefore needs at least one flag.
      crit = setMachineTypeCriteria(crit, machineType,EVENT_DETAILS_TABLE);

      crit = crit.and(new Criteria(Column.getColumn(COMP_DETAILS_TABLE, "DOMAIN_NAME"),
              domainName,
              QueryConstants.EQUAL));

      crit = crit.and(setAgentCriteria(action, EVENT_DETAILS_TABLE));
      crit = crit.and(setOSCriteria(action, COMP_DETAILS_TABLE));
      if (searchCriteria != null) {
        // With isWorkGroup false, getCritFromSearchCriteria only appends to the existing chain.
        crit = getCritFromSearchCriteria(searchCriteria, crit, false);
      }
      if (searchMsgCriteria != null) {
        int i = 0;
      }
      if (gpoStatus != null) {
        crit = crit.and(new Criteria(Column.getColumn(EVENT_DETAILS_TABLE, "GPO_STATUS"), gpoStatus,
                QueryConstants.EQUAL));
      }
      sq.setCriteria(crit);
      //Check the machine_type for syslog based NAS devices and query AUDSyslogServerDetails for count
      Boolean isNAS = false;
      Table table1 = Table.getTable("AUDSyslogServerDetails");
      SelectQuery sq1 = new SelectQueryImpl(table1);

      // The first matching flag decides; whichever flag of a pair matched, both flags of that pair
      // go into the SERVER_TYPE filter, compared as strings, together with IS_CONFIGURED=1 and the
      // domain. Search, agent and OS filters are not applied to this query, and break stops after
      // the first match.
      for (int i = 0; i < machineType.length; i++) {
        if (machineType[i] == 536870912L || machineType[i] == 1073741824L) {
          sq1.addSelectColumn(function);
          Criteria crit1 = null;
          Criteria crit2 = null;
          Criteria crit3 = null;
          Criteria crit4 = null;
          crit1 = new Criteria(Column.getColumn("AUDSyslogServerDetails", "SERVER_TYPE"),
                  String.valueOf(536870912L),
                  QueryConstants.EQUAL);
          crit1 = crit1.or(new Criteria(Column.getColumn("AUDSyslogServerDetails", "SERVER_TYPE"),
                  String.valueOf(1073741824L),
                  QueryConstants.EQUAL));
          crit2 = new Criteria(Column.getColumn("AUDSyslogServerDetails", "IS_CONFIGURED"),
                  Integer.valueOf(1),
                  QueryConstants.EQUAL);
          crit3 = new Criteria(Column.getColumn("AUDSyslogServerDetails", "DOMAIN_NAME"),
                  domainName,
                  QueryConstants.EQUAL);
          crit4 = crit1.and(crit2).and(crit3);
          sq1.setCriteria(crit4);
          isNAS = true;
          break;
        }
        else if (machineType[i] == 4398046511104L || machineType[i] == 8796093022208L) {
          sq1.addSelectColumn(function);
          Criteria crit1 = null;
          Criteria crit2 = null;
          Criteria crit3 = null;
          Criteria crit4 = null;
          crit1 = new Criteria(Column.getColumn("AUDSyslogServerDetails", "SERVER_TYPE"),
                  String.valueOf(4398046511104L),
                  QueryConstants.EQUAL);
          crit1 = crit1.or(new Criteria(Column.getColumn("AUDSyslogServerDetails", "SERVER_TYPE"),
                  String.valueOf(8796093022208L),
                  QueryConstants.EQUAL));
          crit2 = new Criteria(Column.getColumn("AUDSyslogServerDetails", "IS_CONFIGURED"),
                  Integer.valueOf(1),
                  QueryConstants.EQUAL);
          crit3 = new Criteria(Column.getColumn("AUDSyslogServerDetails", "DOMAIN_NAME"),
                  domainName,
                  QueryConstants.EQUAL);
          crit4 = crit1.and(crit2).and(crit3);
          sq1.setCriteria(crit4);
          isNAS = true;
          break;
        }

      }
      //Check the machine_type with AmazonFsx and query AUDAmazonServerDetails for count
      Boolean isAmazonFsx = false;
      Table table2 = Table.getTable("AUDAmazonServerDetails");
      SelectQuery sq2 = new SelectQueryImpl(table2);

      // The FSx-style query filters on domain only, plus the search string with its first
      // ADSMComputerGeneralDetails.NAME reference rewritten to
      // AUDAmazonServerDetails.FILESYSTEM_NAME, so a name search matches file system names in that
      // table.
      for (int j = 0; j < machineType.length; j++) {
        if (machineType[j] == 274877906944L || machineType[j] == 549755813888L) {
          sq2.addSelectColumn(function);
          Criteria crit1 = null;

          crit1 = new Criteria(Column.getColumn("AUDAmazonServerDetails", "DOMAIN_NAME"),
                  domainName,
                  QueryConstants.EQUAL);

          isAmazonFsx = true;
          if (searchCriteria != null) {
            String searchname = searchCriteria.replaceFirst("ADSMComputerGeneralDetails.NAME", "AUDAmazonServerDetails.FILESYSTEM_NAME");
            crit1 = getCritFromSearchCriteria(searchname, crit1, false);
          }
          sq2.setCriteria(crit1);
          break;
        }
      }

      conn = RelationalAPI.getInstance().getConnection();
      // Order of precedence: syslog query, then the AUDAmazonServerDetails query, then the main
      // query; a flag list matching both special cases uses the syslog count.
      if (isNAS) {
        dataSet = RelationalAPI.getInstance().executeQuery(sq1, conn);
      } else if (isAmazonFsx) {
        dataSet = RelationalAPI.getInstance().executeQuery(sq2, conn);

      } else {
        dataSet = RelationalAPI.getInstance().executeQuery(sq, conn);
      }
      // A COUNT query yields one row; the loop keeps the value of the last row read.
      while (dataSet.next()) {
        count_mickey = ((Number) dataSet.getValue("count_alias")).intValue();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The data set and the connection are closed in separate try blocks so a failure closing the
      // first still lets the second close.
      try {
        if (dataSet != null) {
          dataSet.close();
        }
      } catch (SQLException e) {
        e.printStackTrace();
      }
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
    return count_mickey;
  }

  /**
   * "macOS" gives OPERATING_SYSTEM IN the MacOsConstants.MACOSSTRINGS values, and "windowsOS"
   * gives a LIKE on "*Windows*", using "*" as the wildcard as getCritFromSearchCriteria also does;
   * any other action, or null, returns null.
   */
  private static Criteria setOSCriteria(String action, String table) {
    Criteria crit = null;
    if ((action != null) && (action.equals("macOS"))) {
      Column updCol1 = Column.getColumn(table, "OPERATING_SYSTEM");
      crit = new Criteria(updCol1, MacOsConstants.MACOSSTRINGS, QueryConstants.IN);

    } else if ((action != null) && (action.equals("windowsOS"))) {
      Column updCol1 = Column.getColumn(table, "OPERATING_SYSTEM");
      crit = new Criteria(updCol1, "*Windows*", QueryConstants.LIKE);

    }
    return crit;
  }

  /**
   * To check if member Server already exits
   *
   * @param objectGuid
   * @return
   */
  public static boolean isConfiguredMemberServer(String objectGuid) {
    // Short form that passes true, so inherited rows are ignored.
    return isConfiguredMemberServer(objectGuid, true);
  }

  public static boolean isConfiguredMemberServer(String objectGuid, boolean isAdapAlone) {
    boolean isMemberServer = false;
    // Either flag 16 or flag 32 matches; the ISINHERITED=0 suffix sits outside the parenthesised
    // OR, so it applies to both flags.
    String query = "SELECT COUNT(*) FROM "+EVENT_DETAILS_TABLE+" WHERE OBJECT_GUID= ?"
            + " AND (MACHINE_TYPE_LONG &16=16 OR MACHINE_TYPE_LONG&32=32)";
    if(isAdapAlone) {
      query += " AND ISINHERITED=0";
    }
    if (QueryUtil.getRowsCountPS(query, Arrays.asList(objectGuid)) > 0) {
      isMemberServer = true;
    }
    return isMemberServer;

  }

  /**
   * To check if print Server already exits
   *
   * @param msId
   * @return
   */
  public static boolean isEnabledPrintServer(Object msId) {
    // Looks the computer up by COMPUTER_ID instead of OBJECT_GUID and tests flag 68719476736,
    // casting the literal to BIGINT on every database other than mysql.
    boolean isPrintServer = false;
    String dbServerName = CommonUtil.getDBServerName();
    String query = null;
    if (dbServerName.equalsIgnoreCase("mysql")) {
      query = "SELECT COUNT(*) FROM "+EVENT_DETAILS_TABLE+" WHERE COMPUTER_ID= ?"
              + " AND (MACHINE_TYPE_LONG&68719476736=68719476736)";
    } else {
      query = "SELECT COUNT(*) FROM "+EVENT_DETAILS_TABLE+" WHERE COMPUTER_ID= ?"
              + " AND (MACHINE_TYPE_LONG&CAST(68719476736 AS BIGINT)=68719476736)";
    }
    if (QueryUtil.getRowsCountPS(query, Arrays.asList(msId)) > 0) {
      isPrintServer = true;
    }
    return isPrintServer;

  }

  /**
   * To check if member Server already exits
   *
   * @param objectGuid
   * @return
   */
  public static boolean isEnableddMemberServer(String objectGuid, boolean isAdapAlone) {
    // Tests flag 16 only, whereas isConfiguredMemberServer also accepts 32; getMachineTypes maps
    // tile 16 with action Enable to 16 and Disable to 32.
    boolean isMemberServer = false;
    String query = "SELECT COUNT(*) FROM "+EVENT_DETAILS_TABLE+" WHERE OBJECT_GUID=  ?"
            + " AND (MACHINE_TYPE_LONG &16=16)";
    if(isAdapAlone) {
      query += " AND ISINHERITED=0";
    }
    if (QueryUtil.getRowsCountPS(query, Arrays.asList(objectGuid)) > 0) {
      isMemberServer = true;
    }
    return isMemberServer;

  }

  /**
   * Short form that passes true, so inherited rows are ignored.
   */
  public static boolean isEnableddMemberServer(String objectGuid) {
    return isEnableddMemberServer(objectGuid, true);
  }

  /**
   * To check if print Server already exits
   *
   * @param objectGuid
   * @return
   */
  public static boolean isConfiguredPrintServer(String objectGuid) {
    // Same test as isEnabledPrintServer but keyed on OBJECT_GUID.
    boolean isPrintServer = false;
    String dbServerName = CommonUtil.getDBServerName();
    String query = null;
    if (dbServerName.equalsIgnoreCase("mysql")) {
      query = "SELECT COUNT(*) FROM "+EVENT_DETAILS_TABLE+" WHERE OBJECT_GUID= ?"
              + " AND (MACHINE_TYPE_LONG&68719476736=68719476736)";
    } else {
      query = "SELECT COUNT(*) FROM "+EVENT_DETAILS_TABLE+" WHERE OBJECT_GUID= ?"
              + " AND (MACHINE_TYPE_LONG&CAST(68719476736 AS BIGINT)=68719476736)";
    }
    if (QueryUtil.getRowsCountPS(query, Arrays.asList(objectGuid)) > 0) {
      isPrintServer = true;
    }
    return isPrintServer;

  }

  /**
   * To check if file Server already exits
   *
   * @param objectGuid
   * @return
   */
  public static boolean isConfiguredFileServer(String objectGuid) {
    return isConfiguredFileServer(objectGuid, true);
  }

  /**
   * To check if file Server already exits
   *
   * @param objectGuid
   * @return
   */
  public static boolean isConfiguredFileServer(String objectGuid, boolean isAdapAlone) {
    // Flag 4 or flag 8 matches, the pair getMachineTypes returns for tile 4; ISINHERITED=0 is
    // appended when isAdapAlone is true.
    boolean isMemberServer = false;
    String query = "SELECT COUNT(*) FROM "+EVENT_DETAILS_TABLE+" WHERE OBJECT_GUID= ?"
            + " AND (MACHINE_TYPE_LONG&4=4"
            + " OR MACHINE_TYPE_LONG&8=8)";
    if(isAdapAlone) {
      query += " AND ISINHERITED=0";
    }
    if (QueryUtil.getRowsCountPS(query, Arrays.asList(objectGuid)) > 0) {
      isMemberServer = true;
    }
    return isMemberServer;

  }

  /**
   * To check if cluster Server already exits
   *
   * @param objectGuid
   * @return
   */
  public static boolean isConfiguredClusterServer(String objectGuid) {
    // Flag 64 or 128, with no ISINHERITED filter, so inherited rows count too.
    boolean isMemberServer = false;
    String query = "SELECT COUNT(*) FROM "+EVENT_DETAILS_TABLE+" WHERE OBJECT_GUID= ?"
            + " AND (MACHINE_TYPE_LONG &64=64"
            + " OR MACHINE_TYPE_LONG&128=128)";
    if (QueryUtil.getRowsCountPS(query, Arrays.asList(objectGuid)) > 0) {
      isMemberServer = true;
    }
    return isMemberServer;

  }

  public static boolean isConfiguredNetAppFiler(String objectGuid) {
    boolean isMemberServer = false;
    // Flag 256 or 512, with no ISINHERITED filter.
    String query = "SELECT COUNT(*) FROM "+EVENT_DETAILS_TABLE+" WHERE OBJECT_GUID= ?"
            + " AND (MACHINE_TYPE_LONG &256=256"
            + " OR MACHINE_TYPE_LONG&512=512)";
    if (QueryUtil.getRowsCountPS(query, Arrays.asList(objectGuid)) > 0) {
      isMemberServer = true;
    }
    return isMemberServer;

  }

  public static boolean isConfiguredHitachiNAS(String objectGuid) {
    boolean isMemberServer = false;
    // These flags exceed the int range, so outside mysql both literals are cast to BIGINT before
    // the AND.
    String dbServerName = CommonUtil.getDBServerName();
    String query = null;
    if (dbServerName.equalsIgnoreCase("mysql")) {
      query = "SELECT COUNT(*) FROM "+EVENT_DETAILS_TABLE+" WHERE OBJECT_GUID= ?"
              + " AND (MACHINE_TYPE_LONG&4294967296=4294967296"
              + " OR MACHINE_TYPE_LONG&8589934592=8589934592)";
    } else {
      query = "SELECT COUNT(*) FROM "+EVENT_DETAILS_TABLE+" WHERE OBJECT_GUID= ?"
              + " AND (MACHINE_TYPE_LONG&CAST(4294967296 AS BIGINT)=4294967296"
              + " OR MACHINE_TYPE_LONG&CAST(8589934592 AS BIGINT)=8589934592)";

    }
    if (QueryUtil.getRowsCountPS(query, Arrays.asList(objectGuid)) > 0) {
      isMemberServer = true;
    }
    return isMemberServer;

  }

  public static boolean isConfiguredEMCServer(String objectGuid) {
    boolean isMemberServer = false;
    // Flag 131072 or 262144, with no ISINHERITED filter.
    String query = "SELECT COUNT(*) FROM "+EVENT_DETAILS_TABLE+" WHERE OBJECT_GUID= ?"
            + " AND (MACHINE_TYPE_LONG&131072=131072"
            + " OR MACHINE_TYPE_LONG&262144=262144)";
    if (QueryUtil.getRowsCountPS(query, Arrays.asList(objectGuid)) > 0) {
      isMemberServer = true;
    }
    return isMemberServer;

  }

  public static boolean isConfiguredEvntCollector(String objectGuid) {
    boolean isMemberServer = false;
    // Flag 1024 or 2048, the pair getMachineTypes returns for tile 1024.
    String query = "SELECT COUNT(*) FROM "+EVENT_DETAILS_TABLE+" WHERE OBJECT_GUID= ?"
            + " AND (MACHINE_TYPE_LONG&1024=1024"
            + " OR MACHINE_TYPE_LONG&2048=2048)";
    if (QueryUtil.getRowsCountPS(query, Arrays.asList(objectGuid)) > 0) {
      isMemberServer = true;
    }
    return isMemberServer;

  }

  /**
   * To check if the server is a file server and is added if so then retuns true
   *
   * @param serverName
   * @return
   */
  public static boolean isFileServerEnabled(String serverName) {
    // Matches on the computer NAME in the details table instead of a GUID, so same-named computers
    // in different domains all count; the flags 4, 256 and 524288 are the values getMachineTypes
    // returns for Enable on tiles 4 and 256. Any exception leaves the result false.
    boolean isFileServerEnabled = false;
    int count = 0;
    Connection conn = null;
    DataSet dataSet = null;
    Table table = Table.getTable(EVENT_DETAILS_TABLE);

    SelectQuery sq = new SelectQueryImpl(table);
    try {
      Column function = Column.createFunction("COUNT", new Object[] {"*"});
      function.setDataType("INTEGER");
      function.setColumnAlias("count_alias");

      sq.addSelectColumn(function);

      Join sqJoin = new Join(EVENT_DETAILS_TABLE, COMP_DETAILS_TABLE,
              new String[] {"OBJECT_GUID"}, new String[] {"OBJECT_GUID"},
              Join.INNER_JOIN);

      sq.addJoin(sqJoin);
      Criteria crit1 = new Criteria(Column.getColumn(COMP_DETAILS_TABLE, "NAME"), serverName,
              QueryConstants.EQUAL);
      // adding machine type criteria for file servers
      Criteria crit2 = null;
      // setMachineTypeCriteria starts a new criteria here because crit2 is null, producing three
      // ORed bit tests that the name filter is then ANDed with.
      crit2 = setMachineTypeCriteria(crit2, new long[] {4L, 256L, 524288L},EVENT_DETAILS_TABLE);
      sq.setCriteria(crit1.and(crit2));
      conn = RelationalAPI.getInstance().getConnection();
      dataSet = RelationalAPI.getInstance().executeQuery(sq, conn);
      while (dataSet.next()) {
        count = ((Number) dataSet.getValue("count_alias")).intValue();
      }
      if (count > 0) {
        isFileServerEnabled = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (dataSet != null) {
          dataSet.close();
        }
      } catch (SQLException e) {
        e.printStackTrace();
      }
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
    return isFileServerEnabled;
  }

  /**
   * To get the recent schedule id of Member Server based on the machine types
   *
   * @param machineType
   * @return
   */
  public static long getRecentMSScheduleId(long[] machineType) {
    // Returns MAX(SCHEDULE_ID) over rows having one of the given flags while having none of 4, 8,
    // 64 or 128. Example for {16}: WHERE (MACHINE_TYPE_LONG&16=16 AND MACHINE_TYPE_LONG&4!=4 AND
    // MACHINE_TYPE_LONG&8!=8 AND MACHINE_TYPE_LONG&64!=64 AND MACHINE_TYPE_LONG&128!=128). No CAST
    // is added on any database. When no row matches, MAX is NULL and JDBC getLong reads it as 0.
    long scheduleId = 0;
    StringBuilder queryBuilder = new StringBuilder("SELECT MAX(SCHEDULE_ID) FROM ");
    queryBuilder.append(EVENT_DETAILS_TABLE);
    queryBuilder.append(" WHERE (");
    for (int i = 0; i < machineType.length; i++) {
      if (i > 0) {
        queryBuilder.append(" OR ");
      }
      queryBuilder.append("MACHINE_TYPE_LONG&");
      queryBuilder.append(machineType[i]);
      queryBuilder.append("=");
      queryBuilder.append(machineType[i]);
    }
    // The exclusion tests are appended once, after the last flag term.
    queryBuilder.append(" AND MACHINE_TYPE_LONG&4!=4 AND "
            + "MACHINE_TYPE_LONG&8!=8 AND "
            + "MACHINE_TYPE_LONG&64!=64 AND "
            + "MACHINE_TYPE_LONG&128!=128");
    queryBuilder.append(")");

    Connection connection = null;
    Statement statement = null;
    ResultSet resultSet = null;
    try {
      connection = RelationalAPI.getInstance().getConnection();
      statement = connection.createStatement();
      // The first argument is a description string passed to QueryUtil along with the statement.
      resultSet = QueryUtil.executeQuery("Getting Latest Schedule Id from Computer Configuration", statement, queryBuilder.toString());
      while (resultSet.next()) {
        scheduleId = resultSet.getLong(1);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Resources are closed in reverse order of opening and close failures are ignored, so the
      // schedule id read so far is still returned.
      try {
        if (resultSet != null) {
          resultSet.close();
        }
      } catch (SQLException e) {
      }
      try {
        if (statement != null) {
          statement.close();
        }
      } catch (SQLException e) {
      }
      try {
        if (connection != null) {
          connection.close();
        }
      } catch (SQLException e) {
      }
    }
    return scheduleId;
  }

  public static ArrayList getConfiguredServersExceptSyncedDevice(String domainName, HashMap addnParamsMap, String searchCriteria, String searchMsgCriteria, Long scheduleId, long[] machineTypes, Integer count) {
    // Passes skipSyncedDevice true, which makes buildQuery add ISINHERITED=0.
    return getConfiguredServers(domainName, addnParamsMap, searchCriteria, searchMsgCriteria, scheduleId, machineTypes, count, true);
  }

  public static ArrayList getConfiguredServers(String domainName, HashMap addnParamsMap, String searchCriteria, String searchMsgCriteria, Long scheduleId, long[] machineTypes, Integer count) {
    // Passes skipSyncedDevice false, so inherited rows are listed too.
    return getConfiguredServers(domainName, addnParamsMap, searchCriteria, searchMsgCriteria, scheduleId, machineTypes, count, false);
  }

  /**
   * To get the list Configured Servers based on the machine types.
   *
   * @param domainName
   * @param machineTypes
   * @return
   */
  public static ArrayList getConfiguredServers(String domainName, HashMap addnParamsMap, String searchCriteria, String searchMsgCriteria, Long scheduleId, long[] machineTypes, Integer count, boolean skipSyncedDevice) {
    // Uses the buildQuery overload without an action argument, so no agent, OS, print-server or
    // event-collector adjustments apply. Each result row becomes a Properties object added to the
    // returned list; any exception is printed and the rows collected so far are returned.
    ArrayList serverList = new ArrayList();
    SelectQuery query = ServerConfigAPI.buildQuery(domainName, addnParamsMap, searchCriteria, searchMsgCriteria, scheduleId, machineTypes,  null, skipSyncedDevice);
    Connection connection = null;
    DataSet dataSet = null;
    try {
      Properties msProps;
      connection = RelationalAPI.getInstance().getConnection();
      dataSet = RelationalAPI.getInstance().executeQuery(query, connection);
      while (dataSet.next()) {
        msProps = new Properties();
        String name = (String) dataSet.getValue("NAME");
        msProps.put("COMPUTER_NAME", name);
        msProps.put("DOMAIN_NAME", (String) dataSet.getValue("DOMAIN_NAME"));
        // Numeric columns are read through Number so the value is converted to long or int
        // whatever numeric type the data set returns.
        msProps.put("COMPUTER_ID", ((Number) dataSet.getValue("COMPUTER_ID")).longValue());
        msProps.put("TIME_READ", ((Number) dataSet.getValue("TIME_READ")).longValue());
        msProps.put("RECENT_EVENT_TIME", ((Number) dataSet.getValue("RECENT_EVENT_TIME")).longValue());
        msProps.put("TIME_PERIOD", ((Number) dataSet.getValue("TIME_PERIOD")).longValue());
        msProps.put("SCHEDULE_ID", ((Number) dataSet.getValue("SCHEDULE_ID")).longValue());
        msProps.put("OBJECT_GUID", (String) dataSet.getValue("OBJECT_GUID"));
        msProps.put("ISINHERITED", ((Number) dataSet.getValue("ISINHERITED")).intValue());
        msProps.put("IS_DELETED", ((Number) dataSet.getValue("IS_DELETED")).intValue());
        msProps.put("IS_MANUALLY_DISABLED_DELETED", ((dataSet.getValue("IS_MANUALLY_DISABLED_DELETED")).toString()));

        String msg = (String) dataSet.getValue("MESSAGE");
        // Properties, being a Hashtable, throws on a null value, so a missing MESSAGE is stored as
        // "-".
        if (msg == null) {
          msg = "-";
        }
        msProps.put("MESSAGE", msg);
        long machineType = ((Number) dataSet.getValue("MACHINE_TYPE_LONG")).longValue();
        msProps.put("MACHINE_TYPE", machineType);
        // Each flag group is checked separately, so a row can be enriched by several blocks; both
        // NetApp blocks write NETAPP_DETAILS, and when both match the second value replaces the
        // first.
        if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(256L, 512L))) {
          Properties netApp = NetappFilerHandler.getNetAppDetails((String) msProps.get("OBJECT_GUID"));
          msProps.put("NETAPP_DETAILS", netApp);
        }
        if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(524288L, 1048576L))) {
          Properties netApp = NetAppVserverDBHandler.getProperties((String) msProps.get("OBJECT_GUID"));
          msProps.put("NETAPP_DETAILS", netApp);
        }
        if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(131072L, 262144L))) {
          Hashtable<String, Object> cifsTable = EMCHandler.getCifsDetails((String) msProps.get("OBJECT_GUID"), (String) msProps.get("COMPUTER_NAME"), (String) msProps.get("DOMAIN_NAME"));
          EMCHandler.getCifsDMDetails(cifsTable);
          msProps.put("EMC_CIFS_DETAILS", cifsTable);
        }
        // The map itself is handed to EventCollectorHandler and PrintSystemAPI instead of
        // receiving a return value.
        if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(1024L, 2048L))) {
          EventCollectorHandler.getCollectorDetails(msProps);
        }
        if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(68719476736L, 137438953472L))) {
          PrintSystemAPI.fillPrintServerDetails(msProps);

        }
        serverList.add(msProps);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (dataSet != null) {
          dataSet.close();
        }
      } catch (SQLException e) {
        e.printStackTrace();
      }
      try {
        if (connection != null) {
          connection.close();
        }
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
    return serverList;
  }

  public static SelectQuery buildQuery(String domainName, HashMap addnParamsMap, String searchCriteria, String searchMsgCriteria, Long scheduleId, long[] machineTypes, Boolean gpoStatus, String action) {
    // Delegates with skipSynceddevice false, so inherited rows are not excluded.
    return buildQuery(domainName, addnParamsMap, searchCriteria, searchMsgCriteria, scheduleId, machineTypes, gpoStatus, false, action);
  }

  /**
   * To build the query based on the column names table names and the selected
   * machine types.
   *
   * @param domainName
   * @param addnParamsMap
   * @param machineTypes
   * @return
   */
  public static SelectQuery buildQuery(String domainName, HashMap addnParamsMap, String searchCriteria, String searchMsgCriteria, Long scheduleId, long[] machineTypes, Boolean gpoStatus, boolean skipSynceddevice, String action) {

    // Builds the list query in four steps: select columns from the parallel arrays, joins,
    // criteria, then optional sort and range from addnParamsMap. machineTypes must hold at least
    // one flag because machineTypes[0] is read; an exception is printed and the query built up to
    // that point is returned, without criteria if it failed before setCriteria.
    Table table = Table.getTable(EVENT_DETAILS_TABLE);
    SelectQuery sq = new SelectQueryImpl(table);
    try {
      CommonUtil.getDBServerName();
      String serverType = null;
      boolean isPrintServer = false;
      if(addnParamsMap != null && addnParamsMap.containsKey("serverType")) {
         serverType = (String)addnParamsMap.get("serverType");
      }
      Column col = null;
      // When the first requested flag is an event-collector flag (1024 or 2048), the time and
      // message columns come from AUDEvntCollectorDetails, joined further down; when serverType is
      // "ps", RECENT_EVENT_TIME comes from AUDNonSecurityLogEventRead, joined in the print-server
      // block. Only machineTypes[0] decides the collector case.
      for (int i = 0; i < TABLE_NAMES.length; i++) {
        Table table1 = Table.getTable(TABLE_NAMES[i]);
        if(MachineTypeUtil.checkMachineTypeExists(machineTypes[0], Arrays.asList(1024L, 2048L))) {
          // event collectors read these columns from the collector details table
          if(COLUMN_NAMES[i].equalsIgnoreCase("TIME_READ") || COLUMN_NAMES[i].equalsIgnoreCase("EVENT_READ") || COLUMN_NAMES[i].equalsIgnoreCase("RECENT_EVENT_TIME") || COLUMN_NAMES[i].equalsIgnoreCase("MESSAGE")) {
            table1 = Table.getTable("AUDEvntCollectorDetails");
          }
        } else if(serverType != null && serverType.equalsIgnoreCase("ps") && COLUMN_NAMES[i].equalsIgnoreCase("RECENT_EVENT_TIME")) {
          table1 = Table.getTable("AUDNonSecurityLogEventRead");
        }
        // The comparison is by reference; it matches because the array entry and this text are the
        // same compile-time literal, which Java interns, so the entry must stay a literal for the
        // alias handling to work.
        if (COLUMN_NAMES[i] == "MACHINE_TYPE_LONG AS MACHINE_TYPE") {
          // The clone receives the alias MACHINE_TYPE, leaving the column object returned by
          // getColumn unchanged.
          col = (Column) Column.getColumn(table1.getTableName(), "MACHINE_TYPE_LONG").clone();
          col.setColumnAlias("MACHINE_TYPE");
        } else {
          col = Column.getColumn(table1.getTableName(), COLUMN_NAMES[i]);
        }
        sq.addSelectColumn(col);
      }

      // The inner join drops event rows that have no details row; the left join keeps computers
      // without an agent row, whose agent columns then read null.
      Join sqJoin = new Join(EVENT_DETAILS_TABLE, COMP_DETAILS_TABLE,
              new String[] {"OBJECT_GUID"}, new String[] {"OBJECT_GUID"},
              Join.INNER_JOIN);

      Join sqJoin1 = new Join(EVENT_DETAILS_TABLE, AGENT_DETAILS_TABLE,
              new String[] {"OBJECT_GUID"}, new String[] {"OBJECT_GUID"},
              Join.LEFT_JOIN);
      sq.addJoin(sqJoin);
      sq.addJoin(sqJoin1);
      
      if(MachineTypeUtil.checkMachineTypeExists(machineTypes[0], Arrays.asList(1024L, 2048L))) {
        Join sqJoin2 = new Join(EVENT_DETAILS_TABLE, "AUDEvntCollectorDetails",
                new String[] {"OBJECT_GUID"}, new String[] {"OBJECT_GUID"},
                Join.LEFT_JOIN);
        sq.addJoin(sqJoin2);
      }
      Criteria crit = null;
      
      if(serverType != null && serverType.equalsIgnoreCase("ps")) {
        isPrintServer = true;
      }
      // Machine-type tests start the criteria, and each filter below is ANDed onto them.
      crit = setMachineTypeCriteria(crit, machineTypes,EVENT_DETAILS_TABLE);
      
      // Print servers are reached through AUDNonSecurityLogComputers on OBJECT_GUID and then
      // AUDNonSecurityLogEventRead on COMPUTER_ID, and only read rows with LOG_FILE_ID equal to
      // NonSecurityLogUtil.PRINTER_LOG_ID are kept.
      if(isPrintServer) {
         Join sqJoin2 = new Join(EVENT_DETAILS_TABLE, "AUDNonSecurityLogComputers",
                new String[] {"OBJECT_GUID"}, new String[] {"OBJECT_GUID"},
                Join.INNER_JOIN);
         sq.addJoin(sqJoin2);
        Join sqJoin3 = new Join("AUDNonSecurityLogComputers", "AUDNonSecurityLogEventRead",
                new String[] {"COMPUTER_ID"}, new String[] {"COMPUTER_ID"},
                Join.INNER_JOIN);
         sq.addJoin(sqJoin3);
        crit = crit.and(new Criteria(new Column("AUDNonSecurityLogEventRead", "LOG_FILE_ID"), NonSecurityLogUtil.PRINTER_LOG_ID,
          QueryConstants.EQUAL));
      }

      // A null domain leaves out the domain filter, so all domains are listed.
      if (null != domainName) {
      crit = crit.and(new Criteria(Column.getColumn(COMP_DETAILS_TABLE, "DOMAIN_NAME"),
              domainName,
              QueryConstants.EQUAL));
      }
      crit = crit.and(setAgentCriteria(action, EVENT_DETAILS_TABLE));
      crit = crit.and(setOSCriteria(action, COMP_DETAILS_TABLE));
      if (searchCriteria != null) {
        crit = getCritFromSearchCriteria(searchCriteria, crit, false);
      }
      if (searchMsgCriteria != null) {
        int i = 0;
      }
      if (scheduleId != null) {
        crit = crit.and(new Criteria(Column.getColumn(EVENT_DETAILS_TABLE, "SCHEDULE_ID"), scheduleId,
                QueryConstants.EQUAL));
      }

      if (gpoStatus != null) {
        crit = crit.and(new Criteria(Column.getColumn(EVENT_DETAILS_TABLE, "GPO_STATUS"), gpoStatus,
                QueryConstants.EQUAL));
      }
      if(skipSynceddevice) {
        // Excludes rows with ISINHERITED other than 0 when skipSynceddevice is true.
        crit = crit.and(new Criteria(Column.getColumn(EVENT_DETAILS_TABLE, "ISINHERITED"), Integer.valueOf(0),
                QueryConstants.EQUAL));
      }

      // Sorting and paging come from the map: tableName defaults to the details table, sortOrder
      // "ASC" (in any case) sorts ascending and any other or missing value descending, and
      // sortColumn names the column. A non-empty map must carry startIndex, which is unboxed here;
      // a range is set only when noOfObjects is present.
      if ((addnParamsMap != null) && !addnParamsMap.isEmpty()) {
        String tableName = (String) addnParamsMap.get("tableName");
        if (tableName == null) {
          tableName = COMP_DETAILS_TABLE;
        }
        Boolean order = false;
        if ((addnParamsMap.get("sortOrder") != null) && ((String) addnParamsMap.get("sortOrder")).equalsIgnoreCase("ASC")) {
          order = true;
        }
        sq.addSortColumn(new SortColumn(Column.getColumn(tableName, (String) addnParamsMap.get("sortColumn")), order));
        final int startIndex = (Integer) addnParamsMap.get("startIndex");
        if (addnParamsMap.get("noOfObjects") != null) {
          sq.setRange(new Range(startIndex, (Integer) addnParamsMap.get("noOfObjects")));
        }
      }
      // Criteria are set last so every filter appended above is part of the query.
      sq.setCriteria(crit);
    } catch (final Exception e) {
      e.printStackTrace();
    }
    return sq;
  }

  /**
   * To build the query for the Configured Servers based on the machine types.
   *
   * @param domainName
   * @param addnParamsMap
   * @param machineTypes
   * @return
   */
  public static SelectQuery buildQuery(String domainName, HashMap addnParamsMap, String searchCriteria, String searchMsgCriteria, Long scheduleId, long[] machineTypes, Boolean gpoStatus, boolean skipSynceddevice) {

    // Same select list and joins as the overload above, without the event-collector and
    // print-server column changes and without agent or OS filters; its machine-type loop repeats
    // the logic of setMachineTypeCriteria inline.
    Table table = Table.getTable(EVENT_DETAILS_TABLE);
    SelectQuery sq = new SelectQueryImpl(table);
    try {
      String dbServerName = CommonUtil.getDBServerName();

      Column col = null;
      for (int i = 0; i < TABLE_NAMES.length; i++) {
        String tableName = TABLE_NAMES[i];
        final Table table1 = Table.getTable(TABLE_NAMES[i]);
        // Reference comparison with the literal, as in the overload above; the matching entry is
        // added as MACHINE_TYPE_LONG aliased MACHINE_TYPE.
        if (COLUMN_NAMES[i] == "MACHINE_TYPE_LONG AS MACHINE_TYPE") {
          col = (Column) Column.getColumn(table1.getTableName(), "MACHINE_TYPE_LONG").clone();
          col.setColumnAlias("MACHINE_TYPE");
        } else {
          col = Column.getColumn(table1.getTableName(), COLUMN_NAMES[i]);
        }
        sq.addSelectColumn(col);
      }

      Join sqJoin = new Join(EVENT_DETAILS_TABLE, COMP_DETAILS_TABLE,
              new String[] {"OBJECT_GUID"}, new String[] {"OBJECT_GUID"},
              Join.INNER_JOIN);

      Join sqJoin1 = new Join(EVENT_DETAILS_TABLE, AGENT_DETAILS_TABLE,
              new String[] {"OBJECT_GUID"}, new String[] {"OBJECT_GUID"},
              Join.LEFT_JOIN);
      sq.addJoin(sqJoin);
      sq.addJoin(sqJoin1);
      Criteria crit = null;
      // First flag ANDed onto the (null) crit, later flags ORed; mssql casts the flag to BIGINT,
      // mysql and other databases use it as it stands.
      for (int i = 0; i < machineTypes.length; i++) {

        if (dbServerName.equalsIgnoreCase("mysql")) {
          Column updCol6 = Column.createFunction("AND", new Object[] {Column.getColumn(EVENT_DETAILS_TABLE, "MACHINE_TYPE_LONG"), machineTypes[i]});
          updCol6.setType(Types.BIGINT);
          if (crit == null && i == 0) {
            crit = new Criteria(updCol6, Long.valueOf(machineTypes[i]), QueryConstants.EQUAL);
          } else if (crit != null && i == 0) {
            crit = crit.and(updCol6, Long.valueOf(machineTypes[i]), QueryConstants.EQUAL);
          } else {
            crit = crit.or(updCol6, Long.valueOf(machineTypes[i]), QueryConstants.EQUAL);
          }
        } else {
          Column updCol = null;

          if (dbServerName.equalsIgnoreCase("mssql")) {
            Column bigintType = Column.createFunction("CAST_AS_BIGINT", new Object[] {machineTypes[i]});
            updCol = Column.createFunction("AND", new Object[] {Column.getColumn(EVENT_DETAILS_TABLE, "MACHINE_TYPE_LONG"), bigintType});
          } else {
            updCol = Column.createFunction("AND", new Object[] {Column.getColumn(EVENT_DETAILS_TABLE, "MACHINE_TYPE_LONG"), machineTypes[i]});
          }
          updCol.setType(Types.BIGINT);
          if (crit != null) {
            if (i == 0) {
              crit = crit.and(updCol, Long.valueOf(machineTypes[i]), QueryConstants.EQUAL);
            } else {
              crit = crit.or(updCol, Long.valueOf(machineTypes[i]), QueryConstants.EQUAL);
            }
          } else if (crit == null && i == 0) {
            crit = new Criteria(updCol, Long.valueOf(machineTypes[i]), QueryConstants.EQUAL);
          }
        }
      }

      if (null != domainName) {
      crit = crit.and(new Criteria(Column.getColumn(COMP_DETAILS_TABLE, "DOMAIN_NAME"),
              domainName,
              QueryConstants.EQUAL));
      }
      if (searchCriteria != null) {
        crit = getCritFromSearchCriteria(searchCriteria, crit, false);
      }
      if (searchMsgCriteria != null) {
        int i = 0;
      }
      if (scheduleId != null) {
        crit = crit.and(new Criteria(Column.getColumn(EVENT_DETAILS_TABLE, "SCHEDULE_ID"), scheduleId,
                QueryConstants.EQUAL));
        // This call is superseded by the setCriteria at the end, which also includes the filters
        // added after this point.
        sq.setCriteria(crit);
      }
      if (gpoStatus != null) {
        crit = crit.and(new Criteria(Column.getColumn(EVENT_DETAILS_TABLE, "GPO_STATUS"), gpoStatus,
                QueryConstants.EQUAL));
      }
      if(skipSynceddevice) {
        crit = crit.and(new Criteria(Column.getColumn(EVENT_DETAILS_TABLE, "ISINHERITED"), Integer.valueOf(0),
                QueryConstants.EQUAL));
      }

      // Same sort and paging rules as in the overload above: ascending only for "ASC", startIndex
      // required in a non-empty map, range only with noOfObjects.
      if ((addnParamsMap != null) && !addnParamsMap.isEmpty()) {
        String tableName = (String) addnParamsMap.get("tableName");
        if (tableName == null) {
          tableName = COMP_DETAILS_TABLE;
        }
        Boolean order = false;
        if ((addnParamsMap.get("sortOrder") != null) && ((String) addnParamsMap.get("sortOrder")).equalsIgnoreCase("ASC")) {
          order = true;
        }
        sq.addSortColumn(new SortColumn(Column.getColumn(tableName, (String) addnParamsMap.get("sortColumn")), order));
        final int startIndex = (Integer) addnParamsMap.get("startIndex");
        if (addnParamsMap.get("noOfObjects") != null) {
          sq.setRange(new Range(startIndex, (Integer) addnParamsMap.get("noOfObjects")));
        }
      }
      sq.setCriteria(crit);
    } catch (final Exception e) {
      e.printStackTrace();
    }
    return sq;
  }

  /**
   * To return the result based on the the jtable filter,paginaiton and
   * sorting.
   *
   * @param query
   * @param addnParamsMap
   * @param count
   * @return
   */
  public static String buildMssqlQuery(String query, HashMap addnParamsMap, Integer count) {

    // Wraps SQL text that must contain the ${TOPVAL} placeholder in nested TOP queries to fetch
    // one page on mssql. The inner query keeps the first startIndex-1+noOfObjects rows in the
    // requested order, the middle one keeps the last noOfObjects of them by sorting the other way,
    // and the outer one restores the order. Example: startIndex 21, noOfObjects 10, NAME ASC gives
    // TOP 30 inside, TOP 10 ordered DESC in the middle, then rows 21 to 30 in ascending order.
    // Empty text or any exception, including the validation errors below, returns null.
    String constructedSQL = null;
    try {
      if (query.length() > 0) {
        final int startIndex = (Integer) addnParamsMap.get("startIndex");
        Integer noOfObjects = (Integer) addnParamsMap.get("noOfObjects");
        String sortColumn = (String) addnParamsMap.get("sortColumn");
        String sortOrder = (String) addnParamsMap.get("sortOrder");
        // The sort column and order are concatenated into the SQL, so the column must pass
        // isSortColumnName and the order must be exactly ASC or DESC (any case) before use.
        if (!isSortColumnName(sortColumn)) {
          throw new IllegalArgumentException("Invalid sort column");
        }
        String changeOrder = "";
        if (sortOrder.equalsIgnoreCase("DESC")) {
          sortOrder = "DESC";
          changeOrder = "ASC";
        } else if (sortOrder.equalsIgnoreCase("ASC")) {
          sortOrder = "ASC";
          changeOrder = "DESC";
        } else {
          throw new IllegalArgumentException("Invalid sort order");
        }
        if (noOfObjects != null) {
          Integer innerTopVal = startIndex - 1 + noOfObjects;
          // When a positive total count is below the inner TOP value, the page size is cut to the
          // remainder; with count 25, startIndex 21 and noOfObjects 10, innerTopVal is 30 and the
          // page becomes 25 % 10 = 5 rows.
          if((count > 0) && count < innerTopVal) {
            noOfObjects = count % noOfObjects;
          }
          constructedSQL = query.replace("${TOPVAL}", " TOP " + innerTopVal.toString());
          constructedSQL = constructedSQL + " ORDER BY " + sortColumn + " " + sortOrder;
          constructedSQL = "SELECT TOP " + noOfObjects.toString() + " * FROM ( " + constructedSQL + " ) as tempTable ORDER BY " + sortColumn + " " + changeOrder;
          constructedSQL = "SELECT TOP " + noOfObjects.toString() + " * FROM ( " + constructedSQL + " ) as finelTable ORDER BY " + sortColumn + " " + sortOrder;
        } else {
          // Without noOfObjects the placeholder is removed and only the ORDER BY is added,
          // returning every row.
          constructedSQL = query.replace("${TOPVAL}", "");
          constructedSQL = constructedSQL + " ORDER BY " + sortColumn + " " + sortOrder;
        }
      }
    } catch (final Exception ex) {
      ex.printStackTrace();
    }
    return constructedSQL;
  }

  private static boolean isSortColumnName(String sortColumn) {
    // Accepts one or more letters, digits, underscores, dots and square brackets and nothing else;
    // "[ADSMComputerGeneralDetails].NAME" passes, while "NAME DESC" fails on its space. Null
    // returns false.
    return sortColumn != null && sortColumn.matches("^[\\w.\\[\\]]+$");
  }

  /**
   * Decides a row's enabled state from the first key present, in the order IS_ENABLED, STATUS,
   * ADMIN_STATUS, MACHINE_TYPE, IS_CONFIGURED, IS_BACKUP; with none of them the result is false.
   * STATUS and ADMIN_STATUS count as enabled only at 3 and are parsed from their string form,
   * IS_CONFIGURED must be an Integer equal to 1, and IS_BACKUP must be a Boolean.
   */
  public static Boolean isEnabled(HashMap rowMap, JSONObject tableInputParams) throws JSONException {
    if (rowMap.containsKey("IS_ENABLED")) {
      return (Boolean) rowMap.get("IS_ENABLED");
    } else if (rowMap.containsKey("STATUS")) {
      int status = Integer.parseInt(String.valueOf(rowMap.get("STATUS")));
      if (status == 3) {
        return true;
      }
      return false;
    } else if (rowMap.containsKey("ADMIN_STATUS")) {
      int status = Integer.parseInt(String.valueOf(rowMap.get("ADMIN_STATUS")));
      if (status == 3) {
        return true;
      }
      return false;
    } else if (rowMap.containsKey("MACHINE_TYPE")) {
      // For MACHINE_TYPE the serverType from tableInputParams selects one enabled flag to test;
      // "netapp" accepts 256 or 524288 through two branches, and optString gives an empty string
      // for a missing key, so no branch matches. The result is stored in rowMap under IS_ENABLED,
      // so a later call returns through the first branch.
      long status = Long.parseLong(String.valueOf(rowMap.get("MACHINE_TYPE")));
      Boolean isEnabled = false;
      if (tableInputParams.optString("serverType").equals("ms") && MachineTypeUtil.checkMachineTypeExists(status, Arrays.asList(16L))) {
        isEnabled = true;
      } else if (tableInputParams.optString("serverType").equals("ws") && MachineTypeUtil.checkMachineTypeExists(status, Arrays.asList(4096L))) {
        isEnabled = true;
      } else if (tableInputParams.optString("serverType").equals("es") && MachineTypeUtil.checkMachineTypeExists(status, Arrays.asList(1024L))) {
        isEnabled = true;
      } else if (tableInputParams.optString("serverType").equals("fs") && MachineTypeUtil.checkMachineTypeExists(status, Arrays.asList(4L))) {
        isEnabled = true;
      } else if (tableInputParams.optString("serverType").equals("fc") && MachineTypeUtil.checkMachineTypeExists(status, Arrays.asList(64L))) {
        isEnabled = true;
      } else if (tableInputParams.optString("serverType").equals("netapp") && MachineTypeUtil.checkMachineTypeExists(status, Arrays.asList(256L))) {
        isEnabled = true;
      } else if (tableInputParams.optString("serverType").equals("emc") && MachineTypeUtil.checkMachineTypeExists(status, Arrays.asList(131072L))) {
        isEnabled = true;
      } else if (tableInputParams.optString("serverType").equals("netapp") && MachineTypeUtil.checkMachineTypeExists(status, Arrays.asList(524288L))) {
        isEnabled = true;
      } else if (tableInputParams.optString("serverType").equals("hitachi") && MachineTypeUtil.checkMachineTypeExists(status, Arrays.asList(4294967296L))) {
        isEnabled = true;
      } else if (tableInputParams.optString("serverType").equals("huawei") && MachineTypeUtil.checkMachineTypeExists(status, Arrays.asList(17179869184L))) {
        isEnabled = true;
      } else if (tableInputParams.optString("serverType").equals("ps") && MachineTypeUtil.checkMachineTypeExists(status, Arrays.asList(68719476736L))) {
        isEnabled = true;
      } else if (tableInputParams.optString("serverType").equals("amazonfsx") && MachineTypeUtil.checkMachineTypeExists(status, Arrays.asList(274877906944L))) {
        isEnabled = true;
      } else if (tableInputParams.optString("serverType").equals("azurefileshare") && MachineTypeUtil.checkMachineTypeExists(status, Arrays.asList(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED))) {
        isEnabled = true;
      }
      rowMap.put("IS_ENABLED", isEnabled);
      return isEnabled;
    } else if (rowMap.containsKey("IS_CONFIGURED")) {
      int status = (Integer) rowMap.get("IS_CONFIGURED");
      if (status == 1) {
        return true;
      }
      return false;
    }
    else if (rowMap.containsKey("IS_BACKUP")) {
    	return ((Boolean) rowMap.get("IS_BACKUP")).booleanValue();
    }

    return false;
  }

  /**
   * To get the list Configured Servers based on the machine types.
   *
   * @param domainName
   * @param machineTypes
   * @return
   */
  public static ArrayList<HashMap<String, Object>> getConfiguredServersEmber(String domainName, HashMap addnParamsMap, String searchCriteria, String searchMsgCriteria, Long scheduleId, long[] machineTypes, Integer count, JSONObject serverInputParams, String action) {
    // Builds the list query with the agent/OS action, swapping in AmazonHandler.buildQuery when an
    // FSx-style flag is requested together with a search string. Requests holding a syslog flag
    // pair are answered entirely by SynologyHandler or QnapHandler and return at once. Otherwise
    // each result row becomes a map with schedule, agent, enabled-state and share details; any
    // exception is printed and the rows collected so far are returned.
    ArrayList<HashMap<String, Object>> serverList = new ArrayList<HashMap<String, Object>>();
    SelectQuery sq = ServerConfigAPI.buildQuery(domainName, addnParamsMap, searchCriteria, searchMsgCriteria, scheduleId, machineTypes,  null, action);
    for (int i = 0; i < machineTypes.length; i++) {
      if((machineTypes[i] == 274877906944L || machineTypes[i] == 549755813888L) && searchCriteria != null) {
        sq = AmazonHandler.buildQuery(domainName, addnParamsMap, searchCriteria, searchMsgCriteria, scheduleId, machineTypes,  null, action);
        break;
      }
    }
    
    for (int i = 0; i < machineTypes.length; i++) {
    if(machineTypes[i] == 536870912L || machineTypes[i] == 1073741824L) {
      serverList = SynologyHandler.getConfiguredSynologyServers(domainName, addnParamsMap, machineTypes, count);
      return serverList;
    }
  }
    
    for (int i = 0; i < machineTypes.length; i++) {
    if(machineTypes[i] == 4398046511104L || machineTypes[i] == 8796093022208L) {
      serverList = QnapHandler.getConfiguredQnapServers(domainName, addnParamsMap, machineTypes, count);
      return serverList;
    }
  }

    Connection connection = null;
    DataSet dataSet = null;
    String commViaRPC="RPC";
    String commViaHTTP="HTTP";
    Long timePeriod;
    String timePeriodText = "";
    try {
      connection = RelationalAPI.getInstance().getConnection();
      dataSet = RelationalAPI.getInstance().executeQuery(sq, connection);
      while (dataSet.next()) {
        HashMap<String, Object> msProps = new HashMap<String, Object>();
        String name = (String) dataSet.getValue("NAME");
        String nameAlias=null;
        // For each requested flag: an FSx-style flag (274877906944 or 549755813888) looks up the
        // AUDAmazonServerDetails row by OBJECT_GUID and takes FILESYSTEM_NAME as the shown name
        // and DNS_NAME as nameAlias; the first other flag sets the plain NAME and ends the loop.
        // With only FSx-style flags and no matching row, NAME is not set and nameAlias stays null.
        for (int j = 0; j < machineTypes.length; j++) {
        if(machineTypes[j] == 274877906944L || machineTypes[j] == 549755813888L)
        {
          Criteria crit = new Criteria(
              Column.getColumn("AUDAmazonServerDetails", "OBJECT_GUID"),
              (String) dataSet.getValue("OBJECT_GUID"), QueryConstants.EQUAL);
          DataObject d = CommonUtil.getPersistence().get("AUDAmazonServerDetails", crit);
        if( !d.isEmpty() )
        {
          Row r = d.getFirstRow("AUDAmazonServerDetails");
          msProps.put("COMPUTER_NAME", r.get("FILESYSTEM_NAME").toString());
          msProps.put("NAME", r.get("FILESYSTEM_NAME").toString());
          nameAlias = r.get("DNS_NAME").toString();
        }
        }
        else
        {
          msProps.put("COMPUTER_NAME", name);
          msProps.put("NAME", name);
          break;
        }
        }       
        msProps.put("DOMAIN_NAME", (String) dataSet.getValue("DOMAIN_NAME"));
        msProps.put("COMPUTER_ID", ((Number) dataSet.getValue("COMPUTER_ID")).longValue());
        msProps.put("TIME_READ", ((Number) dataSet.getValue("TIME_READ")).longValue());
        msProps.put("RECENT_EVENT_TIME", ((Number) dataSet.getValue("RECENT_EVENT_TIME")).longValue());
        msProps.put("TIME_PERIOD", ((Number) dataSet.getValue("TIME_PERIOD")).longValue());
        msProps.put("SCHEDULE_ID", ((Number) dataSet.getValue("SCHEDULE_ID")).longValue());
        msProps.put("OBJECT_GUID", (String) dataSet.getValue("OBJECT_GUID"));
        msProps.put("ISINHERITED", ((Number) dataSet.getValue("ISINHERITED")).longValue());
        if (serverInputParams.has("rowClass")) {
          msProps.put("rowClass", serverInputParams.get("rowClass"));
        }
         // Builds the schedule text: for "Hours" the hours text with the period; for "Minutes"
         // under 60 the minutes text, otherwise whole hours plus, if non-zero, the remaining
         // minutes. Example: 90 minutes gives hourPeriod 1 and minutePeriod 30, so the hours text
         // for 1 followed by the minutes text for 30; 120 gives the hours text for 2 alone. Any
         // other unit leaves the text empty.
         String unitOfTime  = (String) dataSet.getValue("UNIT_OF_TIME");
         timePeriod = ((Number) dataSet.getValue("TIME_PERIOD")).longValue();
            
        timePeriodText="";
        if(unitOfTime.equalsIgnoreCase("Hours")) {
          timePeriodText = rb.handleGetObject("adap.DomainHandler.Every_timePeriod_hours", new String[]{ timePeriod.toString() });
          timePeriod = timePeriod*60;
        }
        else if(unitOfTime.equalsIgnoreCase("Minutes")) {
          Long hourPeriod= timePeriod/60;
          if(hourPeriod==0) {
            timePeriodText = rb.handleGetObject("adap.DomainHandler.Every_timePeriod_minutes", new String[]{ timePeriod.toString() });
          }
          else {
          Long minutePeriod= timePeriod%60;
          timePeriodText = rb.handleGetObject("adap.DomainHandler.Every_hourPeriod_hours", new String[]{ hourPeriod.toString() });
          if(minutePeriod!=0) {
            timePeriodText = timePeriodText+rb.handleGetObject("adap.DomainHandler._and_minutePeriod_minutes", new String[]{ minutePeriod.toString() });
          }
          }
        }

        msProps.put("TIME_PERIOD_TEXT", timePeriodText);
        // Fetch mode 3 is reported as real time; the column value is cast to Integer.
        if (((Integer) dataSet.getValue("EVENT_FETCH_MODE")).intValue() == 3) {
          msProps.put("IS_REALTIME", true);
        } else {
          msProps.put("IS_REALTIME", false);
        }
        msProps.put("EVENT_FETCH_MODE", (Integer) dataSet.getValue("EVENT_FETCH_MODE"));
        // The OS version lookup uses the row's name with the domainName argument, falls back to
        // EventDataUtil.getOSversion when the first lookup is null or empty, and leaves OS_VERSION
        // out when both are empty.
        String osVersion = EventDataUtil.getComputerOsVersion(name, domainName);
        if (osVersion == null || osVersion.equals("")) {
          osVersion = EventDataUtil.getOSversion(name, domainName);
        }
        if (osVersion != null && !osVersion.equals("")) {
          msProps.put("OS_VERSION", osVersion);
        }
        // os.version is read from the JVM running this code, so every row gets the same value.
        msProps.put("SYSTEM_OS_VERSION", System.getProperty("os.version"));
        msProps.put("IS_MAC", MacOsAccessUtil.isMacOS(dataSet.getValue("OPERATING_SYSTEM").toString()));
        boolean isAgentInstalled = (Boolean) dataSet.getValue("IS_AGENT");
        String agentStatus = (String) dataSet.getValue("AGENT_STATUS");
        Integer jobStatus = (Integer) dataSet.getValue("JOB_STATUS");
        // setAgentDetails fills the agent keys first; the block below then writes the same keys
        // again from the raw row values, and those later writes are the ones kept. For a row
        // without an agent, the progress flag here depends on JOB_STATUS alone, while
        // setAgentDetails also requires a non-null agent status.
        ServerConfigAPI.setAgentDetails(msProps, isAgentInstalled, agentStatus, jobStatus);
        if (!isAgentInstalled) {
          msProps.put("IS_AGENT_INSTALLED", false);
          msProps.put("IS_AGENT_SERVICE_ENABLED", false);
          if (dataSet.getValue("JOB_STATUS") != null && dataSet.getValue("JOB_STATUS").equals(AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PROGRESS.toValue())) {
            msProps.put("AGENT_INSTALL_UNINSTALL_PROGRESS", true);
          }else {
            msProps.put("AGENT_INSTALL_UNINSTALL_PROGRESS", false);
          }
        } else {
          msProps.put("IS_AGENT_INSTALLED", true);
          if ((String) dataSet.getValue("AGENT_STATUS") != null && (((String) dataSet.getValue("AGENT_STATUS")).equals(AgentStatus.AGENT_RUNNING.toValue().toString()) || ((String) dataSet.getValue("AGENT_STATUS")).equals(AgentStatus.AGENT_STARTING.toValue().toString())) ) {
            msProps.put("IS_AGENT_SERVICE_ENABLED", true);
            msProps.put("IS_AGENT_SERVICE_STATUS", rb.getString("adap.common.text.status_msg.running"));
          }
          else {
            msProps.put("IS_AGENT_SERVICE_ENABLED", false);
            msProps.put("IS_AGENT_SERVICE_STATUS", rb.getString("adap.common.text.Down"));
          }
          if (dataSet.getValue("JOB_STATUS") != null && dataSet.getValue("JOB_STATUS").equals(AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PROGRESS.toValue())) {
            msProps.put("AGENT_INSTALL_UNINSTALL_PROGRESS", true);
          }else {
            msProps.put("AGENT_INSTALL_UNINSTALL_PROGRESS", false);
          }
          // For rows with an agent, each AUDAgentTestConnectionStatus row of this GUID with a
          // LAST_SYNC_TIME is stored as a formatted date under "RPC" when CONNECTION_ID is 1 and
          // under "HTTP" otherwise; a later row of the same kind replaces an earlier one.
          DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentTestConnectionStatus", "OBJECT_GUID", (String) dataSet.getValue("OBJECT_GUID"), 0);
          // last sync time per communication channel (RPC or HTTP)
          if(!dataObject.isEmpty()){
            Iterator it = dataObject.getRows( "AUDAgentTestConnectionStatus" );
            Row testConnRow = null;
            while( it.hasNext() ){
               testConnRow = (Row)it.next();
                 Long lastSyncTime = (Long) testConnRow.get("LAST_SYNC_TIME");
                 Long connectionId = (Long) testConnRow.get("CONNECTION_ID");
                 if(lastSyncTime != null) {
                  if (connectionId.equals(1L))
                       msProps.put(commViaRPC, TimeUtil.formatDate(lastSyncTime));
                   else
                       msProps.put(commViaHTTP, TimeUtil.formatDate(lastSyncTime));
                 }
             }
          }
        }
        String msg = (String) dataSet.getValue("MESSAGE");
        if (msg == null) {
          msg = "-";
        }
        msProps.put("MESSAGE", msg);
        // MACHINE_TYPE is stored before calling isEnabled, and with no IS_ENABLED, STATUS or
        // ADMIN_STATUS key in this map isEnabled decides from these flags and the serverType in
        // serverInputParams.
        long machineType = ((Number) dataSet.getValue("MACHINE_TYPE_LONG")).longValue();
        msProps.put("MACHINE_TYPE", machineType);
          if (isEnabled(msProps, serverInputParams)) {
            msProps.put("IS_ENABLED", true);
          } else {
            msProps.put("IS_ENABLED", false);
          }
          // File-share flags load share data only when addnParamsMap is non-empty: the first 10
          // configured shares (startValue 1, rangeValue 10), the total count and the SACL filter
          // box, whose returned map replaces msProps. For the two AZURE_FILE_SHARE flags the
          // "objects" entry gets show_apply_sacl set to false.
          if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4L, 8L, 256L, 512L, 131072L, 262144L, 524288L, 1048576L, 4294967296L, 8589934592L, 17179869184L, 34359738368L, SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED, SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_DISABLED)) && (addnParamsMap != null) && !addnParamsMap.isEmpty()) {
          JSONObject params = new JSONObject();
          params.put("startValue", 1);
          params.put("rangeValue", 10);
          ArrayList<String> shareList = FileServerHandler.getConfiguredShares(name, domainName, params);
          int sharesCount = FileServerHandler.getConfiguredSharesCount(name, domainName, params);
          msProps.put("totalCount", sharesCount);
          msProps = SaclUtil.getShareSACLFilterBox(msProps, name, domainName, shareList);
          if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED, SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_DISABLED)) && msProps.containsKey("objects")) {
            ((JSONObject)msProps.get("objects")).put("show_apply_sacl", false);
          }
        }
        // FSx-style rows look up shares by nameAlias, the DNS name read above, instead of the
        // shown file system name, and do so whether or not addnParamsMap is set.
        if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(274877906944L, 549755813888L))) {
          JSONObject params = new JSONObject();
          params.put("startValue", 1);
          params.put("rangeValue", 10);
          ArrayList<String> shareList = FileServerHandler.getConfiguredShares(nameAlias, domainName, params);
          int sharesCount = FileServerHandler.getConfiguredSharesCount(nameAlias, domainName, params);
          msProps.put("totalCount", sharesCount);
          msProps = SaclUtil.getShareSACLFilterBox(msProps, nameAlias, domainName, shareList);
        }
        if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(536870912L)) ) {
          // Passing null params to getConfiguredShares requests the share list without the 10-item
          // range used above; it is stored as SHARE_LIST.
          ArrayList shareList = FileServerHandler.getConfiguredShares(name, domainName, null);
          msProps.put("SHARE_LIST", shareList);
        }
        if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(524288L, 1048576L))) {

          msProps.put("isNetAppCifsVserver", true);
        }
        // The CIFS details get an empty PASSWORD before being put in the map returned to the
        // caller.
        if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(131072L, 262144L))) {
          Hashtable<String, Object> cifsTable = EMCHandler.getCifsDetails((String) msProps.get("OBJECT_GUID"), (String) msProps.get("COMPUTER_NAME"), (String) msProps.get("DOMAIN_NAME"));
          EMCHandler.getCifsDMDetails(cifsTable);
          cifsTable.put("PASSWORD", "");
          msProps.put("EMC_CIFS_DETAILS", cifsTable);
        }
        
          // Collector details depend on the first requested flag, not on the row's own flags.
          if (MachineTypeUtil.checkMachineTypeExists(machineTypes[0], Arrays.asList(1024L, 2048L))) {
            EventCollectorHandler.getCollectorDetailsEmber(msProps);
          }
        serverList.add(msProps);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (dataSet != null) {
          dataSet.close();
        }
      } catch (SQLException e) {
        e.printStackTrace();
      }
      try {
        if (connection != null) {
          connection.close();
        }
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
    return serverList;
  }

  /**
   * To set the agent Details.
   *
   * @param agentMap
   * @param isAgentInstalled
   * @param agentStatus
   * @param jobStatus
   */
  public static void setAgentDetails(HashMap agentMap, Boolean isAgentInstalled, String agentStatus, Integer jobStatus) {
    // isAgentInstalled is unboxed, so it must not be null. Without an agent, install/uninstall
    // progress is true only when agentStatus and jobStatus are both non-null and jobStatus equals
    // AGENT_JOB_PROGRESS. With an agent, the service counts as enabled when agentStatus matches
    // the running or starting value as a string, with a localised label, and progress depends on
    // jobStatus alone.
    if (!isAgentInstalled) {
      agentMap.put("IS_AGENT_INSTALLED", false);
      agentMap.put("IS_AGENT_SERVICE_ENABLED", false);
      if (agentStatus != null && jobStatus != null && jobStatus.equals(AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PROGRESS.toValue())) {
        agentMap.put("AGENT_INSTALL_UNINSTALL_PROGRESS", true);
      }else {
        agentMap.put("AGENT_INSTALL_UNINSTALL_PROGRESS", false);
      }
    } else {
      agentMap.put("IS_AGENT_INSTALLED", true);
      if (agentStatus != null && (agentStatus.equals(AgentStatus.AGENT_RUNNING.toValue().toString()) || agentStatus.equals(AgentStatus.AGENT_STARTING.toValue().toString()))) {
        agentMap.put("IS_AGENT_SERVICE_ENABLED", true);
        agentMap.put("IS_AGENT_SERVICE_STATUS", rb.getString("adap.common.text.status_msg.running"));
      }
      else {
        agentMap.put("IS_AGENT_SERVICE_ENABLED", false);
        agentMap.put("IS_AGENT_SERVICE_STATUS", rb.getString("adap.common.text.Down"));
      }
      if (jobStatus != null && jobStatus.equals(AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PROGRESS.toValue())) {
        agentMap.put("AGENT_INSTALL_UNINSTALL_PROGRESS", true);
      }
      else {
        agentMap.put("AGENT_INSTALL_UNINSTALL_PROGRESS", false);
      }
    }
  }

  /**
   * Counts workgroup computers: machine-type tests, then the agent filter (ANDed or alone), then
   * the parsed search string, which in workgroup mode can start a criteria on its own. When both a
   * search string and an extra Criteria are given they are ANDed; an extra Criteria without a
   * search string is used alone in place of the built filters; otherwise the built criteria are
   * used. Any exception gives 0.
   */
  public static int getConfiguredWorkGroupCount(long[] machineTypes, String searchCriteria, Criteria criteria, String action) {
    int count_mickey = 0;
    Table table = Table.getTable(EVENT_DETAILS_WG_TABLE);
    SelectQuery sq = new SelectQueryImpl(table);
    DataSet dataset = null;
    Connection conn = null;
    try {
      Column function = Column.createFunction("COUNT", new Object[] {"*"});
      function.setDataType("INTEGER");
      function.setColumnAlias("count_alias");
      sq.addSelectColumn(function);
      Criteria crit = null;
      crit = setMachineTypeCriteria(crit, machineTypes, EVENT_DETAILS_WG_TABLE);
      if (crit != null) {
        crit = crit.and(setAgentCriteria(action, EVENT_DETAILS_WG_TABLE));
      } else {
        crit = setAgentCriteria(action, EVENT_DETAILS_WG_TABLE);
      }

      if (crit != null) {
        sq.setCriteria(crit);
      }

      if ((searchCriteria != null) && !(searchCriteria.equals(""))) {
        crit = getCritFromSearchCriteria(searchCriteria, crit, true);
      }

      if ((searchCriteria != null) && (criteria != null)) {
        crit = crit.and(criteria);
        sq.setCriteria(crit);
      } else if (criteria != null) {
        sq.setCriteria(criteria);
      } else {
        sq.setCriteria(crit);
      }

      conn = RelationalAPI.getInstance().getConnection();
      dataset = RelationalAPI.getInstance().executeQuery(sq, conn);
      while (dataset.next()) {
        count_mickey = ((Number) dataset.getValue("count_alias")).intValue();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      // The connection is closed in a nested finally so it is closed even if closing the data set
      // throws.
      try {
        if (dataset != null) {
          dataset.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        try {
          if (conn != null) {
            conn.close();
          }
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
    }
    return count_mickey;

  }

  /**
   * Lists workgroup computers with the same filter rules as getConfiguredWorkGroupCount, so a
   * count and a list built from the same inputs cover the same rows. Scheduled_Task is inner
   * joined on SCHEDULE_ID to supply ADMIN_STATUS, and the agent table is left joined by matching
   * the workgroup MACHINE_GUID with the agent OBJECT_GUID.
   */
  public static ArrayList<HashMap<String, Object>> getConfiguredWorkGroup(long[] machineTypes, JSONObject serverInputParams, String searchCriteria, Criteria searchCrit, String action) {
    ArrayList<HashMap<String, Object>> serverList = new ArrayList<HashMap<String, Object>>();
    HashMap<String, Object> msProps = null;
    Connection connection = null;
    DataSet dataSet = null;
    String commViaRPC="RPC";
    String commViaHTTP="HTTP";
    try {
      Table table = Table.getTable(EVENT_DETAILS_WG_TABLE);
      SelectQuery sq = new SelectQueryImpl(table);
      Column col = null;
      for (int i = 0; i < WG_COLUMN_NAMES.length; i++) {
        final String tableName = WG_TABLE_NAMES[i];
        final Table table1 = Table.getTable(tableName);
        col = Column.getColumn(table1.getTableName(), WG_COLUMN_NAMES[i]);
        sq.addSelectColumn(col);
      }

      Join sqJoin = new Join(EVENT_DETAILS_WG_TABLE, "Scheduled_Task",
              new String[] {"SCHEDULE_ID"}, new String[] {"SCHEDULE_ID"},
              Join.INNER_JOIN);
      sq.addJoin(sqJoin);
      Join sqJoin1 = new Join(EVENT_DETAILS_WG_TABLE, AGENT_DETAILS_TABLE,
              new String[] {"MACHINE_GUID"}, new String[] {"OBJECT_GUID"},
              Join.LEFT_JOIN);
      sq.addJoin(sqJoin1);
      connection = RelationalAPI.getInstance().getConnection();
      // adding machine type and agent criteria
      Criteria crit2 = null;
      crit2 = setMachineTypeCriteria(crit2, machineTypes,EVENT_DETAILS_WG_TABLE);
      if (crit2 != null) {
        crit2 = crit2.and(setAgentCriteria(action, EVENT_DETAILS_WG_TABLE));
      } else {
        crit2 = setAgentCriteria(action, EVENT_DETAILS_WG_TABLE);
      }

      if (crit2 != null) {
        sq.setCriteria(crit2);
      }
      if ((searchCriteria != null) && !(searchCriteria.equals(""))) {
        crit2 = getCritFromSearchCriteria(searchCriteria, crit2, true);
      }
      // Criteria to add sorting based on serverInputParams
      Boolean order = false;
      // optString returns an empty string for a missing key, so without "ASC" the sort is
      // descending; sortColumn is taken as a column of the workgroup table.
      if ((serverInputParams.optString("sortOrder") != null) && ((String) serverInputParams.optString("sortOrder")).equalsIgnoreCase("ASC")) {
        order = true;
      }
      sq.addSortColumn(new SortColumn(Column.getColumn(EVENT_DETAILS_WG_TABLE, serverInputParams.optString("sortColumn")), order));
      if ((searchCriteria != null) && (searchCrit != null)) {
        crit2 = crit2.and(searchCrit);
        sq.setCriteria(crit2);
      } else if (searchCrit != null) {
        sq.setCriteria(searchCrit);
      } else if (crit2 != null) {
        sq.setCriteria(crit2);
      }
      dataSet = RelationalAPI.getInstance().executeQuery(sq, connection);
      while (dataSet.next()) {
        msProps = new HashMap<String, Object>();
        String name = (String) dataSet.getValue("NAME");
        msProps.put("NAME", name);
        msProps.put("COMPUTER_ID", ((Number) dataSet.getValue("COMPUTER_ID")).longValue());
        msProps.put("SCHEDULE_ID", ((Number) dataSet.getValue("SCHEDULE_ID")).longValue());
        msProps.put("TIME_READ", ((Number) dataSet.getValue("TIME_READ")).longValue());
        msProps.put("RECENT_EVENT_TIME", ((Number) dataSet.getValue("RECENT_EVENT_TIME")).longValue());
        // A null OS_VERSION is shown as "-".
        msProps.put("OS_VERSION", (String) dataSet.getValue("OS_VERSION") != null ? (String) dataSet.getValue("OS_VERSION") : "-");
        msProps.put("SYSTEM_OS_VERSION", System.getProperty("os.version"));
        msProps.put("USERNAME", (String) dataSet.getValue("USER_NAME"));
        msProps.put("PASSWORD", (String) dataSet.getValue("PASSWORD"));
        msProps.put("TIME_PERIOD", ((Number) dataSet.getValue("TIME_PERIOD")).longValue());
        msProps.put("OBJECT_GUID", (String) dataSet.getValue("MACHINE_GUID"));
        if (((Integer) dataSet.getValue("EVENT_FETCH_MODE")).intValue() == 3) {
          msProps.put("IS_REALTIME", true);
        } else {
          msProps.put("IS_REALTIME", false);
        }
        msProps.put("EVENT_FETCH_MODE", (Integer) dataSet.getValue("EVENT_FETCH_MODE"));
        msProps.put("STATUS", dataSet.getAsString("STATUS"));
        String msg = (String) dataSet.getValue("MESSAGE");
        if (msg == null) {
          msg = "-";
        }
        // ADMIN_STATUS 3 marks the row enabled. MACHINE_TYPE reports the stored flags ORed with
        // 0x400000 when enabled and 0x800000 otherwise; for example flags 4096 with ADMIN_STATUS 3
        // give 4096 | 0x400000 = 4198400.
        int adminStatus = ((Integer) dataSet.getValue("ADMIN_STATUS")).intValue();
        if (adminStatus == 3) {
          msProps.put("IS_ENABLED", true);
          msProps.put("MACHINE_TYPE", (((Number) dataSet.getValue("MACHINE_TYPE_LONG")).longValue() | 0x400000L));
        } else {
          msProps.put("IS_ENABLED", false);
          msProps.put("MACHINE_TYPE", (((Number) dataSet.getValue("MACHINE_TYPE_LONG")).longValue() | 0x800000L));
        }
        msProps.put("MESSAGE", msg);
        msProps.put("ISINHERITED", (Integer) dataSet.getValue("ISINHERITED"));
        // IS_FIM_ENABLED is stored as text, so a null column becomes the string "null".
        msProps.put("IsFIMEnabled", String.valueOf((Integer) dataSet.getValue("IS_FIM_ENABLED")));
        // CanonicalName, UniqueId and Name repeat the computer name and id under further keys;
        // UniqueId is COMPUTER_ID as a string.
        msProps.put("CanonicalName", name); // No I18N
        msProps.put("UniqueId", String.valueOf(((Number) dataSet.getValue("COMPUTER_ID")).longValue()));
        msProps.put("Name", name);
        boolean isAgentInstalled = (Boolean) dataSet.getValue("IS_AGENT");

        String agentStatus = (String) dataSet.getValue("AGENT_STATUS");
        Integer jobStatus = (Integer) dataSet.getValue("JOB_STATUS");
        ServerConfigAPI.setAgentDetails(msProps, isAgentInstalled, agentStatus, jobStatus);
        // Last sync times per channel are read only for computers with an agent, keyed by
        // MACHINE_GUID, with the same RPC/HTTP rule as getConfiguredServersEmber.
        if(isAgentInstalled) {
          DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentTestConnectionStatus", "OBJECT_GUID", (String) dataSet.getValue("MACHINE_GUID"), 0);
          if(!dataObject.isEmpty()){
            Iterator it = dataObject.getRows( "AUDAgentTestConnectionStatus" );
            Row testConnRow = null;
            while( it.hasNext() ){
               testConnRow = (Row)it.next();
                 Long lastSyncTime = (Long) testConnRow.get("LAST_SYNC_TIME");
                 Long connectionId = (Long) testConnRow.get("CONNECTION_ID");
                 if(lastSyncTime != null) {
                  if (connectionId.equals(1L))
                       msProps.put(commViaRPC, TimeUtil.formatDate(lastSyncTime));
                   else
                       msProps.put(commViaHTTP, TimeUtil.formatDate(lastSyncTime));
                 }
             }
          }
        }
        serverList.add(msProps);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (dataSet != null) {
          dataSet.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        if (connection != null) {
          connection.close();
        }
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }

    return serverList;
  }

  /**
   * To get the server count of Dell Isilon Servers.
   *
   * @return
   */
  public static int getConfiguredIsilonCount() {
    // Counts enabled zones in AUDIsilonZoneDetails; mssql gets the literal 1 because it has no
    // TRUE keyword, other databases get TRUE.
    int count = 0;
    String dbServerName = CommonUtil.getDBServerName();
    StringBuilder queryBuilder = new StringBuilder("SELECT COUNT(*) FROM AUDIsilonZoneDetails");
    queryBuilder.append(" WHERE IS_ENABLED=" + (dbServerName.equalsIgnoreCase("mssql") ? "1" : "TRUE"));
    count = QueryUtil.getRowsCount(queryBuilder.toString());
    return count;
  }

  /**
   * Reads the value stored by setAgentDetails and returns false when the key is missing.
   */
  public static Boolean isAgentServiceRunning(HashMap rowMap, JSONObject tableInputParams) throws JSONException {
    if (rowMap.containsKey("IS_AGENT_SERVICE_ENABLED")) {
      return (Boolean) rowMap.get("IS_AGENT_SERVICE_ENABLED");
    }
    return false;
  }

  /**
   * Reads the IS_AGENT_INSTALLED value stored by setAgentDetails; a row without it counts as not
   * installed.
   */
  public static Boolean isAgentInstalled(HashMap rowMap, JSONObject tableInputParams) throws JSONException {
    if (rowMap.containsKey("IS_AGENT_INSTALLED")) {
      return (Boolean) rowMap.get("IS_AGENT_INSTALLED");
    }
    return false;
  }

  /**
   * Maps a tile value and action to flags: "Enable" gives the tile's enabled flags, "Disable"
   * their paired flags, and any other action both. Example: tile "256" with Enable gives {256,
   * 524288}, and tile "4194304" with any other action gives all six of {4, 16, 4096, 8, 32, 8192}.
   * Matching ignores case; an unknown tile returns an empty array, and selectedTile must not be
   * null.
   */
  public static long[] getMachineTypes(String selectedTile, String action) {
    long[] machineTypes = new long[0];
    if (selectedTile.equalsIgnoreCase("16")) {
      if (action.equalsIgnoreCase("Enable")) {
        machineTypes = new long[] {16L};
      } else if (action.equalsIgnoreCase("Disable")) {
        machineTypes = new long[] {32L};
      } else {
        machineTypes = new long[] {16L, 32L}; // MS
      }

    } else if (selectedTile.equalsIgnoreCase("1024")) {
      if (action.equalsIgnoreCase("Enable")) {
          machineTypes = new long[] {1024L};
      } else if (action.equalsIgnoreCase("Disable")) {
          machineTypes = new long[] {2048L};
      } else {
        machineTypes = new long[] {1024L, 2048L}; // ES
      }

    } else if (selectedTile.equalsIgnoreCase("4096")) {
      if (action.equalsIgnoreCase("Enable")) {
        machineTypes = new long[] {4096L};
      } else if (action.equalsIgnoreCase("Disable")) {
        machineTypes = new long[] {8192L};
      } else {
        machineTypes = new long[] {4096L, 8192L}; // WS
      }

    } else if (selectedTile.equalsIgnoreCase("4")) {
      if (action.equalsIgnoreCase("Enable")) {
        machineTypes = new long[] {4L};
      } else if (action.equalsIgnoreCase("Disable")) {
        machineTypes = new long[] {8L};
      } else {
        machineTypes = new long[] {4L, 8L}; // FILESERVER
      }

    } else if (selectedTile.equalsIgnoreCase("256")) {
      if (action.equalsIgnoreCase("Enable")) {
          machineTypes = new long[] {256L, 524288L};
      } else if (action.equalsIgnoreCase("Disable")) {
        machineTypes = new long[] {512L, 1048576L};
      } else {
        machineTypes = new long[] {256L, 512L, 524288L, 1048576L}; // NETAPP
      }

    } else if (selectedTile.equalsIgnoreCase("131072")) {
      if (action.equalsIgnoreCase("Enable")) {
          machineTypes = new long[] {131072L};
      } else if (action.equalsIgnoreCase("Disable")) {
          machineTypes = new long[] {262144L};
      } else {
          machineTypes = new long[] {131072L, 262144L};
      }

    } else if (selectedTile.equalsIgnoreCase(String.valueOf(536870912L))) {
      if (action.equalsIgnoreCase("Enable")) {
        machineTypes = new long[] {536870912L};
      } else if (action.equalsIgnoreCase("Disable")) {
        machineTypes = new long[] {1073741824L};
      } else {
        machineTypes = new long[] {536870912L, 1073741824L};
      }

    } else if (selectedTile.equalsIgnoreCase("4294967296")) {
      if (action.equalsIgnoreCase("Enable")) {
          machineTypes = new long[] {4294967296L};
      } else if (action.equalsIgnoreCase("Disable")) {
          machineTypes = new long[] {8589934592L};
      } else {
          machineTypes = new long[] {4294967296L, 8589934592L};
      }

    } else if (selectedTile.equalsIgnoreCase("17179869184")) {
      if (action.equalsIgnoreCase("Enable")) {
          machineTypes = new long[] {17179869184L};
      } else if (action.equalsIgnoreCase("Disable")) {
          machineTypes = new long[] {34359738368L};
      } else {
          machineTypes = new long[] {17179869184L, 34359738368L};//Huawei NAS
      }

    } else if (selectedTile.equalsIgnoreCase(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED.toString())) {
      if (action.equalsIgnoreCase("Enable")) {
        machineTypes = new long[] {SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED};
      } else if (action.equalsIgnoreCase("Disable")) {
        machineTypes = new long[] {SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_DISABLED};
      } else {
        machineTypes = new long[] {SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED, SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_DISABLED};
      }
    } else if (selectedTile.equalsIgnoreCase("4194304")) {
      if (action.equalsIgnoreCase("Enable")) {
          machineTypes = new long[] {4L, 16L, 4096L};
      } else if (action.equalsIgnoreCase("Disable")) {
          machineTypes = new long[] {8L, 32L, 8192L};
      } else {
        machineTypes = new long[] {4L, 16L, 4096L, 8L, 32L, 8192L}; // ALL
      }

    } else if (selectedTile.equalsIgnoreCase("274877906944")) {
      if (action.equalsIgnoreCase("Enable")) {
          machineTypes = new long[] {274877906944L};
      } else if (action.equalsIgnoreCase("Disable")) {
          machineTypes = new long[] {549755813888L};
      } else {
        machineTypes = new long[] {274877906944L, 549755813888L}; // Amazon FsX
      }

    } else if (selectedTile.equalsIgnoreCase(String.valueOf(4398046511104L))) {
      if (action.equalsIgnoreCase("Enable")) {
          machineTypes = new long[] {4398046511104L};
      } else if (action.equalsIgnoreCase("Disable")) {
          machineTypes = new long[] {8796093022208L};
      } else {
        machineTypes = new long[] {4398046511104L, 8796093022208L}; // QNAP
      }

    }
    return machineTypes;
  }
  
  /**
   * Loads matching computers as a DataObject through the persistence layer instead of a raw data
   * set. All array columns except the alias marker are selected, rows whose OPERATING_SYSTEM is
   * "macOS" or "Mac OS X" are excluded, and a given searchCriteria replaces the default filter
   * built by getMachineTypeCriteria for "all". A null domain or "All" skips the domain filter.
   */
  public static DataObject getComputerDetailsDO(String domainName, Criteria searchCriteria, HashMap addnParamsMap) throws DataAccessException {
    
    SelectQuery computerDetailsQuery = new SelectQueryImpl(Table.getTable(EVENT_DETAILS_TABLE));
    computerDetailsQuery.addJoin(new Join(Table.getTable(EVENT_DETAILS_TABLE), Table.getTable(COMP_DETAILS_TABLE), new String[] {"OBJECT_GUID"}, new String[] {"OBJECT_GUID"}, Join.INNER_JOIN));
    computerDetailsQuery.addJoin(new Join(Table.getTable(EVENT_DETAILS_TABLE), Table.getTable(AGENT_DETAILS_TABLE), new String[] {"OBJECT_GUID"}, new String[] {"OBJECT_GUID"}, Join.LEFT_JOIN));
    
    for(int i = 0; i < TABLE_NAMES.length;i++){
        if(!COLUMN_NAMES[i].equals("MACHINE_TYPE_LONG AS MACHINE_TYPE")){
            computerDetailsQuery.addSelectColumn(
                    Column.getColumn(TABLE_NAMES[i], COLUMN_NAMES[i]));            
        }
    }    
    Criteria osCriteria = new Criteria(Column.getColumn(COMP_DETAILS_TABLE, "OPERATING_SYSTEM"), new String[]{"macOS", "Mac OS X"}, QueryConstants.NOT_IN);
    Criteria computerDetailsCriteria;
    if(searchCriteria != null){
      computerDetailsCriteria = osCriteria.and(    searchCriteria);
    }else{
      computerDetailsCriteria = osCriteria.and(getMachineTypeCriteria(EVENT_DETAILS_TABLE, "all"));
    }
    if (null != domainName && !domainName.equalsIgnoreCase("All")) {
    		Criteria domainCriteria = new Criteria(Column.getColumn(COMP_DETAILS_TABLE, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL);
            computerDetailsCriteria = computerDetailsCriteria.and(domainCriteria);
    }
    computerDetailsQuery.setCriteria(computerDetailsCriteria);
    
    if ((addnParamsMap != null) && !addnParamsMap.isEmpty()) {
      String tableName = (String) addnParamsMap.get("tableName");
      if (tableName == null) {
        tableName = COMP_DETAILS_TABLE;
      }
      
      List<SortColumn> orderbyList = new ArrayList();
      // The sort passes true for the order flag, the value the other builders use for ASC, so this
      // listing is sorted ascending regardless of any sortOrder entry; a range is set only when
      // the map contains noOfObjects, and startIndex must then be present.
      SortColumn sortColumn = new SortColumn(Column.getColumn(tableName, (String) addnParamsMap.get("sortColumn")), true, false, null);
      orderbyList.add(sortColumn);
      computerDetailsQuery.addSortColumns(orderbyList);
      
      if(addnParamsMap.containsKey("noOfObjects")){
          computerDetailsQuery.setRange(new Range((Integer) addnParamsMap.get("startIndex"), (Integer) addnParamsMap.get("noOfObjects")));
      }
      
    }

    
    DataObject computerDataObject = CommonUtil.getPersistence().get(computerDetailsQuery);
    return computerDataObject;
    
    }
  
  /**
   * Workgroup form of getComputerDetailsDO: it joins only Scheduled_Task, so the agent-table
   * columns are skipped while ADMIN_STATUS from Scheduled_Task stays. A given searchCriteria
   * replaces the default machine-type filter, and the default sort table is the workgroup table.
   */
  public static DataObject getWGComputerDetailsDO(Criteria searchCriteria, HashMap addnParamsMap) throws DataAccessException {
	    
	    SelectQuery wgComputerDetailsQuery = new SelectQueryImpl(Table.getTable(EVENT_DETAILS_WG_TABLE));
	    wgComputerDetailsQuery.addJoin(new Join(Table.getTable(EVENT_DETAILS_WG_TABLE), Table.getTable("Scheduled_Task"), new String[] {"SCHEDULE_ID"}, new String[] {"SCHEDULE_ID"}, Join.INNER_JOIN));
	    
	    for(int i = 0; i < WG_COLUMN_NAMES.length;i++){
	        if(!WG_TABLE_NAMES[i].equals(AGENT_DETAILS_TABLE)){
	            wgComputerDetailsQuery.addSelectColumn(Column.getColumn(WG_TABLE_NAMES[i], WG_COLUMN_NAMES[i]));            
	        }
	    }    
        Criteria wgComputerDetailsCriteria ;
	    if(searchCriteria != null){
	      wgComputerDetailsCriteria = searchCriteria;
	    }else{
	      wgComputerDetailsCriteria = getMachineTypeCriteria(EVENT_DETAILS_WG_TABLE, "all");
	    }
	     wgComputerDetailsQuery.setCriteria(wgComputerDetailsCriteria);

	    if ((addnParamsMap != null) && !addnParamsMap.isEmpty()) {
	       String tableName = (String) addnParamsMap.get("tableName");
	       if (tableName == null) {
	         tableName = EVENT_DETAILS_WG_TABLE;
	       }
	      
	       List<SortColumn> orderbyList = new ArrayList();
	       SortColumn sortColumn = new SortColumn(Column.getColumn(tableName, (String) addnParamsMap.get("sortColumn")), true, false, null);
	       orderbyList.add(sortColumn);
	       wgComputerDetailsQuery.addSortColumns(orderbyList);
	      if(addnParamsMap.containsKey("noOfObjects")){
	    	  wgComputerDetailsQuery.setRange(new Range((Integer) addnParamsMap.get("startIndex"), (Integer) addnParamsMap.get("noOfObjects")));
	      }
	      
	    }

	    
	    DataObject computerDataObject = CommonUtil.getPersistence().get(wgComputerDetailsQuery);
	    return computerDataObject;
	    
	    }
  
   /**
    * Parses a space-separated filter string token by token: a token with "." sets the table and
    * column, "LIKE", "<" or ">" set the operator for the values that follow (EQUAL until then), a
    * quoted token with % becomes a wildcard value with % turned into *, and an integer token is
    * used as it stands. Each value is ANDed onto crit; when crit is null only workgroup mode
    * starts a new one, otherwise the value is dropped. Example: "ADSMComputerGeneralDetails.NAME
    * LIKE '%web#01%'" adds NAME LIKE "*web 01*". Any exception is printed and the criteria built
    * so far are returned.
    */
   public static Criteria getCritFromSearchCriteria(String searchCriteria, Criteria crit, Boolean isWorkGroup) {
    String[] critStr;
    try {
      // Splitting on single spaces is why a value cannot contain a space directly.
      critStr = searchCriteria.split(" ");
      String tableName = null;
      String columnName = null;
      String matchValue = "";
      Integer queryConstant = QueryConstants.EQUAL;
      for (int i = 0; i < critStr.length; i++) {
        if (critStr[i].contains(".")) {
          String token[] = critStr[i].split("\\.");
          tableName = token[0];
          columnName = token[1];
        }
        if (critStr[i].contains("'%") || critStr[i].contains("%'")) {
          matchValue = critStr[i].replaceAll("'", "");
          matchValue = matchValue.replaceAll("%", "*");

          // '#' stands for a space inside the search value
          matchValue= matchValue.replaceAll("#", " ");

          if (crit != null) {
            crit = crit.and(new Criteria(Column.getColumn(tableName, columnName), matchValue,
                                         queryConstant));
          } else {
            if (isWorkGroup) {
              crit = new Criteria(Column.getColumn(tableName, columnName), matchValue, queryConstant);
            }
          }
        }
        if (critStr[i].matches("^\\'[a-zA-Z]\\%\\'$")) {
          matchValue = critStr[i].replace("'", "");
          matchValue = matchValue.replace("%", "*");
          crit = crit.and(new Criteria(Column.getColumn(tableName, columnName), matchValue,
                                       queryConstant));
        } else if (critStr[i].matches("^-?[0-9]+$")) {
          // Unquoted integers such as 42 or -7 are kept as strings and compared with the current
          // operator.
          matchValue = critStr[i];
          if (crit != null) {
            crit = crit.and(new Criteria(Column.getColumn(tableName, columnName), matchValue,
                                         queryConstant));
          } else {
            if (isWorkGroup) {
              crit = new Criteria(Column.getColumn(tableName, columnName), matchValue, queryConstant);
            }
          }
        }
        // Operator tokens only affect value tokens that come after them in the string.
        if (critStr[i].equalsIgnoreCase("LIKE")) {
          queryConstant = QueryConstants.LIKE;
        }
        if (critStr[i].equalsIgnoreCase("<")) {
          queryConstant = QueryConstants.LESS_THAN;
        }
        if (critStr[i].equalsIgnoreCase(">")) {
          queryConstant = QueryConstants.GREATER_THAN;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return crit;
  }
   
   /**
    * ORs one bit test per flag returned by MachineTypeUtil.getAllMachineTypes for the action; the
    * flags come as int, are widened to long for the AND expression and compared against the
    * Integer value. An empty flag array returns null.
    */
   public static Criteria getMachineTypeCriteria(String tableName, String action){

       int[] machineTypes = MachineTypeUtil.getAllMachineTypes(action);

       Criteria criteria = null;
       for (int machineType : machineTypes) {
         final Column machineTypeColumn =
                 Column.createFunction("AND", new Object[] {Column.getColumn(tableName, "MACHINE_TYPE_LONG"),
                   (long) machineType});
         machineTypeColumn.setType(Types.BIGINT);
         final Criteria machineTypeCriteria =
                 new Criteria(machineTypeColumn, Integer.valueOf(machineType),
                   QueryConstants.EQUAL);
         criteria = (criteria == null ? machineTypeCriteria : criteria.or(machineTypeCriteria));
       }
       return criteria;
  }
   
    
    
}
