/*
 * Holds the string keys and int status codes that agent code shares, plus four mutable
 * program-information fields. Those fields start with built-in defaults, and a database read at
 * class load overwrites them from rows of the ADAPAgentCustomParams table. The static initializer
 * runs setPgmValues once when the class first initializes, and callers may run it again later to
 * reload. Any failure during the read is printed and leaves whatever values the fields already
 * had.
 */
package com.adventnet.sym.adsm.auditing.server.agent;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.Iterator;

/**
 * Apart from the pgm_ fields and setPgmValues, every member is a compile-time constant. Java
 * inlines such constants into the code that reads them, so reading one does not initialize this
 * class and does not start the database read.
 */
public class ADAPAgentConstants
{
	/**
	 * Several keys come in pairs with different spellings, such as OBJECT_GUID ("OBJECT_GUID") and
	 * OBJECT_GUID_L ("object_guid"). Their values differ, so each pair names two separate keys and
	 * the two cannot be swapped.
	 */
	public static final String OBJECT_GUID = "OBJECT_GUID";
	public static final String AGENT_GUID = "AgentGuid";
	public static final String AGENT_UID = "AgentUID";
	public static final String MACHINE_TYPE = "MACHINE_TYPE";
	
	public static final String IS_SERVER_DC = "IS_SERVER_DC";
	public static final String IS_SERVER_WG = "IS_SERVER_WG";
	public static final String SERVER_DNS_NAME = "SERVER_DNS_NAME";
	public static final String ADAP_SERVER_DNS_NAME = "ADAP_SERVER_DNS_NAME";
	public static final String ADAP_SERVER_NAME = "ADAP_SERVER_NAME";
	
	public static final String IS_DOMAIN_DELETED  = "IS_DOMAIN_DELETED";
	public static final String AGENT_ACTION = "AGENT_ACTION";
	public static final String SM_STATUS = "SM_STATUS";
	/**
	 * There are several code sets: SUCCESS 1, FAILURE 0, WARNING 2, EXCEPTION -1 and
	 * LICENSE_LIMIT_EXCEPTION -2. EXECUTION_SUCCESSFUL at the end of the class is also 0, so the
	 * same number means failure in this set and success in that one. A code must only be compared
	 * with constants from its own set.
	 */
	public static final int SUCCESS = 1;
	public static final String SYNC_ALL = "syncAll";
	public static final String SERVER_NAME_L = "serverName";
	public static final String MACHINE_TYPE_L = "machineType";
	public static final String COMPUTER_ID = "computerId";
	public static final String OBJECT_GUID_L = "object_guid";
	public static final String AGENT_STATUS = "AGENT_STATUS";
	public static final String PROPERTY_TABLE = "PROPERTY_TABLE";
	public static final String CONFIGURATION_TABLE = "CONFIGURATION_TABLE";
	public static final String AGENT_SERVICE_TABLE = "AGENT_SERVICE_TABLE";
	public static final String LAST_COMM_TIME = "LAST_COMM_TIME";
	public static final String ENABLE_DISABLE_STATUS = "ENABLE_DISABLE_STATUS";
	public static final String ERROR = "ERROR";
	public static final String OVER_ALL_STATUS = "overallStatus";
	public static final String ENABLE_DISABLE_STATUS_L = "enableDisableStatus";
	public static final String DATA = "data";
	public static final String AGENT_OBJECT = "AGENT_OBJECT";
	public static final String DATA_OBJECT = "DATA_OBJECT";
	
	/**
	 * Action names are the values of requests, while the status keys further down name the entries
	 * that report on those actions.
	 */
	public static final String INSTALL_AGENT = "installAgent";
	public static final String UNINSTALL_AGENT = "uninstallAgent";
	public static final String REINSTALL_AGENT = "reInstallAgent";
	public static final String UPGRADE_AGENT = "upgradeAgent";
	public static final String START_AGENT = "startAgent";				// No I18N
	public static final String STOP_AGENT = "stopAgent";				// No I18N
	
	public static final String IS_FROM_CONFIG = "isFromConfiguration";
	public static final String SUCCESS_L = "success";
	/**
	 * SUCCESS_U is the string "SUCCESS", and SUCCESS above is the int 1. Comparing a string field
	 * with the int constant, or the reverse, never matches.
	 */
	public static final String SUCCESS_U = "SUCCESS";
	public static final String FAILURE_L = "failure";
	public static final String MESSAGE_L = "message";
	public static final String TYPE_L = "type";
	public static final String ENABLE = "Enable";
	public static final String DISABLE = "Disable";
	
