/*
 * Helpers for the audit reporting server. They build maps, Properties, rows and query criteria
 * from parallel arrays, read and insert rows through the persistence layer, and turn stored rows
 * or JSON text into the per-cell column maps that report tables render. A second group evaluates
 * report filters in memory: compareStringValues and compareNumericValues turn an operation code
 * into one boolean per condition, and checkFilter combines those booleans through an and/or
 * expression. Some lookups also write to the database, such as getADAMDetails storing directory
 * data it fetched and addRowToPattern registering a SQL pattern before refreshing the query
 * builder. Most methods that catch exceptions print the stack trace and return a default such as
 * false, an empty list or an empty string.
 */
package com.adventnet.sym.adsm.auditing.server.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSManager;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.schema.SchemaAPI;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryUtil;
import com.adventnet.sym.adsm.common.server.sql.query.QueryBuilder;
import com.adventnet.sym.adsm.common.server.sql.query.QueryBuilderAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.io.File;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mixes static helpers with instance methods (font selection, column lists, permission tables);
 * callers reach the instance methods through the object handed out by getInstance.
 */
public class ReportUtil {
	/**
	 * All logging here goes to the shared logger named QueryLogger rather than to one named after
	 * this class.
	 */
	private static Logger logger = Logger.getLogger("QueryLogger");
	/**
	 * Holds the shared instance; it stays null until the first getInstance call.
	 */
	private static ReportUtil repUtil = null;
	/**
	 * Returned by getCustomReportCategoryType for domains that CDSManager reports as cloud
	 * domains.
	 */
	public static final Integer AZURE_AD_CUSTOMREPORT = 9;
	/**
	 * Returned by getCustomReportCategoryType for every domain that is not a cloud domain.
	 */
	public static final Integer ONPREM_AD_CUSTOMREPORT = 1;
    protected static ArrayList<String> reservedKeywordsList = new ArrayList<String>();
   

	/**
	 * Creates the ReportUtil on the first call and hands back that same object on every later
	 * call.
	 */
	public static ReportUtil getInstance()
	{
		if(repUtil == null)
		{
			try {
				repUtil = new ReportUtil();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				repUtil = new ReportUtil();
			}
		}
		return repUtil;
	}
	
	/*************** MAP UTILITY FUNCTIONS *************************/
	public static HashMap<String, Object> formMap(String keys[], Object values[]) throws Exception
	{
		// Builds a new map from parallel arrays. The key array drives the loop, so the value array
		// needs at least as many entries as keys, or an ArrayIndexOutOfBoundsException is thrown;
		// a repeated key keeps the value paired with its last occurrence.
		HashMap<String, Object> map = new HashMap<>();
		setMap(map, keys, values);
		return map;
	}
	
	/**
	 * Writes each keys[i] -> values[i] pair into the caller's own map, overwriting any existing
	 * entry with the same key.
	 */
	public static void setMap(HashMap<String, Object> map, 
		String keys[], Object values[]) throws Exception
	{
		for(int size=0; size<keys.length; size++)
		{
			map.put(keys[size], values[size]);
		}
	}
	
	/**
	 * Same pairing as formMap, but into a Properties object. Properties is a Hashtable, so a null
	 * key or null value makes put throw a NullPointerException.
	 */
	public static Properties formProperties(String keys[], Object values[]) throws Exception
	{
		Properties map = new Properties();
		setProperties(map, keys, values);
		
		return map;
	}
	
