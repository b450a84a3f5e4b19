/*
 * Static helpers for printer alert profiles kept in AUDAlertProfile and AUDPrinterAlertCriteria.
 * Query methods load criteria rows for given profile IDs, for all enabled profiles, or for one
 * profile, and turn their PRINTER_NAME values into a comma-joined string or into JSON arrays.
 * CreateDefaultAlertProfile builds a profile named after the printer or server, plus its criteria
 * row. It stores them only when getGPOAlertProfileDO finds no enabled profile with that name in
 * the domain and checkProfileExists finds no ALL-printer criteria for the host. Every method
 * catches and prints its own exceptions, leaving null, false or an empty or partly filled result.
 */
package com.adventnet.sym.adsm.auditing.server.alert;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;

public class PrintAlertProfileAPI {
	/**
	 * With IDs, selects only the criteria rows of those profiles; with null, joins criteria to
	 * their profile and keeps only rows of profiles with IS_ENABLED true. In both cases only
	 * criteria columns are selected.
	 */
	public static DataObject getAlertCriteriaDO(Long[] alertProfileIds)
	{
		DataObject alertCriteriaDataObject =  null;
		try 
		{
			Table alertCriteriaTable = Table.getTable("AUDPrinterAlertCriteria");
			SelectQuery sq = new SelectQueryImpl(alertCriteriaTable);
			Criteria finalCriteria = null;
			
			if(alertProfileIds != null)
			{
				finalCriteria = new Criteria(Column.getColumn("AUDPrinterAlertCriteria","ALERT_PROFILE_ID"),alertProfileIds,8);
			}
			else
			{
				Table table = Table.getTable("AUDAlertProfile");
				Join alertProfileCriteriaJoin = new Join(alertCriteriaTable,table,new String[] { "ALERT_PROFILE_ID" },new String[] { "ALERT_PROFILE_ID" },2);
				sq.addJoin(alertProfileCriteriaJoin);
				finalCriteria = new Criteria(Column.getColumn("AUDAlertProfile", "IS_ENABLED"), true, 0);
			}

			sq.setCriteria(finalCriteria);
			sq.addSelectColumn(Column.getColumn("AUDPrinterAlertCriteria", "*"));
			alertCriteriaDataObject = CommonUtil.getPersistence().get(sq);
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return alertCriteriaDataObject;
	}

	public static DataObject getAllPrintAlertDO(Long alertProfileId)
	{
		DataObject alertCriteriaDataObject =  null;
		try
		{
			Criteria crit = new Criteria(Column.getColumn("AUDPrinterAlertCriteria","ALERT_PROFILE_ID"),alertProfileId,0); 
			
			alertCriteriaDataObject =  CommonUtil.getPersistence().get("AUDPrinterAlertCriteria", crit);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return alertCriteriaDataObject;
	}
	
	
	/**
	 * True when the profile has at least one printer criteria row; false when it has none or the
	 * lookup fails.
	 */
	public static Boolean isPrinterAlertProfile(Long alertProfileId) 
	{
		Boolean b = false;
		try
		{
			DataObject dobj = getAllPrintAlertDO(alertProfileId);
			
			if(dobj != null && !dobj.isEmpty()) 
			{
				b = true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return b;
	}

	/**
	 * Returns true when no criteria row for this print server has PRINTER_NAME "ALL", and false
	 * when one exists or the lookup fails.
	 */
	public static boolean checkProfileExists(String hostComputer) 
	{

		try {
			Criteria crit = new Criteria(Column.getColumn("AUDPrinterAlertCriteria", "PRINTER_NAME"), "ALL", 0);
			Criteria alertCritCriteria = crit
					.and(new Criteria(Column.getColumn("AUDPrinterAlertCriteria", "PRINT_SERVER"), hostComputer, 0));
			DataObject alertDataObject = CommonUtil.getPersistence().get("AUDPrinterAlertCriteria", alertCritCriteria.and(crit));
			if(!alertDataObject.isEmpty()) {
				return false;
			}
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	public static void CreateDefaultAlertProfile(String domainName, String hostComputer, String printerName) {

		try {

			// Both tables are read with no criteria, so the new rows can be added to these objects
			// and written with update.
			DataObject alertDataObject = CommonUtil.getPersistence().get("AUDAlertProfile",(Criteria) null);
			DataObject alertCritDataObject = CommonUtil.getPersistence().get("AUDPrinterAlertCriteria",(Criteria) null);
			HashMap<String, String> argMap = new HashMap<String, String>();
			// E.g. printer null and host "PS1" give "PS1 Server", so the profile name becomes
			// "Recently Printed Documents in PS1 Server"; printer "P2" gives a name ending in
			// "P2".
			String alertMessage = printerName != null ? printerName : hostComputer + " Server"; 
			argMap.put("ALERT_PROFILE_NAME",
					"Recently Printed Documents in " + alertMessage); 
			argMap.put("DOMAIN_NAME", domainName); 

			DataObject dataObj = getGPOAlertProfileDO(argMap);
			// Needs both conditions: no enabled profile with this name in the domain, and no ALL
			// criteria on the host. A null dataObj from a failed query throws here and is caught,
			// so nothing is created.
			if(dataObj.isEmpty() && checkProfileExists(hostComputer)) 
			{
				Row alertProfileRow = new Row("AUDAlertProfile"); 
				alertProfileRow.set("ALERT_PROFILE_NAME", "Recently Printed Documents in " + alertMessage); 
				alertProfileRow.set("ALERT_PROFILE_DESCRIPTION", 
						"Recently Printed Documents in " + alertMessage);
				alertProfileRow.set("ALERT_MESSAGE", "Recently Printed Documents in " + alertMessage); 
				alertProfileRow.set("SEVERITY", 2); 
				alertProfileRow.set("CREATION_TIME", System.currentTimeMillis()); 
				alertProfileRow.set("MODIFICATION_TIME", System.currentTimeMillis()); 
				// Generates ALERT_PROFILE_ID now, so the criteria row can reference it before
				// either row is written.
				DataAccess.generateValues(alertProfileRow);
				Row alertCritRow = new Row("AUDPrinterAlertCriteria"); 
				alertCritRow.set("ALERT_PROFILE_ID", alertProfileRow.get("ALERT_PROFILE_ID")); 
				// Without a printer name the criteria covers ALL printers on the host, which is
				// the row checkProfileExists looks for.
				alertCritRow.set("PRINTER_NAME", printerName != null ? printerName : "ALL"); 
				alertCritRow.set("PRINT_SERVER", hostComputer); 
				alertCritRow.set("DOMAIN_NAME", domainName); 
				alertDataObject.addRow(alertProfileRow);
				alertCritDataObject.addRow(alertCritRow);
				CommonUtil.getPersistence().update(alertDataObject);
				CommonUtil.getPersistence().update(alertCritDataObject);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Doubles every backslash and joins names with commas. E.g. rows "a" and "b\c" give "a,b\\c",
	 * and a single row "srv\lp" gives "srv\\lp". With no rows, PRINTER_NAME maps to an empty
	 * string.
	 */
	public static HashMap<String, String> getPrinterNameMap(Long alertProfileId) {
		HashMap<String, String> map = new HashMap<String, String>();

		try {
			ArrayList<HashMap<String, String>> list = getAlertProfPrintersList(alertProfileId);
			String printerName = "";
			if(list.size() == 1) { // No I18n
				HashMap<String, String> printerMap = list.get(0);
				printerName = printerMap.get("PRINTER_NAME");
				printerName = printerName.replace("\\", "\\\\");
				map.put("PRINTER_NAME", printerName);
			}
			else {
				for(HashMap<String, String> printerMap : list) {
					 String printerNameTemp = printerMap.get("PRINTER_NAME");
					 printerNameTemp = printerNameTemp.replace("\\", "\\\\");
					 if(printerName.equals("")) {
						 printerName = printerNameTemp;
					 }
					 else {
						 printerName = printerName + ","+printerNameTemp; // No I18n
					 }
				}map.put("PRINTER_NAME", printerName);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	/**
	 * Builds parallel JSON arrays of display names and IDs from the same rows; "allobjects" is
	 * shown as "[All Objects]" while its ID stays "allobjects".
	 */
	public static HashMap<String, JSONArray> getPrinterNameMap2(Long alertProfileId) {
		HashMap<String, JSONArray> map = new HashMap<String, JSONArray>();

		try {
			ArrayList<HashMap<String, String>> list = getAlertProfPrintersList(alertProfileId);
			JSONArray chosenNameList = new JSONArray();
			JSONArray chosenIDList = new JSONArray();
		
			for(HashMap<String, String> printerMap : list) {
				 String printerNameTemp = printerMap.get("PRINTER_NAME");
				 if(printerNameTemp.equals("allobjects")) {
					 chosenNameList.put("[All Objects]");
					 chosenIDList.put(printerNameTemp);
				 }
				 else {
					 chosenNameList.put(printerNameTemp);
					 chosenIDList.put(printerNameTemp);
				 }
			}
				
			map.put("chosenNameList", chosenNameList);
			map.put("chosenIDList", chosenIDList);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	/**
	 * One single-entry map per criteria row of the profile; the list is empty when the profile has
	 * none or the query fails.
	 */
	private static ArrayList<HashMap<String, String>> getAlertProfPrintersList(Long alertProfileId) {
		 ArrayList<HashMap<String, String>> printerList = new ArrayList<HashMap<String,String>>();
		try {
			 DataObject dataObject = getAllPrintAlertDO(alertProfileId);
			 if(dataObject != null && !dataObject.isEmpty()) {
				 @SuppressWarnings("unchecked")
					Iterator<?> iterator = dataObject.getRows("AUDPrinterAlertCriteria"); 
				 while(iterator.hasNext())
					{
					 Row row = (Row)(iterator.next());
					 String printerName = (String)row.get("PRINTER_NAME"); 
					 HashMap<String, String> map = new HashMap<String, String>();
					 map.put("PRINTER_NAME", printerName);
					 printerList.add(map);
					}
			 }
		}catch (Exception e) {
			e.printStackTrace();
		}
		return printerList;
	}
	
	/**
	 * Joins profiles to their printer criteria and selects both tables' columns, so callers get
	 * profile and criteria rows together. A non-null map adds equality on the profile name and on
	 * the criteria DOMAIN_NAME.
	 */
	public static DataObject getGPOAlertProfileDO(HashMap<String,String> map)
	{
		DataObject dataObject =  null;
		Criteria finalCriteria = null;
		
		try
		{
			Table table = Table.getTable("AUDAlertProfile"); 
			Table criteriaTable = Table.getTable("AUDPrinterAlertCriteria"); 
			
			SelectQuery sq = new SelectQueryImpl(table);
			Join alertProfileCriteriaJoin = new Join(table,criteriaTable,new String[] { "ALERT_PROFILE_ID" },new String[] { "ALERT_PROFILE_ID" },2); 
			sq.addJoin(alertProfileCriteriaJoin); 
			
			if(map != null)
			{
				Criteria crit  = new Criteria(Column.getColumn("AUDAlertProfile", "ALERT_PROFILE_NAME"),map.get("ALERT_PROFILE_NAME"),0); 
				finalCriteria  = crit.and(new Criteria(Column.getColumn("AUDPrinterAlertCriteria","DOMAIN_NAME"), map.get("DOMAIN_NAME"), 0)); 
			}
			
			// IS_ENABLED true is always required, either added with AND to the name and domain
			// filter or used alone when the map is null.
			finalCriteria = finalCriteria != null ? finalCriteria.and(new Criteria(Column.getColumn("AUDAlertProfile", "IS_ENABLED"), true, 0)) : new Criteria(Column.getColumn("AUDAlertProfile", "IS_ENABLED"), true, 0); 
            sq.setCriteria(finalCriteria);
            sq.addSelectColumn(Column.getColumn("AUDAlertProfile", "*")); 
            sq.addSelectColumn(Column.getColumn("AUDPrinterAlertCriteria", "*")); 
 			dataObject = CommonUtil.getPersistence().get(sq);
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return dataObject;
	}
}
