/*
 * Manages file integrity monitoring settings for each domain. It reads and writes the persistence
 * tables for domain enablement, folder, file-type, process, user and regex selections, and
 * machine-type selection, and keeps static in-memory caches built from the selected rows. The
 * singleton's constructor fills those caches through populateFIMConfigCache. That method rebuilds
 * each list map with setConfiguredList, then the enabled-domain list, then the per-domain
 * machine-type bitmask, which reads that list, so the order matters. getConfiguration seeds a
 * domain's rows from the default tables on first read. Query helpers count and page domain
 * controllers, member servers and workstations for display.
 */
package com.adventnet.sym.adsm.auditing.server.fileintegrity;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.auditing.server.util.WindowsDirUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FIMConstants to use MACHINE_TYPES_STRING and MACHINE_TYPE_CONSTANTS unqualified. The
 * first array holds resource keys for machine types and the second the values summed into each
 * domain's enabled bitmask, matched by index.
 */
public class FileIntegrityManager implements FIMConstants {
	/**
	 * Declared volatile so that the double-checked locking in getInstance never hands another
	 * thread an instance whose constructor, and with it the first cache load, has not finished.
	 */
	private static volatile FileIntegrityManager instance = null;
	/**
	 * Creates the singleton on first call. The second null check inside the lock stops two threads
	 * that both saw null from each building an instance and loading the caches twice.
	 */
	public static FileIntegrityManager getInstance() {
		if (instance == null) {
			synchronized (FileIntegrityManager.class) {
				if (instance == null) {
					instance = new FileIntegrityManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Reads the DOMAIN_NAME of the AUDFIMDomainConfiguration row with this UNIQUE_ID. Persistence
	 * failures reach the caller as DataAccessException.
	 */
	public static String getDomainName(Long uniqueId) throws DataAccessException {
		Criteria crit = new Criteria(Column.getColumn("AUDFIMDomainConfiguration", "UNIQUE_ID"), uniqueId, QueryConstants.EQUAL);
        DataObject dObj = CommonUtil.getPersistence().get("AUDFIMDomainConfiguration", crit);
        Row row = dObj.getFirstRow("AUDFIMDomainConfiguration");
        return (String)row.get("DOMAIN_NAME");
    }
	
    /**
     * Resolves resource keys stored in the tables, such as machine types and GPO_CREATION values,
     * into display text. The machine-type map also keys its entries by this resolved text.
     */
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Logger for maintaining log for this class.
     */
    private static final Logger REPORT_LOGGER = Logger.getLogger("ReportLogger");
    
    /**
     * Used only by getSystemDrive's failure branch; the other logging in this class goes through
     * REPORT_LOGGER.
     */
    private static Logger logger = Logger.getLogger(FileIntegrityManager.class.getName());
    /**
     * Because the only instance is built lazily, the static caches stay empty until the first
     * getInstance call runs this load.
     */
    private FileIntegrityManager() {
	populateFIMConfigCache();
    }
    
    /**
     * Per-domain caches of selected configuration entries, one map per table, type and exclude
     * combination as chosen by getlist. setConfiguredList clears and refills each one under its
     * own lock, with entries produced by FIMExcludeManager.manipulateInput. The getters read them
     * without locking.
     */
    private static HashMap<String, ArrayList<String>> configuredFileTypes = new HashMap<String, ArrayList<String>>();
    private static HashMap<String, ArrayList<String>> configuredFolders = new HashMap<String, ArrayList<String>>();
    /**
     * Unlike the other list caches, the excluded-folder cache nests a second map per domain, and
     * getConfiguredFolderExclList returns that inner map.
     */
    private static HashMap<String, HashMap<String, ArrayList<String>>> configuredFoldersExcl = new HashMap<String, HashMap<String, ArrayList<String>>>();
    private static HashMap<String, ArrayList<String>> configuredProcessExcl = new HashMap<String, ArrayList<String>>();
    /**
     * The regex caches hold Pattern objects rather than strings and are filled from folder-table
     * rows whose CONF_TYPE is regex.
     */
    private static HashMap<String, ArrayList<Pattern>> configuredRegex = new HashMap<String, ArrayList<Pattern>>();
    private static HashMap<String, ArrayList<Pattern>> configuredRegexExcl = new HashMap<String, ArrayList<Pattern>>();
    private static HashMap<String, ArrayList<String>> configuredUsersExcl = new HashMap<String, ArrayList<String>>();
    /**
     * Reset to false at the start of every populateFIMConfigCache run, before the regex lists are
     * reloaded.
     */
    public static boolean isRegexExcludeConfigured = false;
    /**
     * Holds the domains whose AUDFIMDomainConfiguration row has IS_CONFIGURED = 1. The
     * synchronized wrapper locks on the list itself, and setFimEnabledDomainList holds that same
     * lock for its whole clear-and-reload, so isFIMEnabledInDomain waits instead of seeing a
     * half-built list.
     */
    private static List<String> fimConfiguredDomains = Collections.synchronizedList(new ArrayList());
    /**
     * Maps a domain name to the sum of the MACHINE_TYPE_CONSTANTS entries for that domain's
     * selected machine types. setFIMEnabledServers rebuilds it, and isFIMEnabledForMachineType
     * tests it with a bitwise AND.
     */
    private static HashMap<String, Long> fimEnabledOnMap = new HashMap<String, Long>();
    /**
     * Cache keyed by "domain,machine" holding a two-character drive prefix. Failed lookups are
     * cached too, with the default "c:".
     */
    private static HashMap<String, String> systemDriveForDC = new HashMap<String, String>();
    /**
     * Rebuilds every cache from the database. The seven list loads run first, then the
     * enabled-domain list, and last the machine-type bitmasks, because setFIMEnabledServers walks
     * fimConfiguredDomains and would otherwise use the previous domain set.
     */
    public void populateFIMConfigCache() {
	isRegexExcludeConfigured = false;
	// The folder table is loaded four times: folder and regex entries, each once for included
	// (false) and once for excluded (true) rows, each into its own cache.
	setConfiguredList("AUDFIMFolderConf", "folder", false);
	setConfiguredList("AUDFIMFolderConf", "folder", true);
    setConfiguredList("AUDFIMFolderConf", "regex", false);
    setConfiguredList("AUDFIMFolderConf", "regex", true);
	// File-table loads pass null for exclude, since getlist picks their cache from the type alone
	// and no IS_EXCLUDE filter is added.
	setConfiguredList("AUDFIMFileConf", "fileType", null);
	setConfiguredList("AUDFIMFileConf", "process", null);
	setConfiguredList("AUDFIMFileConf", "user", null);
	setFimEnabledDomainList();
	setFIMEnabledServers();
    }
    
    /**
     * Inserts one row per key of newDataJson: the key becomes FOLDER_PATH or FILE_TYPE, and its
     * value object supplies "selected" and optionally "domain". The caches are not touched, so
     * lookups keep returning the previous lists until setConfiguredList or populateFIMConfigCache
     * runs again.
     */
    public void addNewData(String tableName, String domainName, JSONObject newDataJson, String confType, Boolean exclude) throws DataAccessException, JSONException
    {
    	// Any table other than AUDFIMFileConf is treated as the folder table, keyed by
    	// FOLDER_PATH.
    	String keyColumn = "FOLDER_PATH";
    	if(tableName.equals("AUDFIMFileConf")) {
    		keyColumn = "FILE_TYPE";
    	}
    	Iterator<String> keys = newDataJson.keys();
    	String key;
    	DataObject tableDO = CommonUtil.getPersistence().constructDataObject();
    	while(keys.hasNext()) {
    		key = keys.next();
    		Row row = new Row(tableName);
    		JSONObject newData = newDataJson.getJSONObject(key);
    		// The entry's own "domain" is used only when the outer object has a "domain" key;
    		// otherwise every row goes to domainName.
    		String domain= newDataJson.has("domain")?newData.optString("domain"):domainName;
    		// Parsing through toString accepts both 1 and "1". A value that is not an integer
    		// throws NumberFormatException, which is not caught and ends the call before any row
    		// is stored.
    		Integer selected = Integer.valueOf(newData.get("selected").toString());
    		row.set("DOMAIN_NAME", domain);
    		row.set(keyColumn, key);
    		row.set("IS_SELECTED",selected);
    		row.set("CONF_TYPE", confType);
    		// Only folder rows record the exclude flag, and it is the same for every row of one
    		// call.
    		if(tableName.equals("AUDFIMFolderConf")) {
    			row.set("IS_EXCLUDE", exclude);
    		}
    		tableDO.addRow(row);
    	}
    	// All rows are stored in a single add, after the whole JSON has been read.
    	CommonUtil.getPersistence().add(tableDO);
    }
    
    /**
     * Method which change the fim conf status of domain.
     * @param uniqueId
     * @param isEnabled
     * @param delegatedDomains 
     */
    public boolean changeDomainStatusInFIM(Long uniqueId ,int isEnabled, String[] delegatedDomains){
	boolean result = Boolean.FALSE;
	try {
	    Column col = Column.getColumn("AUDFIMDomainConfiguration", "UNIQUE_ID");
	    Criteria criteria = new Criteria(col, uniqueId, QueryConstants.EQUAL);
	    DataObject tableDO = CommonUtil.getPersistence().get("AUDFIMDomainConfiguration", criteria);
	    // An unknown id is only logged, and the method returns false.
	    if(tableDO.isEmpty()){
		REPORT_LOGGER.log(Level.INFO,"FIM->No data found for ID {0} in table {1}",new Object[] {uniqueId,"AUDFIMDomainConfiguration"});
	    }
	    else {
			Row row= tableDO.getFirstRow("AUDFIMDomainConfiguration");
			row.set("IS_CONFIGURED", isEnabled);
			String domainName = (String)row.get("DOMAIN_NAME");
			// The access check runs after IS_CONFIGURED is set on the in-memory row but before the
			// update. A domain outside delegatedDomains therefore persists nothing, and the thrown
			// exception is caught below so the method returns false.
			if(!CommonUtil.checkIfDomainPresent(delegatedDomains, domainName)) {
				throw new Exception("Access Denied for domain: "+domainName);
			}
			tableDO.updateRow(row);
			CommonUtil.getPersistence().update(tableDO);
			// Only the enabled-domain list is rebuilt here. The machine-type bitmasks in
			// fimEnabledOnMap keep their previous values until setFIMEnabledServers runs. The flag
			// update and agent sync run after the row is saved.
			setFimEnabledDomainList();
			EventDataUtil.updateFIMFlag(domainName);
			AgentSyncTaskUtil.syncMachineTypeWhileFIMDomainUpdates(domainName);
			REPORT_LOGGER.log(Level.INFO,"FIM->Change updated for the {0} in table {1}",new Object[] {uniqueId,"AUDFIMDomainConfiguration"});
			result = Boolean.TRUE;
	    }
	}catch(Exception ex) {
	    ex.printStackTrace();
	}	
	return result;
    }
    /**
     * Appends one display string to props: the disabled label when isFimEnabled is 0, otherwise
     * enabled-out-of-total built from count. For count {5, 3} the text is "3 ", the Out_Of label,
     * then " 5", where count[0] is the total and count[1] the number from the count queries.
     */
    private void computeMsg(Integer isFimEnabled, int[] count, ArrayList<Object> props) {
	if(isFimEnabled == 0){
	    props.add(RB.getString("adap.common.text.filter_link.disabled"));
	}
	else{
	    props.add(count[1]+" "+RB.getString("adap.configureFIM.Out_Of")+ " "+count[0]);
	}
    }
    
	
	/**
	 * Copies every row of defaultTable into confTable for domainName, carrying over the confColumn
	 * value, IS_SELECTED and CONF_TYPE. A non-null exclude limits the defaults to rows with that
	 * IS_EXCLUDE and stamps it on each copy; the file-type tables use null. It returns true
	 * whether or not rows were copied, so getConfiguration always goes on to query the conf table.
	 */
	private boolean createConfForDomain(String domainName, String defaultTable, String confTable, String confColumn, Boolean exclude) {
		try {
	    Column col = Column.getColumn(defaultTable, "UNIQUE_ID");
	    // The condition UNIQUE_ID not equal to null matches every row, so without exclude the
	    // whole default table is read.
	    Criteria criteria = new Criteria(col, null, QueryConstants.NOT_EQUAL);
		if(exclude != null) {
			Criteria criteria1 = new Criteria(Column.getColumn(defaultTable,"IS_EXCLUDE"), exclude, QueryConstants.EQUAL);
			criteria = criteria.and(criteria1);
		}
	    DataObject defaultDO = CommonUtil.getPersistence().get(defaultTable, criteria);
	    int rowCount = defaultDO.size(defaultTable);
	    if(defaultDO.isEmpty()){
			REPORT_LOGGER.log(Level.SEVERE,"FIM->No Data Available in {0}",defaultTable);
	    }
	    else
	    {
	    	// The domain's existing rows are fetched so the new rows join that DataObject;
	    	// getConfiguration calls this only when that query found nothing.
	    	Criteria crit = new Criteria(Column.getColumn(confTable, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL);
	    	if(exclude != null) {
				Criteria crit1 = new Criteria(Column.getColumn(confTable, "IS_EXCLUDE"), exclude, QueryConstants.EQUAL);
				crit = crit.and(crit1);
	    	}
	    	DataObject confDO = CommonUtil.getPersistence().get(confTable, crit);
	    	String confValue,confType;
	    	Object isSelected;
	    	Iterator<Row> iterator = defaultDO.getRows(defaultTable);
	    	// The loop is bounded by the row count taken from size, so each default row is copied
	    	// once.
	    	for (int i = 0; i < rowCount; i++)
	    	{
	    		Row row = iterator.next();
	    		confValue = (String) row.get(confColumn);
	    		isSelected = row.get("IS_SELECTED");
	    		Row confRow = new Row(confTable);
	    		confRow.set("DOMAIN_NAME", domainName);
	    		confRow.set(confColumn,confValue);
	    		confRow.set("IS_SELECTED", isSelected);
				confType = (String) row.get("CONF_TYPE");
	    		confRow.set("CONF_TYPE",confType);	//No I18N
	    		if(confTable.equals("AUDFIMFolderConf")) {
	    			confRow.set("IS_EXCLUDE", exclude);
	    		}
	    		confDO.addRow(confRow);
	    	}
		CommonUtil.getPersistence().add(confDO);
		REPORT_LOGGER.log(Level.INFO,"FIM->Table Updated With Default Value for {0} from {1}",new Object[] {domainName,defaultTable});
	    }
	    return true;
	}
	catch(Exception ex) {
		REPORT_LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
	    return Boolean.TRUE;
	}
    }

    /**
     * Resolves the domain from the configuration id and checks it against delegatedDomains. It
     * then removes every row for that domain name from the domain, server, folder and file
     * configuration tables. Returns true once the deletes succeed; a denied domain ends in the
     * catch block with false.
     */
    public boolean deleteFimDomainUniqueId(Long uniqueId, String[] delegatedDomains)
    {
    	boolean flag = false;
    	try {
    		Criteria crit =  new Criteria(Column.getColumn("AUDFIMDomainConfiguration", "UNIQUE_ID"), uniqueId, QueryConstants.EQUAL);
    		DataObject domainDO =  CommonUtil.getPersistenceLite().get("AUDFIMDomainConfiguration", crit);
    		Row domainRow = domainDO.getFirstRow("AUDFIMDomainConfiguration");
    		String domainName = (String)domainRow.get("DOMAIN_NAME");
			if(!CommonUtil.checkIfDomainPresent(delegatedDomains, domainName)) {
				throw new Exception("Access Denied for domain: "+domainName);
			}
    		CommonUtil.getPersistenceLite().delete(new Criteria(Column.getColumn("AUDFIMDomainConfiguration", "DOMAIN_NAME"), 
    				domainName, QueryConstants.EQUAL));
    		CommonUtil.getPersistenceLite().delete(new Criteria(Column.getColumn("AUDFIMSeverConf", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL));
    		CommonUtil.getPersistenceLite().delete(new Criteria(Column.getColumn("AUDFIMFolderConf", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL));
    		CommonUtil.getPersistenceLite().delete(new Criteria(Column.getColumn("AUDFIMFileConf", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL));
    		CommonUtil.getPersistenceLite().delete(crit);
    		flag = true;
    		// Only the enabled-domain list is rebuilt, so isFIMEnabledInDomain turns false at
    		// once. fimEnabledOnMap and the list caches still hold the domain's entries until the
    		// next full rebuild.
    		setFimEnabledDomainList();
    		AgentSyncTaskUtil.syncMachineTypeWhileFIMDomainUpdates(domainName);
    	} 
    	catch(Exception ex) {
    		REPORT_LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
    	}
    	return flag;
    }
    
    /**
     * Removes rows from any table by UNIQUE_ID and touches no cache, so callers that delete
     * configuration rows need a rebuild before lookups change. Returns false only when the delete
     * throws.
     */
    public boolean deleteWithUniqueId(Long uniqueId, String tableName)
    {
    	boolean flag = false;
    	try {
    		CommonUtil.getPersistenceLite().delete(new Criteria(Column.getColumn(tableName, "UNIQUE_ID"), uniqueId, QueryConstants.EQUAL));
    		flag = true;
    	} 
    	catch(Exception ex) {
    		REPORT_LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
    	}
    	return flag;
    }   
    
    /**
     * @param domainName 
     * @return configurationList.
	 * @param confString 
	 * @param exclude 
     */
    public JSONArray getConfiguration(String domainName, String confString, Boolean exclude){
		JSONArray resultJsnArr = new JSONArray();
		String defaultTable = null;
		String confTable = null;
		String confColumn = null;
		String confType = null;
		if(exclude != null) {
			REPORT_LOGGER.log(Level.INFO, "FIM->Getting Folder Configuration");
			defaultTable = "AUDDefaultFIMFolders";
			confTable = "AUDFIMFolderConf";
			confColumn = "FOLDER_PATH";
			// confType holds a column name here, used below as the second sort key. Inside the row
			// loop it is reused for each row's CONF_TYPE value.
			confType = "CONF_TYPE"; 
		}else {
			REPORT_LOGGER.log(Level.INFO, "FIM->Getting File Configuration");
			defaultTable = "AUDDefaultFIMFileTypes";
			confTable = "AUDFIMFileConf";
			confColumn = "FILE_TYPE";
		}
	try {
	    Criteria criteria = new Criteria(Column.getColumn(confTable, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL);
	    if(exclude != null) {
		Criteria criteria1 = new Criteria(Column.getColumn(confTable, "IS_EXCLUDE"), exclude, QueryConstants.EQUAL);
		criteria = criteria.and(criteria1);
	    }
	    DataObject confDO = CommonUtil.getPersistence().get(confTable, criteria);
	    boolean isDataAvailableInTable = !confDO.isEmpty();
	    // Seeding happens when no row matches the domain and exclude. populateFIMConfigCache then
	    // reloads every cache, so the copied selections show up in lookups at once.
	    if(confDO.isEmpty()){
		REPORT_LOGGER.log(Level.INFO,"FIM->Create from default table for {0} in {1}",new Object[] {domainName,confTable});
		isDataAvailableInTable = createConfForDomain(domainName,defaultTable,confTable,confColumn,exclude);
		populateFIMConfigCache();
	    }
	    if(isDataAvailableInTable){
	    	SelectQuery audfimfileconfquery = new SelectQueryImpl(Table.getTable(confTable));
			// Only the file table is narrowed to confString; the folder query keeps both folder
			// and regex rows, which splitValue tells apart.
			if(confTable.equalsIgnoreCase("AUDFIMFileConf")) {
				Criteria criteria1 = new Criteria(Column.getColumn(confTable, "CONF_TYPE"), confString, QueryConstants.EQUAL);
				criteria = criteria.and(criteria1);
			}
	    	audfimfileconfquery.setCriteria(criteria);
	    	audfimfileconfquery.addSelectColumn(Column.getColumn(confTable, "*"));
	    	// Sorts selected rows first (IS_SELECTED descending), then folder rows by CONF_TYPE,
	    	// then by value ascending. Folder rows (1, regex, b), (0, folder, a), (1, folder, z)
	    	// come back as (1, folder, z), (1, regex, b), (0, folder, a).
	    	SortColumn sort1 = new SortColumn(Column.getColumn(confTable, "IS_SELECTED"), false);
			// The counter gives the sort keys positions 0, 1 and 2, or 0 and 1 for file tables,
			// where the CONF_TYPE key is skipped.
			int order = 0;
			audfimfileconfquery.addSortColumn(sort1, order++);
	    	if(confType != null) {
			SortColumn sort2 = new SortColumn(Column.getColumn(confTable, confType), true);
			audfimfileconfquery.addSortColumn(sort2, order++);
	    	}
	    	SortColumn sort3 = new SortColumn(Column.getColumn(confTable, confColumn), true);
			audfimfileconfquery.addSortColumn(sort3, order);
			confDO = CommonUtil.getPersistence().get(audfimfileconfquery);
	    	Iterator<Row> iterator = confDO.getRows(confTable);
	    	while(iterator.hasNext()) {
	    		JSONObject valueMap = new JSONObject();
	    		Row row = iterator.next();
	    		Object isSelected = row.get("IS_SELECTED");
	    		Long uniqueKey = (Long)row.get("UNIQUE_ID");
	    		String confValue = (String) row.get(confColumn);
		   		confType = (String) row.get("CONF_TYPE");
	    		// splitValue tells the client which list an entry belongs to. Included folder rows
	    		// get the row's CONF_TYPE, excluded ones get folderExcl or regexExcl, and file
	    		// rows get confString.
	    		if(exclude != null) {
					valueMap.put("exclude", exclude);
		    		valueMap.put("splitValue", confType);
					if(confType.equalsIgnoreCase("folder") && exclude) {
						valueMap.put("splitValue", "folderExcl");
					}
					else if(confType.equalsIgnoreCase("regex") && exclude)
					{
						valueMap.put("splitValue", "regexExcl");
					}
        				}
	    		else {
					valueMap.put("splitValue", confString);
					}
				valueMap.put("value", confValue);
				/* The User configuration is added as : Domain/User
				 * populating DOMAIN with the domain name
				 * populating NAME with the user name  
				 * */
	    		if(confString.equalsIgnoreCase("user")){
		    		Row r = DirectoryObjectAPI.getInstance().getObjectRow(null, confValue, "user");
		    		if(r != null)
		    		{
		    			String domain = (String)r.get("DOMAIN_NAME");
		    			if(domain.equals(domainName))
		    			{
		    				confValue = (String)r.get("NAME");
		    			}
		    		}
		    		valueMap.put("domain", domainName);
				}
				valueMap.put("name", confValue);
				valueMap.put("uniqueKey", uniqueKey);
				valueMap.put("selected", isSelected);
				// confType in the output is the requested confString, not the row's CONF_TYPE.
				valueMap.put("confType",confString);
				resultJsnArr.put(valueMap);
	    	}
		REPORT_LOGGER.log(Level.INFO,"FIM->Returning  ConfigurationMap for {0} from {1}",new Object[] {domainName,confTable});
	    }
	} catch (Exception ex) {
		REPORT_LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
	}
	return resultJsnArr;
    }

    /**
     * Method to return configured or unconfigured domain controller count along with searchstring based filtration if any.
     * @param domainName
     * @param isConigured
     * @return count of configured/unconfigured domain controllers.
     */
    public int[] getConfiguredDCCount(String domainName,String searchString, int isConigured) {
	Table baseTable		= Table.getTable("AUDDCEventRead");
	Table joinTable		= Table.getTable("ADSMDCConfiguration");
	int[] count = new int[2];
	try {	    
	    SelectQuery sq		= new SelectQueryImpl(baseTable);
	    Join join			= new Join(baseTable, joinTable, new String[] {"DOMAIN_CONTROLLER_ID"}, new String[] {"DOMAIN_CONTROLLER_ID"}, Join.INNER_JOIN);
	    sq.addJoin(join);
	    Criteria crit		= new Criteria(Column.getColumn("ADSMDCConfiguration","DOMAIN_NAME"), domainName,QueryConstants.EQUAL);
	    if(searchString != null && !"".equals(searchString)){
	    	// Wraps the search in * wildcards for a contains match, so "dc" becomes "*dc*".
	    	searchString = "*"+searchString+"*";
	    	crit = crit.and(new Criteria(Column.getColumn("ADSMDCConfiguration","DOMAIN_CONTROLLER_NAME"), searchString,QueryConstants.LIKE));
	    }
	    sq.setCriteria(crit);
	    sq.addSelectColumn(Column.getColumn(null, "*"));	 
	    DataObject compEventReadDataObj = CommonUtil.getPersistence().get(sq);
	    count[0]			= compEventReadDataObj.size("ADSMDCConfiguration");
	    // A size of -1 is mapped to 0 so callers get a non-negative count.
	    count[0] 			= count[0] == -1 ? 0 : count[0];
	    crit				= new Criteria(Column.getColumn("ADSMDCConfiguration","DOMAIN_NAME"), domainName,QueryConstants.EQUAL);
	    if(isConigured < 2){
		crit = crit.and(new Criteria(Column.getColumn("AUDDCEventRead","IS_FIM_ENABLED"),Integer.valueOf(isConigured),QueryConstants.EQUAL));
	    }
	    // The same query object is reused, keeping the join and select columns; only its criteria
	    // change.
	    sq.setCriteria(crit);
	    compEventReadDataObj		= CommonUtil.getPersistence().get(sq);
	    count[1]			= compEventReadDataObj.size("ADSMDCConfiguration");
	    count[1] 			= count[1] == -1 ? 0 : count[1];
	}catch(Exception ex)
	    {
	      ex.printStackTrace();
	    }
	return count;
    }
    
    /**
     * Returns one page of a domain's controllers whose IS_FIM_ENABLED equals isConfigured, sorted
     * by controller name. Each is a Properties object with UniqueId, Name, IsFIMEnabled and
     * CanonicalName. Controllers with no matching ADSMComputerGeneralDetails row are dropped, so a
     * page can hold fewer than range entries.
     */
    public List<Properties> getConfiguredDCs(String domainName, String searchString, int startIndex, int range,int isConfigured) {
	// The aliased tables let the query name each joined column explicitly; rows are then read back
	// per alias from one DataObject.
	Table joinTable1 = Table.getTable("AUDDCEventRead","AUDDCEventRead_Alias");
    Table joinTable2 = Table.getTable("ADSMDCConfiguration","ADSMDCConfiguration_Alias");
    ArrayList<Properties> configuredServersList = new ArrayList<Properties>();
    try {	    
	    SelectQuery sq = new SelectQueryImpl(joinTable1);
	    sq.addSelectColumn(Column.getColumn("ADSMDCConfiguration_Alias", "DOMAIN_NAME","DOMAIN_NAME"));
	    sq.addSelectColumn(Column.getColumn("ADSMDCConfiguration_Alias", "DOMAIN_CONTROLLER_NAME","DOMAIN_CONTROLLER_NAME"));
	    sq.addSelectColumn(Column.getColumn("ADSMDCConfiguration_Alias", "DOMAIN_CONTROLLER_ID","ADSMDCConfiguration_AliasDOMAIN_CONTROLLER_ID"));
	    sq.addSelectColumn(Column.getColumn("AUDDCEventRead_Alias", "IS_FIM_ENABLED","IS_FIM_ENABLED"));
	    sq.addSelectColumn(Column.getColumn("AUDDCEventRead_Alias", "DOMAIN_CONTROLLER_ID","AUDDCEventRead_AliasDOMAIN_CONTROLLER_ID"));
	    Join join = new Join(joinTable1, joinTable2, new String[] {"DOMAIN_CONTROLLER_ID"}, new String[] {"DOMAIN_CONTROLLER_ID"}, Join.INNER_JOIN);
	    sq.addJoin(join);
	    Criteria crit = new Criteria(Column.getColumn("ADSMDCConfiguration_Alias", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL);
	    crit 			= crit.and(new Criteria(Column.getColumn("AUDDCEventRead_Alias", "IS_FIM_ENABLED"),Integer.valueOf(isConfigured),QueryConstants.EQUAL));
	    if(searchString != null && !"".equals(searchString)){
	    	searchString = "*"+searchString+"*";
	    	crit = crit.and(new Criteria(Column.getColumn("ADSMDCConfiguration_Alias","DOMAIN_CONTROLLER_NAME"), searchString,QueryConstants.LIKE));
	    }	    
	    SortColumn sortColumn = new SortColumn(Column.getColumn("ADSMDCConfiguration_Alias", "DOMAIN_CONTROLLER_NAME"), true);
	    sq.addSortColumn(sortColumn);
	    // The page window applies to the query, before the per-row details lookup drops any
	    // controllers.
	    sq.setRange(new Range(startIndex, range));
	    sq.setCriteria(crit);
	    DataObject compEventReadDataObj = CommonUtil.getPersistence().get(sq);	 
	    
	    Iterator<Row> compEventReadIterator = compEventReadDataObj.getRows("AUDDCEventRead_Alias");
	    while(compEventReadIterator.hasNext())
	    {
		Row compEventReadRow = compEventReadIterator.next();
		Long dcId = (Long)compEventReadRow.get("DOMAIN_CONTROLLER_ID");
		// Finds the controller's row in the same result by id to get its name, without another
		// database call.
		Criteria joinCrit = new Criteria(Column.getColumn("ADSMDCConfiguration_Alias", "DOMAIN_CONTROLLER_ID"), dcId, QueryConstants.EQUAL);
		Row compDetailsRow = compEventReadDataObj.getRow("ADSMDCConfiguration_Alias", joinCrit);
		String dcName = (String)compDetailsRow.get("DOMAIN_CONTROLLER_NAME");
		Properties computerDetails = new Properties();
		computerDetails.put("UniqueId", dcId.toString());
		computerDetails.put("Name", dcName);
		computerDetails.put("IsFIMEnabled", compEventReadRow.get("IS_FIM_ENABLED").toString());
		
		// A second query per controller matches the domain and any of NAME, DNS_NAME or
		// COMMON_NAME against the controller name.
		joinCrit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL, false);
		Criteria crit2 = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), dcName, QueryConstants.EQUAL, false );
		crit2 = crit2.or(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DNS_NAME"), dcName, QueryConstants.EQUAL, false));
		crit2 = crit2.or(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "COMMON_NAME"), dcName, QueryConstants.EQUAL, false));
		joinCrit = joinCrit.and(crit2);
		DataObject compGeneralDetailsDataObj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", joinCrit);
		if(!compGeneralDetailsDataObj.isEmpty()){
			computerDetails.put("CanonicalName", compGeneralDetailsDataObj.getRow("ADSMComputerGeneralDetails").get("CANONICAL_NAME"));
			configuredServersList.add(computerDetails);
		}	
	    }
	}catch(Exception ex)
	{
	    ex.printStackTrace();
	}
	return configuredServersList;
    }    


    /**
     * Builds, for each configured domain keyed by its UNIQUE_ID, a list of six display values in
     * this order: IS_CONFIGURED, domain name, controller status, member-server status, workstation
     * status and the localized GPO_CREATION text. Each status is the disabled label or an
     * enabled-out-of-total text from computeMsg. Reading machine types can create default server
     * rows for a domain that has none.
     */
    public HashMap<Long, ArrayList<Object>> getConfiguredDomainList() {
	HashMap<Long, ArrayList<Object>> configuredDomainProps = new HashMap<Long, ArrayList<Object>>();
	try {
	    Column col = Column.getColumn("AUDFIMDomainConfiguration", "UNIQUE_ID");
	    Criteria criteria = new Criteria(col, null, QueryConstants.NOT_EQUAL);
	    DataObject defaultDO = CommonUtil.getPersistence().get("AUDFIMDomainConfiguration", criteria);
	    if(defaultDO.isEmpty()){
	    	REPORT_LOGGER.log(Level.SEVERE,"FIM->No Data Available in AUDFIMDomainConfiguration");
	    }
	    else
	    {		
			int rowCount = defaultDO.size("AUDFIMDomainConfiguration");
			Row row;
			String domainName;
			Iterator<Row> iterator = defaultDO.getRows("AUDFIMDomainConfiguration");
			for (int i = 0; i < rowCount; i++)
			{
				row = iterator.next();
				domainName = (String) row.get("DOMAIN_NAME");
				ArrayList<Object> props = new ArrayList<Object>();
				props.add(row.get("IS_CONFIGURED"));
				props.add(domainName);
				// The map holds each machine type under both its resolved text and its raw key.
				// Both the RB.getString lookups and the raw MACHINE_TYPES_STRING[2] lookup below
				// therefore find the same entry.
				HashMap<String, HashMap<String, Object>> fimEnabledOn = ( HashMap<String, HashMap<String, Object>>) getFimEnabledMachineTypes(domainName);
				HashMap<String, Object> serverProps = fimEnabledOn.get(RB.getString(MACHINE_TYPES_STRING[0]));
				Integer isFimEnabled = (Integer)serverProps.get("IS_SELECTED");			
				// isConigured 1 makes count[1] the number of enabled controllers; the empty search
				// string adds no name filter.
				int[] dcCount = getConfiguredDCCount(domainName,"",1);
				computeMsg(isFimEnabled,dcCount,props);
				serverProps = fimEnabledOn.get(RB.getString(MACHINE_TYPES_STRING[1]));
				isFimEnabled = (Integer)serverProps.get("IS_SELECTED");			
				int[] msCount = getConfiguredMemberServersCount(domainName,"", "member" ,1);				
				computeMsg(isFimEnabled,msCount,props);
				
				serverProps = fimEnabledOn.get(MACHINE_TYPES_STRING[2]);
				isFimEnabled = (Integer)serverProps.get("IS_SELECTED");			
				int[] wsCount = getInstance().getConfiguredMemberServersCount(domainName,"", "workStation" ,1);				
				computeMsg(isFimEnabled,wsCount,props);				
				
				
				// GPO_CREATION stores a resource key, resolved here to display text.
				props.add(RB.getString((String) row.get("GPO_CREATION")));
				configuredDomainProps.put((Long)row.get("UNIQUE_ID"), props);
			}
	    }
	} catch (Exception ex) {
		REPORT_LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
	}
	return configuredDomainProps;
    }

    
    /**
     * Returns the cached list object itself, or null when the domain has no entry in the cache.
     */
    public List<String> getConfiguredFileTypeList(String domainName) {
        return configuredFileTypes.get(domainName);
    }

    /**
     * Returns the domain's inner map from the excluded-folder cache, or null if the domain has
     * none.
     */
    public HashMap<String,ArrayList<String>> getConfiguredFolderExclList(String domainName){
        return configuredFoldersExcl.get(domainName);
    }

    public List<String> getConfiguredFolderList(String domainName) {
		return configuredFolders.get(domainName);
    }
    
    /**
     * Returns one page of a domain's computers whose ROLE contains Server and whose IS_FIM_ENABLED
     * equals isConfigured, sorted by NAME. serverType member keeps operating systems containing
     * Server, workStation keeps the rest, and any other value applies no operating-system filter.
     * The search matches COMMON_NAME.
     */
    public List<Properties> getConfiguredMemberServers(String domainName, String searchString, int startIndex, int range, String serverType,int isConfigured) {
	Table baseTable = Table.getTable("AUDComputerEventRead","AUDComputerEventRead_Alias");
        Table joinTable = Table.getTable("ADSMComputerGeneralDetails","ADSMComputerGeneralDetails_Alias");
        ArrayList<Properties> configuredServersList = new ArrayList<Properties>();
	    try {	    
		    SelectQuery sq = new SelectQueryImpl(baseTable);
		    sq.addSelectColumn(Column.getColumn("AUDComputerEventRead_Alias", "COMPUTER_ID","COMPUTER_ID"));
		    sq.addSelectColumn(Column.getColumn("AUDComputerEventRead_Alias", "IS_FIM_ENABLED","IS_FIM_ENABLED"));
		    sq.addSelectColumn(Column.getColumn("AUDComputerEventRead_Alias", "OBJECT_GUID","AUDComputerEventRead_AliasOBJECT_GUID"));
		    sq.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails_Alias", "DOMAIN_NAME","DOMAIN_NAME"));
		    sq.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails_Alias", "ROLE","ROLE"));
		    sq.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails_Alias", "OPERATING_SYSTEM","OPERATING_SYSTEM"));
		    sq.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails_Alias", "COMMON_NAME","COMMON_NAME"));
		    sq.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails_Alias", "NAME","NAME"));
		    sq.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails_Alias", "CANONICAL_NAME","CANONICAL_NAME"));
		    sq.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails_Alias", "OBJECT_GUID","ADSMComputerGeneralDetails_AliasOBJECT_GUID"));
		    Join join = new Join(baseTable, joinTable, new String[] {"OBJECT_GUID"}, new String[] {"OBJECT_GUID"}, Join.INNER_JOIN);
		    sq.addJoin(join);
		    Criteria crit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails_Alias", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL);
		    crit 			= crit.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails_Alias", "ROLE"), "*Server*", QueryConstants.LIKE));
		    crit 			= crit.and(new Criteria(Column.getColumn("AUDComputerEventRead_Alias", "IS_FIM_ENABLED"),Integer.valueOf(isConfigured),QueryConstants.EQUAL));
		    
		    if(serverType.equalsIgnoreCase("member")) {
				crit 			= crit.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails_Alias", "OPERATING_SYSTEM"), "*Server*", QueryConstants.LIKE));   	
		    }
		    else if(serverType.equalsIgnoreCase("workStation")){
				crit 			= crit.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails_Alias", "OPERATING_SYSTEM"), "*Server*", QueryConstants.NOT_LIKE));    
		    }
		    if(searchString != null && !"".equals(searchString)){
		    	searchString = "*"+searchString+"*";
		    	crit = crit.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails_Alias","COMMON_NAME"), searchString,QueryConstants.LIKE));	
		    }	    
		    SortColumn sortColumn = new SortColumn(Column.getColumn("ADSMComputerGeneralDetails_Alias", "NAME"), true);
		    sq.addSortColumn(sortColumn);
		    sq.setRange(new Range(startIndex, range));
		    sq.setCriteria(crit);
		    DataObject compEventReadDataObj = CommonUtil.getPersistence().get(sq);
			Iterator<Row> compEventReadIterator = compEventReadDataObj.getRows("AUDComputerEventRead_Alias");
			while(compEventReadIterator.hasNext())
			{
			Row compEventReadRow = compEventReadIterator.next();
			// The event row and the details row are paired on OBJECT_GUID, the same column the
			// join uses.
			String objectGuid = (String)compEventReadRow.get("OBJECT_GUID");			
			Criteria joinCrit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails_Alias", "OBJECT_GUID"), objectGuid, QueryConstants.EQUAL);
			Row compDetailsRow = compEventReadDataObj.getRow("ADSMComputerGeneralDetails_Alias", joinCrit);
			Properties computerDetails = new Properties();
			computerDetails.put("UniqueId", compEventReadRow.get("COMPUTER_ID").toString());
			// Name falls back to NAME when COMMON_NAME is null.
			computerDetails.put("Name", compDetailsRow.get(compDetailsRow.get("COMMON_NAME") == null ? "NAME" : "COMMON_NAME"));
			computerDetails.put("CanonicalName", compDetailsRow.get("CANONICAL_NAME"));
			computerDetails.put("IsFIMEnabled", compEventReadRow.get("IS_FIM_ENABLED").toString());
			configuredServersList.add(computerDetails);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
    return configuredServersList;
    }

    /**
     * Method to give number of file servers for a particular domain.
     * @param domainName
     * @return
     * @throws DataAccessException
     */
    public static int getConfiguredFileServerCount(String domainName) throws DataAccessException{
	
	Table joinTable = new Table("ADSMComputerGeneralDetails");
	Table baseTable = new Table("AUDComputerEventRead");
	int count = 0;
	try {
	    
	    SelectQuery sq = new SelectQueryImpl(baseTable);
	    
	    Join join = new Join(baseTable, joinTable, new String[] {"OBJECT_GUID"}, new String[] {"OBJECT_GUID"}, Join.INNER_JOIN);
	    sq.addJoin(join);
	    
	    Criteria cri = new Criteria(new Column("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL);
	    cri = cri.and(new Criteria(new Column("ADSMComputerGeneralDetails", "OPERATING_SYSTEM"), "*server*", QueryConstants.LIKE));
	    sq.setCriteria(cri);
	    
	    sq.addSelectColumn(new Column(null, "*"));
	    
	    DataObject compEventReadDataObj = CommonUtil.getPersistence().get(sq);
	    
	    for(java.util.Iterator compEventReadDataIter = compEventReadDataObj.getRows("AUDComputerEventRead");  compEventReadDataIter.hasNext();)
	    {
	        Row compEventReadDatarow = (Row) compEventReadDataIter.next();
	        Long machine_long = (Long)compEventReadDatarow.get("MACHINE_TYPE_LONG");
	        if((machine_long & 4L) == 4L || (machine_long & 8L) == 8L) {
		count++;
	        }else {
		    continue;
	        }
	    }
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	return count;
    }    
    
    /**
     * Method to return configured or unconfigured member server or workstation count along with searchstring based filtration if any.
     * @param domainName
     * @param isConigured
     * @return count of configured/unconfigured computers.
     */
    public int[] getConfiguredMemberServersCount(String domainName,String searchString,String serverType, int isConigured) {
	Table baseTable = Table.getTable("AUDComputerEventRead");
	Table joinTable = Table.getTable("ADSMComputerGeneralDetails");
	int[] count = new int[2];
	try {	    
	    SelectQuery sq = new SelectQueryImpl(baseTable);
	    Join join = new Join(baseTable, joinTable, new String[] {"OBJECT_GUID"}, new String[] {"OBJECT_GUID"}, Join.INNER_JOIN);
	    sq.addJoin(join);
	    Criteria crit 		= new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL);
	    crit 			= crit.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "ROLE"), "*Server*", QueryConstants.LIKE));
	    if(serverType.equalsIgnoreCase("member")) {
		crit 			= crit.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OPERATING_SYSTEM"), "*Server*", QueryConstants.LIKE));
	    }
	    else if(serverType.equalsIgnoreCase("workStation")){
		crit 			= crit.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OPERATING_SYSTEM"), "*Server*", QueryConstants.NOT_LIKE));
	    }
	    if(searchString != null && !"".equals(searchString)){
	    	searchString = "*"+searchString+"*";
	    	crit = crit.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails","COMMON_NAME"), searchString,QueryConstants.LIKE));
	    }
	    sq.setCriteria(crit);
	    sq.addSelectColumn(Column.getColumn(null, "*"));	    
	    DataObject compEventReadDataObj = CommonUtil.getPersistence().get(sq);
	    count[0]			= compEventReadDataObj.size("ADSMComputerGeneralDetails");
	    count[0] 			= count[0] == -1 ? 0 : count[0];
	    // The criteria is rebuilt from scratch, so the role and operating-system filters are
	    // repeated below.
	    crit				= new Criteria(Column.getColumn("ADSMComputerGeneralDetails","DOMAIN_NAME"), domainName,	QueryConstants.EQUAL);
	    if(isConigured < 2){
		crit = crit.and(new Criteria(Column.getColumn("AUDComputerEventRead","IS_FIM_ENABLED"),Integer.valueOf(isConigured),QueryConstants.EQUAL));
	    }
	    crit 			= crit.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "ROLE"), "*Server*", QueryConstants.LIKE));
	    if(serverType.equalsIgnoreCase("member")) {
		crit 			= crit.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OPERATING_SYSTEM"), "*Server*", QueryConstants.LIKE));
	    }
	    else if(serverType.equalsIgnoreCase("workStation")){
		crit 			= crit.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OPERATING_SYSTEM"), "*Server*", QueryConstants.NOT_LIKE));
	    }
	    sq.setCriteria(crit);
	    compEventReadDataObj = CommonUtil.getPersistence().get(sq);
	    count[1] 			 = compEventReadDataObj.size("ADSMComputerGeneralDetails");
	    count[1] 			 = count[1] == -1 ? 0 : count[1];
	}catch(Exception ex)
	    {
	      ex.printStackTrace();
	    }
	return count;
    }    
    
    public List<String> getConfiguredProcessList(String domainName){
        return configuredProcessExcl.get(domainName);
    }

    public List<Pattern> getConfiguredRegexExclList(String domainName)
    {
        return configuredRegexExcl.get(domainName);
    }

    public List<Pattern> getConfiguredRegexList(String domainName)
    {
        return configuredRegex.get(domainName);
    }

    public List<String> getConfiguredUserList(String domainName) {
        return configuredUsersExcl.get(domainName);
    }
   
    /**
     * Returns the domain's machine-type rows, each as a map of UNIQUE_ID and IS_SELECTED. A domain
     * with no rows first gets one row per MACHINE_TYPES_STRING entry. The table is then read again
     * so the returned entries come from the stored rows.
     */
    public Map<String, HashMap<String, Object>> getFimEnabledMachineTypes(String domainName) {
	HashMap<String, HashMap<String, Object>> resultMap = new HashMap<String, HashMap<String, Object>>();
	try {
	    Column col = Column.getColumn("AUDFIMSeverConf", "DOMAIN_NAME");
	    Criteria criteria = new Criteria(col, domainName, QueryConstants.EQUAL);	    
	    DataObject confDO = CommonUtil.getPersistence().get("AUDFIMSeverConf", criteria);
	    boolean isDataAvailableInTable = !confDO.isEmpty();
	    if(confDO.isEmpty()){
		REPORT_LOGGER.log(Level.INFO,"FIM->No Data Available for {0} in {1}",new Object[] {domainName,"AUDFIMSeverConf"});			
		for(int i=0; i<MACHINE_TYPES_STRING.length; i++){
		    Row confRow = new Row("AUDFIMSeverConf");
		    confRow.set("DOMAIN_NAME", domainName);
		    confRow.set("MACHINE_TYPE", MACHINE_TYPES_STRING[i]);
		    confRow.set("IS_SELECTED", Integer.valueOf(1));
		    // Workstations start unselected; every other machine type starts selected.
		    if(MACHINE_TYPES_STRING[i].equals("adap.FIM.Enabled_On_Work_Stations")){
			confRow.set("IS_SELECTED", Integer.valueOf(0));
		    }
		    confDO.addRow(confRow);
		}
		CommonUtil.getPersistence().add(confDO);
		REPORT_LOGGER.log(Level.INFO,"FIM->Entries added for {0} in {1}",new Object[] {domainName,"AUDFIMSeverConf"});
		isDataAvailableInTable = Boolean.TRUE;
	    }
	    if(isDataAvailableInTable){
		confDO = CommonUtil.getPersistence().get("AUDFIMSeverConf", criteria);
		Iterator<Row> iterator = confDO.getRows("AUDFIMSeverConf");
		int rowCount = confDO.size("AUDFIMSeverConf");
		for(int i =0; i<rowCount; i++){
		    HashMap<String, Object> props = new HashMap<String, Object>();
		    Row row = iterator.next();
		    props.put("UNIQUE_ID", row.get("UNIQUE_ID"));
		    props.put("IS_SELECTED",row.get("IS_SELECTED"));
		    // Each props map is stored twice, under the localized text and under the raw key, so
		    // callers may look it up either way; both keys share one map object.
		    resultMap.put(RB.getString((String)row.get("MACHINE_TYPE")), props);
		    resultMap.put((String)row.get("MACHINE_TYPE"), props);
		}
		
		REPORT_LOGGER.log(Level.INFO,"FIM->Getting  ServerConf for {0} from {1}",new Object[] {domainName,"AUDFIMSeverConf"});
	    }
	} catch (Exception ex) {
		REPORT_LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
	}
	return resultMap;
    }    

	/**
	 * Maps a table, type and exclude flag to the cache that holds it, matching the type
	 * case-insensitively. Unknown combinations give null, which makes setConfiguredList do
	 * nothing. For the folder table exclude must be non-null, since it is unboxed.
	 */
	private Map getlist ( String confTable, String confType ,Boolean exclude){
		if(confTable.equals("AUDFIMFileConf")) {
			if(confType.equalsIgnoreCase("fileType")) {
				return configuredFileTypes;
			}else if(confType.equalsIgnoreCase("process")) {
				return configuredProcessExcl;
			}else if(confType.equalsIgnoreCase("user")) {
				return configuredUsersExcl;
			}
		}else{
				if(!exclude && confType.equalsIgnoreCase("folder")) {
				return configuredFolders;
			}else if(!exclude && confType.equalsIgnoreCase("regex")){
				return configuredRegex;
			}else if(exclude && confType.equalsIgnoreCase("folder")){
				return configuredFoldersExcl;
			}else if(exclude && confType.equalsIgnoreCase("regex")){
				return configuredRegexExcl;
			}
		}
		return null;
	}


    /**
     * Returns the drive prefix of a machine's Windows directory, cached under "domain,machine".
     * For key "dom1,srv1" with WindowsDirectory "D:\Windows", the result and cached value are
     * "D:". When the lookup fails or yields no directory, "c:" is returned and cached, so that
     * machine is not queried again.
     */
    public String getSystemDrive(String machineName, String domainName){
    	String key = domainName+","+machineName;
    	String systemDrive =  "c:";
	
    	// The cache is read without the lock. Two threads may both miss and both look up, and the
    	// later put wins.
    	String value = systemDriveForDC.get(key);
	   
    	if(value == null){
    		HashMap<String, Object> properties = null;
			HashMap propMap = null;
			try{
				propMap = EventDataUtil.getComputerProperties(domainName, machineName);
				properties = WindowsDirUtil.getWindowsDirFromDB(machineName, domainName, propMap);
    		}catch(Exception e){
    			logger.log(Level.INFO,"Error while getting systemdrive for server [{0}] of domain [{1}] propMap : [{2}]",new Object[]{machineName,domainName,propMap});
    			e.printStackTrace();
    		}
    		synchronized(systemDriveForDC){
    				if(properties != null && properties.get("WindowsDirectory") != null){
						systemDrive = properties.get("WindowsDirectory").toString().substring(0, 2);
    					systemDriveForDC.put(key, systemDrive);
    				}else{
    					systemDriveForDC.put(key, systemDrive);
    					REPORT_LOGGER.log(Level.FINE,"FIM->systemDriveForDC not available for {0}",key);
    				}
    			}
    		}else{
    			systemDrive = value;
    		}
    	return systemDrive;
    }
    

    /**
     * Method which update Gpo creation and fim conf of domain.
     * @param domainName
     * @param status
     * @param isEnabled
     */
    public void insertOrUpdateFimDomainConfTable(String domainName, String status, Integer isEnabled){
	try {
	    Column col = Column.getColumn("AUDFIMDomainConfiguration", "DOMAIN_NAME");	    
	    Criteria criteria = new Criteria(col, domainName, QueryConstants.EQUAL);
	    DataObject confTableDO = CommonUtil.getPersistence().get("AUDFIMDomainConfiguration", criteria);
	    if(confTableDO.isEmpty()){
	    	Row fimDomainConfTableRow		= new Row("AUDFIMDomainConfiguration");
	    	fimDomainConfTableRow.set("DOMAIN_NAME",domainName);
	    	fimDomainConfTableRow.set("GPO_CREATION",status);	 
	    	fimDomainConfTableRow.set("IS_CONFIGURED", isEnabled);
	    	confTableDO.addRow(fimDomainConfTableRow);
	    	CommonUtil.getPersistence().add(confTableDO);
	    	REPORT_LOGGER.log(Level.INFO,"FIM->New Domain configured for FIM");
	    }
	    else{
	    	Row fimDomainConfTableRow = confTableDO.getFirstRow("AUDFIMDomainConfiguration");
	    	fimDomainConfTableRow.set("GPO_CREATION",status);	 
	    	fimDomainConfTableRow.set("IS_CONFIGURED", isEnabled);
	    	confTableDO.updateRow(fimDomainConfTableRow);
	    	CommonUtil.getPersistence().update(confTableDO);
	    	REPORT_LOGGER.log(Level.INFO,"FIM->Domain updated in FIM");
	    }
	} catch (Exception ex) {
		REPORT_LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
	}
    }
	
	/**
	 * Reports whether value already exists for the domain in columnName, ignoring a match whose
	 * UNIQUE_ID appears in the comma-separated deletedList. Only the first matching row is
	 * compared: with deletedList "12,15", a match with id 15 gives false and one with id 20 gives
	 * true.
	 */
	public boolean isDuplicate(String domainName, String tableName, String columnName, String value ,String deletedList){
		boolean result = Boolean.FALSE;
		try{
		Criteria criteria = new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"), domainName, QueryConstants.EQUAL);
	    criteria = criteria.and(new Criteria(Column.getColumn(tableName,columnName), value, QueryConstants.EQUAL, false));
	    DataObject confTableDO = CommonUtil.getPersistence().get(tableName, criteria);
	    result=!confTableDO.isEmpty();
		REPORT_LOGGER.log(Level.INFO,"FIM->IsDuplicate - {0} : value -> {1} :Domain-> {2}",new Object[]{result,value,domainName});
		if(result)
		{
			Row r = confTableDO.getRow(tableName);
			Long uniqueid = (Long)r.get("UNIQUE_ID");
			StringTokenizer list = new StringTokenizer(deletedList,","); 
			// an entry that is about to be deleted does not count as a duplicate
			while(result && list.hasMoreTokens()){
				result=!uniqueid.equals(Long.valueOf(list.nextToken()));
			}
		}
		}catch(Exception ex){
			REPORT_LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
		}
		return result;
	}
    
    /**
     * Tests the domain's bitmask from fimEnabledOnMap against machineType, and any shared bit
     * means enabled. With a mask of 5, machineType 4 gives true and 2 gives false; a domain
     * missing from the map gives false.
     */
    public boolean isFIMEnabledForMachineType(String domainName, long machineType) {
    	Long fimEnabledMachineTypes = fimEnabledOnMap.get(domainName);
    	if(fimEnabledMachineTypes != null){
	    	long resultantType = machineType & fimEnabledMachineTypes;
	    	if(resultantType != 0){
	    		return Boolean.TRUE;
	    	} 
    	}
	return Boolean.FALSE;
    }    
    
    /**
     * True only for domains in the last loaded list, that is, rows with IS_CONFIGURED = 1.
     */
    public boolean isFIMEnabledInDomain(String domainName){
    	return fimConfiguredDomains.contains(domainName);
    }
    
    /**
     * Applies selection changes from a JSON object keyed by UNIQUE_ID strings, such as
     * {"17":0,"18":1}, to the domain's rows in confTable. Rows whose id is missing or null in the
     * JSON stay unchanged. A non-integer value throws JSONException before anything is saved. The
     * caches are not rebuilt here.
     */
    public void modifySelection(String domainName, JSONObject confMapJSON, String confTable) throws DataAccessException, JSONException{
		Column col = Column.getColumn(confTable, "DOMAIN_NAME");
		Criteria criteria = new Criteria(col, domainName, QueryConstants.EQUAL);
		DataObject confDO = CommonUtil.getPersistence().get(confTable, criteria);
		int rowCount = confDO.size(confTable);
		if(confDO.isEmpty()){
			REPORT_LOGGER.log(Level.SEVERE,"FIM->No Data Available for Updating {0} in {1}",new Object[] {domainName,confTable});
		}
		else
		{	
			Row row;
			Iterator<Row> iterator = confDO.getRows(confTable);
			for (int i = 0; i < rowCount; i++){
				row = iterator.next();	    	
				if(!confMapJSON.isNull(row.get("UNIQUE_ID").toString())){
					row.set("IS_SELECTED", Integer.valueOf(confMapJSON.getInt(row.get("UNIQUE_ID").toString())));
					confDO.updateRow(row);
				}
			}
			CommonUtil.getPersistence().update(confDO);
		}
    }
	
    
    /**
     * Rebuilds one cache, chosen by getlist, from rows with IS_SELECTED = 1 and the given
     * CONF_TYPE, plus the given IS_EXCLUDE for the folder table. The map is cleared before the
     * query, so an exception leaves it empty. Each row's value and domain go to
     * FIMExcludeManager.manipulateInput together with the map it fills.
     */
    public void setConfiguredList(String confTable, String confType, Boolean exclude) {
		HashMap<String, Object> configuredListMap = (HashMap<String, Object>)getlist(confTable, confType, exclude); 
		String confColumn = confTable.equals("AUDFIMFileConf")? "FILE_TYPE":"FOLDER_PATH";
		if(configuredListMap != null)
		{
			// Locking the map serializes concurrent rebuilds of the same cache; the getters read
			// without this lock.
			synchronized(configuredListMap) {
	    		try {
	    			configuredListMap.clear();
	    			Criteria crit = new Criteria(Column.getColumn(confTable,"IS_SELECTED"), Integer.valueOf(1), QueryConstants.EQUAL);    	
	    			if(confTable.equalsIgnoreCase("AUDFIMFolderConf")) {
	    				Criteria crit1 = new Criteria(Column.getColumn(confTable,"IS_EXCLUDE"), exclude, QueryConstants.EQUAL);
	    				crit = crit.and(crit1);
	    			}
	    			Criteria crit2 = new Criteria(Column.getColumn(confTable,"CONF_TYPE"), confType, QueryConstants.EQUAL);
	    			crit = crit.and(crit2);
		    		DataObject confDO = CommonUtil.getPersistence().get(confTable, crit);
		    		if(!confDO.isEmpty()) {
			    		Iterator<Row> iterator = confDO.getRows(confTable);
			    		Row row;int rowCount = confDO.size(confTable);	    		
			    		for (int i = 0; i < rowCount; i++){
				    		row = iterator.next();
				    		String confValue = (String) row.get(confColumn);
							String domainName = (String) row.get("DOMAIN_NAME");
			    		 	FIMExcludeManager.getInstance().manipulateInput(confValue, confTable, exclude, confType, domainName, configuredListMap);
			    	    }
		    		}
		    	if(configuredListMap.isEmpty()) {
				    REPORT_LOGGER.log(Level.WARNING,"FIM->No Data Available in Table - {0} , Type - {1} , Exclude - {2}",new Object[] {confTable,confType,exclude});
	    			}
		    	else {
		    		REPORT_LOGGER.log(Level.INFO,"FIM->Initializing  Configured List from Table - {0} , Type - {1} , Exclude - {2} :: {3}",new Object[] {confTable,confType,exclude,configuredListMap});
		    		}
				} catch (Exception ex) {
					REPORT_LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
				}
			}
		}
    }    
    
    /**
     * Reloads fimConfiguredDomains from rows with IS_CONFIGURED = 1, holding the list's lock
     * throughout. When no domain is configured, the list stays empty and a SEVERE entry is logged.
     */
    public void setFimEnabledDomainList() {
	synchronized(fimConfiguredDomains) {
		try {
			fimConfiguredDomains.clear();
			Criteria criteria = new Criteria(Column.getColumn("AUDFIMDomainConfiguration", "UNIQUE_ID"), null, QueryConstants.NOT_EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("AUDFIMDomainConfiguration", "IS_CONFIGURED"), Integer.valueOf(1), QueryConstants.EQUAL));
			DataObject defaultDO = CommonUtil.getPersistence().get("AUDFIMDomainConfiguration", criteria);
			if(defaultDO.isEmpty()) {
				REPORT_LOGGER.log(Level.SEVERE,"FIM->No Data Available in {0}","AUDFIMDomainConfiguration");
			}
			else {
				int rowCount = defaultDO.size("AUDFIMDomainConfiguration");
				Row row;
				String domainName;
				Iterator<Row> iterator = defaultDO.getRows("AUDFIMDomainConfiguration");
				for (int i = 0; i < rowCount; i++) {
					row = iterator.next();
					domainName = (String) row.get("DOMAIN_NAME");
					fimConfiguredDomains.add(domainName);
				}
			}
			REPORT_LOGGER.log(Level.FINE,"FIM-> Configured Domains -> {0}",fimConfiguredDomains);
		} 
		catch (Exception ex) {
			REPORT_LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
		}
	}
    }



    /**
     * Rebuilds fimEnabledOnMap for each domain in fimConfiguredDomains, so setFimEnabledDomainList
     * must run first. For each domain the three machine types are read in MACHINE_TYPES_STRING
     * order, and the matching MACHINE_TYPE_CONSTANTS value is added when IS_SELECTED is 1. With
     * the first and third selected, the stored value is MACHINE_TYPE_CONSTANTS[0] +
     * MACHINE_TYPE_CONSTANTS[2]. Reading machine types may seed default rows for a domain.
     */
    public void setFIMEnabledServers(){
	synchronized(fimEnabledOnMap){
	    fimEnabledOnMap.clear();
	    try {
		int size = fimConfiguredDomains.size();
		    for(int i =0; i<size; i++){
		    	Long result = 0l;
			String domainName = fimConfiguredDomains.get(i);
			HashMap<String, HashMap<String, Object>> fimEnabledOn = (HashMap<String, HashMap<String, Object>>) getFimEnabledMachineTypes(domainName);
			HashMap<String, Object> serverProps = fimEnabledOn.get(RB.getString(MACHINE_TYPES_STRING[0]));
			Integer isFimEnabled = (Integer)serverProps.get("IS_SELECTED"); 
		   		if(isFimEnabled == 1){
		   			result = result + MACHINE_TYPE_CONSTANTS[0];
		   		}
			serverProps = fimEnabledOn.get(RB.getString(MACHINE_TYPES_STRING[1]));
		   	isFimEnabled = (Integer)serverProps.get("IS_SELECTED"); 
		   		if(isFimEnabled == 1){
		   			result = result + MACHINE_TYPE_CONSTANTS[1];
		   		}
			serverProps = fimEnabledOn.get(RB.getString(MACHINE_TYPES_STRING[2]));
		   	isFimEnabled = (Integer)serverProps.get("IS_SELECTED"); 
		   		if(isFimEnabled == 1){
		   			result = result + MACHINE_TYPE_CONSTANTS[2];
		   		}
		   		fimEnabledOnMap.put(domainName, result);
		    }
		    REPORT_LOGGER.log(Level.FINE,"FIM->Enabled on {0}",fimEnabledOnMap);
		} catch (Exception ex) {
			REPORT_LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
		}
	}
    }    

    /**
     * Sets IS_FIM_ENABLED to isConfigure in one update for every row of tableName whose
     * criteriaColumn value is in serverList. The count and page queries read this column directly,
     * so no cache needs a rebuild.
     */
    public void updateServerSelectionForFIM(String tableName, String criteriaColumn, List<Object> serverList, int isConfigure) throws DataAccessException{
	UpdateQuery update = new UpdateQueryImpl(tableName);
	Criteria criteria = new Criteria(Column.getColumn(tableName, criteriaColumn), serverList.toArray(), QueryConstants.IN);
	update.setCriteria(criteria);
	update.setUpdateColumn("IS_FIM_ENABLED", isConfigure);
	CommonUtil.getPersistence().update(update);
    }    
}