	/**
	 * Fills the caller's Properties object in place. Entries with keys not in the array are left
	 * untouched.
	 */
	public static void setProperties(Properties map, String keys[], Object values[]) throws Exception
	{
		for(int size=0; size<keys.length; size++)
		{
			map.put(keys[size], values[size]);
		}
	}
	/**
	 * Concatenates the fragments in array order with no separator. For example,
	 * {"${PATTERNREPLACE:", "A_B", "}"} becomes ${PATTERNREPLACE:A_B}, which is how
	 * addRowToPattern forms its placeholder.
	 */
	public static String queryBuilder(String queryStr[]) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<queryStr.length; i++)
        {
            sb.append(queryStr[i]);
        }
        return sb.toString();
    }
	
	/**
	 * Keys of the map returned by applyOtherLanguageStyle: the font name or font file path, the
	 * encoding name, and a Boolean that says whether the font is embedded.
	 */
	public static String pdf_FontName	= "FontName";
	public static String pdf_FontEncoding = "Encoding";
	public static String pdf_FontEmbedded = "Embedded";
	/**
	 * Chooses PDF font settings from a language code. A null or unlisted code, like "en", reaches
	 * the final branch and gets Helvetica-Oblique with Cp1252, not embedded. The map returned
	 * always holds all three keys.
	 */
	public HashMap applyOtherLanguageStyle(String locale)
	{
	    HashMap<String, Object> fontStyle = new HashMap<String, Object>();
	    if("ru".equals(locale)){
	        logger.log(Level.FINE,"RussianFont ");
	        // Uses the Tahoma file from the local Windows fonts folder only when it exists;
	        // without it the Russian case falls back to the same Latin default as unknown
	        // languages, so Cyrillic text gets the Cp1252 encoding.
	        File f = new File("C:\\Windows\\fonts\\tahoma.ttf");
	        if(f.exists())
	        {
	            fontStyle.put(pdf_FontName, "C:\\Windows\\fonts\\tahoma.ttf");
	            fontStyle.put(pdf_FontEncoding, "Cp1251");
	            fontStyle.put(pdf_FontEmbedded, true);
	        }
	        else
	        {
	            logger.log(Level.FINE,"NormalFont ");
	            fontStyle.put(pdf_FontName, "Helvetica-Oblique");
	            fontStyle.put(pdf_FontEncoding, "Cp1252");
	            fontStyle.put(pdf_FontEmbedded, false);
	        }
	    }
	    else if("ar".equals(locale)){
	        logger.log(Level.FINE,"ArabicFont ");
	        // Same existence check for Arial. The embedded file is paired with the Identity-H
	        // encoding, while the fallback again uses the plain Latin default.
	        File f = new File("C:\\Windows\\fonts\\arial.ttf");
	        if(f.exists())
	        {
	            fontStyle.put(pdf_FontName, "C:\\Windows\\fonts\\arial.ttf");
	            fontStyle.put(pdf_FontEncoding, "Identity-H");
	            fontStyle.put(pdf_FontEmbedded, true);
	        }
	        else
	        {
	            logger.log(Level.FINE,"NormalFont ");
	            fontStyle.put(pdf_FontName, "Helvetica-Oblique");
	            fontStyle.put(pdf_FontEncoding, "Cp1252");
	            fontStyle.put(pdf_FontEmbedded, false);
	        }
	    }
	    else if("ja".equals(locale)){
	        // Japanese, Chinese and Korean name built-in CJK fonts with UCS2 encodings instead of
	        // a file path, so no file check is made; Korean alone is marked not embedded.
	        fontStyle.put(pdf_FontName, "HeiseiKakuGo-W5");
	        fontStyle.put(pdf_FontEncoding, "UniJIS-UCS2-H");
	        fontStyle.put(pdf_FontEmbedded, true);
	    }
	    else if("zh".equals(locale)){
	        fontStyle.put(pdf_FontName, "STSong-Light");
	        fontStyle.put(pdf_FontEncoding, "UniGB-UCS2-H");
	        fontStyle.put(pdf_FontEmbedded, true);
	    }
	    else if("pl".equals(locale)){
	        // Polish and Turkish keep the default font and change only the code page (Cp1250 and
	        // Cp1254).
	        fontStyle.put(pdf_FontName, "Helvetica-Oblique");
	        fontStyle.put(pdf_FontEncoding, "Cp1250");
	        fontStyle.put(pdf_FontEmbedded, false);
	    }
	    else if("tr".equals(locale)){       
	        fontStyle.put(pdf_FontName, "Helvetica-Oblique");
	        fontStyle.put(pdf_FontEncoding, "Cp1254");
	        fontStyle.put(pdf_FontEmbedded, false);
	    } 
	    else if("ko".equals(locale)){
	        fontStyle.put(pdf_FontName, "HYGoThic-Medium");
	        fontStyle.put(pdf_FontEncoding, "UniKS-UCS2-H");
	        fontStyle.put(pdf_FontEmbedded, false);
	    }
	    else
	    {
            logger.log(Level.FINE,"NormalFont ");
            fontStyle.put(pdf_FontName, "Helvetica-Oblique");
            fontStyle.put(pdf_FontEncoding, "Cp1252");
            fontStyle.put(pdf_FontEmbedded, false);
	    }
	    return fontStyle;
	}
	public static Row formRow(String tableName, String colNames [], Object colValues []) throws Exception
	{
		// Starts from an empty row for the named table and fills it through the overload below.
		Row row = new Row(tableName);
		return formRow(row, colNames, colValues);
	}
	
	/**
	 * Sets each named column in order on the given row and returns that same row object. As with
	 * setMap, colValues needs at least colNames.length entries.
	 */
	public static Row formRow(Row row, String colNames [], Object colValues []) throws Exception
	{
		for(int i=0; i<colNames.length; i++)
		{			
			row.set(colNames[i], colValues[i]);
		}
		return row;
	}
	
	/**
	 * Returns REPORT_CATEGORY_TYPE from the first AUDReports row that the REPORT_CATEGORY_ID
	 * criterion selects. When no report row is selected, the default of 1 is returned.
	 */
	public static Integer getCategoryType(Long categoryId) throws Exception
    {
		Integer categoryType = 1;
		Criteria crit = new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_ID"), 
									categoryId, 0);
		DataObject dObj = CommonUtil.getPersistence().get("AUDReports", crit);
		if(!dObj.isEmpty())
		{
			Row row = dObj.getFirstRow("AUDReports");
			categoryType = (Integer) row.get("REPORT_CATEGORY_TYPE");
		}
		return categoryType;
    }
	
	 /**
	  * Picks the custom report category from the kind of domain: cloud domains get
	  * AZURE_AD_CUSTOMREPORT and all others get ONPREM_AD_CUSTOMREPORT.
	  */
	 public static Integer getCustomReportCategoryType(String domainName) throws Exception
	  {
	    if(CDSManager.getInstance().isCloud(domainName))
	    {
	      return AZURE_AD_CUSTOMREPORT;
	    }
	    return ONPREM_AD_CUSTOMREPORT;
	    
	  }
	/**
	 * Copies the table names into a list in the same order and lets QueryConstructor build the
	 * joined query. isLeftJoins is passed through unchanged, so its entries must line up with that
	 * table order.
	 */
	public static SelectQuery getSelectQuery(String tableNames[], boolean isLeftJoins[], Criteria crit) throws Exception
	{
		ArrayList<String> tableList = new ArrayList<String>();
		for(int i=0; i<tableNames.length; i++)
		{
			tableList.add(tableNames[i]);
		}

		SelectQuery sq = QueryConstructor.get(tableList, isLeftJoins, crit);
		return sq;
	}

	/**
	 * StringTokenizer treats tokenizer as a set of single delimiter characters, not as one
	 * sequence. Each token is wrapped in single quotes and joined with " , ", so "a;b" with ";"
	 * gives 'a' , 'b'. Input with no tokens, such as "" or ";;", returns null, not an empty
	 * string.
	 */
	public static String addQuotes(String inputString, String tokenizer)  throws Exception
	{
		StringTokenizer st = new StringTokenizer(inputString, tokenizer);
		String outputStr = null;
		while(st.hasMoreTokens())
		{
			outputStr = (outputStr != null)?outputStr+" , '"+st.nextToken()+"'":"'"+st.nextToken()+"'";
		}
		return outputStr;
	}
	
	public static String replacePercentage(String inputString)  throws Exception
	{
		// Turns every * wildcard into % for SQL LIKE, so "adm*" becomes "adm%". The asterisk is
		// escaped because replaceAll takes a regular expression.
		inputString =  inputString.replaceAll("\\*","%"); 
		return inputString;
	}
	
	/**
	 * Reverses a quoted list. Each quote-comma-quote separator, in any of the four spacing forms,
	 * becomes tokenizer; then the first and last characters are dropped as the outer quotes. For
	 * example 'a' , 'b' with ";" becomes 'a;b' and then a;b. Because tokenizer is used as a
	 * replaceAll replacement, a $ or backslash in it is interpreted by the regex engine.
	 */
	public static String removeQuotes(String inputString, String tokenizer, String quote)  throws Exception
	{
		String outputStr = "";			
		outputStr =  inputString.replaceAll("','",tokenizer); 
		outputStr =  outputStr.replaceAll("', '",tokenizer);  
		outputStr =  outputStr.replaceAll("' , '",tokenizer); 
		outputStr =  outputStr.replaceAll("' ,'",tokenizer);
		// Strings of length 0 or 1 are returned without trimming, so a lone quote character stays
		// as it is.
		if(!"".equals(outputStr) && outputStr.length() > 1)
	        outputStr =  outputStr.substring(1,outputStr.length()-1);	
		return outputStr;
	}
	
	/**
	 * Keeps reportId when an AUDReports row has that AUDIT_REPORT_ID. Otherwise it substitutes the
	 * id that DBObjectUtil resolves from one of two fixed patterns, chosen by whether selectedTab
	 * equals "reports". selectedTab must be non-null, since equals is called on it.
	 */
	public static Long isReportAvailable(Long reportId, String selectedTab) throws Exception
    {
        String pattern = selectedTab.equals("reports") ?"AUDReports:audit_report_id:57":"AUDReports:audit_report_id:10812" ;
        Criteria criteria = new Criteria(Column.getColumn("AUDReports","AUDIT_REPORT_ID"), reportId, 0);
        DataObject dataObject = CommonUtil.getPersistence().get("AUDReports",criteria);
        if(dataObject.isEmpty())
        {
            reportId = DBObjectUtil.getUVHValues("AUDReports", pattern);
        }
        return reportId;
    }
	
	/**
	 * Registers a column-concatenation expression as a named SQL pattern if it is new, refreshes
	 * the query builder's pattern map, and returns the ${PATTERNREPLACE:name} placeholder that the
	 * builder later expands per database.
	 */
	public static String addRowToPattern(String patternValue) throws Exception
    {
		// Three variants, in MSSQL, Postgres, MySQL column order. For "CAST(A as VARCHAR) , B":
		// MSSQL gets "CAST(A as VARCHAR) + B", Postgres keeps the comma form unchanged, and MySQL
		// gets "A + B" with the casts stripped.
		String patternValues[] = {patternValue.replace(",", "+"),patternValue,patternValue.replace(",", "+").replace("CAST(", "").replace(" as VARCHAR)", "")};
		String patternName = "";
		// The pattern name joins the parts with underscores and drops the casts, so the example
		// above is named A_B.
		patternName = patternValue.replace(" , ", "_").replace("CAST(", "").replace(" as VARCHAR)", "");
		Properties patternMap = ADAPSQLQueryUtil.getFunctionPattern("MSSQL_COLUMN_VALUE");
		
		// Only names missing from the MSSQL pattern set are inserted, so repeated calls with the
		// same expression add no duplicate row.
		if(patternMap.get(patternName) == null)
        {
			addRowToPattern(patternName,patternValues);
		}
	    // The pattern map is refreshed on every call, even when nothing was inserted, before the
	    // placeholder is returned.
	    QueryBuilder queryBuilder = QueryBuilderAPI.getInstance().getQueryBuilder();
        queryBuilder.updatePatternMap();
		return queryBuilder(new String[] { "${PATTERNREPLACE:",patternName, "}" });
    }
	
	/**
	 * Inserts one AUDSQLQueryColumnPattern row. patternValues must hold the MSSQL, Postgres and
	 * MySQL texts in that order to match the column array.
	 */
	public static void addRowToPattern(String patternName,String patternValues[]) throws Exception
    {
    	DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
		Row row = formRow("AUDSQLQueryColumnPattern", new String[]{"MSSQL_COLUMN_VALUE","POSTGRES_COLUMN_VALUE","MYSQL_COLUMN_VALUE"},patternValues);
		row.set("PATTERN_NAME",patternName);
		dataObject.addRow(row);
		CommonUtil.getPersistence().add(dataObject);
        
    }
	
	/**
	 * Adds a category whose NAME and SR_NAME are both the given text and whose PRIORITY is one
	 * above getMaxPriorityId; for example a maximum of 4 gives priority 5. The new
	 * REPORT_CATEGORY_ID is read back from the row after the add.
	 */
	public static Long addNewReportCategory(String categoryName)  throws Exception
    {
		DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
		Row row = formRow("AUDReportCategories", new String[]{"NAME","SR_NAME","PRIORITY"},
                 new Object[]{categoryName , categoryName,(getMaxPriorityId()+1)});
		dataObject.addRow(row);
        CommonUtil.getPersistence().add(dataObject); 
        return (Long)row.get("REPORT_CATEGORY_ID");
    }
	
	/**
	 * Runs a MAX(PRIORITY) query over AUDReportCategories, with a criterion on NAME against the
	 * My_Reports resource key, through a raw connection from RelationalAPI. It returns 0 when the
	 * maximum is null or the query fails.
	 */
	public static Long getMaxPriorityId() throws Exception
	{
		DataSet dataSet = null;
        Connection connection = null;

        Long priorityId = 0L;
        
        try
        {
                SelectQuery query  = new SelectQueryImpl(Table
                        .getTable("AUDReportCategories"));
                query.addSelectColumn(Column.getColumn("AUDReportCategories",
                        "PRIORITY").maximum());
                query.setCriteria(new Criteria(Column.getColumn("AUDReportCategories",
                        "NAME"), "adap.AUDReportCategories.name.My_Reports",1));
                connection = RelationalAPI.getInstance().getConnection();

                dataSet = RelationalAPI.getInstance().executeQuery(query, connection);
    
            if (dataSet != null)
            {
                // An aggregate query returns one row; the loop keeps the last value it reads.
                while (dataSet.next())
                {
                    
                    // MAX over no rows yields a single null, which becomes 0, so
                    // addNewReportCategory then assigns priority 1.
                    priorityId = (dataSet.getValue(1) != null) ? (Long)dataSet.getValue(1) : 0L;
                   
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Returning here still runs the finally block, so the data set and connection are
            // closed on this path too. An exception thrown by close itself is not caught and
            // reaches the caller.
            return priorityId;
        }
        finally
        {
            if (dataSet != null)
            {
                dataSet.close();
            }
            if (connection != null)
            {
                    connection.close();
            }
        }
        return priorityId;
    
	}
	
	
	/**
	 * Closes a non-null connection and prints any failure instead of rethrowing it, so callers can
	 * use it inside finally blocks.
	 */
	public void closeConnection(Connection conn)
	{
		try
		{
			if(conn != null)
			{
				conn.close();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	
	
    public static Row getFirstRow(String tableName, String colName, Object colValue, int operator)
    throws Exception
    {
		// Builds a single-column criterion with the caller's operator code and delegates to the
		// criteria overload.
		Criteria crit = new Criteria(Column.getColumn(tableName, colName), colValue, operator);
		return getFirstRow(crit, tableName);
	}
	
	public static Row getFirstRow(Criteria criteria, String tableName)
    throws Exception
    {
		// Returns null when the result holds no rows of the table, so callers must check before
		// using the row.
		DataObject dObj = CommonUtil.getPersistence().get(tableName, criteria);
		if(dObj.size(tableName) <= 0)
			return null;
    return dObj.getFirstRow(tableName);
	}

	public static DataObject getDCObj(ArrayList scheduleIds) throws Exception
	{
		// The schedule ids are passed as one array value to the criterion, and the two-table fetch
		// returns the configuration rows together with the matching event-read rows.
		Criteria crit1 = new Criteria(Column.getColumn("AUDDCEventRead", "SCHEDULE_ID"),
                                                                           scheduleIds.toArray() , 8);
		ArrayList<String> tableList = new ArrayList<String>();
                tableList.add("ADSMDCConfiguration");
                tableList.add("AUDDCEventRead");
                DataObject dObj = CommonUtil.getPersistence().get(tableList, crit1);
		return dObj;
	}

	/**
	 * Does the same fetch as getDCObj, then collects DOMAIN_CONTROLLER_NAME from each
	 * configuration row. If any row's DOMAIN_NAME differs from domainName, ignoring case, the
	 * whole result is an empty list rather than a partial one. For example, rows for domains A and
	 * B with domainName A give an empty list. A null DOMAIN_NAME throws at equalsIgnoreCase.
	 */
	public static ArrayList getDCFromScheduleId(ArrayList scheduleIds, String domainName) throws Exception 
	{
		ArrayList<String> dcList = new ArrayList<String>();
		Criteria crit1 = new Criteria(Column.getColumn("AUDDCEventRead", "SCHEDULE_ID"),
		scheduleIds.toArray() , 8);
		ArrayList<String> tableList = new ArrayList<String>();
		tableList.add("ADSMDCConfiguration");
		tableList.add("AUDDCEventRead");
		DataObject dObj = CommonUtil.getPersistence().get(tableList, crit1);
		Iterator iterator = dObj.getRows("ADSMDCConfiguration");
		while(iterator.hasNext())
		{
			Row row = (Row) iterator.next();
			String domName = row.getString("DOMAIN_NAME");
			if(!domName.equalsIgnoreCase(domainName))
			{
				return new ArrayList<String>();
			}
			dcList.add((String) row.get("DOMAIN_CONTROLLER_NAME"));
		}
	
		return dcList;
	}

    public static Iterator getRows (String tableName, String colName, Object[] colValue) throws Exception
    {
        // Tests colName against the array of values and returns an iterator over that table's rows
        // in the result; an empty match gives an iterator with no elements.
        Criteria crit = new Criteria(Column.getColumn(tableName, colName), colValue, 8);
        DataObject dObj = CommonUtil.getPersistence().get(tableName, crit);
        return dObj.getRows(tableName);
    }

    /**
     * Translates each row's colName value through the resource bundle and puts a newline after
     * every entry, so two rows give "X\nY\n"; an empty iterator gives "".
     */
    public static String getColumnFromRows(Iterator<Row> iterator, String colName, AdventNetResourceBundle rb)  throws Exception
    {
        StringBuilder sb = new StringBuilder();
        while (iterator.hasNext()) 
        {
            Row row = iterator.next();
            sb.append(rb.getString((String) row.get(colName))).append("\n");
        }
        return sb.toString();
    }
    
	/**
	 * Queries computer details joined with AUDComputerEventRead, filtering on the caller-chosen
	 * columnName of AUDComputerEventRead. Returns two parallel lists under the keys names and
	 * guids, where index i of each comes from the same row.
	 */
	public static HashMap<String, ArrayList> getMSDetailsFromId(ArrayList msIds, String columnName) throws Exception
	{
		ArrayList<String> nameList = new ArrayList<String>();
		ArrayList<Object> objectGuidList = new ArrayList<Object>();
		Criteria crit1 = new Criteria(Column.getColumn("AUDComputerEventRead", columnName),
                                                                           msIds.toArray() , 8);
		ArrayList<String> tableList = new ArrayList<String>();
                tableList.add("ADSMComputerGeneralDetails");
                tableList.add("AUDComputerEventRead");
                DataObject dObj = CommonUtil.getPersistence().get(tableList, crit1);
                Iterator iterator = dObj.getRows("ADSMComputerGeneralDetails");
                while(iterator.hasNext())
                {
                    Row row = (Row) iterator.next();
                    nameList.add((String) row.get("NAME"));
                    objectGuidList.add((String) row.get("OBJECT_GUID"));
                }
                HashMap<String, ArrayList> msMap = new HashMap<String, ArrayList> ();
                msMap.put("names", nameList);
                msMap.put("guids", objectGuidList);
		return msMap;
	}
	
	/**
	 * Returns the TITLE of the AUDReports row that the two-table fetch joins to the
	 * AUDCustomReports row selected by customReportId.
	 */
	public static String getReportIdfromCustomId(Long customReportId) throws Exception
	{
		Criteria crit = new Criteria(Column.getColumn("AUDCustomReports", "CUSTOM_REPORT_ID"), 
			customReportId, 0);
		ArrayList<String> tableList = new ArrayList<String>();
		tableList.add("AUDCustomReports");
		tableList.add("AUDReports");
		DataObject dObj = CommonUtil.getPersistence().get(tableList, crit);
		Row row = dObj.getFirstRow("AUDReports");
		return (String)row.get("TITLE");
	}
	
    /**
     * This method returns the first domain name in the list of domain properties
     * @param domainsList list of domain properties
     * @return String
     */
    public static String getFirstDomainFromList(ArrayList domainsList){
        // The list must be non-empty and its first element must be a Properties object; a missing
        // DOMAIN_NAME key yields null.
        Properties prop = (Properties)domainsList.get(0);
        return (String)prop.get("DOMAIN_NAME");
    }
    /**
     * Parses each element's string form as a long, so numbers and numeric strings both work: [3,
     * "7"] gives {3, 7}. A non-numeric element throws NumberFormatException and no array is
     * returned.
     */
    public static Long[] jsonArrayToLongArray(JSONArray jsonArrStr) throws Exception
    {
    	List<Long> list = new ArrayList<Long>();
    	Long longArr[] = null;
    	for(int i = 0; i < jsonArrStr.length(); i++)
    	{
    		list.add(Long.parseLong(jsonArrStr.get(i).toString()));
    	}	
    	longArr = new Long[list.size()];
    	longArr = list.toArray(longArr);
    	return longArr;
    }
    /**
     * Looks for a stored computer whose NAME or DNS_NAME equals value, with the DOMAIN_NAME
     * condition added after the OR is formed. When nothing is stored, it asks DirectoryObjectAPI
     * by NAME first and then by DNS_NAME, and can return null if neither finds the object.
     */
    public static Row getComputerObjRow(String domainName,String value,String columnName,String objectClass) throws Exception
    {

        Criteria crit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails","NAME"), value,0);
        crit = crit.or(new Criteria(Column.getColumn("ADSMComputerGeneralDetails","DNS_NAME"), value,0));
        crit = crit.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails","DOMAIN_NAME"), domainName,0));
        DataObject dObj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", crit);
        Row row =null;
        if (dObj.isEmpty()) {
        	row = DirectoryObjectAPI.getInstance().getObjectRow(domainName, value, "NAME", objectClass);
        	if(row == null)
        	{
        		row = DirectoryObjectAPI.getInstance().getObjectRow(domainName, value, "DNS_NAME", objectClass);
        	}
        } else {
        	row = dObj.getFirstRow("ADSMComputerGeneralDetails");
        }
        return row;
    }
    
    
    /**
     * Splits str on delimiter, which String.split reads as a regular expression, and loads the
     * matching domain configurations. It builds a parenthesised SQL OR clause with four LIKE tests
     * per domain. For flat name F and DNS name d.com it yields (DOMAIN_NAME LIKE 'krbtgt/F' OR
     * DOMAIN_NAME LIKE 'krbtgt/d.com' OR DOMAIN_NAME LIKE 'F' OR DOMAIN_NAME LIKE 'd.com'). No
     * match, or any error, gives "".
     */
    public static String strToStrWithQuote(String str, String delimiter)
	{
    	
    	StringBuilder sb = new StringBuilder();
		try
		{
			String[] domainList = str.split(delimiter);
			Criteria crit = new Criteria(Column.getColumn("ADSMDomainConfiguration", "DOMAIN_NAME"),domainList, 8);
			DataObject d = CommonUtil.getPersistence().get("ADSMDomainConfiguration", crit);
			if(!d.isEmpty())
			{
			    sb.append("(");
				Iterator iter = d.getRows("ADSMDomainConfiguration");
				// i marks the first domain so that OR goes only between domain groups, never
				// before the first one.
				int i = 0;
				while(iter.hasNext())
				{
					Row r  = (Row)iter.next();
					if(i == 0)
					{
						i++;
					}
					else
					{
					    
						sb.append(" OR ");
					}
                    sb.append("DOMAIN_NAME LIKE ");
                    sb.append("'krbtgt/").append(r.get("DOMAIN_FLAT_NAME")).append("'");
                    sb.append(" OR ");
                    sb.append("DOMAIN_NAME LIKE ");
                    sb.append("'krbtgt/").append(r.get("DOMAIN_DNS_NAME")).append("'");
                    sb.append(" OR ");
                    sb.append("DOMAIN_NAME LIKE ");
                    sb.append("'").append(r.get("DOMAIN_FLAT_NAME")).append("'");
                    sb.append(" OR ");
                    sb.append("DOMAIN_NAME LIKE ");
                    sb.append("'").append(r.get("DOMAIN_DNS_NAME")).append("'");
				}
				sb.append(")");
	    	}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return sb.toString();
	}
    
	/**
	 * Joins entries with delimiter after escaping each one through EscapeUtil for LIKE use,
	 * optionally in single quotes; [a, b] with "," and true gives 'a','b' when escaping leaves
	 * them unchanged. Entries must be Strings, and a null isQuoteNeeded throws when it is unboxed.
	 */
	public static String listToString(ArrayList list, String delimiter, Boolean isQuoteNeeded)
	{
		StringBuilder sb = new StringBuilder();
		for(int size = 0; size < list.size(); size++)
		{
			String name = (String) list.get(size);		
			// The delimiter goes before every entry except the first, so no leading or trailing
			// delimiter appears.
			sb = (size == 0)?sb:sb.append(delimiter);
			name = EscapeUtil.escSplCharsAsSQLForLike(name);
			if(isQuoteNeeded)
			{
				sb.append("'").append(name).append("'");
			}
			else
			{
				sb.append(name);
			}
		}
		return sb.toString();
	}
	
	// Evaluates an and/or expression of 1-based condition indexes, with parentheses, against valueArr.
	public static boolean checkFilter(String criteriaValue,Boolean valueArr[]){
		boolean status = true;
		// Collapses some double spaces, lower-cases the text and splits on single spaces, so
		// tokens must be separated by spaces: "1 and ( 2 or 3 )" works, while "(2" is read as an
		// index and fails in Integer.parseInt. An empty expression leaves one empty token, which
		// later reads as false.
		String arr[] = criteriaValue.replace("  ", " ").replace("  (", " (").replace(")  ", ") ").replace("(  ", "( ").replace("  )", " )").toLowerCase().split(" ");
		for(int i=0;i<arr.length;i++){
			// Each remaining token is a 1-based index into valueArr and is replaced by true or
			// false. With valueArr {true, false, true}, the expression "1 and ( 2 or 3 )" becomes
			// true and ( false or true ).
			if(!arr[i].equals("(") && !arr[i].equals(")") && !arr[i].equals("and") && !arr[i].equals("or") && !"".equals(arr[i]))
				arr[i] = valueArr[Integer.parseInt(arr[i])-1]?"true":"false";
		}
		
		String topToken, oper;
		Stack stack = new Stack();
        // Tokens are pushed until a closing parenthesis appears. The group back to its matching (
        // is then folded into one boolean, which is pushed in its place, so nested groups reduce
        // from the innermost outwards.
        for(int i=0;i<arr.length;i++){
        	if(! arr[i].equals(")"))
        		stack.push(arr[i]);
        	else{
        		boolean result=true;
        		oper="and";
        		// The fold starts from true with and, pops operands right to left, and applies
        		// each operator to the operand popped after it. In the example, true, then or
        		// false, gives true. and and or have no precedence over each other.
        		while(! (topToken=stack.pop().toString()).equals("("))  {
        			if(topToken.equals("and") || topToken.equals("or"))
        				oper = topToken;
        			else{
        				if(oper.equals("and"))
        					result = result & Boolean.valueOf(topToken);
        				else
        					result = result | Boolean.valueOf(topToken);
        			}
        		}
        		stack.push(Boolean.valueOf(result).toString());
        	}
        }
        
        // After every group is folded, the same right-to-left fold runs over what is left on the
        // stack: true and true gives true here, and a lone empty token gives false.
        boolean result=true;
		oper="and";
		while(! stack.empty())  {
			topToken=stack.pop().toString();
			if(topToken.equals("and") || topToken.equals("or"))
				oper = topToken;
			else{
				if(oper.equals("and"))
					result = result & Boolean.valueOf(topToken);
				else
					result = result | Boolean.valueOf(topToken);
			}
		}
		stack.push(Boolean.valueOf(result).toString());
        status = Boolean.valueOf((String) stack.peek());
   return status;
	}
    
	/**
	 * This Method  is used to compare the values of type String.
	 * @param value 
	 * @param conditionValue
	 * @param operation
	 * @return boolean 
	 */

	public static boolean compareStringValues(Object value, Object conditionValue, int operation) {
		boolean flag =false;
		try
		{
			// Both sides are lower-cased before any test, so every comparison ignores case. For
			// pattern: conditions the regular-expression text is lower-cased too. A null
			// conditionValue throws inside the try and yields false; a null value is compared as
			// the text "null".
			String conditionString = conditionValue.toString().toLowerCase();
			String valueString= String.valueOf(value).toLowerCase();

			// Operation 1 is a match test. A pattern: prefix requires the rest, after the first
			// colon, to match the whole value. The ${CONFOBJ} marker asks SchemaAPI whether the
			// value, stripped of %{ and }, is a configuration class (result 0 or more). Anything
			// else is plain equality.
			if(operation == 1){

				if(conditionString.startsWith("pattern:"))
				{
					flag = Pattern.matches(conditionString.substring(conditionString.indexOf(":")+1), valueString);
				}
				else if(conditionString.equalsIgnoreCase("${CONFOBJ}"))
				{
					valueString = valueString.replace("%{", "");
					valueString = valueString.replace("}", "");
					flag = SchemaAPI.getInstance().isConfigurationClass(valueString)>=0;
				}

				else
				{

					flag = valueString.equalsIgnoreCase(conditionString);

				}

			}
			else if(operation==2)
			{
				if(conditionString.startsWith("pattern:"))
				{
					flag = ! Pattern.matches(conditionString.substring(conditionString.indexOf(":")+1), valueString);
				}

				else if(conditionString.equalsIgnoreCase("${CONFOBJ}"))
				{


					valueString = valueString.replace("%{", "");
					valueString = valueString.replace("}", "");
					flag = SchemaAPI.getInstance().isConfigurationClass(valueString)<0;
				}

				else
				{

					flag = ! valueString.equalsIgnoreCase(conditionString);

				}
			}

			else if(operation==7)
			{
				flag = valueString.startsWith(conditionString);
			}
			else if(operation==9)
			{
				flag = ! valueString.startsWith(conditionString);			}
            else if (operation == 8)
            {
                flag = valueString.endsWith(conditionString);
            }
            else if (operation == 10)
            {
                flag = !valueString.endsWith(conditionString);
            }
            else if (operation == 13)
            {
                flag = valueString.contains(conditionString);
            }
            else if (operation == 14)
            {
                flag = !valueString.contains(conditionString);
            }
            else if (operation == 11)
            {
                flag = valueString.contains(conditionString);
            }
            else if (operation == 12)
            {
                flag = !valueString.contains(conditionString);
            }
			else if(operation ==15) {

				Pattern pattern = Pattern.compile(conditionString, Pattern.CASE_INSENSITIVE);
			    Matcher matcher = pattern.matcher(valueString);
			 
			    if (matcher.find())
			    {
			    	flag=Boolean.TRUE;
			    }
			}
			else if (operation == 0) {
				flag = false;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * This Method  is used to compare the values of type Number.
	 * @param value 
	 * @param conditionValue
	 * @param operation
	 * @return boolean 
	 */
	public static boolean compareNumericValues(Object value, Object conditionValue, int operation) {
		boolean flag =false;
		try
		{
			// Both sides are parsed as long from their string forms, so "42" and 42 compare equal.
			// "4.2" or a null throws, the error is printed, and the result is false. Codes 1 to 6
			// are ==, !=, <, <=, >, >= with the value on the left: value 5 against condition 10
			// under code 3 gives true.
			long conditionInt = Long.parseLong(conditionValue.toString());
			long valueInt= Long.parseLong(value.toString());
			if(operation == 1){
				flag = valueInt == conditionInt;
			}
			else if(operation == 2)
			{
				flag = valueInt != conditionInt;
			}
			else if(operation==3)
			{
				flag = valueInt < conditionInt;
			}
			else if(operation==4)
			{
				flag = valueInt <= conditionInt;
			}
			else if (operation == 5)
			{
				flag = valueInt > conditionInt;
			}
			else if (operation == 6)
			{
				flag = valueInt >= conditionInt;
			}
			else if (operation == 0) {
				flag = false;
			}

		}
		catch(Exception e){
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Returns the ADAMInstanceDetails rows for the server, instance and domain. If the query
	 * fails, it logs at INFO and returns the empty data object built first, so callers see no rows
	 * instead of an exception.
	 */
	public static DataObject getADAMInstaceDO(String serverName, String adamInstanceName, String domainName) throws Exception
    {
        DataObject dObj = CommonUtil.getPersistence().constructDataObject();
        try
        {
            Criteria crit = new Criteria(Column.getColumn("ADAMInstanceDetails", "SERVER_NAME"), serverName,
                            0);
            crit = crit.and(new Criteria(Column.getColumn("ADAMInstanceDetails", "INSTANCE_NAME"), adamInstanceName, 0));
            crit = crit.and(new Criteria(Column.getColumn("ADAMInstanceDetails", "DOMAIN_NAME"), domainName, 0));
            dObj = CommonUtil.getPersistence().get("ADAMInstanceDetails", crit);
        }
        catch(Exception ex)
        {
            logger.log(Level.INFO, "Problem will getting ADAM Instance DataObject");
        }
        return dObj;
    }
	/**
	 * This method will return the ADAM Instance Details
	 * @param serverName
	 * @param adamInstanceName
	 * @param domainName
	 * @return This method Returns a Row with ADAM Details.
	 * @throws Exception
	 */
	public static synchronized Row getADAMDetails(String serverName, String adamInstanceName, String domainName) throws Exception
	{
	    Row rowADAM = null;
        try
        {
            // A stored row is reused. Only when none exists does the method read the registry and
            // the directory and then store what it found, so later calls are answered from the
            // table. Because the method is synchronized, concurrent calls run one after another,
            // and the second finds the row the first stored.
            DataObject dObj = getADAMInstaceDO(serverName, adamInstanceName, domainName);
            if(dObj.size("ADAMInstanceDetails") > 0)
            {
                rowADAM = dObj.getFirstRow("ADAMInstanceDetails");
            }
            else
            {
                // Reads three registry parameters for the instance. The code then expects the
                // nested "result" map to be keyed by those same names, which the lookups below
                // use.
                HashMap details = ADHandler.getRegistryParameterDetails(serverName, domainName, adamInstanceName,
                    new String[]{"Port LDAP","Port SSL","Configuration NC" },new String[]{"no","no","yes"});
                HashMap result  = (HashMap) details.get("result");
                ArrayList attributeList  = new ArrayList();
                    attributeList.add("cn");
                    attributeList.add("nCName");
                // Lists the objects under CN=Partitions in the instance's configuration naming
                // context over its LDAP port, asking only for cn and nCName.
                ArrayList list = ADHandler.getObjectsWithOutListener(domainName, serverName, 
                                                                  (Integer)result.get("Port LDAP"),
                                                                  "CN=Partitions,"+(String)result.get("Configuration NC"),
                                                                  attributeList, "(objectClass=top)");
                String partitionName = null;
                for(int i=0;i < list.size();i++)
                {
                    Properties map = (Properties)list.get(i);
                    ArrayList nCName = (ArrayList) map.get("nCName");
                    if(nCName != null)
                    {
                        // Joins the first nCName value of each partition with ;;; as separator.
                        // Two partitions DC=a and DC=b give DC=a;;;DC=b, and no partitions leave
                        // the name null.
                        partitionName = (partitionName != null)?partitionName+";;;"+(String)nCName.get(0):(String)nCName.get(0);
                    }
                }
                rowADAM = formRow("ADAMInstanceDetails",
                                  new String[] {"SERVER_NAME","INSTANCE_NAME","LDAP_PORT_NUMBER","SSL_PORT_NUMBER",
                                                "CONFIGURATION_NC","PARTITION_NAME","DOMAIN_NAME"},
                                  new Object[] { serverName,adamInstanceName,result.get("Port LDAP"),
                                                 result.get("Port SSL"),result.get("Configuration NC"),partitionName,domainName});
                DataObject dObject = CommonUtil.getPersistence().constructDataObject();
                dObject.addRow(rowADAM);
                CommonUtil.getPersistence().add(dObject);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // On any failure the table is read again, so that a row stored by another call can
            // still be returned. If none is found, rowADAM keeps its current value: null, or the
            // row formed but not saved.
            DataObject dObj = getADAMInstaceDO(serverName, adamInstanceName, domainName);
            try
            {
                    rowADAM   = (dObj.size("ADAMInstanceDetails") > 0)?dObj.getFirstRow("ADAMInstanceDetails"):rowADAM;
            }
            catch(Exception exp)
            {
                logger.log(Level.INFO, "Problem will getting ADAM Instance Details");
            }
        }
		return rowADAM;
	}

    /**
     * Puts key[i] -> value[i] pairs into jsonObj. Any failure is printed and stops the loop,
     * leaving earlier pairs in place, and a null value removes that key, as org.json put does.
     */
    public static void formJSONObject(JSONObject jsonObj,String key[],String value[])
    {
        try
        {
            for(int i=0;i<key.length;i++)
            {
                jsonObj.put(key[i], value[i]);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Splits on semicolons and trims each piece, so "a; b ;c" gives [a, b, c]. String.split drops
     * trailing empty pieces, an empty input gives one empty entry, and a null input is printed and
     * gives an empty list.
     */
    public static ArrayList formList(String inputStr)
    {
    	ArrayList list = new ArrayList();
    	try
    	{
    		String val[] = inputStr.split(";");
    		for(int i=0;i<val.length;i++)
    		{
    			list.add(val[i].trim());
    		}
    	}
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    	return list;
    }
   
	/*
	 * CSS class
	 * 
	 *************************************************
	 * info - text-info
	 * failure - text-danger
	 * success - primary-color
	 */
    public static String getStatusCssClass(String columnValue, AdventNetResourceBundle rb)
    {

		// Each success key is matched both as raw text and as its translation from rb, so a status
		// saved either as a key or as localized text is recognized.
		String successStr[] = { "Listening", "Running", "Fetching", "Unloaded", "Loaded",
				"adap.asa.cloudconfig.processing", "adap.asa.cloudconfig.policy_running", "Stopped", "Starting",
				"Loading", "adap.RestoreArchivedEventTable.Loading", "adap.RestoreArchivedEventTable.unLoading",
				"adap.RestoreArchivedEventTable.Loaded", "adap.RestoreArchivedEventTable.Unloaded",
				"adap.common.text.status_msg.success", "adap.common.text.status_msg.listening",
				"adap.common.text.status_msg.running",
				"adap.common.text.status_msg.event_collection_scheduled",
				"adap.ReportSchedulerHandler.Successfully_stored",
				"adap.ReportSchedulerHandler.Successfully_sent", "adap_admin_gina_install_success",
				"adap_admin_gina_uninstall_success", "adap.agent.status.running",
				"adap.agent.status.schedule_started", "Success", "adap.cloud.asa.common.success",
				"adap.asa.cloudconfig.status_fetching" }; 

		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < successStr.length; i++) {
			list.add(successStr[i]);
			list.add(rb.getString(successStr[i]));
		}
		String successStrings[] = list.toArray(new String[list.size()]);
		// Info strings are matched only in translated form, plus one literal phrase that is not a
		// resource key.
		String infoStrings[] = { rb.getString("adap.asa.cloudconfig.disabled"),
				rb.getString("adap.asa.cloudconfig.scheduled"),
				
				rb.getString("adap.common.text.status_msg.yet_to_fetch_event_data"),
				rb.getString("adap.agent.status.installation_progres"),
				rb.getString("adap.agent.status.uninstallation_progres"),
				rb.getString("adap.agent.status.stop_agent_progress"), rb.getString("adap.agent.status.start_agent_progress"),
				rb.getString("adap.agent.status.installing_agent"), rb.getString("adap.agent.status.uninstalling_agent"),
				rb.getString("adap.agent.status.eventcollection_stopped"),rb.getString("adap.agent.status.reinstalling_agent"),
				rb.getString("adap.agent.status.upgrading_agent"),rb.getString("adap.agent.status.reinstallation_progres"),
				rb.getString("adap.agent.status.upgradation_progres"), rb.getString("adap.common.text.filter_link.disabled"),rb.getString("adap.common.text.status_msg.hypermetro_started"),"of HyperMetro Logs"
		};
		// The null check comes after the bundle lookups, so a null status still triggers every
		// translation before returning "".
		if(columnValue == null)
		{
			return "";
		}

		// Matching is by substring, and success strings are checked first, so a value containing
		// both a success and an info string gets primary-color; "Running since start" matches
		// Running. A bare "-" is also primary-color, and anything unmatched becomes text-danger.
		for (int i = 0; i < successStrings.length; i++) {
			if (columnValue.contains(successStrings[i])) {
				return "primary-color";
			}
		}
		for (int i = 0; i < infoStrings.length; i++) {
			if (columnValue.contains(infoStrings[i])) {
				return "text-info";
			}
		}
		if(columnValue.equals("-"))
		{
			return "primary-color";
		}
		return "text-danger";
    }
	public static String formatDate(String columnAlias, String timeStamp, AdventNetResourceBundle rb, Long loginId)
	{
		// Special markers are handled first: null, "null" and "-" give "-"; "0" gives a
		// not-yet-modelled message for LAST_MODELLED_TIME and a not-yet-fetched message for every
		// other column.
		if(timeStamp == null || timeStamp.equals("null") || timeStamp.equals("-")) {
			return "-";
		}

		else if(timeStamp.equals("0") && columnAlias.equalsIgnoreCase("LAST_MODELLED_TIME")){
			return rb.getString("adap.adanalytics.status.modelling_yet_to_be_done");
		}
		
		else if(timeStamp.equals("0"))
		{
			return rb.getString("adap.common.text.status_msg.yet_to_fetch_event_data");
		}

		else {
			// A 10-digit value is read as seconds and padded to milliseconds, so 1234567890
			// becomes 1234567890000. Values of any other length are used as milliseconds as they
			// are.
			if (timeStamp.length() == 10)
				timeStamp += "000";

			// Formats with the date format and time zone that TimeUtil returns for this login. A
			// non-numeric timestamp throws NumberFormatException, which this method does not
			// catch.
			String dateFormat = TimeUtil.getDateFormat(loginId);
			SimpleDateFormat sdfDate = new SimpleDateFormat(dateFormat);
			sdfDate.setTimeZone(TimeZone.getTimeZone(TimeUtil.getTimeZoneId(loginId)));

			return sdfDate.format(new Date(Long.parseLong(timeStamp)));
		}
		
		
	}
	public ArrayList<HashMap<String,Object>> getVisibleColumnList(
			Long cvId, 
			Boolean visible,
			boolean isMandatory,
			boolean all,
			String sortColumn,
			String sortOrder, AdventNetResourceBundle rb)
	{
		// Delegates with restoreRequestEnabled false, so the extra DISPLAYNAME criterion on
		// "_checkbox" below is applied.
		return getVisibleColumnList(	cvId, 
										visible,
										isMandatory,
										all,
										sortColumn,
										sortOrder, false, rb);
	}
	/**
	 * Reads a view's column configuration ordered by COLUMNINDEX and turns each row into a map
	 * keyed by lower-cased column names, with a few rewrites. If an error occurs, the error is
	 * printed and the columns collected so far are returned.
	 */
	public ArrayList<HashMap<String,Object>> getVisibleColumnList(
											Long cvId, 
											Boolean visible,
											boolean isMandatory,
											boolean all,
											String sortColumn,
											String sortOrder,
											boolean restoreRequestEnabled, AdventNetResourceBundle rb) 
	{
		String table = "AUDColumnConfiguration";
		ArrayList<HashMap<String,Object>> columnList = new ArrayList<HashMap<String,Object>>();
		try 
		{
			Criteria criteria = new Criteria(Column.getColumn(table,"CV_ID"), cvId, 0);
			// When all is false, the VISIBLE criterion uses the given flag, and a MANDATORY
			// criterion with value false is added when isMandatory is false. When all is true,
			// neither is added.
			if(!all)
			{
				criteria = criteria.and(Column.getColumn(table, "VISIBLE"), visible, 0);
				if(!isMandatory)
				{
					criteria	= criteria.and(Column.getColumn(table, "MANDATORY"), isMandatory, 0);
				}
			}
			if(!restoreRequestEnabled)
			{
			    criteria	= criteria.and(Column.getColumn(table, "DISPLAYNAME"), "_checkbox", 13);
			}
			Table t = Table.getTable(table);
			SelectQuery query = new SelectQueryImpl(t);
			query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn(table, "*"));
			query.addSortColumn(new SortColumn(Column.getColumn(table, "COLUMNINDEX"), true));
			
			DataObject dataObject = CommonUtil.getPersistence().get(query);
			if (!dataObject.isEmpty()) 
			{
				Iterator<?> iterator = dataObject.getRows(table);
				while (iterator.hasNext()) 
				{
					Row row = (Row) iterator.next();
					
					HashMap<String, Object> columnDetailsMap = new HashMap<String,Object>();
					List<?> list = row.getColumns();
					Iterator<?> iterator2 = list.iterator();
					while (iterator2.hasNext()) 
					{
						String columnName = (String) iterator2.next();
						// The row whose COLUMNALIAS equals sortColumn is flagged as sorted.
						// isSortASC is true only for the exact text "ASC", so "asc" counts as
						// descending, and a null sortOrder throws and ends the list.
						if(columnName.equals("COLUMNALIAS") && ( sortColumn != null) && row.get(columnName).toString().equals(sortColumn))
						{
							columnDetailsMap.put("isSortedColumn", true);
							if(sortOrder.equals("ASC"))
							{
								columnDetailsMap.put("isSortASC", true);
							}
							else
							{
								columnDetailsMap.put("isSortASC", false);
							}
						}
						// VIEWNAME also adds its own value as a key mapped to true. A view named
						// Logon adds Logon -> true beside the usual viewname entry, because the
						// chain below still reaches its final else.
						if(columnName.equals("VIEWNAME") && row.get(columnName) != null)
						{
				            columnDetailsMap.put(row.get(columnName).toString(), true);
						}
						// A stored LANG is kept as the marker, and any other stored format is
						// replaced by TimeUtil's default format. A null DATE_FORMAT falls through
						// to the final else and is stored as null.
						if(columnName.equals("DATE_FORMAT") && row.get(columnName) != null)
						{
						        if ("LANG".equalsIgnoreCase((String)row.get(columnName)))
						        {
						            columnDetailsMap.put(columnName.toLowerCase(), (String) row.get(columnName));
						        }
						        else
						        {
						            columnDetailsMap.put(columnName.toLowerCase(), TimeUtil.getDateFormat());
						        }
						}
						else if(columnName.equals("DISPLAYNAME") && row.get(columnName) != null)
						{
						        // DISPLAYNAME is stored translated, so the map holds display text,
						        // not the resource key.
						        columnDetailsMap.put(columnName.toLowerCase(),rb.getString(row.get(columnName).toString()));
						}
						else if(columnName.equals("SORTENABLED") && (sortColumn == null))
						{
							//no sort is applied on any column make sortEnabled as false always.
							columnDetailsMap.put(columnName.toLowerCase(), false);
						}
						else
						{
							columnDetailsMap.put(columnName.toLowerCase(), row.get(columnName));
						}
					}
					columnList.add(columnDetailsMap);
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return columnList;
	}
	
	
	
/**
 * Turns a JSON array of ACL change objects into table rows, one cell map per configured column.
 * Seven aliases get data cells: MODIFICATION_TYPE, ACE_TYPE, SECURITY_PRINCIPAL, DOMAIN_OR_SERVER,
 * PERMISSION, APPLIES_TO and INHERITED_ACE. "no_change", an empty string or a null input gives an
 * empty list.
 */
public ArrayList<HashMap<String,Object>> getPermissionChangesListNew(String permissionValue, ArrayList<HashMap<String,Object>> tableAllColumnList)
{
	
	ArrayList<HashMap<String,Object>> rowList = new ArrayList<HashMap<String,Object>>();
	try {
		if(permissionValue.equals("no_change") || permissionValue.equals("")){
		    return rowList;
		}
		else {
			JSONArray aclchangesJSON = new JSONArray(permissionValue);
			// The cast requires each converted element to be a HashMap, so the array must hold
			// JSON objects. Any failure ends processing and returns the rows built so far.
			for(Object obj : JSONUtil.JSONArrayToList(aclchangesJSON)) {
				HashMap map = (HashMap) obj;
				ArrayList<HashMap<String,Object>> colList = new ArrayList<HashMap<String,Object>>();
				HashMap<String,Object> rowMap = new HashMap<String,Object>();
				// Cells follow the order of tableAllColumnList. An alias not handled below still
				// adds an empty cell map, which keeps cell positions aligned with the column
				// headers.
				for(int j=0;j<tableAllColumnList.size();j++){
					HashMap<String,Object> columnMap = new HashMap<String,Object>();
					HashMap<String,Object> colConfigMap = tableAllColumnList.get(j);
					
					
					// Added changes get primary-color and Removed changes get text-danger. An
					// object without MODIFICATION_TYPE has a null value here, so the equals call
					// throws and processing stops.
					if(colConfigMap.get("columnalias").equals("MODIFICATION_TYPE")){
						String rowValue = (String) map.get(colConfigMap.get("columnalias").toString());
						columnMap.put("isData",true);
						columnMap.put("visible", true);
						columnMap.put("columnValue", rowValue);
						columnMap.put("escapehtml", true);
						columnMap.put("columnalias", colConfigMap.get("columnalias"));
						if(rowValue.equals("Added"))
						{
							columnMap.put("colClass", "primary-color");
						}
						else if(rowValue.equals("Removed"))
						{
							columnMap.put("colClass", "text-danger");
						}
						// The value is stored under columnValue and under the alias itself, so it
						// can be read by either key.
						columnMap.put(colConfigMap.get("columnalias").toString(),rowValue);
					}
					else if(colConfigMap.get("columnalias").equals("ACE_TYPE")){
						String rowValue = (String) map.get(colConfigMap.get("columnalias").toString());
						columnMap.put("isData",true);
						columnMap.put("visible", true);
						columnMap.put("columnValue", rowValue);
						columnMap.put("escapehtml", true);
						columnMap.put("columnalias", colConfigMap.get("columnalias"));
						columnMap.put(colConfigMap.get("columnalias").toString(),rowValue);
					}
					else if(colConfigMap.get("columnalias").equals("SECURITY_PRINCIPAL")){
						String rowValue = (String) map.get(colConfigMap.get("columnalias").toString());
						columnMap.put("isData",true);
						columnMap.put("visible", true);
						columnMap.put("columnValue", rowValue);
						columnMap.put("escapehtml", true);
						columnMap.put("columnalias", colConfigMap.get("columnalias"));
						columnMap.put(colConfigMap.get("columnalias").toString(),rowValue);
					}
					else if(colConfigMap.get("columnalias").equals("DOMAIN_OR_SERVER")){
						String rowValue = (String) map.get(colConfigMap.get("columnalias").toString());
						columnMap.put("isData",true);
						columnMap.put("visible", true);
						columnMap.put("columnValue", rowValue);
						columnMap.put("escapehtml", true);
						columnMap.put("columnalias", colConfigMap.get("columnalias"));
						columnMap.put(colConfigMap.get("columnalias").toString(),rowValue);
					}
					else if(colConfigMap.get("columnalias").equals("PERMISSION")){
						String rowValue = (String) map.get(colConfigMap.get("columnalias").toString());
						columnMap.put("isData",true);
						columnMap.put("visible", true);
						columnMap.put("columnValue", rowValue);
						columnMap.put("escapehtml", true);
						columnMap.put("columnalias", colConfigMap.get("columnalias"));
						columnMap.put(colConfigMap.get("columnalias").toString(),rowValue);
					}
                    else if(colConfigMap.get("columnalias").equals("APPLIES_TO")){
                        String rowValue = (String) map.get(colConfigMap.get("columnalias").toString());
                        columnMap.put("isData",true);
                        columnMap.put("visible", true);
                        columnMap.put("columnValue", rowValue);
                        columnMap.put("escapehtml", true);
                        columnMap.put("columnalias", colConfigMap.get("columnalias"));
                        columnMap.put(colConfigMap.get("columnalias").toString(),rowValue);
                    }
                    else if(colConfigMap.get("columnalias").equals("INHERITED_ACE")){
                        String rowValue = (String) map.get(colConfigMap.get("columnalias").toString());
                        columnMap.put("isData",true);
                        columnMap.put("visible", true);
                        columnMap.put("columnValue", rowValue);
                        columnMap.put("escapehtml", true);
                        columnMap.put("columnalias", colConfigMap.get("columnalias"));
                        columnMap.put(colConfigMap.get("columnalias").toString(),rowValue);
                    }
					colList.add(columnMap);
				}
				rowMap.put("columnValues", colList);
				// The row id is the object's SECURITY_PRINCIPAL, even when that column is not
				// configured.
				rowMap.put("rowId", map.get("SECURITY_PRINCIPAL"));
				rowList.add(rowMap);
				
		}
		}
		
	} catch (Exception e) {
		e.printStackTrace();
	}
	return rowList;
	
}
/**
 * Builds the same cell layout as getPermissionChangesListNew, but reads values from stored rows.
 * action chooses the table and key column: userAttribute uses AUDACLChanges by CORRELATION_ID, and
 * fileAudit and serverAudit use the two folder ACL tables by UNIQUE_ID. A null action returns an
 * empty list.
 */
public ArrayList<HashMap<String,Object>> getPermissionChangesListOld(String uniqueId,String action, ArrayList<HashMap<String,Object>> tableAllColumnList) throws DataAccessException
{
	
	Criteria criteria = null;
	DataObject dataObject = null;
	String tableName = null, columnName = null;
	ArrayList<HashMap<String,Object>> rowList = new ArrayList<HashMap<String,Object>>();
		if(action == null)
		{
			return rowList;
		}
		if(action!= null && action.equals("userAttribute"))
				{
					tableName = "AUDACLChanges";
					columnName = "CORRELATION_ID";}
		else if(action!= null && action.equals("fileAudit"))
				{
					tableName = "AUDFolderACLChanges";
					columnName = "UNIQUE_ID";
				}
		else if(action!= null && action.equals("serverAudit"))
				{
					tableName = "AUDFIMFolderACLChanges";
					columnName = "UNIQUE_ID";
				}

		criteria = new Criteria(Column.getColumn(tableName, columnName),
				 uniqueId, 0);
		// Nothing is caught in this method, so a DataAccessException or a failure while building
		// cells reaches the caller.
		dataObject = CommonUtil.getPersistence().get(tableName, criteria);
		Iterator itr = dataObject.getRows(tableName);
	while(itr.hasNext()) {
		Row row = (Row) itr.next();
		ArrayList<HashMap<String,Object>> colList = new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> rowMap = new HashMap<String,Object>();
		for(int j=0;j<tableAllColumnList.size();j++){
			HashMap<String,Object> columnMap = new HashMap<String,Object>();
			HashMap<String,Object> colConfigMap = tableAllColumnList.get(j);
			
			
			// Uses the same Added/Removed colouring as the JSON variant, applied to the stored
			// MODIFICATION_TYPE column.
			if(colConfigMap.get("columnalias").equals("MODIFICATION_TYPE")){
				String rowValue = (String) row.get(colConfigMap.get("columnalias").toString());
				columnMap.put("isData",true);
				columnMap.put("visible", true);
				columnMap.put("columnValue", rowValue);
				columnMap.put("escapehtml", true);
				columnMap.put("columnalias", colConfigMap.get("columnalias"));
				if(rowValue.equals("Added"))
				{
					columnMap.put("colClass", "primary-color");
				}
				else if(rowValue.equals("Removed"))
				{
					columnMap.put("colClass", "text-danger");
				}
				columnMap.put(colConfigMap.get("columnalias").toString(),rowValue);
			}
			else if(colConfigMap.get("columnalias").equals("ACE_TYPE")){
				String rowValue = (String) row.get(colConfigMap.get("columnalias").toString());
				columnMap.put("isData",true);
				columnMap.put("visible", true);
				columnMap.put("columnValue", rowValue);
				columnMap.put("escapehtml", true);
				columnMap.put("columnalias", colConfigMap.get("columnalias"));
				columnMap.put(colConfigMap.get("columnalias").toString(),rowValue);
			}
			else if(colConfigMap.get("columnalias").equals("SECURITY_PRINCIPAL")){
				String rowValue = (String) row.get(colConfigMap.get("columnalias").toString());
				columnMap.put("isData",true);
				columnMap.put("visible", true);
				columnMap.put("columnValue", rowValue);
				columnMap.put("escapehtml", true);
				columnMap.put("columnalias", colConfigMap.get("columnalias"));
				columnMap.put(colConfigMap.get("columnalias").toString(),rowValue);
			}
			else if(colConfigMap.get("columnalias").equals("DOMAIN_OR_SERVER")){
				String rowValue = (String) row.get(colConfigMap.get("columnalias").toString());
				columnMap.put("isData",true);
				columnMap.put("visible", true);
				columnMap.put("columnValue", rowValue);
				columnMap.put("escapehtml", true);
				columnMap.put("columnalias", colConfigMap.get("columnalias"));
				columnMap.put(colConfigMap.get("columnalias").toString(),rowValue);
			}
			else if(colConfigMap.get("columnalias").equals("PERMISSION")){
				String rowValue = (String) row.get(colConfigMap.get("columnalias").toString());
				columnMap.put("isData",true);
				columnMap.put("visible", true);
				columnMap.put("columnValue", rowValue);
				columnMap.put("escapehtml", true);
				columnMap.put("columnalias", colConfigMap.get("columnalias"));
				columnMap.put(colConfigMap.get("columnalias").toString(),rowValue);
			}
			else if(colConfigMap.get("columnalias").equals("APPLIES_TO")){
				String rowValue = (String) row.get(colConfigMap.get("columnalias").toString());
				columnMap.put("isData",true);
				columnMap.put("visible", true);
				columnMap.put("columnValue", rowValue);
				columnMap.put("escapehtml", true);
				columnMap.put("columnalias", colConfigMap.get("columnalias"));
				columnMap.put(colConfigMap.get("columnalias").toString(),rowValue);
			}
            else if(colConfigMap.get("columnalias").equals("INHERITED_ACE")){
                String rowValue = (String) row.get(colConfigMap.get("columnalias").toString());
                columnMap.put("isData",true);
                columnMap.put("visible", true);
                columnMap.put("columnValue", rowValue);
                columnMap.put("escapehtml", true);
                columnMap.put("columnalias", colConfigMap.get("columnalias"));
                columnMap.put(colConfigMap.get("columnalias").toString(),rowValue);
            }
			colList.add(columnMap);
		}
		rowMap.put("columnValues", colList);
		rowMap.put("rowId", row.get("SECURITY_PRINCIPAL"));
		rowList.add(rowMap);
		
}
	
	return rowList;
	
}
  /**
   * Switches the stored logon-failure report query between two forms, chosen by action (Enable or
   * Disable, ignoring case), and writes GROUP_BY, UNION_QUERY and UNION_COUNT_QUERY back through
   * one update. Any other action keeps the initial groupBy and stores a null UNION_QUERY. Returns
   * false if any step throws.
   */
  public static boolean logonFailuresWithThreshold(String action, AdventNetResourceBundle rb){
        boolean ret = true;
        try
        {
            String dbName = CommonUtil.getDBServerName();
            // Resolves the view id through the same pattern that isThresQueryEnabled uses, so both
            // methods act on the same view.
            Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:57");
            String unionQuery = null;
            String groupBy = "TIME_GENERATED,RECORD_NUMBER";       
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDSQLQuery"));
            // AUDUnionQuery is joined on QUERY_ID, so the view's query row and union row come back
            // in one data object for the single update below.
            Join leftJoin = new Join(Table.getTable("AUDSQLQuery"),Table.getTable("AUDUnionQuery"),new String[]{"QUERY_ID"},new String[]{"QUERY_ID"},2);
            query.addJoin(leftJoin);
            query.addSelectColumn(Column.getColumn("AUDSQLQuery", "*"));
            query.addSelectColumn(Column.getColumn("AUDUnionQuery", "*"));
            Criteria crit = new Criteria(Column.getColumn("AUDSQLQuery", "CV_ID"),cvId,0);
            query.setCriteria(crit);
            DataObject dObj = CommonUtil.getPersistence().get(query);
            if(action.equalsIgnoreCase("Enable")){
                // The inner query keeps the highest UNIQUE_ID per user and time and counts
                // distinct TIME_GENERATED+RECORD_NUMBER as FAILURE_THRESHOLD. Joining back to
                // AUDLogonInfo returns full event rows with that count. The ${...} markers are
                // left for the query builder to fill.
                unionQuery = "SELECT USERNAME, CLIENT_MC_NAME, CLIENT_HOST_NAME,SOURCE,TIME_GENERATED,EVENT_TYPE_TEXT,ERROR_CODE_TEXT,REMARKS,DOMAIN,LOGON_SERVICE,ERROR_CODE,USER_SID,EVENT_NUMBER,EVENT_TYPE,RECORD_NUMBER,AUDLogonInfo.UNIQUE_ID,CALLER_USER_SID,USER_DISPLAY_NAME,CLIENT_PORT,PRE_AUTHENTICATION_TYPE,TICKET_ENCRYPTION_TYPE,TICKET_OPTIONS,USER_DISTINGUISH_NAME,USER_OU_GUID,b.FAILURE_THRESHOLD,EXTRA_COLUMN1 FROM ${TABLE:AUDLogonInfo} AUDLogonInfo, (SELECT  max(UNIQUE_ID) as UNIQUE_ID, COUNT(DISTINCT(TIME_GENERATED+RECORD_NUMBER)) as FAILURE_THRESHOLD FROM ${TABLE:AUDLogonInfo} WHERE TIME_GENERATED BETWEEN ${FROM} AND ${TO} AND (DOMAIN LIKE '${domainFlatName}' OR DOMAIN LIKE '${domainDNSName}' OR DOMAIN='krbtgt/${domainFlatName}' OR DOMAIN='krbtgt/${domainDNSName}') AND EVENT_TYPE=16 AND ${SCRITERIA} GROUP BY USERNAME,TIME_GENERATED ) b WHERE AUDLogonInfo.UNIQUE_ID = b.UNIQUE_ID";
                groupBy = "USERNAME, TIME_GENERATED";
                Row row = new Row("AUDColumnConfiguration");
                // Adds a mandatory, searchable FAILURE_THRESHOLD column whose values pass through
                // AccountLockoutTransformer. It is placed in the same data object, so it is
                // written along with the query changes by the update at the end.
                row = formRow(row,new String[]{"CV_ID","COLUMNALIAS","COLUMNINDEX","DEFAULTCOLUMNINDEX","SEARCHENABLED","MANDATORY","DISPLAYNAME","TRANSFORMER"},
                        new Object[]{cvId,"FAILURE_THRESHOLD","26","26","true","true","adap.AUDColumnConfiguration.displayname.Threshold_Count",
                        "com.adventnet.sym.adsm.auditing.server.transformers.AccountLockoutTransformer"});
                dObj.addRow(row);
            }
            else if(action.equalsIgnoreCase("Disable")){
                groupBy = "TIME_GENERATED, RECORD_NUMBER";
                // The Disable form keeps the ${COLUMNS}, ${GROUP_BY}, ${ORDER_BY} and limit
                // placeholders, so the generic builder decides columns and grouping again.
                unionQuery = "SELECT ${COLUMNS} FROM ${TABLE:AUDLogonInfo} AUDLogonInfo, (SELECT  ${INNERTOPVAL} max(UNIQUE_ID) as UNIQUE_ID FROM ${TABLE:AUDLogonInfo} WHERE TIME_GENERATED BETWEEN ${FROM} AND ${TO} AND (DOMAIN LIKE '${domainFlatName}' OR DOMAIN LIKE '${domainDNSName}' OR DOMAIN='krbtgt/${domainFlatName}' OR DOMAIN='krbtgt/${domainDNSName}') AND EVENT_TYPE=16 AND ${SCRITERIA} ${GROUP_BY} ${ORDER_BY} ${INNERLIMIT}) b WHERE AUDLogonInfo.UNIQUE_ID = b.UNIQUE_ID";
                Criteria crit2 = new Criteria(Column.getColumn("AUDColumnConfiguration","CV_ID"),cvId,0);
                crit2 = crit2.and(new Criteria(Column.getColumn("AUDColumnConfiguration","COLUMNALIAS"),"FAILURE_THRESHOLD",0));
                // Disabling deletes the FAILURE_THRESHOLD column configuration at once, before the
                // query rows are updated.
                CommonUtil.getPersistence().delete(crit2);
            }
            String distinctCol = groupBy;        
            // MSSQL gets a single concatenated expression for COUNT(DISTINCT). "TIME_GENERATED,
            // RECORD_NUMBER" becomes "TIME_GENERATED+ RECORD_NUMBER", and "USERNAME,
            // TIME_GENERATED" becomes "USERNAME+ CAST(TIME_GENERATED as NVARCHAR)". Other
            // databases keep the comma list.
            if(dbName.equals("mssql")){
                distinctCol =  (groupBy.contains("RECORD_NUMBER"))?groupBy.replace(",", "+"):groupBy.replace(",", "+").replace("TIME_GENERATED", "CAST(TIME_GENERATED as NVARCHAR)");
            }
            String unionCountQuery = "SELECT COUNT(DISTINCT("+distinctCol+")) as adapcount ${COLUMNS} FROM ${TABLE:AUDLogonInfo} WHERE (TIME_GENERATED BETWEEN ${FROM} AND ${TO}) AND (DOMAIN LIKE '${domainFlatName}' OR DOMAIN LIKE '${domainDNSName}' OR DOMAIN='krbtgt/${domainFlatName}' OR DOMAIN='krbtgt/${domainDNSName}') AND EVENT_TYPE=16 AND ${SCRITERIA} ${GROUP_BY}";
            // Only the first AUDSQLQuery row and the first AUDUnionQuery row in the result are
            // changed.
            Row row = dObj.getRow("AUDSQLQuery");
            row.set("GROUP_BY", groupBy);
            dObj.updateRow(row);            
            row = dObj.getRow("AUDUnionQuery");
            row.set("UNION_QUERY", unionQuery);
            row.set("UNION_COUNT_QUERY", unionCountQuery);
            dObj.updateRow(row);
            CommonUtil.getPersistence().update(dObj);
        }
        catch(Exception ex)
        {
            ret = false;
            ex.printStackTrace();
        }
        return ret;
    }
    /**
     * Reports whether the FAILURE_THRESHOLD column configuration exists for the logon-failure
     * view; logonFailuresWithThreshold adds it on Enable and deletes it on Disable. A lookup error
     * also gives false.
     */
    public static boolean isThresQueryEnabled(){
        boolean ret=true;
        Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:57");
        try
        {
                    Criteria crit = new Criteria(Column.getColumn("AUDColumnConfiguration","COLUMNALIAS"),"FAILURE_THRESHOLD",0);
                    crit = crit.and(new Criteria(Column.getColumn("AUDColumnConfiguration","CV_ID"),cvId,0));
                    DataObject dObj = CommonUtil.getPersistence().get("AUDColumnConfiguration",crit);
                    if(dObj.size("AUDColumnConfiguration") <= 0)    {
                        ret = false;
                    }
        }
        catch(Exception ex)
        {
                    ret = false;
                    ex.printStackTrace();
        }
        return ret;
    }
    
/**
 * Builds the same cell layout for enrollment-agent permissions from four aliases: ACE_TYPE,
 * ENROLLMENT_AGENT, CERTIFICATE_TEMPLATE and RESTRICTED_OBJECT. The row id is the ENROLLMENT_AGENT
 * value, and "no_change" or "" gives an empty list.
 */
public ArrayList<HashMap<String,Object>> getManagerPermission(String permissionValue, ArrayList<HashMap<String,Object>> tableAllColumnList)
{
	
	ArrayList<HashMap<String,Object>> rowList = new ArrayList<HashMap<String,Object>>();
	try {
		if(permissionValue.equals("no_change") || permissionValue.equals(""))
		{
		    return rowList;
		}
		else
		{
			JSONArray aclChangesJSON = new JSONArray(permissionValue);
			for(Object obj : JSONUtil.JSONArrayToList(aclChangesJSON)) 
			{
				HashMap<?,?> map = (HashMap<?,?>) obj;
				ArrayList<HashMap<String,Object>> colList = new ArrayList<HashMap<String,Object>>();
				HashMap<String,Object> rowMap = new HashMap<String,Object>();
				for(HashMap<String,Object> columnDetailsMap:tableAllColumnList)
				{
					HashMap<String,Object> columnMap = new HashMap<String,Object>();
					if(columnDetailsMap.get("columnalias").equals("ACE_TYPE"))
					{
						// Values are cast to String, so a JSON value that converts to another type
						// throws. The error is caught below and the rows built so far are
						// returned.
						String rowValue = (String) map.get(columnDetailsMap.get("columnalias").toString());
						columnMap.put("isData",true);
						columnMap.put("visible", true);
						columnMap.put("columnValue", rowValue);
						columnMap.put("escapehtml", true);
						columnMap.put("columnalias", columnDetailsMap.get("columnalias"));
						columnMap.put(columnDetailsMap.get("columnalias").toString(),rowValue);
					}
					else if(columnDetailsMap.get("columnalias").equals("ENROLLMENT_AGENT"))
					{
						String rowValue = (String) map.get(columnDetailsMap.get("columnalias").toString());
						columnMap.put("isData",true);
						columnMap.put("visible", true);
						columnMap.put("columnValue", rowValue);
						columnMap.put("escapehtml", true);
						columnMap.put("columnalias", columnDetailsMap.get("columnalias"));
						columnMap.put(columnDetailsMap.get("columnalias").toString(),rowValue);
					}
					else if(columnDetailsMap.get("columnalias").equals("CERTIFICATE_TEMPLATE"))
					{
						String rowValue = (String) map.get(columnDetailsMap.get("columnalias").toString());
						columnMap.put("isData",true);
						columnMap.put("visible", true);
						columnMap.put("columnValue", rowValue);
						columnMap.put("escapehtml", true);
						columnMap.put("columnalias", columnDetailsMap.get("columnalias"));
						columnMap.put(columnDetailsMap.get("columnalias").toString(),rowValue);
					}
					else if(columnDetailsMap.get("columnalias").equals("RESTRICTED_OBJECT"))
					{
						String rowValue = (String) map.get(columnDetailsMap.get("columnalias").toString());
						columnMap.put("isData",true);
						columnMap.put("visible", true);
						columnMap.put("columnValue", rowValue);
						columnMap.put("escapehtml", true);
						columnMap.put("columnalias", columnDetailsMap.get("columnalias"));
						columnMap.put(columnDetailsMap.get("columnalias").toString(),rowValue);
					}
					colList.add(columnMap);
				}
				rowMap.put("columnValues", colList);
				rowMap.put("rowId", map.get("ENROLLMENT_AGENT"));
				rowList.add(rowMap);
				
			}
		}
		
	} catch (Exception e) {
		e.printStackTrace();
	}
	return rowList;
	
}

/**
 * Builds the same cell layout for certificate template changes from ATTRIBUTE_NAME,
 * ATTRIBUTE_OLD_VALUE and ATTRIBUTE_NEW_VALUE, with ATTRIBUTE_NAME as the row id. Unlike the
 * permission lists, no cell gets a colour class.
 */
public ArrayList<HashMap<String,Object>> getCertificateChangesList(String templateValues, ArrayList<HashMap<String,Object>> tableAllColumnList)
{
	
	ArrayList<HashMap<String,Object>> rowList = new ArrayList<HashMap<String,Object>>();
	try {
		if(templateValues.equals("no_change") || templateValues.equals("")){
		    return rowList;
		}
		else {
			JSONArray templateChangesJSON = new JSONArray(templateValues);
			for(Object obj : JSONUtil.JSONArrayToList(templateChangesJSON)) {
				HashMap map = (HashMap) obj;
				ArrayList<HashMap<String,Object>> colList = new ArrayList<HashMap<String,Object>>();
				HashMap<String,Object> rowMap = new HashMap<String,Object>();
				for(int j=0;j<tableAllColumnList.size();j++){
					HashMap<String,Object> columnMap = new HashMap<String,Object>();
					HashMap<String,Object> colConfigMap = tableAllColumnList.get(j);
					
					
					if(colConfigMap.get("columnalias").equals("ATTRIBUTE_NAME")){
						String rowValue = (String) map.get(colConfigMap.get("columnalias").toString());
						columnMap.put("isData",true);
						columnMap.put("visible", true);
						columnMap.put("columnValue", rowValue);
						columnMap.put("escapehtml", true);
						columnMap.put("columnalias", colConfigMap.get("columnalias"));
						columnMap.put(colConfigMap.get("columnalias").toString(),rowValue);
					}
					else if(colConfigMap.get("columnalias").equals("ATTRIBUTE_OLD_VALUE")){
						String rowValue = (String) map.get(colConfigMap.get("columnalias").toString());
						columnMap.put("isData",true);
						columnMap.put("visible", true);
						columnMap.put("columnValue", rowValue);
						columnMap.put("escapehtml", true);
						columnMap.put("columnalias", colConfigMap.get("columnalias"));
						columnMap.put(colConfigMap.get("columnalias").toString(),rowValue);
					}
					else if(colConfigMap.get("columnalias").equals("ATTRIBUTE_NEW_VALUE")){
						String rowValue = (String) map.get(colConfigMap.get("columnalias").toString());
						columnMap.put("isData",true);
						columnMap.put("visible", true);
						columnMap.put("columnValue", rowValue);
						columnMap.put("escapehtml", true);
						columnMap.put("columnalias", colConfigMap.get("columnalias"));
						columnMap.put(colConfigMap.get("columnalias").toString(),rowValue);
					}
					colList.add(columnMap);
				}
				rowMap.put("columnValues", colList);
				rowMap.put("rowId", map.get("ATTRIBUTE_NAME"));
				rowList.add(rowMap);
				
		}
		}
		
	} catch (Exception e) {
		e.printStackTrace();
	}
	return rowList;
	
}

/**
 * Builds the same cell layout from PROPERTY_NAME and PROPERTY_VALUE, with PROPERTY_NAME as the row
 * id.
 */
public ArrayList<HashMap<String,Object>> getPropertyNameValueList(String templateValues, ArrayList<HashMap<String,Object>> tableAllColumnList)
{
	
	ArrayList<HashMap<String,Object>> rowList = new ArrayList<HashMap<String,Object>>();
	try {
	    // Only the empty string counts as no data here. "no_change" goes to the JSON parser, which
	    // rejects it; the error is printed and an empty list is returned.
	    if(!templateValues.equals("")){
		    JSONArray templateChangesJSON = new JSONArray(templateValues);
			for(Object obj : JSONUtil.JSONArrayToList(templateChangesJSON)) {
				HashMap map = (HashMap) obj;
				ArrayList<HashMap<String,Object>> colList = new ArrayList<HashMap<String,Object>>();
				HashMap<String,Object> rowMap = new HashMap<String,Object>();
				for(int j=0;j<tableAllColumnList.size();j++){
					HashMap<String,Object> columnMap = new HashMap<String,Object>();
					HashMap<String,Object> colConfigMap = tableAllColumnList.get(j);
					
					
					if(colConfigMap.get("columnalias").equals("PROPERTY_NAME")){
						String rowValue = (String) map.get(colConfigMap.get("columnalias").toString());
						columnMap.put("isData",true);
						columnMap.put("visible", true);
						columnMap.put("columnValue", rowValue);
						columnMap.put("escapehtml", true);
						columnMap.put("columnalias", colConfigMap.get("columnalias"));
						columnMap.put(colConfigMap.get("columnalias").toString(),rowValue);
					}
					else if(colConfigMap.get("columnalias").equals("PROPERTY_VALUE")){
						String rowValue = (String) map.get(colConfigMap.get("columnalias").toString());
						columnMap.put("isData",true);
						columnMap.put("visible", true);
						columnMap.put("columnValue", rowValue);
						columnMap.put("escapehtml", true);
						columnMap.put("columnalias", colConfigMap.get("columnalias"));
						columnMap.put(colConfigMap.get("columnalias").toString(),rowValue);
					}
					colList.add(columnMap);
				}
				rowMap.put("columnValues", colList);
				rowMap.put("rowId", map.get("PROPERTY_NAME"));
				rowList.add(rowMap);
				
		}
		}
		
	} catch (Exception e) {
		e.printStackTrace();
	}
	return rowList;
	
}
}
