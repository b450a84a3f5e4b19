/*
 * Serves printer data for print servers from the ADSMPrinterGeneralDetails table and refills that
 * table from the directory through ADHandler and PrintHandler when it is empty or a refresh is
 * requested. It also starts or restarts printer listener threads and copies printer-log read
 * status into maps supplied by callers. Most failures are printed and turned into empty, null or
 * zero results rather than thrown, so callers must check for these. The singleton returned by
 * getInstance holds no state; getPrinterNames, getSharesForServer and getShareRows are instance
 * methods, and the rest are static.
 */
package com.adventnet.sym.adsm.auditing.server.printAudit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.auditing.server.util.NonSecurityLogUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PrintSystemAPI {
	 /**
	  * Lazily created singleton, assigned under the class lock in getInstance.
	  */
	 private static PrintSystemAPI api = null;
	 private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	    private static Logger logger = Logger.getLogger("ReportLogger");
	    public static PrintSystemAPI getInstance() {

	        // Locking on the class stops two first callers from each creating an instance.
	        synchronized (PrintSystemAPI.class) {
	            if (api == null) {
	                api = new PrintSystemAPI();
	            }
	        }
	        return api;
	    }
	 private PrintSystemAPI() {
	        
	    }
	 
	 /**
	  * Returns the "printers" list from ADHandler.GetPrinterNames, or an empty list when the
	  * result is null or empty or the call throws.
	  */
	 public ArrayList<Row> getPrinterNames(String domainName, String computerName, String refresh) {

	        ArrayList shareList = new ArrayList<Hashtable<String, Object>>();
	        try {
	        	Properties shareProperties = ADHandler.GetPrinterNames(domainName, computerName);
	            if (shareProperties != null && !shareProperties.isEmpty()) {
	                shareList = (ArrayList) shareProperties.get("printers");
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return shareList;
	    }
	 
	 /**
	     * This method will return the shares under particular server. First the Shares are retrieved from the database. If there are no shares
	     * under this computer then that is retrieved from the active directory.
	     *
	     */
	    public Hashtable<String, Object> getSharesForServer(HashMap params, HashMap shareMap, String searchString, Integer count) {
	        Hashtable<String, Object> result = new Hashtable<String, Object>();
	        ArrayList<Row> shareList = new ArrayList<Row>();
	        String message = null;
	        String errorCode = "";
	        String shareAction = "";
	        try {
	            boolean isSearch = false;
	            
	            SelectQuery query = new SelectQueryImpl(Table.getTable("ADSMPrinterGeneralDetails"));
	            Column column = Column.getColumn("ADSMPrinterGeneralDetails", "*");
	            query.addSelectColumn(column);
	            // Hosts are matched with a leading double backslash, so HOST_NAME PS01 matches a
	            // HOST_COMPUTER value of \\PS01.
	            Criteria criteria = new Criteria(Column.getColumn("ADSMPrinterGeneralDetails", "HOST_COMPUTER"), "\\\\" + (String) shareMap.get("HOST_NAME"), 0);
	            
	            if (searchString != null && !"".equalsIgnoreCase(searchString)) {
	                // A non-empty search string filters PRINTER_NAME with comparator 18 and marks
	                // the request as a search, which later blocks the directory reload.
	                Criteria criteria1 = new Criteria(Column.getColumn("ADSMPrinterGeneralDetails", "PRINTER_NAME"), searchString, 18, false);
	                criteria = criteria.and(criteria1);
	                isSearch = true;
	            }
	            logger.log(Level.INFO, "SHARE_ACTION is:" + (String) shareMap.get("SHARE_ACTION"));
	            // For ADD or MODIFY, the printers PrintHandler returns for HOST_GUID narrow the
	            // rows: ADD uses comparator 9 and MODIFY uses comparator 8 against that list.
	            // shareAction is set only when that list is non-empty.
	            if (((String) shareMap.get("SHARE_ACTION")).equalsIgnoreCase("ADD") || ((String) shareMap.get("SHARE_ACTION")).equalsIgnoreCase("MODIFY")) {
	                ArrayList conShareList = PrintHandler.getPrinters((String) shareMap.get("HOST_GUID"));
	                if (!conShareList.isEmpty()) {
	                    Criteria criteria2 = new Criteria(Column.getColumn("ADSMPrinterGeneralDetails", "PRINTER_NAME"), conShareList.toArray(new String[conShareList.size()]), ((String) shareMap.get("SHARE_ACTION")).equalsIgnoreCase("ADD") ? 9 : 8, false);
	                    criteria = criteria.and(criteria2);
	                    shareAction = (String) shareMap.get("SHARE_ACTION");
	                }
	            }

	            query.setCriteria(criteria);

	            // Shrinks the page when the window runs past count. For example, FROM_INDEX 21 and
	            // RANGE 10 give a top of 30; with count 25 the range becomes 25 % 10 = 5, so
	            // Range(21, 5) fetches the last five rows.
	            if (params != null && !params.isEmpty()) {
	                Integer fromIndex = (Integer) params.get("FROM_INDEX");
	                Integer range = (Integer) params.get("RANGE");
	                Integer innerTopVal = fromIndex - 1 + range;
	                if (count > 0 && count < innerTopVal) {
	                    range = (count % range);
	                }
	                Range rangeObj = new Range(fromIndex, range);
	                query.setRange(rangeObj);
	            }
	            query.addSortColumn(new SortColumn(Column.getColumn("ADSMPrinterGeneralDetails", "PRINTER_NAME"), true));
	            DataObject dataObject = CommonUtil.getPersistence().get(query);
	            try{
	            	// Reloads from the directory only when this is not a search and either nothing
	            	// was found for a non-ADD action or REFRESH is "true". shareAction starts as
	            	// "", so an unset action counts as non-ADD. If the directory returns an
	            	// errorCode, the stored rows are kept. Otherwise the table is updated and the
	            	// same query runs again, so filters and paging apply to the new rows.
	            	if (!isSearch && ((dataObject.isEmpty() && (shareAction != null && !shareAction.equalsIgnoreCase("ADD")))  || ((String) shareMap.get("REFRESH")).equals("true"))) {
	            		String domainName = (String) shareMap.get("DOMAIN_NAME");
	            		Properties shareProperties = ADHandler.GetPrinterNames(domainName, (String) shareMap.get("HOST_NAME")); 
	            		if (shareProperties.get("errorCode") != null) {
	            			errorCode = (String) shareProperties.get("errorCode");
	            		} else {
	            			dataObject = PrintHandler.updateSharesForServer(domainName, shareProperties, (String) shareMap.get("HOST_NAME"));
	            			dataObject = CommonUtil.getPersistence().get(query);
	            		}
	            	}
	            }
	            catch(Exception ex){
	        		ex.printStackTrace();
	        		message = ex.getMessage();
	        	}

	            Iterator iterator = dataObject.getRows("ADSMPrinterGeneralDetails");
	            while (iterator.hasNext()) {
	                Row shareRow = (Row) iterator.next();
	                shareList.add(shareRow);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            message = e.getMessage();
	        }
	        // An errorCode replaces any exception text under "message"; "printers" is present in
	        // both branches, though it may be empty.
	        if (message != null) {
	            result.put("message", message);
	        }
	        if (!errorCode.equalsIgnoreCase("")) {
	            result.put("errorCode", errorCode);
	            result.put("message", errorCode);
	            result.put("printers", shareList);
	        } else {
	            result.put("printers", shareList);
	        }

	        return result;
	    }
		
		/**
		 * Returns an iterator over the stored rows for the selected printer names on one host and
		 * domain, or null when none match or the query fails. Names are escaped for MSSQL first
		 * when that is the database server.
		 */
		public Iterator getShareRows(String domainName, ArrayList selectedSharesList, String objClassName, String machineName) throws Exception 
		{
			Iterator itSelectedPrinters = null;
			try 
		    {
		    	String [] selectedPrinters = new String[selectedSharesList.size()];
		    	String dbName = CommonUtil.getDBServerName();
	            for (int k = 0; k < selectedSharesList.size(); k++) 
	            {
	                String selectedShareName = (String) selectedSharesList.get(k);
	                logger.log(Level.INFO, "selectedShareName in FileSystemAPI " + selectedShareName);
	                if (dbName.equalsIgnoreCase("mssql")) 
	                {
	                	selectedShareName = EscapeUtil.escSplCharsAsMSSQL(selectedShareName);
	                }
	                selectedPrinters[k] = selectedShareName;
	            }

	            String tableName = "ADSMPrinterGeneralDetails";
	            // A row must meet all three conditions: its name is in the selected list, and
	            // HOST_COMPUTER and DOMAIN_NAME match exactly.
	            Criteria crit = new Criteria(Column.getColumn(tableName, "PRINTER_NAME"), selectedPrinters, 8);
	            Criteria crit1 = new Criteria(Column.getColumn(tableName, "HOST_COMPUTER"), machineName, 0);
	            Criteria crit2 = new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"), domainName, 0);
	            crit = crit.and(crit1);
	            crit = crit.and(crit2);
	            DataObject dataObj = CommonUtil.getPersistence().get(tableName, crit);
	            if(!dataObj.isEmpty())
	            {
	            	itSelectedPrinters = dataObj.getRows(tableName);
	            }
		    }
		    catch(Exception e)
		    {
		    	e.printStackTrace();
		    }
		    return itSelectedPrinters;
		}
		
		/**
	     * Get the number of shares for a server
	     *
	     * @param hostName name of the host computer
	     * @return the number of printers stored for the host
	     */
	    public static int getSharesCount(String hostName) {
	        // Single quotes are doubled, so O'Neil becomes 'O''Neil' in the SQL text;
	        // String.valueOf turns a null host into the text null instead of throwing.
	        String query = "SELECT COUNT(*) FROM ADSMPrinterGeneralDetails WHERE HOST_COMPUTER='" + String.valueOf(hostName).replace("'", "''") + "'";
	        int count = QueryUtil.getRowsCount(query);
	        return count;
	    }

	    /**
	     * Get the number of shares for a server, based on the search criteria.
	     * @param params holds HOST_NAME and DOMAIN_NAME
	     * @param searchPattern LIKE pattern for the printer name, or null for all printers
	     * @return the number of matching printers
	     */
	    public static int getSharesCount(HashMap params, String searchPattern) throws Exception {
	        // When the host has no stored printers, its shares are fetched through
	        // ADHandler.getSharesForServer and saved first; failures in this step are not caught
	        // and reach the caller.
	        if (getSharesCount((String) params.get("HOST_NAME")) == 0) {
	        	String domainName = (String) params.get("DOMAIN_NAME");
	        	Properties shareProperties = ADHandler.getSharesForServer(domainName, (String) params.get("HOST_NAME"));
                PrintHandler.updateSharesForServer(domainName, shareProperties, (String) params.get("HOST_NAME"));
	        }
	        String query = "SELECT COUNT(*) FROM ADSMPrinterGeneralDetails WHERE HOST_COMPUTER=${hostName} AND PRINTER_NAME LIKE '${SCRITERIA}'";
	        int count = 0;
	        try {
	            // A null pattern removes the LIKE clause, so every printer on the host is counted;
	            // otherwise quotes in the pattern are doubled. Query errors leave the count at 0.
	            if (searchPattern != null) {
	                query = query.replace("${SCRITERIA}", searchPattern.replace("'", "''"));
	            } else {
	                query = query.replace("AND PRINTER_NAME LIKE '${SCRITERIA}'", "");
	            }
	            query = query.replace("${hostName}", "'" + String.valueOf((String) params.get("HOST_NAME")).replace("'", "''") + "'");
	            count = QueryUtil.getRowsCount(query);
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
	        return count;

	    }
		
		 /**
		  * Loads the rows whose columnName value is among shareIds, using comparator 8; returns
		  * null if the lookup throws.
		  */
		 public static DataObject getShareDO(Object[] shareIds, String columnName) 
		    {
		        DataObject dataObject = null;
		        try 
		        {
		            Criteria criteria = new Criteria(Column.getColumn("ADSMPrinterGeneralDetails", columnName), shareIds, 8);
		            dataObject = CommonUtil.getPersistence().get("ADSMPrinterGeneralDetails", criteria);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }

		        return dataObject;
		    }
		 
		 /**
		  * Walks the printer-log computer rows, filtered by resourceId; the scheduled task passes
		  * null. A host qualifies only if it passes the print-server machine-type check, has fetch
		  * mode 5 and is not a server agent. For such a host, a listener thread is started if none
		  * is running, otherwise the running one is restarted, and then a success status is
		  * posted. Each row has its own catch, so one bad host does not end the loop.
		  */
		 public static void startThread(String resourceId){
				try {
					 DataObject dObj = NonSecurityLogUtil.getDataObject(null, null, resourceId,NonSecurityLogUtil.PRINTER_LOG_ID);
					  if(!dObj.isEmpty()){
							  Iterator<Row> eventRows = dObj.getRows("AUDNonSecurityLogEventRead", (Criteria)null);
							  while(eventRows.hasNext()){
									 try{
										  Row row = eventRows.next();
										  
										  
										  Integer compId = (Integer)row.get("COMPUTER_ID");
										  // The computer row is found by COMPUTER_ID in the same
										  // DataObject; its DOMAIN_NAME and OBJECT_GUID feed every
										  // lookup below.
										  Row compRow = dObj.getRow("AUDNonSecurityLogComputers", new Criteria(Column.getColumn("AUDNonSecurityLogComputers", "COMPUTER_ID"), compId, 0));
										  String machineName = (String)compRow.get("DOMAIN_NAME");
										  String resId = (String)compRow.get("OBJECT_GUID");
										  
										  HashMap<String,String> psDetails = PrinterEventUtil.getPrintServerDetails(resId);
										  String hostName = psDetails.get("NAME");
										  
										  //Only handle computers of the print server machine type
										  Long mcType = PrinterEventUtil.getPSMachineType(hostName,machineName);
										  if (MachineTypeUtil.checkMachineTypeExists(mcType,Arrays.asList(new Long[]{68719476736L}))) {
										
												boolean availableThread = PrinterListenerThread.getRunningStatus(hostName,machineName);
												Integer eventFetchMode = PrinterEventUtil.getPrintFetchMode(hostName, machineName);
												if(eventFetchMode.intValue()==5 && !EventDataUtil.isServerAgent(null,machineName,resId)){
													if(!availableThread){
														PrintHandler.startThread(hostName, machineName,resId);
													}
													else{
														PrinterListenerThread.restart(hostName, machineName);
	
													}
													PrinterEventUtil.updateStatusMessage(rb.getString("adap.common.text.status_msg.success"),machineName,hostName);//No i18n
												}
											  }
									}catch(Exception e){
										 e.printStackTrace();
									}
								}
						  }
				 }
				catch(Exception ex){
					  ex.printStackTrace();
				}
			}
		 
		 /**
		  * Copies read status from the first printer-log event-read row for the map's DOMAIN_NAME
		  * and OBJECT_GUID into PRINTER_* keys. It also adds EVENT_FETCH_MODE when
		  * AudPrinterDetails has a row. Nothing is added when no event-read row exists, and errors
		  * are printed.
		  */
		 public static void fillPrintServerDetails(Properties msProps){
			  try{
					DataObject dObj = NonSecurityLogUtil.getDataObject((String)msProps.get("DOMAIN_NAME"), null, (String)msProps.get("OBJECT_GUID"),NonSecurityLogUtil.PRINTER_LOG_ID);
					if(dObj!=null && !dObj.isEmpty()){
						Row row = dObj.getFirstRow("AUDNonSecurityLogEventRead");
						if(row!=null){				
							// A null MESSAGE is stored as "-".
							String msg = row.get("MESSAGE")!=null?(String)row.get("MESSAGE"):"-";
							msProps.put("PRINTER_MESSAGE", msg);//No I18N
							msProps.put("PRINTER_EVENT_READ", row.get("EVENT_READ"));
							msProps.put("PRINTER_RECENT_EVENT_TIME", row.get("RECENT_EVENT_TIME"));
							msProps.put("PRINTER_TIME_READ", row.get("TIME_READ"));
							Criteria criteria = new Criteria(Column.getColumn("AudPrinterDetails", "OBJECT_GUID"), (String)msProps.get("OBJECT_GUID"), 0);//No I18N
							DataObject printerDObj = CommonUtil.getPersistence().get("AudPrinterDetails", criteria);//No I18N
							if(printerDObj!=null && !printerDObj.isEmpty()){
								Row r = printerDObj.getFirstRow("AudPrinterDetails");//No I18N
								msProps.put("PRINTER_EVENT_FETCH_MODE", r.get("EVENT_FETCH_MODE"));//No I18N
							}
						}
					}
				} catch(Exception e){
					e.printStackTrace();
				}
		 }
		 
		 /**
		  * Performs the same lookups and writes the same keys as the Properties overload, but into
		  * a HashMap.
		  */
		 public static void fillPrintServerDetails(HashMap<String,Object> msProps){
			  try{
					DataObject dObj = NonSecurityLogUtil.getDataObject((String)msProps.get("DOMAIN_NAME"), null, (String)msProps.get("OBJECT_GUID"),NonSecurityLogUtil.PRINTER_LOG_ID);
					if(dObj!=null && !dObj.isEmpty()){
						Row row = dObj.getFirstRow("AUDNonSecurityLogEventRead");
						if(row!=null){				
							String msg = row.get("MESSAGE")!=null?(String)row.get("MESSAGE"):"-";
							msProps.put("PRINTER_MESSAGE", msg);//No I18N
							msProps.put("PRINTER_EVENT_READ", row.get("EVENT_READ"));
							msProps.put("PRINTER_RECENT_EVENT_TIME", row.get("RECENT_EVENT_TIME"));
							msProps.put("PRINTER_TIME_READ", row.get("TIME_READ"));
							Criteria criteria = new Criteria(Column.getColumn("AudPrinterDetails", "OBJECT_GUID"), (String)msProps.get("OBJECT_GUID"), 0);//No I18N
							DataObject printerDObj = CommonUtil.getPersistence().get("AudPrinterDetails", criteria);//No I18N
							if(printerDObj!=null && !printerDObj.isEmpty()){
								Row r = printerDObj.getFirstRow("AudPrinterDetails");//No I18N
								msProps.put("PRINTER_EVENT_FETCH_MODE", r.get("EVENT_FETCH_MODE"));//No I18N
							}
						}
					}
				} catch(Exception e){
					e.printStackTrace();
				}
		 }
}
