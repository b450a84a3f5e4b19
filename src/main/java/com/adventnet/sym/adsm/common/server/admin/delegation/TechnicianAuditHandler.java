/*
 * Serves the technician audit report, and every method passes the fixed report id
 * TDConstants.TECH_AUDIT_ID to the audit report or custom view APIs. A caller builds a criteria
 * string with formSearchCriteria and may extend it with addActionInCriteria. It then hands that
 * string to getAuditRowsCount, getAuditRowsList or exportReport. Listing and export both read the
 * sort column and order from the same saved table view config, so they share one ordering.
 */
package com.adventnet.sym.adsm.common.server.admin.delegation;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ExportUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class TechnicianAuditHandler {
	private static Logger logger = Logger.getLogger("QueryLogger");
	
	/**
	 * The sort column and order come from the saved view config, not from the caller; startIndex
	 * and noOfObjects page the result, and count and isEmber are passed through unchanged.
	 */
	public static ArrayList<HashMap> getAuditRowsList (String searchCriteria, HashMap inputParamsMap, int startIndex, int noOfObjects, int count, Boolean isEmber) throws Exception 
	{
		HashMap tableViewConfig = AUDCustomViewAPI.getInstance().getTableViewConfig(TDConstants.TECH_AUDIT_ID);
		ArrayList rowsList = AuditReportAPI.getInstance().getReportRows(TDConstants.TECH_AUDIT_ID,searchCriteria, inputParamsMap, (String)tableViewConfig.get("SORTCOLUMN"), (String)tableViewConfig.get("SORTORDER"),startIndex,noOfObjects,null,count,isEmber);
		return rowsList;
	}
	
	public static int getAuditRowsCount (String searchCriteria, HashMap inputParamsMap) throws Exception 
	{
		int count = AuditReportAPI.getInstance().getReportCount(TDConstants.TECH_AUDIT_ID,searchCriteria, inputParamsMap);
		return count;
	}
	
	public static ArrayList getVisibleColumns() throws Exception 
	{
		return AuditReportAPI.getInstance().getVisibleColumnList(TDConstants.TECH_AUDIT_ID);
	}
	
	/**
	 * Walks columnsList in order and, for each COLUMNALIAS with a non-empty string value in
	 * searchData, appends an "alias like '...'" term using the escaped input, joined by AND;
	 * values for aliases A and C give two terms in that order. Returns null when searchData is
	 * absent or empty or no column matches, so callers must treat null as no filter; a non-string
	 * value fails the String cast.
	 */
	public static String formSearchCriteria(JSONObject reqData, ArrayList<HashMap<String, Object>> columnsList) throws Exception 
	{
		
		String searchCriteria = null;
		JSONObject searchData = (JSONObject)reqData.optJSONObject("searchData");
		if(searchData!= null && !searchData.isEmpty())
		{
			for(HashMap tableconfig:columnsList) 
			{
				String columnName  = tableconfig.get("COLUMNALIAS").toString();
				
				if(searchData.has(columnName) && !((String)searchData.get(columnName)).isEmpty()) 
				{
					String key = columnName;
					if(searchCriteria == null) 
					{
						searchCriteria = "";
					}
					else 
					{	
						searchCriteria += " AND ";
					}
					searchCriteria += key+" like '"+CommonUtil.getSearchString((String)searchData.get(key), true, true)+"'";
					
				}		
			}
		}
		return searchCriteria;
	}
	
	/**
	 * Only action "1" changes the criteria: it appends an ACTION_ID = 16 condition, or that
	 * condition becomes the whole criteria when none was given. Any other value returns
	 * searchCriteria as passed, and a null action throws.
	 */
	public static String addActionInCriteria(String searchCriteria, String action) throws Exception {
		
		String actionStr = "1=1";
		if(action.equals("1")) 
			searchCriteria = searchCriteria != null? searchCriteria+"AND ACTION_ID = 16" : "ACTION_ID = 16";
		return searchCriteria;
	}
	
	public static void exportReport(HashMap inputParamsMap,String searchCriteria,String loginName,String reportType, HttpServletRequest request, HttpServletResponse response) throws Exception 
	{	
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		HashMap addionalSQLPropsMap = new HashMap();
		HashMap tableViewConfig = AUDCustomViewAPI.getInstance().getTableViewConfig(TDConstants.TECH_AUDIT_ID);
		addionalSQLPropsMap.put("sortColumn", (String)tableViewConfig.get("SORTCOLUMN"));
		addionalSQLPropsMap.put("sortOrder", (String)tableViewConfig.get("SORTORDER"));
		HashMap reportMap = new HashMap();
		// The title is the localized heading, a space, then the login name.
		reportMap.put("TITLE",rb.getString("adap.TechnicianAuditHandler.export.title")+ " "+loginName);
		reportMap.put("DESCRIPTION",rb.getString("adap.TechnicianAuditHandler.export.description"));
		reportMap.put("DISPLAY_TYPE","TABLE");
		ExportUtil.exportReport(TDConstants.TECH_AUDIT_ID,reportMap,(String)inputParamsMap.get("DOMAIN_NAME"),searchCriteria,reportType,inputParamsMap,addionalSQLPropsMap,request,response);
		
	}
	
	/**
	 * For objectClass "user" the id itself is returned as text. Otherwise the USER_IDs of
	 * AUDTechUserMapping rows filtered on UNIQUE_ID by userId are joined with commas, so rows 5
	 * and 7 give "5,7", and no rows give "0".
	 */
	public static String getUserId(Long userId, String objectClass) throws Exception{
		StringBuilder sb = new StringBuilder();
		if(objectClass.equals("user")){
			sb.append(Long.toString(userId));
		}
		else{
			Criteria crit = new Criteria(Column.getColumn("AUDTechUserMapping", "UNIQUE_ID"),userId,0);
			DataObject dObj = CommonUtil.getCachedPersistence().get("AUDTechUserMapping", crit);
			if(dObj.isEmpty()){
				sb.append("0");
			}
			else{
				int i=0;
				Iterator iter=dObj.getRows("AUDTechUserMapping");
				while (iter.hasNext())
				{
					Row row = (Row) iter.next();
					if(i != 0)
						sb.append(",");
					sb.append(Long.toString((Long) row.get("USER_ID")));
					i++;
				}
			}
		}
		return sb.toString();
	}
	
	public static HashMap getCustomVisibleList() 
	{
		return AuditReportAPI.getInstance().getCustomVisibleList(TDConstants.TECH_AUDIT_ID);
	}
	
	/**
	 * Reports failure as false after printing the stack trace, instead of throwing.
	 */
	public static Boolean resetColumns(Long[] visibleColumns)
	{
		Boolean status = true;
		
		try 
		{
			AUDCustomViewAPI.getInstance().updateColumnList(TDConstants.TECH_AUDIT_ID,visibleColumns);
		}
		catch(Exception ex) 
		{
			status = false;
			ex.printStackTrace();
		}
		return status;
	}
	
}
