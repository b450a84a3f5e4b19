/*
 * Builds SQL text for audit reports. It loads union query templates from the AUDUnionQuery table
 * and fills their placeholders, adds OU delegation filters, renders custom view column lists, and
 * turns a clicked chart value into a WHERE condition. Two static caches are filled by the static
 * initializer: OU delegation patterns keyed by union query id, and localized stacked-graph labels
 * mapped to their mapping keys. Values placed inside quoted literals go through quoteLiteral,
 * which doubles single quotes. Most methods print and swallow exceptions, so callers get empty
 * strings, null or partial results rather than exceptions.
 */
package com.adventnet.sym.adsm.common.server.sql;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.dataengine.controller.datarepository.DRQuery;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

public class ADAPSQLQueryUtil {

	/**
	 * Used only to translate each MAPPING_STRING key into its displayed text when compareStringMap
	 * is built.
	 */
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

	/**
	 * Group 1 captures the text between "${TABLE:" and the next "}".
	 */
	public static final Pattern TABLE_NAME_PATTERN = Pattern.compile("\\$\\{TABLE:([^\\}]*)\\}");

	/**
	 * Group 1 captures everything after the "sql_string." prefix up to the next "}".
	 */
	public static final Pattern QUERY_PATTERN = Pattern.compile("\\$\\{adap.AUDSQLQuery.sql_string.([^\\}]*)\\}");
	
	public static final String FUNCTION_PATTERN_STRING = "\\$\\{PATTERNREPLACE:([^\\}]*)\\}";

	public static final Pattern FUNCTION_PATTERN = Pattern.compile(FUNCTION_PATTERN_STRING);

	/**
	 * Both groups are lazy: group 1 runs from "${OBJECTREPLACE:" to the first "};;;", and group 2
	 * runs from there to the next "}".
	 */
	public static final String OBJECT_PATTERN_STRING = "\\$\\{OBJECTREPLACE:(.*?)\\};;;(.*?)\\}";

	public static final Pattern OBJECT_PATTERN = Pattern.compile(OBJECT_PATTERN_STRING);
	
	/**
	 * This marker has no braces; group 1 is the text between "$OBJECTCONDREPLACE:" and
	 * ":OBJECTCONDREPLACE".
	 */
	public static final String OBJECT_COND_PATTERN_STRING = "\\$OBJECTCONDREPLACE:(.*?):OBJECTCONDREPLACE";

	public static final Pattern OBJECT_COND_PATTERN = Pattern.compile(OBJECT_COND_PATTERN_STRING);

	public static final String WG_PATTERN_STRING = "\\$\\{WGOBJECTREPLACE:(.*?)\\}";

	public static final Pattern WG_OBJECT_PATTERN = Pattern.compile(WG_PATTERN_STRING);

	public static final String FILE_OBJECT_PATTERN_STRING = "\\$\\{SHAREREPLACE:(.*?)\\}";

	public static final Pattern FILE_OBJECT_PATTERN = Pattern.compile(FILE_OBJECT_PATTERN_STRING);

	public static final String COLUMNALIAS = "COLUMNALIAS";

	public static final String TABLEALIAS = "TABLEALIAS";

	public static final String AUDUNIONQUERY = "AUDUnionQuery";

	public static final String AUDSQLQUERY = "AUDSQLQuery";

	public static final String QUERY_ID = "QUERY_ID";

	public static final String SQL_STRING = "SQL_STRING";

	public static final String COUNT_SQL_STRING ="COUNT_SQL_STRING";

	public static final String GROUPBYUSED ="GROUPBYUSED";

	public static final String GROUP_BY ="GROUP_BY";
	
	public static final String UNION_USED ="UNION_USED";

	public static final String UNION_COUNT_QUERY ="UNION_COUNT_QUERY";

	/**
	 * Maps trimmed localized label text to the raw MAPPING_STRING key stored in
	 * AUDStackedGraphQueryMapping.
	 */
	private static HashMap compareStringMap = null;

