/*
 * Loads file-audit exclusion settings from the database into shared static lists and maps, then
 * answers whether a file path, extension, process name or user SID is excluded, and builds
 * per-event exclusion rule arrays and filter strings. The singleton constructor fills, in order,
 * the folder and regex patterns, the file-type, process and user lists, the key names with their
 * localized bracketed labels, and the enhanced flag; the matching methods only read those static
 * fields. constructExcludeString picks a group of machine types, takes general rules from
 * getGeneralExcludeMap and, for some groups, appends the file rules from getFileExcludeMap before
 * flattening everything per event number. Static helpers list, add, delete and toggle exclusion
 * rows for a settings screen, and getTabObject with getAddModalObject build that screen's JSON
 * from the parallel key and value arrays near the end.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit;

import static com.adventnet.sym.adsm.auditing.server.fileaudit.ExcludeFilesHandler.FileAuditExcludeConstants.*;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.AuditEventAPI;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core.ClientIPConstants;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExcludeFilesHandler 
{
	/**
	 * Static, so it is initialized before the instance field initializers further down call
	 * RB.getString while INSTANCE is being built.
	 */
	private static final AdventNetResourceBundle RB = (AdventNetResourceBundle) ResourceBundleMgr.getInstance().getBundle();

	private static final Logger LOGGER = Logger.getLogger("ReportLogger");
	/**
	 * Filled from rows whose CONF_TYPE is "regex", compiled case-insensitive, and scanned with
	 * find() in isPatternMatches, so a pattern only has to match part of the path.
	 */
	private static ArrayList<Pattern> excludeFileRegexPattern = null; //Regex Pattern
	/**
	 * Holds only the keys "contains", "endsWith" and "equals", each present once a pattern of that
	 * shape was loaded; the lists hold lowercased patterns with every asterisk removed.
	 */
	private static HashMap<String, ArrayList<String>> excludeFilePattern = null; //Folder Pattern
	/**
	 * Extensions or dotted names from "File Type" rows; isFileTypePatternMatches compares only the
	 * text after the last dot of each entry.
	 */
	private static ArrayList<String> excludeOnlyFileTypeList = null;
	/**
	 * SID strings resolved from the GUIDs stored in "User Name" rows; a user the cache cannot
	 * resolve adds whatever the lookup returns.
	 */
	private static ArrayList<String> excludeUserSidIsilon = null;
	/**
	 * Values from "Process Name" rows, matched as path suffixes by isFileProcessNameMatches.
	 */
	private static ArrayList<String> excludeProcessList = null;
	/**
	 * keyName and keyValue are parallel lists filled together by setFileKeys: keyValue at index i
	 * holds the bracketed localized labels for keyName at index i, in the order the rows were
	 * read.
	 */
	private static ArrayList<String> keyName = null;
	private static ArrayList<String> keyValue = null;
	/**
	 * domainList, userInfo and domainUserList are set only by the static setUserList and stay null
	 * until it runs; the constructor does not call it.
	 */
	private static ArrayList<String> domainList = null;
	private static HashMap<String,String> userInfo = null;
	private static HashMap<String,ArrayList<String>> domainUserList = null;
	/**
	 * Per-instance, unlike the exclusion lists, and read once from a system parameter by the
	 * constructor.
	 */
	private Boolean exclude_flag ;

	/**
	 * Holder idiom: the nested class, and so the constructor with its database reads, is
	 * initialized on the first getInstance call, and JVM class initialization builds it exactly
	 * once even under concurrent callers.
	 */
	private static class InstanceHolder {
		public static final ExcludeFilesHandler INSTANCE = new ExcludeFilesHandler();
	}

	public static ExcludeFilesHandler getInstance() {
		return InstanceHolder.INSTANCE;		
	}	

	/**
	 * Order matters only for what callers see afterwards; each loader replaces its own static
	 * fields and swallows its own errors, so a failing table leaves the others loaded.
	 */
	private ExcludeFilesHandler() 
	{		
		setIgnorableFileTypes();
		setExcludeList();
		setFileKeys();
		setExcludeFlag();

	}

	private void setExcludeFlag(){
		// Boolean.valueOf(String) yields true only for "true" in any letter case, so a missing or
		// null parameter gives false.
		exclude_flag = Boolean.valueOf(CommonUtil.getSysParams("Enhanced_Global_Exclude_Flag"));
	}

	/**
	 * Reads every AUDFileFilterKeys row without a filter, so the index of each key follows the row
	 * order the persistence layer returns.
	 */
	private void setFileKeys(){

		keyName  = new ArrayList<String>();
		keyValue = new ArrayList<String>();
		try {

			// A null Row as criteria fetches all rows of the table.
			DataObject dataObject = CommonUtil.getPersistence().get("AUDFileFilterKeys", (Row) null);
			Iterator<Row> iterator = dataObject.getRows("AUDFileFilterKeys");
			//Iterate through iterator
			while (iterator.hasNext()) 
			{
				Row row = iterator.next();
				String name  = (String) row.get("KEY_NAME");
				String rbvalue  = (String) row.get("KEY_VALUE");
				String localeValue = "";

				// KEY_VALUE is a comma list of resource keys; each is trimmed, localized and
				// wrapped, so "k1, k2" becomes "[text of k1][text of k2]".
				StringTokenizer stringTokenizer = new StringTokenizer(rbvalue, ",");
				while (stringTokenizer.hasMoreTokens())
				{
					String value =  stringTokenizer.nextToken().trim();
					value = RB.getString(value);
					localeValue = localeValue+"["+value+"]";
				}

				keyName.add(name);
				keyValue.add(localeValue);
			}

		} 
		catch (Exception e) 
		{
			// On failure the lists keep the pairs read so far, and keyName and keyValue stay the
			// same length because both adds happen after the tokenizing.
			e.printStackTrace();
		}
	}

	/**
	 * These getters return the live static objects, so a later reload swaps in new objects rather
	 * than changing the returned ones.
	 */
	public static List<String> getKeyList(){
		return keyName;
	}

	public Boolean getExcludeFlag(){
		return exclude_flag;
	}

	public static List<String> getDomainList(){
		return domainList;
	}

	public static Map<String,ArrayList<String>> getDomainUserList(){
		return domainUserList;
	}

	public static Map<String,String> getUserInfo(){
		return userInfo;
	}

	public void setIgnorableFileTypes()
	{

		// Both collections are replaced before the query, so a reload that fails part way leaves
		// only the patterns read before the error.
		excludeFileRegexPattern = new ArrayList<Pattern>();
		excludeFilePattern = new HashMap<String, ArrayList<String>>();

		try 
		{

			// Only rows with IS_SELECTED equal to 1 become active patterns.
			Criteria crit = new Criteria(Column.getColumn("AUDIgnorableFileFilter", "IS_SELECTED"),1,QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get("AUDIgnorableFileFilter", crit);
			Iterator<Row> iterator = dataObject.getRows("AUDIgnorableFileFilter");

			//Iterate through iterator
			while (iterator.hasNext()) 
			{
				Row row = iterator.next();
				String filePattern = row.get("PATTERN").toString();
				String confType = row.get("CONF_TYPE").toString();

				// Shape decides the bucket: "*temp*" and "temp*" end with an asterisk and go to
				// "contains" as "temp"; "*.log" goes to "endsWith" as ".log"; "c:\data" with no
				// asterisk goes to "equals".
				if (confType.equalsIgnoreCase("folder"))
				{
					ArrayList<String> excludeList = null;

					if (filePattern.endsWith("*"))
					{				
						excludeList = excludeFilePattern.get("contains");
						excludeList=excludeList==null ? new ArrayList<String>():excludeList;
						excludeFilePattern.put("contains", excludeList);
					}
					else if (filePattern.startsWith("*"))
					{
						excludeList = excludeFilePattern.get("endsWith");
						excludeList=excludeList==null ? new ArrayList<String>():excludeList;
						excludeFilePattern.put("endsWith", excludeList);
					}
					else if (!filePattern.contains("*"))
					{
						excludeList = excludeFilePattern.get("equals");
						excludeList=excludeList==null ? new ArrayList<String>():excludeList;
						excludeFilePattern.put("equals", excludeList);
					}

					// Asterisks are stripped and text lowercased here because isPatternMatches
					// lowercases the path before comparing.
					if (excludeList!=null)
						excludeList.add(filePattern.replace("*","").toLowerCase());

				}
				else if (confType.equalsIgnoreCase("regex"))
				{
					excludeFileRegexPattern .add(Pattern.compile(filePattern,Pattern.CASE_INSENSITIVE));
				}

			}		 

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		LOGGER.log(Level.INFO, "File Audit Regex Pattern Excludes :: {0}", excludeFileRegexPattern );
		LOGGER.log(Level.INFO, "File Audit Folder Pattern Excludes :: {0}", excludeFilePattern );
	}

	public void setExcludeList()
	{
		// Rebuilt on each call like the pattern collections, so rows with an unknown EXCLUDE_TYPE
		// are simply skipped.
		excludeOnlyFileTypeList = new ArrayList<String>();
		excludeUserSidIsilon = new ArrayList<String>();
		excludeProcessList = new ArrayList<String>();                  

		try 
		{

			Criteria crit = new Criteria(Column.getColumn("AUDExcludeFileFilter", "IS_SELECTED"),1,QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get("AUDExcludeFileFilter", crit);
			Iterator<Row> iterator = dataObject.getRows("AUDExcludeFileFilter");

			//Iterate through iterator
			while (iterator.hasNext()) 
			{
				Row row = iterator.next();
				String excludeType = (String) row.get("EXCLUDE_TYPE");
				String value = (String) row.get("EXCLUDE_VALUE");

				// EXCLUDE_TYPE is compared ignoring case against the three labels "File Type",
				// "Process Name" and "User Name".
				if(excludeType.equalsIgnoreCase("File Type"))
					excludeOnlyFileTypeList.add(value);

				else if(excludeType.equalsIgnoreCase("Process Name"))
					excludeProcessList.add(value);

				else if(excludeType.equalsIgnoreCase("User Name")){
					//Convert to SID
					String domainName = (String) row.get("DOMAIN_NAME");
					// For user rows EXCLUDE_VALUE holds the object GUID, which is turned into its
					// SID_STRING within DOMAIN_NAME so isUserExcludeMatches can compare SIDs.
					String sidString = ADAPObjectCacheAPI.getInstance().getObjectAttrFromGUID(domainName, value,"SID_STRING","user",null);
					excludeUserSidIsilon.add(sidString);
				}
			}		 

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		LOGGER.log(Level.INFO, "File Audit User Excludes :: {0}", excludeUserSidIsilon );
		LOGGER.log(Level.INFO, "File Audit Process Excludes :: {0}", excludeProcessList );
		LOGGER.log(Level.INFO, "File Audit File Type Excludes :: {0}", excludeOnlyFileTypeList );
	}

	/**
	 * Returns true at the first hit, checking "contains", then "equals", then "endsWith", then
	 * each regex; for example "C:\Temp\A.LOG" is lowercased and matches a stored ".log" under
	 * "endsWith".
	 */
	public boolean isPatternMatches(String absoluteName)
	{
		boolean isPatternMatched = false;
		String fileAbsoluteName = absoluteName.toLowerCase();
		ArrayList<String> configuration =null;

		// containsKey guards matter because a bucket exists only if a pattern of that shape was
		// loaded.
		if (excludeFilePattern.containsKey("contains"))
		{ 
			configuration = excludeFilePattern.get("contains");

			for(int i=0;i<configuration.size();i++){

				if(fileAbsoluteName.contains(configuration.get(i)))
					return Boolean.TRUE;
			}
		}
		if (excludeFilePattern.containsKey("equals"))
		{ 
			configuration = excludeFilePattern.get("equals");

			for(int i=0;i<configuration.size();i++){
				// equalsIgnoreCase is redundant here but harmless, since both sides are already
				// lowercase.
				if(fileAbsoluteName.equalsIgnoreCase(configuration.get(i)))
					return Boolean.TRUE;
			}
		}

		if (excludeFilePattern.containsKey("endsWith"))
		{                          

			configuration = excludeFilePattern.get("endsWith");

			for(int i=0;i<configuration.size();i++){
				if(fileAbsoluteName.endsWith(configuration.get(i)))
					return Boolean.TRUE;
			}
		}

		// Regexes run on the lowercased path; being compiled CASE_INSENSITIVE they still match
		// patterns written with capitals.
		for (Pattern pattern : excludeFileRegexPattern)	
		{
			Matcher mat = pattern.matcher(fileAbsoluteName);
			if (mat.find())
			{
				isPatternMatched = true;
				return Boolean.TRUE;
			}
		}

		return isPatternMatched;
	}

	/**
	 * Deletes every AUDExcludeFileFilter row of the given EXCLUDE_TYPE regardless of domain or
	 * selection, and returns true only when the delete did not throw.
	 */
	private boolean deleteExcludeList(String excludeType)
	{
		boolean flag = false;
		try
		{//static criteria to delete file excluding partial rows  
			Column deleteColumn = Column.getColumn("AUDExcludeFileFilter", "EXCLUDE_TYPE");
			Criteria deleteCrit = new Criteria(deleteColumn, excludeType, QueryConstants.EQUAL);
			CommonUtil.getPersistenceLite().delete(deleteCrit);
			flag = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return flag;
	}


	/**
	 * Returns keyName.size()+1 strings: slot 0 joins every key label plus each bracketed event
	 * number, and slot i+1 starts with the label of key i followed by its bracketed exclusion
	 * values; failures leave later slots null.
	 */
	public String[] getNativeFilterString(String domainName) {
		int keyLength = keyName.size() + 1;
		String filter[] = new String[keyLength];

		try {

			// Slot 0 must start as an empty string, otherwise the first += would prepend the text
			// "null".
			filter[0] = "";

			for (int i=0; i < keyLength-1;i++){
				filter[0] += keyValue.get(i);
			}

			// Event numbers whose EVENT_TYPE is 2, 6 or 8 are appended to slot 0, each as
			// "[number]".
			Integer[] eventTypes = {2,6,8};
			Column col = Column.getColumn("AUDEventID","EVENT_TYPE");

			Criteria criteria = new Criteria(col,eventTypes, QueryConstants.IN);
			DataObject filterDO = CommonUtil.getPersistence().get("AUDEventID",criteria);
			Iterator<Row> iterator = filterDO.getRows("AUDEventID");

			while (iterator.hasNext()) 
			{
				Row row = iterator.next();
				String value = "["+row.get("EVENT_NUMBER").toString()+"]";
				filter[0]+= value;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try{

			// This loop runs even if the first block failed, because it sits in its own try block.
			for (int i=0; i < keyLength-1;i++){
				filter[i+1] = keyValue.get(i);

				// Key index 2 is handled as user names: only rows for this domain are read, and
				// each stored GUID is resolved to account names.
				if(i==2){

					Column col = Column.getColumn("AUDExcludeFileFilter","EXCLUDE_TYPE");
					Criteria criteria = new Criteria(col,keyName.get(i), QueryConstants.EQUAL);
					criteria = criteria.and(Column.getColumn("AUDExcludeFileFilter","DOMAIN_NAME"), domainName, QueryConstants.EQUAL);

					// Unlike getFileExcludeMap, this query does not filter on IS_SELECTED.
					DataObject filterDO = CommonUtil.getPersistence().get("AUDExcludeFileFilter",criteria);
					Iterator<Row> iterator = filterDO.getRows("AUDExcludeFileFilter");

					while (iterator.hasNext()) 
					{
						Row row = iterator.next();
						String guid = (String) row.get("EXCLUDE_VALUE");
						row = DirectoryObjectAPI.getInstance().getObjectRow(domainName,guid,"user");
						// A GUID no longer found in the directory has its rows for this domain
						// deleted, so this read method also changes the table.
						if(row == null)
						{
							try
							{ 
								//Delete user which don't have rows
								Criteria cri = new Criteria(Column.getColumn("AUDExcludeFileFilter","EXCLUDE_VALUE"),guid, QueryConstants.EQUAL);										
								cri = cri.and(new Criteria(Column.getColumn("AUDExcludeFileFilter", "DOMAIN_NAME"), domainName , QueryConstants.EQUAL));

								CommonUtil.getPersistenceLite().delete(cri);
							}
							catch (Exception e) 
							{
								e.printStackTrace();
							}
							continue;
						}

						String value = (String) row.get("LOGON_NAME");

						// The value "-" marks an empty attribute, so that name is not appended.
						if(!value.equals("-"))
							filter[i+1]+="["+value+"]";

						value = (String)row.get("SAM_ACCOUNT_NAME");
						if(!value.equals("-")){
							filter[i+1]+="["+value+"]";
							value = (String) row.get("DOMAIN_NAME")+"\\"+(String)row.get("SAM_ACCOUNT_NAME");
							filter[i+1]+="["+value+"]";
						}


					}
				}
				else{

					// Other keys take every row of that EXCLUDE_TYPE from all domains, each value
					// wrapped in brackets.
					Column col = Column.getColumn("AUDExcludeFileFilter","EXCLUDE_TYPE");
					Criteria criteria = new Criteria(col,keyName.get(i), QueryConstants.EQUAL);
					DataObject filterDO = CommonUtil.getPersistence().get("AUDExcludeFileFilter",criteria);
					Iterator<Row> iterator = filterDO.getRows("AUDExcludeFileFilter");

					while (iterator.hasNext()) 
					{
						Row row = iterator.next();
						String value = "[" + (String) row.get("EXCLUDE_VALUE")+"]";
						filter[i+1]+= value; 
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return filter;
	}

	/**
	 * Rebuilds the three domain and user caches from scratch; not called by the constructor, so
	 * callers must run it before using their getters.
	 */
	public static void setUserList(){

		domainUserList = new HashMap<String,ArrayList<String>>();
		userInfo = new HashMap<String,String>();
		domainList = new ArrayList<String>();

		try {

			DataObject dataObject = CommonUtil.getPersistence().get("ADSMDomainConfiguration", (Row) null);
			Iterator<Row> iterator = dataObject.getRows("ADSMDomainConfiguration");

			while (iterator.hasNext()) 
			{
				Row row = iterator.next();
				String name  = (String) row.get("DOMAIN_NAME");
				domainList.add(name);
			}

			for(int i = 0;i<domainList.size();i++){

				String domainName = domainList.get(i);
				String defaultNamingContext = DomainDetailsAPI.getDefaultNamingContext(domainName);

				String searchStr = null;

				// Reads user objects under each domain's default naming context; the numeric
				// arguments are passed as given.
				ArrayList<HashMap<String, String>> rowsList = DirectoryObjectAPI.getInstance().getObjects(domainName, defaultNamingContext, "user", searchStr, -1, 0,1L,0L);
				ArrayList<String> guidList = new ArrayList<String>();

				for(HashMap<String, String> userDetails:rowsList){
					String name = userDetails.get("NAME");
					String guid = userDetails.get("OBJECT_GUID");

					guidList.add(guid);
					// userInfo maps GUID to NAME for all domains together, so an equal GUID seen
					// later overwrites the earlier name.
					userInfo.put(guid, name);

				}
				domainUserList.put(domainList.get(i),guidList);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Builds one rule list and one operator list from the selected file exclusions and maps every
	 * event number of types 2, 6 or 8 to them; on failure it returns an empty map.
	 */
	public Map<String,HashMap> getFileExcludeMap(String domainName)
	{

		HashMap<Integer, ArrayList<String>> excludeMap = new HashMap<Integer, ArrayList<String>>();
		HashMap<Integer, ArrayList<Integer>> excludeOperators = new HashMap<Integer, ArrayList<Integer>>();
		HashMap<String, HashMap> resultMap = new HashMap<String, HashMap>();
		int eventIdSize = 0;
		int keyLength = keyName.size();
		ArrayList<String> ruleList = new ArrayList<String>();
		ArrayList<Integer> opList = new ArrayList<Integer>();
		ArrayList<Long> idList = new ArrayList<Long>();
		String EX_FILE_FILTER = "AUDExcludeFileFilter";
		Iterator<Row> iterator;

		try {

			Integer[] eventTypes = {2,6,8};
			Column col = Column.getColumn("AUDEventID","EVENT_TYPE");
			Criteria criteria = new Criteria(col,eventTypes, QueryConstants.IN);
			DataObject filterDO = CommonUtil.getPersistence().get("AUDEventID",criteria);
			// The row count drives the loop below, so iterator.next() is called exactly as many
			// times as there are rows.
			eventIdSize = filterDO.size("AUDEventID");
			iterator = filterDO.getRows("AUDEventID");

			for(int i=0;i < eventIdSize; i++){

				Row row = iterator.next();
				idList.add((Long) row.get("EVENT_NUMBER"));
			}
			// Each rule is the key's bracketed labels followed directly by the value, for example
			// "[label]tmp".
			for (int i=0; i < keyLength;i++){

				String key = keyValue.get(i);
				// As in getNativeFilterString, index 2 is treated as the user-name key and
				// restricted to this domain.
				if(i==2){

					Column col1 = Column.getColumn(EX_FILE_FILTER,"EXCLUDE_TYPE");
					Criteria criteria1 = new Criteria(col1,keyName.get(i), QueryConstants.EQUAL);
					criteria1 = criteria1.and(new Criteria(Column.getColumn(EX_FILE_FILTER,"IS_SELECTED"),1,QueryConstants.EQUAL));
					criteria1 = criteria1.and(Column.getColumn(EX_FILE_FILTER,"DOMAIN_NAME"), domainName, QueryConstants.EQUAL);

					DataObject dataObject = CommonUtil.getPersistence().get(EX_FILE_FILTER,criteria1);
					Iterator<Row> rowIterator = dataObject.getRows(EX_FILE_FILTER);

					while (rowIterator.hasNext()) 
					{
						Row row = rowIterator.next();
						String guid = (String) row.get("EXCLUDE_VALUE");
						row = DirectoryObjectAPI.getInstance().getObjectRow(domainName,guid,"user");

						if(row == null)
						{
							try
							{ 
								//Delete user which don't have rows
								Criteria cri = new Criteria(Column.getColumn(EX_FILE_FILTER,"EXCLUDE_VALUE"),guid, QueryConstants.EQUAL);										
								// Only selected rows for this GUID and domain are deleted when the
								// user no longer exists in the directory.
								cri = cri.and(new Criteria(Column.getColumn(EX_FILE_FILTER, "IS_SELECTED"), 1, QueryConstants.EQUAL));
								cri = cri.and(new Criteria(Column.getColumn(EX_FILE_FILTER, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL));

								CommonUtil.getPersistenceLite().delete(cri);
							}
							catch (Exception e) 
							{
								e.printStackTrace();
							}
							continue;
						}

						String value = (String) row.get("LOGON_NAME");
						// User-name rules get operator 1; one user can add up to three rules:
						// logon name, account name and domain-qualified account name.
						if(!value.equals("-")){
							ruleList.add(key+value);
							opList.add(1);
						}

						value = (String)row.get("SAM_ACCOUNT_NAME");
						if(!value.equals("-")){

							ruleList.add(key+value);
							opList.add(1);

							value = (String) row.get("DOMAIN_NAME")+"\\"+value;
							ruleList.add(key+value);
							opList.add(1);
						}
					}
				}
				else{

					Column col2 = Column.getColumn(EX_FILE_FILTER,"EXCLUDE_TYPE");
					Criteria criteria2 = new Criteria(col2,keyName.get(i), QueryConstants.EQUAL);
					criteria2 = criteria2.and(new Criteria(Column.getColumn(EX_FILE_FILTER,"IS_SELECTED"),1,QueryConstants.EQUAL));

					DataObject excludeDO = CommonUtil.getPersistence().get(EX_FILE_FILTER,criteria2);
					Iterator<Row> rowIterator = excludeDO.getRows(EX_FILE_FILTER);

					while (rowIterator.hasNext()) 
					{
						Row row = rowIterator.next();
						String value =  (String) row.get("EXCLUDE_VALUE");

						// Values of the first key lose their first character, so a stored ".tmp"
						// yields the rule "[label]tmp".
						if(i==0){
							value = value.substring(1);// drop the leading character of the value
						}

						ruleList.add(key+value);
						// Every non-user rule gets operator 8, and opList stays index-aligned with
						// ruleList because each add to one is paired with an add to the other.
						opList.add(8);

					} 
				}
			}

			// All event numbers receive the same list instances, so changing the list of one event
			// changes it for all; the long event number is narrowed to int.
			for(int i=0;i < eventIdSize; i++){ //For every audit id

				Integer key = (int)(long) idList.get(i);
				excludeMap.put(key,ruleList);
				excludeOperators.put(key,opList);

			}

			resultMap.put("excludeMap", excludeMap);
			resultMap.put("excludeOperators", excludeOperators);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * Groups AUDExcludeRules rows for the given machine types by EVENT_NUMBER, giving
	 * index-aligned rule and operator lists; on failure the map has no entries.
	 */
	public Map<String,Object> getGeneralExcludeMap(String domainName,long machineType,Long[] machineTypes){

		HashMap<Integer, ArrayList<String>> excludeMap = new HashMap<Integer, ArrayList<String>>();
		HashMap<Integer, ArrayList<Integer>> excludeOperators = new HashMap<Integer, ArrayList<Integer>>();
		Map<String, Object> resultMap = new HashMap<String, Object>();                     
		try{

			Criteria criteria = new Criteria(Column.getColumn("AUDExcludeRules","MACHINE_TYPE_LONG"),machineTypes, QueryConstants.IN);

			// With threat auditing on, the DCSync rule is always left out and both network logon
			// rules are left out when network logon is off; otherwise only the 4624 logon rule is
			// dropped, and only while client IP update is on and network logon is off.
			if(ThreatCommonUtil.isThreatEnabled){
				if(!AuditEventAPI.isNetworkLogonEnabled){
					criteria = criteria.and(DataObjectUtill.generateCriteria("AUDExcludeRules","RULE_ID", AuditEventAPI.NETWORK_LOGON_4624_RULE_ID, QueryConstants.NOT_EQUAL));
					criteria = criteria.and(DataObjectUtill.generateCriteria("AUDExcludeRules","RULE_ID", AuditEventAPI.NETWORK_LOGON_4625_RULE_ID, QueryConstants.NOT_EQUAL));
				}

				criteria = criteria.and(DataObjectUtill.generateCriteria("AUDExcludeRules","RULE_ID", AuditEventAPI.DCSYNC_4662_RULE_ID, QueryConstants.NOT_EQUAL));
			}else if(ClientIPConstants.clientIpUpdateStatus && !AuditEventAPI.isNetworkLogonEnabled){
				criteria = criteria.and(DataObjectUtill.generateCriteria("AUDExcludeRules","RULE_ID", AuditEventAPI.NETWORK_LOGON_4624_RULE_ID, QueryConstants.NOT_EQUAL));
			}

			DataObject dataObject = CommonUtil.getPersistence().get("AUDExcludeRules", criteria);

			int size = dataObject.size("AUDExcludeRules");

			Iterator<Row> iterator = dataObject.getRows("AUDExcludeRules");

			// As in getFileExcludeMap, the row count bounds the number of iterator.next() calls.
			for(int i = 0; i < size ;i++){

				Row row = iterator.next();
				Integer eventNumber = (Integer) row.get("EVENT_NUMBER");
				String key = (String)row.get("VARIABLE_NAME");
				String value = (String)row.get("VALUE");
				Integer operator = (Integer)row.get("OPERATOR");

				// Each rule is the localized variable name in brackets followed by the value, for
				// example "[label]x" for VALUE "x".
				String rule = "[" + RB.getString(key) + "]" +value;

				// For a machine type that includes 131072, the Object_Type rule of event 560 is
				// skipped.
				if(MachineTypeUtil.checkMachineTypeExists(machineType , Arrays.asList(new Long[] {131072L})) && eventNumber == 560 &&  key.equals("adap.AUDRuleVariables.variable_name.Object_Type")){
					continue;
				}

				// Lists are created on first use per event number, so rule and operator lists grow
				// together and stay index-aligned.
				ArrayList<String> ruleList = excludeMap.get(eventNumber);
				ruleList = ruleList == null ? new ArrayList<String>() : ruleList;
				ruleList.add(rule);

				ArrayList<Integer> opList = excludeOperators.get(eventNumber);
				opList = opList == null ? new ArrayList<Integer>() : opList;
				opList.add(operator);

				excludeMap.put(eventNumber,ruleList);
				excludeOperators.put(eventNumber,opList);

			}
			resultMap.put("excludeMap",excludeMap);
			resultMap.put("excludeOperators",excludeOperators);

		}catch(Exception ex){
			ex.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * Turns the rule maps into two jagged arrays stored back under "excludeMap" and
	 * "excludeOperators" in the general result map, replacing the maps there.
	 */
	public HashMap<String, Object> constructExcludeString(String domainName, long machineType)
	{

		HashMap<String,HashMap> fileExcludeMap = null;
		HashMap<String,Object> generalExcludeMap = null;
		HashMap<Integer,ArrayList<String>> fExcludeMap, excludeMap;
		HashMap<Integer, ArrayList<Integer>> fEcludeOperators, excludeOperators;

		// merge decides whether the file exclusion rules from getFileExcludeMap are appended to
		// the general rules.
		boolean merge = Boolean.TRUE; // Merge filter Flag

		// Default machine-type set and merge=true apply when none of the branches below matches.
		Long[] machineTypes = {1L, 4L, 16L, 5L, 17L, 20L, 21L, 4097L, 4100L, 4101L, 4112L, 4113L, 4116L, 4117L,
				4294971413L};
		// Branches are tried in order and the first match wins, so a type matching both the 1 and
		// the 4/64 checks takes the second branch, not a later one.
		if (MachineTypeUtil.machineTypeEquals(machineType , Arrays.asList(new Long[] {1L})) || 
				MachineTypeUtil.checkAllMachineTypeExists(machineType , Arrays.asList(new Long[] {1L, 16384L}))){
			machineTypes = new Long[] {1L, 17L, 21L, 4097L, 4294967297L, 4113L, 4117L, 4294967301L, 4294971413L};
			merge = Boolean.FALSE;
		}
		else if (MachineTypeUtil.checkMachineTypeExists(machineType , Arrays.asList(new Long[] {1L}))  &&  MachineTypeUtil.checkMachineTypeExists(machineType , Arrays.asList(new Long[] {4L, 64L}))) {
			machineTypes = new Long[] {4L, 20L, 21L, 4100L, 4294967300L, 4294967316L, 4116L, 4294971413L, 4117L};
		}
		else if (MachineTypeUtil.checkMachineTypeExists(machineType , Arrays.asList(new Long[] {16L}))  && !MachineTypeUtil.checkMachineTypeExists(machineType , Arrays.asList(new Long[] {4L, 64L}))) {
			merge = Boolean.FALSE;
			machineTypes = new Long[] {16L, 17L, 20L, 4294967312L, 4294967316L, 21L, 4112L, 4113L, 4116L, 4117L, 4294971413L};
		}
		else if (MachineTypeUtil.checkMachineTypeExists(machineType , Arrays.asList(new Long[] {16L}))  && MachineTypeUtil.checkMachineTypeExists(machineType , Arrays.asList(new Long[] {4L, 64L}))) {
			machineTypes = new Long[] {4L, 16L, 17L, 20L, 4294967300L, 4294967316L, 21L, 4100L, 4112L, 4113L, 4116L, 4117L, 4294971413L};
		}
		else if (!MachineTypeUtil.checkMachineTypeExists(machineType , Arrays.asList(new Long[] {16L}))  && MachineTypeUtil.checkMachineTypeExists(machineType , Arrays.asList(new Long[] {4L, 64L}))) {
			machineTypes = new Long[] {4L, 20L, 4294967316L, 21L, 4100L, 4116L, 4117L, 4294971413L};
		}

		else if (MachineTypeUtil.checkMachineTypeExists(machineType , Arrays.asList(new Long[] {256L, 131072L}))) {  
			machineTypes = new Long[] {4L, 20L, 21L, 4100L, 4294967300L, 4116L, 4117L, 4294971413L};
		}
		else if (MachineTypeUtil.checkMachineTypeExists(machineType , Arrays.asList(new Long[] {524288L}))) {  
			machineTypes = new Long[] {22L};
		}
		else if (MachineTypeUtil.checkMachineTypeExists(machineType , Arrays.asList(new Long[] {4096L}))) {
			merge = Boolean.FALSE;
			machineTypes = new Long[] {4096L, 4097L, 4100L, 4294971392L, 4101L, 4112L, 4113L, 4116L, 4117L, 4294971413L};
		}
		else if (MachineTypeUtil.checkMachineTypeExists(machineType , Arrays.asList(new Long[] {4294967296L}))) {
			merge = Boolean.TRUE;
			machineTypes = new Long[] {4294967296L, 4294967300L, 4294967316L, 4294967297L, 4294967301L, 4294967312L,
					4294967313L, 4294967316L, 4294971392L, 4294971393L, 4294971408L, 4294971396L, 4294971413L};
		}

		// The passed machineType is still needed for the 131072 check inside getGeneralExcludeMap,
		// besides the chosen set.
		generalExcludeMap = (HashMap<String, Object>) getGeneralExcludeMap(domainName,machineType,machineTypes);

		excludeMap = (HashMap<Integer, ArrayList<String>>) generalExcludeMap.get("excludeMap");
		excludeOperators = (HashMap<Integer, ArrayList<Integer>>) generalExcludeMap.get("excludeOperators");

		if(merge){

			fileExcludeMap = (HashMap<String, HashMap>) getFileExcludeMap(domainName);

			fExcludeMap = (HashMap<Integer, ArrayList<String>>) fileExcludeMap.get("excludeMap");
			fEcludeOperators = (HashMap<Integer, ArrayList<Integer>>) fileExcludeMap.get("excludeOperators");

			// Event numbers without general rules take the file lists as they are; existing ones
			// have the file rules appended after the general rules.
			for(Iterator<Integer> keys =  (fExcludeMap.keySet()).iterator() ; keys.hasNext();){
				Integer key = keys.next();

				if (excludeMap.get(key) == null){

					excludeMap.put(key,fExcludeMap.get(key));
					excludeOperators.put(key,fEcludeOperators.get(key));

				}else {

					ArrayList<String> ruleList = excludeMap.get(key);
					ArrayList<Integer> opList = excludeOperators.get(key);

					// addAll copies the file rules into the general list, so the shared file lists
					// themselves are not changed by this merge.
					ruleList.addAll(fExcludeMap.get(key));
					opList.addAll(fEcludeOperators.get(key));

					excludeMap.put(key,ruleList);
					excludeOperators.put(key,opList);
				}
			}

		}

		// Row order follows HashMap iteration, but excludeRules and operatorList use the same
		// index i, so each row pair describes the same event.
		int rowcount = excludeMap.size();

		String[][] excludeRules = new String[rowcount][];
		int [][] operatorList = new int [rowcount][];


		Iterator<Map.Entry<Integer,ArrayList<String>>> exMapIterator = excludeMap.entrySet().iterator();
		for (int i = 0; i < rowcount; i++) {
			Map.Entry<Integer,ArrayList<String>> exMapEntry = exMapIterator.next(); //Iterating through Entry Set 

			Integer eventNumber = exMapEntry.getKey();
			ArrayList<String> rules = exMapEntry.getValue();
			ArrayList<Integer> operators = excludeOperators.get(eventNumber);

			// One extra slot holds a header; an event 100 with two rules gives excludeRules row
			// {"3", r1, r2} and operatorList row {100, op1, op2}.
			int columnLen = rules.size()+1;
			excludeRules[i] = new String[columnLen];
			operatorList[i] = new int[columnLen];

			operatorList[i][0] = eventNumber;                                   //put audit id at first

			excludeRules[i][0] = String.valueOf(columnLen);                     //length of array at start

			for(int j = 1 ; j < columnLen ; j++){

				operatorList[i][j] = operators.get(j-1);
				excludeRules[i][j] = rules.get(j-1);                                             

			}
		}

		generalExcludeMap.put("excludeMap", excludeRules);
		generalExcludeMap.put("excludeOperators", operatorList);

		return generalExcludeMap;
	}

	/**
	 * Compares the text after the last dot of the lowercased name with the text after the last dot
	 * of each entry; "C:\Docs\Report.TMP" gives "tmp", matching an entry "tmp" or ".tmp".
	 */
	public boolean isFileTypePatternMatches(String tempobjname)
	{
		boolean isPatternMatched = false;
		String fileAbsoluteName = tempobjname.toLowerCase();
		// Without a dot lastDot is -1, so the whole lowercased name is taken as the extension.
		int lastDot = fileAbsoluteName.lastIndexOf('.');
		String extension = fileAbsoluteName.substring(lastDot + 1);


		for (String ext : excludeOnlyFileTypeList) 
		{     
			// The loop does not stop at a match, so every entry is checked; the result is true if
			// any matched.
			if(extension.equals(ext.substring(ext.lastIndexOf('.') + 1,ext.length()))) //Comparing extension
			{
				isPatternMatched = true;
			}
		}
		return isPatternMatched;
	}

	/**
	 * True when the lowercased process path ends with any listed entry; "C:\Tools\Backup.exe"
	 * matches an entry "backup.exe".
	 */
	public boolean isFileProcessNameMatches(String processName)
	{
		boolean isPatternMatched = false;
		String fileAbsoluteName = processName.toLowerCase();

		for (String ext : excludeProcessList) 
		{     
			if(fileAbsoluteName.endsWith(ext)) //Comparing file
				isPatternMatched = true;

		}
		return isPatternMatched;
	}

	/**
	 * A null SID is never excluded; otherwise an exact string match against the resolved SID list
	 * is needed.
	 */
	public boolean isUserExcludeMatches(String userSid)
	{ 
		return ((userSid!=null) && (excludeUserSidIsilon.contains(userSid))) ;
	}
	/**
	 * Lists every folder and regex pattern row, selected or not, sorted on PATTERN; value and name
	 * both carry the pattern, and confType and splitValue both carry CONF_TYPE.
	 */
	public static JSONArray getfolderExcludeList()throws DataAccessException, JSONException 
	{
		JSONArray resultList = new JSONArray();
		SelectQuery folderExclude = new SelectQueryImpl(Table.getTable("AUDIgnorableFileFilter"));
		SortColumn sort1 = new SortColumn(Column.getColumn("AUDIgnorableFileFilter","PATTERN"),false);
		folderExclude.addSortColumn(sort1,0);
		folderExclude.addSelectColumn(Column.getColumn("AUDIgnorableFileFilter", "*"));

		DataObject confDO = CommonUtil.getPersistence().get(folderExclude);
		Iterator<Row> iterator = confDO.getRows("AUDIgnorableFileFilter");
		while (iterator.hasNext()) 
		{
			JSONObject valueMap = new JSONObject();
			Row row =iterator.next();
			Long uniqueKey = (Long) row.get("FILE_FILTER_ID");		               
			String value = (String) row.get("PATTERN");		                
			String type = (String) row.get("CONF_TYPE");		                
			// IS_SELECTED is read through toString so the int is parsed whatever numeric type the
			// row holds.
			int isSelected = Integer.parseInt((row.get("IS_SELECTED")).toString());	

			valueMap.put("uniqueKey", uniqueKey);
			valueMap.put("value", value);		                
			valueMap.put("name", value);		                
			valueMap.put("selected", isSelected);
			valueMap.put("isExclude", true);
			valueMap.put("confType",type);		                
			valueMap.put("splitValue",type);		                

			resultList.put(valueMap);
		}
		return resultList;
	}

	/**
	 * Lists the rows of one EXCLUDE_TYPE sorted on IS_SELECTED then EXCLUDE_VALUE; splitValue is
	 * echoed back unchanged in every entry.
	 */
	public static JSONArray getExcludeFileFilter(String confType,String splitValue)throws Exception{
		JSONArray resultList = new JSONArray();
		SelectQuery fileTypeExclude = new SelectQueryImpl(Table.getTable("AUDExcludeFileFilter"));
		Criteria criteria = new Criteria(Column.getColumn("AUDExcludeFileFilter", "EXCLUDE_TYPE"),confType, QueryConstants.EQUAL);
		fileTypeExclude.setCriteria(criteria);
		fileTypeExclude.addSelectColumn(Column.getColumn("AUDExcludeFileFilter", "*"));

		SortColumn sort1 = new SortColumn(Column.getColumn("AUDExcludeFileFilter","IS_SELECTED"),false);
		SortColumn sort2 = new SortColumn(Column.getColumn("AUDExcludeFileFilter","EXCLUDE_VALUE"),true);

		fileTypeExclude.addSortColumn(sort1,0);
		fileTypeExclude.addSortColumn(sort2,1);

		DataObject confDO = CommonUtil.getPersistence().get(fileTypeExclude);

		Iterator<Row> iterator = confDO.getRows("AUDExcludeFileFilter");
		while (iterator.hasNext()) 
		{
			JSONObject valueMap = new JSONObject();
			Row row =iterator.next();
			int isSelected = (Integer) row.get("IS_SELECTED");		               
			Long uniqueKey = (Long) row.get("EXCLUDE_FILTER_ID");		               
			String value =(String) row.get("EXCLUDE_VALUE");

			valueMap.put("value", value);

			// For users, "value" keeps the stored GUID while "name" shows "domain : account",
			// falling back to "domain : GUID" when the directory row is missing.
			if(confType.equalsIgnoreCase("User Name")){

				String domain = (String) row.get("DOMAIN_NAME");
				Row row1 = DirectoryObjectAPI.getInstance().getObjectRow(domain,value,"user");

				if(row1 != null){
					value = row1.get("SAM_ACCOUNT_NAME").toString();
				}
				value = domain+" : "+value;
				valueMap.put("domain",domain);
			}

			valueMap.put("uniqueKey",uniqueKey);
			valueMap.put("name", value);		         
			valueMap.put("selected", isSelected);		         
			valueMap.put("confType",confType);		                
			valueMap.put("splitValue",splitValue);		                
			resultList.put(valueMap);
		}

		return resultList;
	}

	/**
	 * Deletes rows whose columnName equals each key of the JSON object; the values mapped to the
	 * keys are ignored.
	 */
	public static void deleteExcludeConfig(String tableName,JSONObject deleteDatas,String columnName) throws DataAccessException
	{
		Iterator<String> keys = deleteDatas.keys();
		while(keys.hasNext())
		{
			String key = keys.next();
			CommonUtil.getPersistenceLite().delete(new Criteria(Column.getColumn(tableName, columnName), key,QueryConstants.EQUAL));
		}	
	}

	/**
	 * Each key becomes the value column of a new row, and its JSON object supplies "selected" and
	 * an optional "domain"; all rows are written with one add call.
	 */
	public static void addNewData(String tableName,JSONObject newDatas,String confType)throws DataAccessException,JSONException
	{
		String valueColumn = "EXCLUDE_VALUE";
		String typeColumn = "EXCLUDE_TYPE";
		// The pattern table stores its value and type under PATTERN and CONF_TYPE instead of
		// EXCLUDE_VALUE and EXCLUDE_TYPE.
		if(tableName.equals("AUDIgnorableFileFilter")){
			valueColumn = "PATTERN";
			typeColumn = "CONF_TYPE";
		}

		Iterator<String> keys = newDatas.keys();
		DataObject tableDO = CommonUtil.getPersistence().constructDataObject();
		while(keys.hasNext())
		{
			String key = keys.next();
			Row row = new Row(tableName);
			row.set(valueColumn, key);
			row.set(typeColumn, confType);

			JSONObject newData = newDatas.getJSONObject(key);
			Integer selected = Integer.valueOf(newData.get("selected").toString());
			// DOMAIN_NAME is set only when the JSON has a "domain" entry, as user exclusions do.
			String domainName = newData.has("domain") ?  newData.optString("domain") : null;
			row.set("IS_SELECTED",selected);
			if(domainName != null){row.set("DOMAIN_NAME", domainName);}
			tableDO.addRow(row);
		}
		CommonUtil.getPersistence().add(tableDO);

	}

	/**
	 * Issues one update per key, setting IS_SELECTED to the key's value parsed as an integer on
	 * rows whose columnName equals the key.
	 */
	public static void modifyExcludeSelection(String tableName,JSONObject modifiedDatas,String columnName)throws DataAccessException,JSONException
	{
		Iterator<String> keys = modifiedDatas.keys();
		while(keys.hasNext())
		{
			String key = keys.next();
			UpdateQuery update = new UpdateQueryImpl(tableName);
			Criteria updatecrit = new Criteria(Column.getColumn(tableName, columnName), key,QueryConstants.EQUAL);
			update.setCriteria(updatecrit);
			update.setUpdateColumn("IS_SELECTED", Integer.valueOf(modifiedDatas.get(key).toString()));
			CommonUtil.getPersistence().update(update);
		}
	}

	/**
	 * Pairs the two arrays by index: "true" and "false" in any case become JSON booleans, and null
	 * values leave the key out.
	 */
	private JSONObject getKeyValuePair(String[] keys, String[] values){
		JSONObject tab = new JSONObject();
		try {
			// The keys array sets the length, so a shorter values array throws, and the partly
			// built object is still returned from the catch.
			int size = keys.length; 
			for(int i=0;i<size;i++){
				
				if(values[i]!=null) {
					if(values[i].equalsIgnoreCase("false")) {
						tab.put(keys[i], false);
					}else if(values[i].equalsIgnoreCase("true")) {
						tab.put(keys[i], true);
					}else {
						tab.put(keys[i], values[i]);
					}
					// A non-null jsTreeUrl also adds a jsTreeData object that loads all folders
					// from an empty folder path.
					if(keys[i].equalsIgnoreCase("jsTreeUrl") && values[i] != null){
					    JSONObject jsTreeData = new JSONObject();
					    jsTreeData.put("loadAll", true);
					    jsTreeData.put("folderPath", "");
					    tab.put("jsTreeData", jsTreeData);
					}
				}
			}
		
		}catch(Exception e) {
			e.printStackTrace();
		}
		return tab;
	}
	

	/**
	 * Every tab value array below must list its 11 entries in this key order; a null entry drops
	 * that key from the tab JSON.
	 */
	String[] tabKeys = {"tabDisplayName", "tabID", "tab_hint", "tab_search_hint", "checkBoxDisabled", "showDomain", "titleClass","valueClass","addAction","removeAction","domainChangeAction"};
	/**
	 * These arrays are instance fields filled while INSTANCE is built, so their labels are
	 * localized once, with the bundle active at that time.
	 */
	String[] fileTypeTabValues = {RB.getString("adap.panel_check.filetypes"), FILE_TYPE, RB.getString("adap.panel_check.filetypes.exclude_info"), RB.getString("adap.panel_check.filetypes.input.place_holder"), "false","false", "col-md-12", "col-md-4","showAddmodal",null,null};
	String[] fldrExclTabValues = {RB.getString("adap.panel_check.file_or_folder"), FOLDER_EXCL, RB.getString("adap.panel_check.file_or_folder.exclude_info"), RB.getString("adap.panel_check.file.folder.regex.input.place_holder"), "false","false", "col-md-6", "col-md-12","showAddmodal",null,null};
	
	String[] processTabValues = {RB.getString("adap.panel_check.Process"), PROCESS_EXCL, RB.getString("adap.panel_check.Process.exclude_info"), RB.getString("adap.panel_check.Process.input.place_holder"), "false","false", "col-md-12", "col-md-4","showAddmodal",null,null};
	String[] userTabValues = {RB.getString("adap.panel_check.User"), USER_EXCL, null, RB.getString("adap.panel_check.User.input.place_holder"), "true", "true", "col-md-12", "col-md-6", "addUsers",null,"domainChanged"};
	
	String[] fimFldrTabValues = {RB.getString("adap.panel_check.file_or_folder"), FOLDER, null, RB.getString("adap.panel_check.file.folder.input.place_holder"), "false", "false", "col-md-12", "col-md-6","showAddmodal",null, null};
	String[] fimFileTypeTabValues = {RB.getString("adap.panel_check.filetypes.exclude"), FILE_TYPE, RB.getString("adap.panel_check.filetypes.exclude_info"), RB.getString("adap.panel_check.filetypes.input.place_holder"), "false","false", "col-md-12", "col-md-4","showAddmodal",null,null};
	String[] fimFldrExclTabValues = {RB.getString("adap.panel_check.file.folder.exclude"), FOLDER_EXCL, RB.getString("adap.panel_check.file_or_folder.exclude_info"), RB.getString("adap.panel_check.file.folder.regex.input.place_holder"), "false","false", "col-md-6", "col-md-12","showAddmodal",null,null};
	
	/**
	 * Six keys for the add dialog; each of the dialog value arrays below lists its values in this
	 * order.
	 */
	String[] addModalInputParamsKeys = {"dataLoaded", "modalDisplayName", "showOk", "okAction", "showCancel", "cancelAction"};
	String[] fileModalInputParamsValues = {"false", RB.getString("adap.panel_check.add.filetypes"), "true", "addAction", "true", "cancelAction"};
	String[] folderModalInputParamsValues = {"false", RB.getString("adap.panel_check.add.file.folder.pattern"), "true", "addAction", "true", "cancelAction"};
	String[] processModalInputParamsValues = {"false", RB.getString("adap.panel_check.add.Process"), "true", "addAction", "true", "cancelAction"};
	String[] userModalInputParamsValues = {"false", RB.getString("adap.panel_check.add.User"), "true", "addUser", "true", "cancelAction"};
	String[] fimFolderModalInputParamsValues = {"false", RB.getString("adap.panel_check.add.folders"), "true", "addAction", "true", "cancelAction"};
	String[] fimFldrExclModalInputParamsValues = {"false", RB.getString("adap.panel_check.add.file.folder.pattern"), "true", "addAction", "true", "cancelAction"};
	
	
	
	/**
	 * Five keys for a dialog tab; only a non-null jsTreeUrl, as in the folder tree tab, triggers
	 * the jsTreeData addition.
	 */
	String[] addTabInputParamsKeys = {"tabId", "tabName", "showTabHints", "isTreeView", "jsTreeUrl"};
	String[] fileTabInputParamsValues = {FILE_TYPE, RB.getString("adap.panel_check.filetypes"),"true","false",null};
	String[] folderTabInputParamsValues = {FOLDER, RB.getString("adap.panel_check.file.folder.pattern"),"true","false",null};
	String[] regexTabInputParamsValues = {REGEX, RB.getString("adap.panel_check.regex.pattern"),"true","false",null};
	String[] processTabInputParamsValues = {PROCESS, RB.getString("adap.panel_check.Process"),"true","false",null};
	String[] fimFolderTabInputParamsValues = {FOLDER, RB.getString("adap.panel_check.customized.folder"),"true","true","api/json/ConfigureFileIntegrity/selectFolder"};
	String[] fldrEclTabInputParamsValues = {FOLDER_EXCL, RB.getString("adap.panel_check.file.folder.pattern"),"true","false",null};
	String[] rgxExclTabInputParamsValues = {REGEX_EXCL, RB.getString("adap.panel_check.regex.pattern"),"true","false",null};
	
	/**
	 * Title value arrays pair a type constant with its localized heading.
	 */
	String[] titlesKeys = {"titleId", "titleDisplayName"};
	String[] fileTitleValues = {FILE_TYPE, RB.getString("adap.panel_check.filetypes")};
	String[] fldrTitleValues = {FOLDER, RB.getString("adap.panel_check.file_or_folder")};
	String[] regexTitleValues = {REGEX, RB.getString("adap.panel_check.regex.pattern")};
	String[] processTitleValues = {PROCESS, RB.getString("adap.panel_check.Process")};
	String[] userTitleValues = {USER, RB.getString("adap.panel_check.User")};
	String[] fimFldrExclTitleValues = {FOLDER_EXCL, RB.getString("adap.panel_check.file_or_folder")};
	String[] fimregexExclTitleValues = {REGEX_EXCL, RB.getString("adap.panel_check.regex.pattern")};
	
	/**
	 * Hint arrays are turned into the tabHintList JSON array of the matching dialog tab.
	 */
	String[] fileTabHints = {RB.getString("adap.panel_check.hints.filetypes"), RB.getString("adap.panel_check.hints.filetypes.example")};
	String[] folderTabHints = {RB.getString("adap.panel_check.hints.folder.pattern"), RB.getString("adap.panel_check.hints.file.folder"), RB.getString("adap.panel_check.hints.file.folder.example")};
	String[] regexTabHints = {RB.getString("adap.panel_check.hints.regex")};
	String[] processTabHints = {RB.getString("adap.panel_check.hints.process"), RB.getString("adap.panel_check.hints.process.example")};
	String[] fimFolderTabHints = {RB.getString("adap.panel_check.hints.folder.pattern"), RB.getString("adap.panel_check.hints.file.folder.starts"),RB.getString("adap.panel_check.hints.folder.example")};
	
	/**
	 * Returns modalInputParams and modalDataList for the add dialog of one type; an unmatched type
	 * yields empty params and an empty list.
	 */
	private JSONObject getAddModalObject(String conf ,String type) {
		JSONObject addModalObject = new JSONObject();
		try {
			JSONObject modalInputParams = new JSONObject();
			JSONArray modalDataList = new JSONArray();
			JSONArray tabInputList = new JSONArray();
			// The one tabInputList, holding a single blank entry with id 1, is shared by every
			// modalData built in this call.
			JSONObject tabInput = new JSONObject();
			tabInput.put("id", 1);
			tabInput.put("value", "");
			tabInputList.put(tabInput);
			if(type.equals(FILE_TYPE)) {
				modalInputParams = getKeyValuePair(addModalInputParamsKeys,  fileModalInputParamsValues);
				JSONObject modalData = new JSONObject();
				JSONObject tabInputParams = getKeyValuePair(addTabInputParamsKeys, fileTabInputParamsValues);
				tabInputParams.put("tabHintList",(JSONUtil.arrayToJsonArray(fileTabHints)));
				modalData.put("tabInputParams", tabInputParams);
				modalData.put("tabInputList",tabInputList);
				modalDataList.put(modalData);
			}else if(type.equals(FOLDER) && conf.equalsIgnoreCase(FA)){
				modalInputParams = getKeyValuePair(addModalInputParamsKeys,  folderModalInputParamsValues);
				JSONObject modalData = new JSONObject();
				JSONObject tabInputParams = getKeyValuePair(addTabInputParamsKeys, folderTabInputParamsValues);
				tabInputParams.put("tabHintList",(JSONUtil.arrayToJsonArray(folderTabHints)));
				modalData.put("tabInputParams", tabInputParams);
				modalData.put("tabInputList",tabInputList);
				modalDataList.put(modalData);
				JSONObject modalData2 = new JSONObject();
				JSONObject tabInputParams2 = getKeyValuePair(addTabInputParamsKeys, regexTabInputParamsValues);
				tabInputParams2.put("tabHintList",(JSONUtil.arrayToJsonArray(regexTabHints)));
				modalData2.put("tabInputParams", tabInputParams2);
				modalData2.put("tabInputList",tabInputList);
				modalDataList.put(modalData2);
			}else if(type.equals(PROCESS)) {
				modalInputParams = getKeyValuePair(addModalInputParamsKeys, processModalInputParamsValues);
				JSONObject modalData = new JSONObject();
				JSONObject tabInputParams = getKeyValuePair(addTabInputParamsKeys, processTabInputParamsValues);
				tabInputParams.put("tabHintList",(JSONUtil.arrayToJsonArray(processTabHints)));
				modalData.put("tabInputParams", tabInputParams);
				modalData.put("tabInputList",tabInputList);
				modalDataList.put(modalData);
			}else if(type.equals(USER)) {
				// The user dialog gets only its params; modalDataList stays empty.
				modalInputParams = getKeyValuePair(addModalInputParamsKeys, userModalInputParamsValues);
			}else if(type.equals(FOLDER) && conf.equalsIgnoreCase(FIM)) {
				modalInputParams = getKeyValuePair(addModalInputParamsKeys, folderModalInputParamsValues);
				JSONObject modalData = new JSONObject();
				JSONObject tabInputParams = getKeyValuePair(addTabInputParamsKeys, fimFolderTabInputParamsValues);
				tabInputParams.put("tabHintList",(JSONUtil.arrayToJsonArray(fimFolderTabHints)));
				modalData.put("tabInputParams", tabInputParams);
				modalData.put("tabInputList",tabInputList);
				modalDataList.put(modalData);
			}else if(type.equals(FOLDER_EXCL) && conf.equalsIgnoreCase(FIM)) {
				modalInputParams = getKeyValuePair(addModalInputParamsKeys, folderModalInputParamsValues);
				JSONObject modalData = new JSONObject();
				JSONObject tabInputParams = getKeyValuePair(addTabInputParamsKeys, fldrEclTabInputParamsValues);
				tabInputParams.put("tabHintList",(JSONUtil.arrayToJsonArray(folderTabHints)));
				modalData.put("tabInputParams", tabInputParams);
				modalData.put("tabInputList",tabInputList);
				modalDataList.put(modalData);
				JSONObject modalData2 = new JSONObject();
				JSONObject tabInputParams2 = getKeyValuePair(addTabInputParamsKeys, rgxExclTabInputParamsValues);
				tabInputParams2.put("tabHintList",(JSONUtil.arrayToJsonArray(regexTabHints)));
				modalData2.put("tabInputParams", tabInputParams2);
				modalData2.put("tabInputList",tabInputList);
				modalDataList.put(modalData2);
			}
			addModalObject.put("modalInputParams",modalInputParams);
			addModalObject.put("modalDataList",modalDataList);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return addModalObject;
	}
	
	/**
	 * Builds the tab JSON for a mode (FA or FIM) and type, with titles and, for types other than
	 * USER, the add dialog; pairs that match no branch give an empty tab.
	 */
	public JSONObject getTabObject(String conf,String type,JSONArray tabData){
		JSONObject tab = new JSONObject();
		
		try {
			JSONArray titleArray =null;
			if(type.equals(FILE_TYPE) && conf.equals(FA)) {
				titleArray = new JSONArray();
				tab = getKeyValuePair(tabKeys, fileTypeTabValues);
				titleArray.put(getKeyValuePair(titlesKeys, fileTitleValues));
				tab.put("titles",titleArray);
				tab.put("addmodalData",getAddModalObject(conf,FILE_TYPE));
			}else if(type.equals(FILE_TYPE) && conf.equals(FIM) ) {
				titleArray = new JSONArray();
				tab = getKeyValuePair(tabKeys, fimFileTypeTabValues);
				titleArray.put(getKeyValuePair(titlesKeys, fileTitleValues));
				tab.put("titles",titleArray);
				tab.put("addmodalData",getAddModalObject(conf,FILE_TYPE));
			}else if(type.equals(FOLDER) && conf.equals(FA)) {
				titleArray = new JSONArray();
				tab = getKeyValuePair(tabKeys, fldrExclTabValues);
				titleArray.put(getKeyValuePair(titlesKeys, fldrTitleValues));
				titleArray.put(getKeyValuePair(titlesKeys, regexTitleValues));
				tab.put("titles",titleArray);
				tab.put("addmodalData",getAddModalObject(conf,FOLDER));
			}else if(type.equals(FOLDER) && conf.equals(FIM)) {
				titleArray = new JSONArray();
				tab = getKeyValuePair(tabKeys, fimFldrTabValues);
				titleArray.put(getKeyValuePair(titlesKeys, fldrTitleValues));
				tab.put("titles",titleArray);
				tab.put("addmodalData",getAddModalObject(conf,FOLDER));
			}else if(type.equals(FOLDER_EXCL) && conf.equals(FIM)) {
				titleArray = new JSONArray();
				tab = getKeyValuePair(tabKeys, fimFldrExclTabValues);
				titleArray.put(getKeyValuePair(titlesKeys, fimFldrExclTitleValues));
				titleArray.put(getKeyValuePair(titlesKeys, fimregexExclTitleValues));
				tab.put("titles",titleArray);
				tab.put("addmodalData",getAddModalObject(conf,FOLDER_EXCL));
			}else if(type.equals(PROCESS)) {
				titleArray = new JSONArray();
				tab = getKeyValuePair(tabKeys, processTabValues);
				titleArray.put(getKeyValuePair(titlesKeys, processTitleValues));
				tab.put("titles",titleArray);
				// FIM reuses the process tab and only swaps its display name.
				if(conf.equals(FIM)){
					tab.put("tabDisplayName",RB.getString("adap.panel_check.Process.exclude"));
				}
				tab.put("addmodalData",getAddModalObject(conf,PROCESS));
			}else if(type.equals(USER)) {
				titleArray = new JSONArray();
				tab = getKeyValuePair(tabKeys, userTabValues);
				// FIM reuses the user tab with a different name and hint, and hides the domain
				// selector.
				if(conf.equals(FIM)){
					tab.put("tabDisplayName",RB.getString("adap.panel_check.User.exclude"));
					tab.put("showDomain",false);
					tab.put("tab_hint",RB.getString("adap.panel_check.User.exclude_info"));
				}
				titleArray.put(getKeyValuePair(titlesKeys, userTitleValues));
				tab.put("titles",titleArray);
			}
			// tabData is attached whenever given, even when no branch matched.
			if(tabData != null) {
				tab.put("tabData",tabData);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return tab;
	}
	
	/**
	 * Type and mode identifiers shared by the tab builders and expected as their type and conf
	 * arguments; the private constructor blocks instances.
	 */
	public static class FileAuditExcludeConstants{
		public static final String FILE_TYPE = "fileType";
		public static final String FOLDER = "folder";
		public static final String FOLDER_EXCL = "folderExcl";
		public static final String REGEX = "regex";
		public static final String REGEX_EXCL = "regexExcl";
		public static final String PROCESS = "process";
		public static final String PROCESS_EXCL = "processExcl";
		public static final String USER = "user";
		public static final String USER_EXCL = "userExcl";
		
		public static final String FA = "FA";
		public static final String FIM = "FIM";
		
		private FileAuditExcludeConstants() {
			
		}
	}

}