	public static final String START_STOP_STATUS="startStopStatus";
	public static final String STOP="STOP";
	public static final String START = "START";
	public static final String UNINSTALL_STATUS = "uninstallStatus";
	public static final String INSTALL_STATUS = "installStatus";
	public static final String CONFIGURATION = "CONFIGURATION";
	public static final String CONFIGURATION_L = "configuration";
	
	public static final String USER= "user";
	public static final String GROUP= "group";
	public static final String OU= "ou";
	public static final int FAILURE=0;
	public static final int WARNING=2;
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String STATUS = "status";
	public static final int EXCEPTION = -1;
	public static final int LICENSE_LIMIT_EXCEPTION=-2;
	
	/**
	 * TRUE and FALSE are int flags, 1 and 0, and they share their numbers with SUCCESS and
	 * FAILURE.
	 */
	public static final int TRUE = 1;
	public static final int FALSE = 0;
	
	public static final String CUSTOM = "custom";
	
	public static final String OBJECT_ID_STRING = "object_ID";
	public static final String OBJECT_VALUE_STRING = "object_Value";
	public static final String OBJECT_NAME_STRING = "object_Name";
	public static final String COLUMN_INDEX_STRING = "column_Index";
	public static final String COLUMN_VISIBLE_STRING ="column_Visible";
	public static final String COLUMN_CONF_ID_STRING="column_conf_id";
    public static final String FILE_TYPES = "FILE_TYPES";
	public static final String EXCLUDE_CONF="EXCLUDE_CONF";
	public static final String MESSAGE_FORMAT="MESSAGE_FORMAT";
	public static final String IS_EMAIL_NOTIFY="IS_EMAIL_NOTIFY";
	public static final String THRESHOLD="THRESHOLD";
	public static final String VALUE="VALUE";
	public static final String TIME="TIME";
	public static final String TO_EMAIL="TO_ADDRESS";
	public static final String HOURS="HOURS";
	public static final String TABLE_CONFIG_LIST="TABLE_CONFIG_LIST";
	public static final String NAVIGATION_OBJECT = "NavigationObject";
	public static final String TABLE_ACTIONS = "TABLE_ACTIONS";
	public static final String TABLE_METHOD = "TABLE_METHOD";
	public static final String DATA_LIST="DATA_LIST";
	public static final String PROFILETYPE="ProfileType";
	public static final String SORT_DATA="SORT_DATA";
	public static final String SEARCH_DATA= "SEARCH_DATA";
	public static final String RANGE="RANGE";
	public static final String ERROR_MSG="error_msg";
	public static final String SERVER_ID="SERVER_ID";
	public static final String PROFILE_ID="PROFILE_ID";
	public static final String TIME_PERIOD_ID="TIME_PERIOD_ID";
	public static final String NAVIGATIONOBJECT="navigationObject";
	public static final String DOMAIN_ID= "DOMAIN_ID";
	public static final String DASHBOARD_ID= "DASHBOARD_ID";
	public static final String DASHBOARD_DATA= "DASHBOARD_DATA";
	public static final String  TIMEPERIOD_ID= "TIMEPERIOD_ID";
	public static final String GRAPH_DATA =  "GRAPH_DATA";
	public static final String TIMEPERIOD_NAME = "TIMEPERIOD_NAME";
	public static final String IS_TROUBLE = "IS_TROUBLE";
	public static final String IS_ATTENTION = "IS_ATTENTION";
	public static final String IS_CRITICAL = "IS_CRITICAL";
	public static final String GRAPH_OPT_ID = "GRAPH_OPT_ID";
	public static final String GRAPHDATA = "graphData";
	public static final String GRAPHTYPE = "graphType";
	public static final String GRAPHTITLE = "graphTitle";
	public static final String XCOLUMN = "xColumn";
	public static final String YCOLUMN = "yColumn";
	public static final String XCOLUMNLABEL ="xColumnLabel";
	public static final String YCOLUMNLABEL ="yColumnLabel";
	public static final String ACTION_ID = "ACTION_ID";
	public static final String IS_ALERT = "is_alert";
	public static final String SERVER_INFO = "SERVER_INFO";
	public static final String SERVERID = "serverID";
	public static final String UPDATE = "UPDATE";
	public static final String SAVE = "SAVE";
	public static final String ACTIONS="ACTIONS";
	public static final String AGENT_ID="AGENT_ID";
	public static final String SEVERITY_CRITERIA = "severityCriteria";
	public static final String SHARE_ID = "SHARE_ID";
	public static final String SHARE_ARRAY="SHARE_ARRAY";
	public static final String CONFIG_TYPE="CONFIG_TYPE";
	public static final String SERVER_NAME = "SERVER_NAME";
	public static final String USER_NAME="USER_NAME";
	public static final String PASSWORD = "PASSWORD";
	public static final String DOMAIN_NAME="DOMAIN_NAME";
	public static final String JSON_STRING ="JSON_STRING";
	public static final String RPC_MSG_TYPE= "RPC_MSG_TYPE";
	public static final String PRIMARY_KEY_ID="PRIMARY_KEY_ID";
	public static final String PROFILE_ARRAY="PROFILE_ARRAY";
	public static final String EVENT_COUNT="EVENT_COUNT";
	public static final String LAST_EVENT_TIME="LAST_EVENT_TIME";
	public static final String SELECTION_TYPE = "SELECTION_TYPE";
	public static final String SORT_COLUMN="SORT_COLUMN";
	public static final String SEARCH_CRITERIA="SEARCH_CRITERIA";
	public static final String  REPORTPROFILE_ID = "REPORTPROFILE_ID";
	public static final String IS_AGENT = "IS_AGENT";
	public static final String LICENSE_EXCEEDED = "LICENSE_EXCEEDED";
	public static final String LICENSE_LIMIT = "LICENSE_LIMIT";
	public static final String REMOVED="REMOVED";
	public static final String ADDED="ADDED";
	public static final String MESSAGE="MESSAGE";
	public static final String SELECTED_LIST="SELECTED_LIST";
	public static final String TABS_LIST = "tabsList";
	public static final String LICENSE_EXPIRY_DAYS = "licenseExpiryDays";
	public static final String LICENSE_EXPIRY_MSG = "licenseExpiryMsg";
	public static final String LICENSE_FREE_TYPE = "licenseFreeEdition";
	public static final String INITILIZE_ACTIONS = "INITILIZE_ACTIONS";
	public static final String OBJECT_ID = "OBJECT_ID";
	public static final String OBJECT_NAME = "OBJECT_NAME";
	public static final String IS_ENABLED = "IS_ENABLED";
	public static final String NAME = "NAME";
	public static final String TOTAL_COUNT = "TOTAL_COUNT";
	public static final String REPORT_DATA = "REPORT_DATA";
	public static final String NAVIGATION_CRITERIA = "NAVIGATION_CRITERIA";
	public static final String SORT_CRITERIA = "SORT_CRITERIA";
	public static final String FILE_FORMAT = "FILE_FORMAT";
	public static final String SQL_STRING = "SQL_STRING";
	public static final String ANNOTATION = "ANNOTATION";
	public static final String TIME_PERIOD_MAP = "TIME_PERIOD_MAP";
	public static final String PAGE_CRITERIA = "PAGE_CRITERIA";
	public static final String SORT_ORDER = "SORT_ORDER";
	public static final String GRAPH_OPTIONS = "GRAPH_OPTIONS";
	public static final String GRAPH_TYPE = "GRAPH_TYPE";
	public static final String GRAPH_ID = "GRAPH_ID";
	public static final String GRAPH_VARIATIONS = "GRAPH_VARIATIONS";
	public static final String AVAILABLE_GRAPHS = "AVAILABLE_GRAPHS";
	public static final String TIMEPERIOD_CRITERIA = "TIMEPERIOD_CRITERIA";
	public static final String NO_DATA_AVAILABLE = "NO_DATA_AVAILABLE";
	public static final String ALERT_DISPLAY = "AlertDisplay";
	/**
	 * LIMIT 0 makes the query return the column layout of FAPservers with zero rows. This gives an
	 * export a valid but empty result.
	 */
	public static final String EXPORT_EMPTY_SQL_STRING = "SELECT * from FAPservers limit 0";
	public static final String COMPUTER_OBJECT = "COMPUTER_OBJECT";
	public static final String SELECTED_PROFILEID_STRING="SELECTED_PROFILEID_STRING";
	public static final String IS_DOMAIN_SERVER = "isDomainServer";
	public static final String IS_AUTHENTICATION_REQUIRED ="IS_AUTHENTICATION_REQUIRED";
	public static final String USER_DISTINGUISHED_NAME ="USER_DISTINGUISHED_NAME";
	public static final String OBJECT_CLASS ="Object_Class";
	public static final String IS_DEFAULT ="IS_DEFAULT";
	public static final String DEFAULTSERVER = "defaultServer";
	public static final String TABLE_DATA_LIST = "TABLE_DATA_LIST";
	public static final String NAVIGATION_OBJ = "NAVIGATION_OBJECT";
	public static final String IS_CLUSTER_PROFILE = "IS_CLUSTER_PROFILE";
	
