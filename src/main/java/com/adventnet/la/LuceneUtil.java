/*
 * Keeps a static registry from log type keys to the ordered column names indexed for each type,
 * plus per-type view columns, ELA exclude fields and a shared LuceneFormatter, and pushes every
 * change to the LogIndexingAPI singleton. Class loading runs initForFWA to fill the firewall
 * types, while initForELA empties the column map and sets ELA alias and log-type fields instead.
 * The add and remove methods update the local maps, the default-type snapshots once they exist,
 * and the indexing API together. Dash-separated index strings are decoded back to column names
 * through getColumnsList.
 */
package com.adventnet.la;

import com.adventnet.logsearch.index.api.LogIndexingAPI;
import com.zoho.za.commons.utils.properties.PropertiesHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class LuceneUtil {

	/**
	 * Each list's positions are the column indexes that getSqlStringFromColumnIndex and
	 * getColArrFromIndex decode.
	 */
	private static HashMap apptoColsMap = null;
	private static HashMap viewColsMap = null;
	private static LuceneFormatter format = null;
	/**
	 * Change this only through setAllIndexing, which rebuilds the lists so SENT and RCVD are
	 * appended to the list shared by "s" and "lt".
	 */
	private static boolean indexall = false;
	static{
		// Static initializers run in textual order, so this runs after format = null above and the
		// formatter it sets is kept; a field with an = null initializer declared below this block
		// would overwrite anything set here.
		initForFWA();		
	}
	public static void initForFWA() {
		apptoColsMap =  new HashMap();


		List S_Cols = new ArrayList();
		S_Cols.add("RESOURCE");
		S_Cols.add("SRCNAME");
		S_Cols.add("USER");
		S_Cols.add("LEARNME");
		S_Cols.add("PROTOCOL");
		S_Cols.add("DSTNAME");
		S_Cols.add("TIME");
		S_Cols.add("VIRUS");
		S_Cols.add("VPN");
		S_Cols.add("PRI");
		S_Cols.add("RULE");
		S_Cols.add("STATUS");
		S_Cols.add("REQUEST");
		S_Cols.add("DURATION");
		S_Cols.add("EVENT_TYPE");
		S_Cols.add("SUBTYPE");
		S_Cols.add("MSG");
		S_Cols.add("CATEGORY");
		S_Cols.add("GROUP_VPN");
		S_Cols.add("PORT_INFO");	
		if(indexall)
		{
			S_Cols.add("SENT");
			S_Cols.add("RCVD");
		}

		apptoColsMap.put("s"  , S_Cols);

		List T_Cols = new ArrayList();
		T_Cols.add("RESOURCE");
		T_Cols.add("SRCNAME");
		T_Cols.add("USER");
		T_Cols.add("LEARNME");
		T_Cols.add("PROTOCOL");
		T_Cols.add("DSTNAME");
		T_Cols.add("TIME");
		T_Cols.add("REQUEST");
		T_Cols.add("VPN");
		T_Cols.add("RULE");
		T_Cols.add("SENT");
		T_Cols.add("RCVD");
		T_Cols.add("DURATION");
		T_Cols.add("CATEGORY");

		apptoColsMap.put("t"  , T_Cols);

		// "lt" shares the same List object as "s", so a change to one shows in both.
		apptoColsMap.put("lt",S_Cols);

		List U_Cols = new ArrayList();
		U_Cols.add("RESOURCE");
		U_Cols.add("SRCNAME");
		U_Cols.add("LEARNME");
		U_Cols.add("DSTNAME");
		U_Cols.add("USER");
		U_Cols.add("VPN");
		U_Cols.add("SENT");
		U_Cols.add("RCVD");
		U_Cols.add("TIME");
		U_Cols.add("CATEGORY");
		U_Cols.add("STATUS");

		apptoColsMap.put("u"  , U_Cols);

		String proxy[] = {
				"RESOURCE",
				"SRC",
				"AUTHUSER",
				"PROTOCOL",
				"DST",
				"TIME",
				"TRAFFIC_CATEGORY",
				"REQUEST",
				"BYTES",
				"DURATION",
				"CATEGORY",
				"VIRUS",
				"STATUS"
		};
		apptoColsMap.put("proxy", Arrays.asList(proxy));

		setAppToColsMap(apptoColsMap); 
		setFormatter(new LuceneFormatter());
		LogIndexingAPI indexingApi = LogIndexingAPI.getInstance();
		indexingApi.setFieldNameMap(apptoColsMap);
		indexingApi.setLogTypeFieldNames(new String[]{"LOGTYPE"});
	}
	
	/**
	 * Rebuilds the firewall map from scratch, so columns added earlier with addAppToColsMap are
	 * lost locally.
	 */
	public static void setAllIndexing(boolean val) {
		indexall = val;
		initForFWA();
	}
	
	private static HashSet excludeFields = null;
	
	/**
	 * viewColsMap and the formatter are left as they are; excludeFields is replaced, discarding
	 * entries added before this call.
	 */
	public static void initForELA(){
		apptoColsMap = new HashMap();
		LogIndexingAPI.getInstance().setFieldNameMap(new HashMap());
		LogIndexingAPI.getInstance().setLogTypeFieldNames(new String[]{"HOSTTYPE", "FORMATID"});
		String threatStoreLocation = System.getProperty("server.home") + File.separator + "conf" + File.separator + "EventLogAnalyzer" + File.separator + "threat" + File.separator + "threatstore.properties";
		HashMap aliasFieldNameMap = new HashMap();
		aliasFieldNameMap.put("MESSAGE", Arrays.asList(new String[]{"MSGFIELD", "RAWLOG"}));
		aliasFieldNameMap.put("LOGTYPE", Arrays.asList(new String[]{"HOSTTYPE", "FORMATID"}));
		// The property values are split on commas without trimming, so "A, B" yields " B" with its
		// leading space.
		aliasFieldNameMap.put("THREAT_DESTINATION_IP", Arrays.asList((PropertiesHandler.getProperties(threatStoreLocation)).getProperty("threat.report.destination.ip.fields").split(",")));
		aliasFieldNameMap.put("THREAT_SOURCE_IP", Arrays.asList((PropertiesHandler.getProperties(threatStoreLocation)).getProperty("threat.report.source.ip.fields").split(",")));
		LogIndexingAPI.getInstance().setAliasFieldNamesMap(aliasFieldNameMap);
		String[] exclFields = new String[]{"HOUR","HOUROFDAY","HOURINMILLIS", "APPID", "HOSTID", "RAWLOG", "UUID"};
		excludeFields = new HashSet<String>(Arrays.asList(exclFields));
	}
	
	/**
	 * Creates the set on first use, so this can run before initForELA.
	 */
	public static void addFieldsToELAExcludeList(List excList){
		if(excludeFields == null) {
			excludeFields = new HashSet<String>();
		}
		excludeFields.addAll(excList);		
	}
	
	public static HashSet getELAExcludeFields(){
		return excludeFields;
	}
	
	/**
	 * The local map keeps the key as given while the indexing API gets it lower-cased; the
	 * default-type snapshot is only updated once getAllDefaultTypeVsIndexedColsMap has built it.
	 */
	public static void addAppToColsMap(String key,List colList){
		if(apptoColsMap == null) {
			apptoColsMap = new HashMap();
		}
		apptoColsMap.put(key,colList);
		if(defaultTypeIndexedColsMap != null) {
			defaultTypeIndexedColsMap.put(key, colList);
		}
		LogIndexingAPI.getInstance().addFieldNameMapValues(key.toLowerCase(), colList);
	}
	public static void removeAppToColsMap(String key){
		if(apptoColsMap != null) {
			apptoColsMap.remove(key);
		}
		if(defaultTypeIndexedColsMap != null) {
			defaultTypeIndexedColsMap.remove(key);
		}
		LogIndexingAPI.getInstance().removeFieldNameMapValues(key.toLowerCase());
	}
	/**
	 * Unlike addAppToColsMap, the key is lower-cased in every map, so lookups in getViewColsMap
	 * need lower-case keys.
	 */
	public static void addViewColsMap(String key,List colList){
		if(viewColsMap == null) {
			viewColsMap = new HashMap();
		}
		viewColsMap.put(key.toLowerCase(),colList);
		if(defaultTypeViewColsMap != null) {
			defaultTypeViewColsMap.put(key.toLowerCase(), colList);
		}
		LogIndexingAPI.getInstance().addViewFieldsForType(key.toLowerCase(), colList);
	}
	public static void removeViewColsMap(String key){
		if(viewColsMap != null) {
			viewColsMap.remove(key.toLowerCase());
		}
		if(defaultTypeViewColsMap != null) {
			defaultTypeViewColsMap.remove(key.toLowerCase());
		}
		LogIndexingAPI.getInstance().removeViewFieldsForType(key.toLowerCase());
	}

	public static void setAppToColsMap(HashMap colsMap) {
		apptoColsMap = colsMap; 
	}

	/**
	 * The list is copied into a new array before set(), so the registered list keeps its names.
	 * When Context is unset or "fw", proxy renames BYTES to TOTALBYTES and other types rename
	 * SRCNAME to SRC and DSTNAME to DST; e.g. "t" gives [RESOURCE, SRC, USER, ...]. Those names
	 * must be present, since indexOf returns -1 and set then throws. An unknown type returns the
	 * "Unix" entry unrenamed, or null if no such key exists.
	 */
	public static List getColumnsList(String type){
		if(apptoColsMap.containsKey(type)){
			List list = (List)apptoColsMap.get(type);
			String[] columnArr = (String[])list.toArray(new String[list.size()]);
			List storedColumns = Arrays.asList(columnArr);
			String curContext = System.getProperty("Context", "fw");
			// in the firewall context some columns are stored under different names
			if(curContext.equals("fw")){
				if("proxy".equals(type))
				{
					storedColumns.set(storedColumns.indexOf("BYTES"), "TOTALBYTES");
				}
				else
				{
					storedColumns.set(storedColumns.indexOf("SRCNAME"), "SRC");
					storedColumns.set(storedColumns.indexOf("DSTNAME"), "DST");
				}
			}
			return storedColumns;
		}
		return (List)apptoColsMap.get("Unix");
	}

	public static HashMap getAllColumnMap(){
		return apptoColsMap;
	}

	public static HashMap getViewColsMap(){
		return viewColsMap;
	}
	
	public static void setFormatter(LuceneFormatter formatter){
		format = formatter;   
	}
	
	public static LuceneFormatter getLuceneFormatter(){
		return format;
	}

	/**
	 * An index equal to the list size means STARTTIME. With "s", fw context and indexall off (20
	 * columns), "1-6-20" gives "SRC:TIME:STARTTIME"; null gives "", and a non-numeric part throws
	 * NumberFormatException.
	 */
	public static String getSqlStringFromColumnIndex(String columnIndexes,String logFormat){
		StringBuffer buff = new StringBuffer();
		List storedColumns = getColumnsList(logFormat);

		if(columnIndexes != null){
			String[] indexArray = columnIndexes.split("-");
			for(int i=0; i< indexArray.length; i++){
				int index = Integer.parseInt(indexArray[i]);
				String name = null;
				if(index == storedColumns.size()){
					name = "STARTTIME";
				}
				else{
					name = (String)storedColumns.get(index);
				}
				buff.append(name);
				if(i!=indexArray.length-1){
					buff.append(":");
				}
			}
		}
		return buff.toString();

	}

	/**
	 * Null indexes give an empty array.
	 */
	public static String[] getColArrFromIndex(String columnIndexes,String logFormat){
		List storedColumns = getColumnsList(logFormat);
		if(columnIndexes != null){
			String[] indexArray = columnIndexes.split("-");
			String[] colNameArr = new String[indexArray.length];
			for(int i=0; i< indexArray.length; i++){
				int index = Integer.parseInt(indexArray[i]);
				if(index == storedColumns.size()){
					colNameArr[i] = "STARTTIME";
				}
				else{
					colNameArr[i] = (String)storedColumns.get(index);
				}
			}
			return colNameArr;
		}
		return new String[0];
	}
	
	/**
	 * Both stay null until their getter first copies the live map; after that add and remove calls
	 * mirror into them, but replacing apptoColsMap through an init method or setAppToColsMap does
	 * not.
	 */
	private static  HashMap<String, List<String>> defaultTypeViewColsMap = null;
	private static  HashMap<String, List<String>> defaultTypeIndexedColsMap = null;
	
	/**
	 * addViewColsMap must have run before the first call, or putAll(null) throws; the returned
	 * read-only view tracks later add and remove calls.
	 */
	public static Map getAllDefaultTypeVsViewColsMap() {
		if(defaultTypeViewColsMap == null) {
			HashMap finalMap = new HashMap();
			finalMap.putAll(viewColsMap);
			defaultTypeViewColsMap = finalMap;
		}
		return Collections.unmodifiableMap(defaultTypeViewColsMap);
	}
	
	
	public static Map getAllDefaultTypeVsIndexedColsMap() {
		if(defaultTypeIndexedColsMap == null) {
			HashMap finalMap = new HashMap();
			finalMap.putAll(apptoColsMap);
			defaultTypeIndexedColsMap = finalMap;
		}
		return Collections.unmodifiableMap(defaultTypeIndexedColsMap);
	
	}
	

}