	/**
	 * Maps UNION_QUERY_ID to a map holding the ACCOUNT_OU_GUID criteria pattern and the ACCOUNT_DN
	 * column name.
	 */
	private static HashMap<Long,HashMap> ouDelegPattern = null;
	static {
		getCompareString();
		getOUDelegationPattern();
	}	
	
	
	/**
	 * Replaces the whole cache with a fresh map. An inner join on PATTERN_ID with null criteria
	 * fetches every linked pattern in one query. Each link row's pattern row is then looked up
	 * inside the same DataObject. If a UNION_QUERY_ID appears twice, the later row wins.
	 */
	private static void getOUDelegationPattern(){
		ouDelegPattern = new HashMap<Long, HashMap>();
		try{
		Table baseTable = Table.getTable("AUDUnionQueryVsOUPattern");
		Table joinTable = Table.getTable("ADAPOUDelegationQueryPattern");
		SelectQuery query = new SelectQueryImpl(baseTable);
		Join join = new Join(baseTable,joinTable,new String[] {"PATTERN_ID"},new String[] {"PATTERN_ID"},Join.INNER_JOIN);
		Column col1 = Column.getColumn("AUDUnionQueryVsOUPattern","*");
		Column col2 = Column.getColumn("ADAPOUDelegationQueryPattern","*");
		query.addJoin(join);
		query.setCriteria((Criteria)null);
		query.addSelectColumn(col1);
		query.addSelectColumn(col2);
		DataObject dataObj = CommonUtil.getPersistence().get(query);
		if(!dataObj.isEmpty()){
			Iterator iterator = dataObj.getRows("AUDUnionQueryVsOUPattern");
			while(iterator.hasNext()){
				Row row = (Row)iterator.next();
				Criteria crit = new Criteria(Column.getColumn("ADAPOUDelegationQueryPattern","PATTERN_ID"),(Long)row.get("PATTERN_ID"),QueryConstants.EQUAL);
				Row patternRow = dataObj.getRow("ADAPOUDelegationQueryPattern",crit);
				HashMap ouPatternMap = new HashMap();
				ouPatternMap.put("ACCOUNT_OU_GUID",(String)patternRow.get("ACCOUNT_OU_GUID"));
				ouPatternMap.put("ACCOUNT_DN",(String)patternRow.get("ACCOUNT_DN"));
				ouDelegPattern.put((Long)row.get("UNION_QUERY_ID"), ouPatternMap);
			}
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}


	/**
	 * On a miss, the entire cache is reloaded from the database before the second lookup. It
	 * returns null if the id still has no pattern, so ids without a pattern cost one reload on
	 * every call.
	 */
	public static HashMap getOUDelegationPattern(Long unionQueryId){	
		if(ouDelegPattern.get(unionQueryId) == null){
			getOUDelegationPattern();
		}
		return ouDelegPattern.get(unionQueryId);
	}

	/**
	 * 
	 * @return distinct union queries of the given query id, with the OU delegation pattern applied
	 */
	public static ArrayList getUnionQueries(Long queryId,String queryColumn,HashMap inputParamsMap)
	{
		// Strings from rows that repeat an earlier query are dropped, so the list keeps first-seen
		// order. On an exception, the strings collected so far are returned.
		ArrayList unionQueryList = new ArrayList();
		try {
			Criteria criteria = new Criteria(Column.getColumn(AUDUNIONQUERY, QUERY_ID), queryId, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(AUDUNIONQUERY, criteria);
			Iterator iterator = dataObject.getRows(AUDUNIONQUERY);
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();		
				String query = (String) row.get(queryColumn);
				query = ouDelegPatternReplace(query,(Long)row.get("UNION_QUERY_ID"),inputParamsMap);
				if(!(unionQueryList.contains(query))) {
				    unionQueryList.add(query);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return unionQueryList;
	}
	
	/** 
	 * @param query
	 * @param inputParamsMap
	 * @return the query with the OU delegation pattern of the union query added to its search criteria
	 */
	public static String ouDelegPatternReplace(String query, Long unionQueryId,HashMap inputParamsMap){
		// Child-OU mode is on only when the parameter is the string "true", ignoring case. When it
		// is missing or any other text, the GUID branch is used instead.
		Boolean isChildObjNeeded = inputParamsMap.get("IS_CHILD_OU_OBJ_INCLUEDED") != null ? Boolean.valueOf((String)inputParamsMap.get("IS_CHILD_OU_OBJ_INCLUEDED")) : null;
		HashMap ouDelegMap = getOUDelegationPattern(unionQueryId);
		if(ouDelegMap != null){
			String ouGUIDPattern = ouDelegMap.get("ACCOUNT_OU_GUID") != null? (String)ouDelegMap.get("ACCOUNT_OU_GUID") : null; 
			// OU_DN must be present in this mode; otherwise split throws a NullPointerException,
			// which is not caught here.
			if(isChildObjNeeded != null && isChildObjNeeded){
				String[] dn = ((String)inputParamsMap.get("OU_DN")).split(";;;");
				String dnCol = (String)ouDelegMap.get("ACCOUNT_DN");
				StringBuilder sb = new StringBuilder();
				sb.append(" (");
				// For OU_DN "OU=A,DC=x;;;OU=B,DC=x" and DN column D, this builds " (D LIKE
				// '%OU=A,DC=x'  OR D LIKE '%OU=B,DC=x' ) ". The leading % matches every DN that
				// ends with one of the given OU DNs.
				for(int size = 0; size < dn.length; size++ ){
					if( size > 0){
						sb.append(" OR ");
					}
					sb.append(dnCol).append(" LIKE '%").append(quoteLiteral(dn[size])).append("' ");
				}
				sb.append(") ");
				// ${SCRITERIA} is kept in front of the added filter so that a later replacement
				// can still fill the search criteria.
				query = query.replace("${SCRITERIA}", "${SCRITERIA} AND "+sb.toString());
			}else if(ouGUIDPattern != null && !"".equals(ouGUIDPattern) && inputParamsMap.get("ouGUID") != null && !"".equals((String)inputParamsMap.get("ouGUID"))){
				query = query.replace("${SCRITERIA}", ouGUIDPattern+" AND ${SCRITERIA}");
				query = query.replace("${ouGUID}", quoteLiteral((String)inputParamsMap.get("ouGUID")));
			}
		}
		return query;
	}

	/**
	 * 
	 * @param inputParamsMap 
	 * @return union query string
	 */
	public static String getSQLUnionQuery(Long queryId, String queryColumn,HashMap inputParamsMap,String searchCriteria) {
		String unionQuery = "";
		try {
			Criteria criteria = new Criteria(Column.getColumn(AUDUNIONQUERY, QUERY_ID), queryId, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(AUDUNIONQUERY, criteria);
			// Each map in "inputParams" describes one source table and its time range, with the
			// keys tableName, from and to.
			ArrayList<HashMap> inputList = (ArrayList<HashMap>) inputParamsMap
					.get("inputParams");
			Iterator iterator = dataObject.getRows(AUDUNIONQUERY);
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				// Each template copy is appended and its placeholders are filled before the next
				// copy is added. With inputs t1 and t2, the result is "<template with t1> UNION
				// ALL <template with t2>".
				for (int i = 0; i < inputList.size(); i++) {
					HashMap<String, String> inputMap = inputList.get(i);
					if (i > 0)
						unionQuery += " UNION ALL ";
					unionQuery += row.get(queryColumn);
					unionQuery = unionQuery.replace("${TABLENAME}", inputMap.get("tableName"));
					unionQuery = unionQuery.replace("${FROM}", inputMap.get("from"));	
					unionQuery = unionQuery.replace("${TO}", inputMap.get("to"));
					// The search criteria are inserted as given, without quoting.
					unionQuery = unionQuery.replace("${SCRITERIA}", searchCriteria);
				}
			}		
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// This stays "" if the lookup fails or "inputParams" is missing.
		return unionQuery;
	}


	/**
	 * Sequences are removed in array order, so removing one can join text into a later sequence
	 * that is then also removed.
	 */
	public static String removeCharSequence(String constructedSQL, String[] tobeRemovedCharSeq) {
		for (String string : tobeRemovedCharSeq) {
			constructedSQL = constructedSQL.replace(string, "");
		}
		return constructedSQL;
	}

	/**
	 * startIndex is 1-based. For example, start 21 with 10 objects gives " LIMIT 10 OFFSET 20". A
	 * null noOfObjects gives an empty string, which means no paging.
	 */
	public static String getLimitValue(Integer startIndex, Integer noOfObjects) {
		StringBuilder limitString = new StringBuilder();
		try {
			if (noOfObjects != null) {
				limitString.append(" LIMIT ").append(noOfObjects).append(" OFFSET ").append(startIndex - 1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return limitString.toString();
	}

	public static String getVisibleColumnQueryString(Long cvId) {
		// Keeps the unique id column in the list.
		return getVisibleColumnQueryString(cvId, false);
	}

	/**
	 * Joins the visible columns of the custom view with ", ". A column whose alias was already
	 * added is skipped, so the first entry for an alias wins. An empty column list yields an empty
	 * string.
	 */
	public static String getVisibleColumnQueryString(Long cvId, boolean removeUniqueID) {
		String columnString = null;
		try {
			columnString = "";
			Boolean visible = true;
			ArrayList columnList = AUDCustomViewAPI.getInstance().getVisibleColumnList(cvId, visible, true, null, false, removeUniqueID);
			ArrayList<String> addedColumnList = new ArrayList<String>();
			for (Object object : columnList) {
				HashMap columnDetailsMap = (HashMap) object;
				if (addedColumnList.contains(columnDetailsMap.get(COLUMNALIAS).toString())) {
					continue;
				}
				if (!columnString.equals("")) {
					columnString += ", ";
				}
				columnString += getColumnQueryString(columnDetailsMap);
				addedColumnList.add(columnDetailsMap.get(COLUMNALIAS).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (columnString == null) {
			columnString = "*";
		}
		return columnString;
	}

	/**
	 * Same rendering and duplicate-alias rule as the visible-column variant, applied to every
	 * column of the custom view.
	 */
	public static String getAllColumnQueryString(Long cvId, boolean removeUniqueId) {
		String columnString = null;
		try {
			columnString = "";
			ArrayList columnList = AUDCustomViewAPI.getInstance().getAllColumns(cvId, removeUniqueId);
			ArrayList<String> addedColumnList = new ArrayList<String>();
			for (Object object : columnList) {
				HashMap columnDetailsMap = (HashMap) object;
				if (addedColumnList.contains(columnDetailsMap.get(COLUMNALIAS).toString())) {
					continue;
				}
				if (!columnString.equals("")) {
					columnString += ", ";
				}
				columnString += getColumnQueryString(columnDetailsMap);
				addedColumnList.add(columnDetailsMap.get(COLUMNALIAS).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (columnString == null) {
			columnString = "*";
		}
		return columnString;
	}

	/**
	 * TABLEALIAS "a" with COLUMNALIAS "USERNAME" gives "a.USERNAME as USERNAME"; with no table
	 * alias the result is "USERNAME as USERNAME".
	 */
	public static String getColumnQueryString(HashMap columnDetailsMap) {
		String colStr = "";
		try {
			String tableAlias = (String) columnDetailsMap.get(TABLEALIAS);
			String columnAlias = (String) columnDetailsMap.get(COLUMNALIAS);
			if (tableAlias != null) {
				colStr = tableAlias + ".";
			}
			colStr += columnAlias;
			colStr += " as " + columnAlias;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return colStr;
	}

	/**
	 * "A,B" becomes "COUNT(DISTINCT A+B)", and a single column becomes "COUNT(DISTINCT A)". Tokens
	 * are not trimmed, so any spaces after the commas stay in the output.
	 */
	public static String getGroupByString(String groupByValue) throws Exception {
		StringBuilder str = new StringBuilder();
		str.append("COUNT").append("(").append("DISTINCT ");// No I18N
		String[] token = groupByValue.split(",");// No I18N
		for (int i = 0; i < token.length; i++) {
			if (i > 0) {
				str.append("+");// No I18N
			}
			str.append(token[i]);
		}
		str.append(")");// No I18N
		return str.toString();
	}

	public static HashMap getInputParamsMap(Long noOfDays, String domainName) throws Exception{
		HashMap inputParamsMap = new HashMap();
		// Both bounds are epoch seconds. The start is derived from the end by TimeUtil over
		// noOfDays, and both are stored as strings.
		Long toTime = System.currentTimeMillis()/1000;
		Long fromTime = TimeUtil.getFromTime(noOfDays, toTime);
		String domainDNSName = DomainDetailsAPI.getDomainDNSName(domainName);
		String domainFlatName = DomainDetailsAPI.getDomainFlatName(domainName, true);
		inputParamsMap.put("FROM", fromTime.toString());
		inputParamsMap.put("TO", toTime.toString());
		inputParamsMap.put("domainFlatName", domainFlatName);
		inputParamsMap.put("domainDNSName", domainDNSName);
		inputParamsMap.put("domainName", domainName);
		return inputParamsMap;
	}

	/**
	 * xColumnValue is a chart axis SQL expression and inputElement is the clicked value. The
	 * branch is chosen by recognizing the expression text, and the result is a WHERE fragment, or
	 * null if an exception occurs before criteria is set.
	 */
	public static String getXColumnValue(String xColumnValue, String inputElement, String graphType){ //NO I18N	 	
		String criteria = null;
		String mColumnVal = null;
		String[] str = null;
		try{
			// A ";;;" in the column means a second column whose value sits in the second ";;;"
			// part of inputElement. For "USERNAME;;;DOMAIN_NAME" with "bob;;;corp", the result is
			// "USERNAME = 'bob' AND DOMAIN_NAME = 'corp'".
			if(xColumnValue.indexOf(";;;") != -1){ //No i18N
				String[] tempStr = xColumnValue.split(";;;"); //No i18N
				String[] tempVal = inputElement.split(";;;"); //No i18N
				mColumnVal = tempStr[1]+" = '"+quoteLiteral(tempVal[1])+"'"; //No i18N
				xColumnValue = tempStr[0];
				inputElement = tempVal[0];
			}else if(inputElement.indexOf(";;;") != -1 && !xColumnValue.contains("device_info")){ //No i18N
				inputElement = inputElement.split(";;;")[0]; //No i18N				
			}			
			// Recognizes hour-of-day expressions in several SQL dialects.
			if(xColumnValue.equals("HOUR(FROM_UNIXTIME(TIME_GENERATED))") || (xColumnValue.contains("DATEPART") && xColumnValue.contains("DATEADD") && xColumnValue.contains("HH")) || xColumnValue.contains("DATE_PART") || (xColumnValue.contains("TO_CHAR") && xColumnValue.contains("HH"))){ //NO I18N
				// Vertical bar and line charts already supply the hour label, so it is compared
				// directly.
				if(graphType!=null && (graphType.equalsIgnoreCase("verticalbar3d") || graphType.equalsIgnoreCase("line"))){ //No i18N
					criteria = xColumnValue+" ='"+quoteLiteral(inputElement)+"'"; //NO I18N
				}else{
					Integer hour = null;
					// A value written in scientific notation is read as epoch milliseconds, and
					// the hour is taken in the JVM's local time zone.
					if(inputElement.contains("E")){ //No i18N
						Date date = new Date(bigDecimalToLong(inputElement));
						hour = date.getHours();
					}else{
						hour = Integer.valueOf(inputElement);
					}
					if(xColumnValue.contains("TO_CHAR")){ //No i18N
						// TO_CHAR produces zero-padded text, so hour 7 becomes ='07'. The other
						// dialects compare the number, as =7.
						criteria = xColumnValue+" ='"+(hour < 10 ? "0"+hour : hour)+"'"; //NO I18N
					}else{
						criteria = xColumnValue+" ="+hour; //NO I18N
					}
				}
			}else if(xColumnValue.contains("DATEPART") && xColumnValue.contains("DATEADD") && xColumnValue.contains("YYYY")){
				/* FETCHING YEAR VALUES*/
				criteria = getYearValues(inputElement);
			}else if(xColumnValue.contains("DATE_FORMAT") || (xColumnValue.contains("convert") && xColumnValue.contains("DATEADD") && xColumnValue.contains("106")) || (xColumnValue.contains("TO_CHAR") && xColumnValue.contains("DD Mon YY"))){ //NO I18N			 
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy",new Locale("en", "US")); //NO I18N
				Date date = new Date();	
				// For time series, the value is normally epoch milliseconds. A value that is not
				// numeric falls back to label parsing.
				if(graphType.equalsIgnoreCase("timeseries")){ //No i18N
					try{
						date = new Date(bigDecimalToLong(inputElement));
					}catch(NumberFormatException ex){
						date  = sdf.parse(inputElement);
					}
				}else{
					date  = sdf.parse(inputElement);
				}											
				// The range runs from the parsed instant (midnight for a parsed label) to 23:59:59
				// of the same local day, in epoch seconds.
				Long from = date.getTime()/1000;
				date.setHours(23);
				date.setMinutes(59);
				date.setSeconds(59);
				Long to = date.getTime()/1000;
				criteria = " TIME_GENERATED BETWEEN "+from+" AND "+to; //NO I18N				
			}else if(xColumnValue.equals("FROM_UNIXTIME(TIME_GENERATED)") || (xColumnValue.contains("convert") && xColumnValue.contains("DATEADD") && xColumnValue.contains("120"))){ //NO I18N			 
				// Here the value is always read as epoch milliseconds, and the same end-of-day
				// range is built.
				BigDecimal bigDecimal = new BigDecimal(inputElement);
				Date date = new Date(bigDecimal.longValue());
				Long from = date.getTime()/1000;
				date.setHours(23);
				date.setMinutes(59);
				date.setSeconds(59);
				Long to = date.getTime()/1000;
				criteria = " TIME_GENERATED BETWEEN "+from+" AND "+to; //NO I18N
			}else if(xColumnValue.equalsIgnoreCase("TIME_GENERATED,REMARKS")){//NO I18N
				// The value has the form "<day label>;;<remark>".
				str = inputElement.split(";;"); //NO I18N
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy",new Locale("en", "US")); //NO I18N
				Date date  = sdf.parse(str[0]);

				Long from = date.getTime()/1000;
				date.setHours(23);
				date.setMinutes(59);
				date.setSeconds(59);
				Long to = date.getTime()/1000;	
				criteria = " TIME_GENERATED BETWEEN "+from+" AND "+to+" AND REMARKS ='"+quoteLiteral(str[1])+"'";//NO I18N
			}else if(xColumnValue.equalsIgnoreCase("USERNAME,EVENT_TYPE_TEXT")){//NO I18N
				str = inputElement.split(";;"); //NO I18N
				// The event text goes inside a LIKE pattern, so it is passed through the
				// CommonUtil criteria sanitizer instead of quoteLiteral.
				criteria = " USERNAME = '"+quoteLiteral(str[0])+"' AND EVENT_TYPE_TEXT LIKE '%"+CommonUtil.sanitizeInputUsingCrit(str[1],true,true,false)+"%'"; //NO I18N
			}else if(xColumnValue.equalsIgnoreCase("WHEN1") || xColumnValue.equalsIgnoreCase("WHEN1,USER_NAME")){//NO I18N
				// The first ";;" part holds "<date>:<user>", so the date text must not contain a
				// colon.
				String[] xVal = inputElement.split(";;");
				inputElement = xVal[0];
				String[] xValArray = inputElement.split(":");
				criteria = "CAST(FROMDATE AS DATE)  = '"+quoteLiteral(xValArray[0])+"' AND USER_NAME = '"+quoteLiteral(xValArray[1])+"'"; //No i18N
			}else{				
				// Columns and ";;"-separated values are paired by position. For "A,B" with
				// "x;;null", the result is "A = 'x' AND B is null ". The literal text "null"
				// becomes an IS NULL test.
				if(graphType.contains("stacked")) { //NO I18N 
					String[] columnNames = xColumnValue.split(",");//No i18N
					String[] inputValues = inputElement.split(";;");//No i18N
					for (int i = 0; i < inputValues.length; i++) {
						String val = inputValues[i];
						if(!val.equalsIgnoreCase("null")) {
							criteria = i==0 ? "" : criteria+" AND ";//No i18N
							criteria += columnNames[i]+" = '"+quoteLiteral(val)+"'";
						}else {
							criteria = i==0 ? "" : criteria+" AND ";//No i18N
							criteria += columnNames[i]+" is null ";//No i18N
						}
						
					}
				}else if(inputElement.equals("-") && !xColumnValue.equalsIgnoreCase("mfa_auth_method")){//No i18N
					criteria ="("+xColumnValue+" ='-' OR "+xColumnValue+" is null)";//NO i18N
				}else {
					criteria = xColumnValue+" = '"+quoteLiteral(inputElement)+"'";
				}
			}
			// The extra column condition is appended to whichever branch built criteria.
			if(mColumnVal != null){
				criteria += " AND "+mColumnVal; //No i18N
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return criteria;
	}
	/**
	 * Splits the inputs the same way as getXColumnValue, but every clause is built by
	 * DRQuery.buildSingleQueryClauseStr. graphType must be non-null, because any exception leaves
	 * criteria null or partial.
	 */
	public static String getDEXColumnValue(String xColumnValue, String inputElement, String graphType){ //NO I18N	 	
		String criteria = null;
		String mColumnVal = null;
		String[] str = null;
		try{
			if(xColumnValue.indexOf(";;;") != -1){ //No i18N
				String[] tempStr = xColumnValue.split(";;;"); //No i18N
				String[] tempVal = inputElement.split(";;;"); //No i18N
				mColumnVal = DRQuery.buildSingleQueryClauseStr(tempStr[1], tempVal[1], 1, true, true);
				xColumnValue = tempStr[0];
				inputElement = tempVal[0];
			}else if(inputElement.indexOf(";;;") != -1){ //No i18N
				inputElement = inputElement.split(";;;")[0]; //No i18N				
			}			
			// Only the first two columns and values are used for stacked graphs; fewer than two
			// throws an exception, which is caught, and null is returned.
			if(graphType.indexOf("stacked") != -1) { //NO I18N
				String[] columnNames = xColumnValue.split(",");//No i18N
				String[] inputValues = inputElement.split(";;");//No i18N
				criteria = DRQuery.buildSingleQueryClauseStr(columnNames[0], inputValues[0], 1, true,true)+" AND "+DRQuery.buildSingleQueryClauseStr(columnNames[1], inputValues[1], 1, true,true);
			}else {
				criteria = DRQuery.buildSingleQueryClauseStr(xColumnValue, inputElement, 1, true, true);
			}
			if(mColumnVal != null)
				criteria += " AND "+mColumnVal; //No i18N
		}catch(Exception e){
			e.printStackTrace();
		}
		return criteria;
	}

	public static String getUnionQueryStackedBarChart(String compareString, String compareVal,Long queryId) {
		// Passes no parameters, so no OU delegation filter is applied.
		return getUnionQueryStackedBarChart(compareString, compareVal,queryId,null);
	}

	/**
	 * The shown label is first mapped back to its MAPPING_STRING key. Union rows are then matched
	 * to both the query id and that key through the two inner joins.
	 */
	public static String getUnionQueryStackedBarChart(String compareString, String compareVal,Long queryId,HashMap inputParamsMap) {
		String sqlString = null;
		try {
			Table baseTable = Table.getTable(AUDUNIONQUERY);
			Table joinTable = Table.getTable("AUDStackedGraphQueryMapping"); //NO i18N
			Table joinTable1 = Table.getTable(AUDSQLQUERY);
			SelectQuery query = new SelectQueryImpl(baseTable);
			Join join = new Join(baseTable, joinTable1, new String[] { QUERY_ID }, new String[] { QUERY_ID },Join.INNER_JOIN);
			Join join1 = new Join(baseTable, joinTable, new String[] { "UNION_QUERY_ID" }, new String[] { "UNION_QUERY_ID" },Join.INNER_JOIN); //NO i18N
			Criteria criteria = new Criteria(Column.getColumn(AUDSQLQUERY,QUERY_ID), queryId, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("AUDStackedGraphQueryMapping","MAPPING_STRING"), getCompareString(compareString), QueryConstants.EQUAL)); //NO i18N
			Column col = Column.getColumn(AUDUNIONQUERY, "*");
			query.addJoin(join);
			query.addJoin(join1);
			query.setCriteria(criteria);
			query.addSelectColumn(col);
			DataObject dataObj = CommonUtil.getPersistence().get(query);
			// If several union rows match, only the first one returned is used.
			Row row = dataObj.getRow(AUDUNIONQUERY);
			if(row != null){
				// compareVal selects the count query or the data query. Any other value leaves
				// sqlString null.
				if (compareVal.equals("countString")) { //NO i18N
					sqlString = (String) row.get(UNION_COUNT_QUERY);
				} else if (compareVal.equals("sqlString")) {//NO i18N
					sqlString = (String) row.get("UNION_QUERY");
				}
				
				if(inputParamsMap != null){
					sqlString = ouDelegPatternReplace(sqlString,(Long)row.get("UNION_QUERY_ID"),inputParamsMap);
				}
			}		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sqlString;
	}

	/**
	 * Builds the reverse lookup from shown label to key. Labels are trimmed, and if two keys
	 * translate to the same text, the later row overwrites the earlier one.
	 */
	private static void getCompareString(){
		try{
			compareStringMap = new HashMap();
			SelectQuery query = new SelectQueryImpl(Table.getTable("AUDStackedGraphQueryMapping"));//NO i18N
			query.addSelectColumn(Column.getColumn("AUDStackedGraphQueryMapping","*"));//NO i18N
			DataObject dataObj = CommonUtil.getPersistence().get(query);
			if(!dataObj.isEmpty()){
				Iterator iterator = dataObj.getRows("AUDStackedGraphQueryMapping"); //No i18N
				while (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					compareStringMap.put(rb.getString((String)row.get("MAPPING_STRING")).trim(),(String)row.get("MAPPING_STRING"));
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Returns null for a label that has no mapping, and that null then becomes the value compared
	 * in the caller's criteria.
	 */
	private static String getCompareString(String compareString) throws Exception{
		String compStrFromDB = compareString;		
		if(compareStringMap == null){
			getCompareString();
		}		
		compStrFromDB = (String) compareStringMap.get(compareString.trim());
		return compStrFromDB;
	}

	/**
	 * Produces one property per row, from PATTERN_NAME to the value of the named column. A null in
	 * either column throws a NullPointerException, which is not caught because only
	 * DataAccessException is handled.
	 */
	public static Properties getFunctionPattern(String columnName)  {
		Properties properties = new Properties();
		try {
			DataObject dataObject = CommonUtil.getPersistence().get("AUDSQLQueryColumnPattern", (Row) null);
			Iterator<Row> rowIterator = dataObject.getRows("AUDSQLQueryColumnPattern");
			while (rowIterator.hasNext()) {
				Row row = rowIterator.next();
				properties.setProperty(row.get("PATTERN_NAME").toString(),row.get(columnName).toString());
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return properties;
	}


	/**
	 * Joins the pieces with no separator.
	 */
	public static String formString(String[] str) throws Exception{
		StringBuilder strBuilder = new StringBuilder();
		for (String string : str) {
			 strBuilder.append(string);
		}
		return strBuilder.toString();
	}
	
	/**
	 * Doubling single quotes keeps the value inside a '...' SQL literal, so O'Brien becomes
	 * O''Brien. Null passes through unchanged.
	 */
	private static String quoteLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Accepts plain or scientific notation and drops any fractional part, so "1.5E3" gives 1500.
	 */
	private static Long bigDecimalToLong(String inputElement) throws Exception{
		BigDecimal bigDecimal = new BigDecimal(inputElement);
		return bigDecimal.longValue();
	}
	
	/**
	 * The range starts at local midnight on the first day of the given year and ends at the
	 * current time. An unparsable year returns "1=1", which matches every row.
	 */
	private static String getYearValues(String year){
		String ret = "1=1";
		try{			
			SimpleDateFormat sdf  = new SimpleDateFormat("yyyy",new Locale("en", "US")); //NO I18N
			Date date   = sdf.parse(year);			
			Long from = date.getTime()/1000;				
			Long to = new Date().getTime()/1000;
			ret = " TIME_GENERATED BETWEEN "+from+" AND "+to; //NO I18N
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return ret;
	}

}