	/**
	 * These four fields are neither final nor constants. The defaults below remain until
	 * setPgmValues finds a matching row. The fields can change again whenever setPgmValues is
	 * called, so a reader sees whatever value the latest call left.
	 */
	public static String pgm_PRODUCT_NAME ="ADAuditPlusAgent";                                                                   // No I18N
	public static String pgm_HELP_LINK ="https://www.vendor.example/products/audit-agent/request-support.html"; // No I18N
	public static String pgm_SUPPORT_LINK ="https://www.vendor.example/products/audit-agent/";                  // No I18N
	public static String pgm_COMMENT ="ADAudit Plus Agent for collecting events from server."; // No I18N	
	/**
	 * This block runs once, on the first access that initializes the class, such as reading a pgm_
	 * field or calling setPgmValues. That first access therefore waits on a persistence read.
	 */
	static 
	{
		setPgmValues();
	}
	/**
	 * The method reads every row of ADAPAgentCustomParams and copies PARAM_VALUE into the field
	 * picked by PARAM_NAME. A call never resets a field. A field with no matching row keeps its
	 * previous value, whether that is the default or a value from an earlier call.
	 */
	public static void setPgmValues()
	{
		try
		{
			// Passing a null Criteria requests the table's rows with no filter. The cast picks the
			// get overload that takes a Criteria, so the null argument is not ambiguous.
			final DataObject dataObject = CommonUtil.getPersistence().get("ADAPAgentCustomParams", (Criteria)null);
			// If the table is empty, the loop does not run and all four fields keep their current
			// values.
			final Iterator iterator = dataObject.getRows("ADAPAgentCustomParams");
			while(iterator.hasNext())
			{
		        final Row r = (Row) iterator.next();
		        // String.valueOf(Object) turns a null PARAM_NAME into the text "null". Such a row
		        // then matches no case and is skipped, instead of making the string switch throw a
		        // NullPointerException.
		        switch (String.valueOf((Object)r.get("PARAM_NAME")))
		        {
		            // Names match exactly and case-sensitively, so "productname" is ignored. Any
		            // name without a case is skipped. If two rows carry the same name, the one
		            // read last decides the value.
		            case "ProductName":
		                // A null PARAM_VALUE is stored as the four-character string "null", not as
		                // null. The same holds in every case below.
		                ADAPAgentConstants.pgm_PRODUCT_NAME = String.valueOf((Object)r.get("PARAM_VALUE"));
		                break;
		            case "HelpLink":
		                ADAPAgentConstants.pgm_HELP_LINK = String.valueOf((Object)r.get("PARAM_VALUE"));
		                break;
		            case "URLInfoAbout":
		                ADAPAgentConstants.pgm_SUPPORT_LINK = String.valueOf((Object)r.get("PARAM_VALUE"));
		                break;
		            case "Comments":
		                ADAPAgentConstants.pgm_COMMENT = String.valueOf((Object)r.get("PARAM_VALUE"));
		                break;
				}
			}
		}
		catch(Exception ex)
		{
			// Any exception is caught here, whether from the lookup or from a row, so class
			// initialization does not fail. Rows handled before the exception keep the values they
			// set, and the remaining fields keep their earlier values.
			ex.printStackTrace();
		}
	}
	/**
	 * Zero here means success, the reverse of FAILURE, which is also 0.
	 */
	public static final int EXECUTION_SUCCESSFUL = 0;
}
