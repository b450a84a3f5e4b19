package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSManager;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

/**
 * Builds sub-report tables for a single file-system object from the folder permissions read
 * through ADHandler.
 */
public class SubReportHandler
{
		
	/**
	 * Builds the sub-report tabs (permissions, auditing and general folder
	 * attributes) for a file object and sends them back as a JSON response.
	 */
	public void getFileObjectDetails(HttpServletRequest request, HttpServletResponse response) throws Exception	{
		
		// These steps run outside the try blocks, so a missing JSONString parameter or inputParams
		// object propagates to the caller.
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
		JSONObject reportInputParams = null;
		reportInputParams = reportReqData.getJSONObject("inputParams");
		Properties inputParamsProp = getNavigationInfo(reportInputParams);
		String uncPath = reportInputParams.optString("uncPath");
		String domainName = reportReqData.optString("domainName");
		String[] daclKeys = {"trustee","permission","aceType","appliesTo","isInherited"};
		String[] daclKeyStrings = {"SECURITY_PRINCIPAL","PERMISSION","ACE_TYPE","APPLIES_TO","INHERITED_ACE","ACL"};
		String[] alKeys = {"uncPath", "owner", "size", "ct","lat","lwt"};
		String[] alKeyStrings = {"adap.FolderAttributes.uncPath", "adap.FolderAttributes.owner", "adap.FolderAttributes.size", "adap.FolderAttributes.ct","adap.FolderAttributes.lat","adap.FolderAttributes.lwt"};
		String table_SystemParams = "SystemParams";
		String col_ParamName = "PARAM_NAME";
		String col_ParamValue = "PARAM_VALUE";
		String message = "No Data Available";
		try	{
			// Java's "'\\\\" is a quote followed by two backslashes, and +2 keeps the second
			// backslash, so one more is prepended. For example 'x'\\srv\share\a.txt' becomes
			// \\srv\share\a.txt before the quote is cut off below.
			uncPath = "\\"+uncPath.substring(uncPath.indexOf("'\\\\")+2);
			// Everything from the last quote onward is dropped. Without a quote, lastIndexOf gives
			// -1, substring throws, and the outer catch ends the request with no response.
			uncPath=uncPath.substring(0, uncPath.lastIndexOf("'"));
			Hashtable<String,Object> ht = null;
			try
			{
				String serverName = null;
				// For a workgroup the server name is the first path segment, e.g.
				// \\srv\share\a.txt gives srv. A path with no backslash after the server throws
				// here and falls into the inner catch.
				if(domainName.equalsIgnoreCase("WorkGroup")){
					String tempVar = uncPath.replace("\\\\","");
					serverName = tempVar.substring(0, tempVar.indexOf("\\"));
					ht = ADHandler.getFolderPermissions(uncPath,domainName,serverName);
				}else if(!CDSManager.getInstance().isCloud(domainName)){
					ht = ADHandler.getFolderPermissions(uncPath,domainName,serverName);
				}
			}
			catch(Exception ex)	{
				if(ex.getMessage() !=null)
				{
					message = ex.getMessage();
				}
				ex.printStackTrace();
			}
			ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
			//Permission Tab - Column List
			String uvhString = "AUDCVConfig:cv_id:15036";
			Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
			ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);
			
			HashMap<String, Object> tabMap = new HashMap<String, Object>();
			// Each tab gets its own copy of the navigation properties, so tab-specific entries do
			// not leak into the other tabs.
			Properties daclInputParams = (Properties) inputParamsProp.clone();
			// The permission and auditing tabs share the column list of cvId and differ only in
			// this 1/2 value and in their ids.
			daclInputParams.put("cvId",1); 
			daclInputParams.put("tabId","tabId_1_"+cvId);
			daclInputParams.put("tabIdh","#tabId_1_"+cvId);
			daclInputParams.put("tabName","tabName_1_"+cvId);
			daclInputParams.put("tabDisplayName",rb.getString("adap.PermissionChanges.Permission"));
			
			ArrayList<HashMap<String, Object>> rowList = new ArrayList<HashMap<String, Object>>();
			String configuredDomain = domainName;
			if(ht != null && ht.get("dacl") != null)	{
				ArrayList<Properties> daclList = (ArrayList<Properties>)ht.get("dacl");
				for(Properties props : daclList)	{
					HashMap<String, Object> rowMap = new HashMap<String, Object>();
					ArrayList<HashMap<String, Object>> columnList = new ArrayList<HashMap<String, Object>>();
					HashMap<String, Object> columnMap = new HashMap<String, Object>();
					
					// The trustee is a SID, resolved to a name within the request's domain.
					String name = ADAPObjectCacheAPI.getInstance().getObjectAttrFromSID(configuredDomain, props.getProperty(daclKeys[0]), "NAME", null, null, "false", null, null);
					columnMap.put("isData", true);
					columnMap.put("visible", true);
					columnMap.put("columnValue",name);
					columnMap.put("escapehtml", true);		          
					columnMap.put("columnalias", daclKeyStrings[0]);
					columnList.add(columnMap);
					
					
					// The permission property holds comma-separated resource keys. Each is
					// translated and appended after a space, so dValue starts with a space.
					StringTokenizer dst = new StringTokenizer(props.getProperty(daclKeys[1]),",");
					String dValue="";
					String dTrimValue=null;
					while(dst.hasMoreTokens())	{
						dValue =dValue+" "+rb.getString(dst.nextToken());
						// Once the text passes 25 characters the shown value is its first 24
						// characters plus "...". Later tokens do not change the visible prefix,
						// and the full text goes to the hover.
						if(dValue.length()>25)
						{
							dTrimValue = dValue.substring(0, 24)+"...";
						}
						
					}
					if(dTrimValue==null){
						
						dTrimValue=dValue;
					}
					HashMap<String, Object> columnMap2 = new HashMap<String, Object>();
					columnMap2.put("isTrimText", true);
					columnMap2.put("visible", true);
					columnMap2.put("columnValue",dTrimValue);
					columnMap2.put("escapehtml", true);		          
					columnMap2.put("columnalias", daclKeyStrings[1]);
					columnMap2.put("columnHover", dValue);
					columnList.add(columnMap2);
					
					// Columns 2 to 4 hold resource keys for the ACE type, the scope and the
					// inherited flag, so each one is translated.
					for(int c=2;c<5;c++)
					{
						HashMap<String, Object> columnMap3 = new HashMap<String, Object>();
						columnMap3.put("isData", true);
						columnMap3.put("visible", true);
						columnMap3.put("columnValue",rb.getString(props.getProperty(daclKeys[c])));
						columnMap3.put("escapehtml", true);		          
						columnMap3.put("columnalias", daclKeyStrings[c]);
						columnList.add(columnMap3);
					}
					rowMap.put("columnValues",columnList);
					rowList.add(rowMap);
				}
			}
			// The message is either the default text or the exception text from the permission
			// lookup.
			if(rowList.isEmpty())	{
				daclInputParams.put("emptyTableMessage", message);
			}
			HashMap<String, Object> tableData = new HashMap<String, Object>();
			tableData.put("tableDataList", rowList);
			tableData.put("tableColumnList", tableAllColumnList);
			
			tabMap.put("tabData", tableData);
			tabMap.put("tabInputParams", daclInputParams);
			tabList.add(tabMap);
			
			//Auditing tab
			HashMap<String, Object> tabMap2 = new HashMap<String, Object>();
			Properties saclInputParams = (Properties) inputParamsProp.clone();
			saclInputParams.put("cvId",2); 
			saclInputParams.put("tabId","tabId_2_"+cvId);
			saclInputParams.put("tabName","tabName_2_"+cvId);
			saclInputParams.put("tabIdh","#tabId_2_"+cvId);
			saclInputParams.put("tabDisplayName",rb.getString("adap_common.auditing"));
			ArrayList<HashMap<String, Object>> rowList2 = new ArrayList<HashMap<String, Object>>();
			if(ht != null && ht.get("sacl") != null)	{
				ArrayList saclList =(ArrayList)ht.get("sacl");
				for(Object obj : saclList)	{
					Properties props = (Properties) obj;
					HashMap<String, Object> rowMap2 = new HashMap<String, Object>();
					ArrayList<HashMap<String, Object>> columnList2 = new ArrayList<HashMap<String, Object>>();
					
					HashMap<String, Object> columnMap = new HashMap<String, Object>();
					String name = ADAPObjectCacheAPI.getInstance().getObjectAttrFromSID(configuredDomain, props.getProperty(daclKeys[0]), "NAME", null, null, "false", null, null);
					columnMap.put("isData", true);
					columnMap.put("visible", true);
					columnMap.put("columnValue",name);
					columnMap.put("escapehtml", true);		          
					columnMap.put("columnalias", daclKeyStrings[0]);
					columnList2.add(columnMap);
									
					// Audit entries use the same keys and column layout as the permission entries.
					StringTokenizer dst = new StringTokenizer(props.getProperty(daclKeys[1]),",");
					String dValue="";
					String dTrimValue=null;
					while(dst.hasMoreTokens())	{
						dValue =dValue+" "+rb.getString(dst.nextToken());
						if(dValue.length()>25)
						{
							dTrimValue = dValue.substring(0, 24)+"...";
						}
						
					}
					if(dTrimValue==null){
						
						dTrimValue=dValue;
					}
					HashMap<String, Object> columnMap2 = new HashMap<String, Object>();
					columnMap2.put("isTrimText",true);
					columnMap2.put("visible",true);
					columnMap2.put("columnValue",dTrimValue);
					columnMap2.put("escapehtml",true);		          
					columnMap2.put("columnHover", dValue);
					columnMap2.put("columnalias", daclKeyStrings[1]);
					columnList2.add(columnMap2);
					
					for(int c=2;c<5;c++)
					{
						HashMap<String, Object> columnMap3 = new HashMap<String, Object>();
						columnMap3.put("isData", true);
						columnMap3.put("visible", true);
						columnMap3.put("columnValue",rb.getString(props.getProperty(daclKeys[c])));
						columnMap3.put("escapehtml", true);		          
						columnMap3.put("columnalias", daclKeyStrings[c]);
						columnList2.add(columnMap3);
					}
					
					rowMap2.put("columnValues",columnList2);
					rowList2.add(rowMap2);
				}
			}
			if(rowList2.isEmpty())	{
				saclInputParams.put("emptyTableMessage", message);
			}
			HashMap<String, Object> tableData2 = new HashMap<String, Object>();
			tableData2.put("tableDataList", rowList2);
			tableData2.put("tableColumnList", tableAllColumnList);
			tabMap2.put("tabData", tableData2);
			tabMap2.put("tabInputParams", saclInputParams);
			tabList.add(tabMap2);
			
			//General tab
			//File Attributes tab - Column List
			String uvhString2 = "AUDCVConfig:cv_id:15035";
			Long cvId2 = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString2);
			
			HashMap<String, Object> tabMap3 = new HashMap<String, Object>();
			ArrayList<HashMap<String, Object>> rowList3 = new ArrayList<HashMap<String, Object>>();
			Properties genInputParams = (Properties) inputParamsProp.clone();
			genInputParams.put("cvId",cvId2);
			genInputParams.put("tabId","tabId_"+cvId2);
			genInputParams.put("tabIdh","#tabId_"+cvId2);
			genInputParams.put("tabName","tabName_"+cvId2);
			genInputParams.put("tabDisplayName",rb.getString("adap.FolderAttributes.General"));
			ArrayList<HashMap<String, Object>> tableAllColumnList2 = ReportUtil.getInstance().getVisibleColumnList(cvId2, true, true, true, null, null, rb);
			// Attribute rows are built only when a dacl was returned, even though they read other
			// keys of ht.
			if(ht != null && ht.get("dacl") != null) {
				// The index selects both the key in alKeys/alKeyStrings and the switch case, so
				// the two arrays must keep this order.
				for(int c=0;c<6;c++)
				{
					HashMap<String, Object> rowMap2 = new HashMap<String, Object>();
					ArrayList<HashMap<String, Object>> columnList2 = new ArrayList<HashMap<String, Object>>();
					String key = rb.getString(alKeyStrings[c]);
					Object value = ht.get(alKeys[c]);
					
					switch(c)	{
						case 0:
							String uncPath1 = (String) value;
							// Paths longer than 25 characters are cut to 24 plus "...", and the
							// full path goes to the hover.
							if(uncPath1.length()>25){
								uncPath1 = uncPath1.substring(0, 24)+"...";
							}
							HashMap<String, Object> columnMap=new HashMap<String, Object>();
							columnMap.put("isData", true);
							columnMap.put("visible", true);
							columnMap.put("columnValue",key);
							columnMap.put("escapehtml", true);		          
							columnMap.put("columnalias", "NAME");
							HashMap<String, Object> columnMap1=new HashMap<String, Object>();
							columnMap1.put("isTrimText", true);
							columnMap1.put("visible", true);
							columnMap1.put("columnValue",uncPath1);
							columnMap1.put("escapehtml", true);		          
							columnMap1.put("columnHover", value);
							columnMap1.put("columnalias", "VALUE");
							columnList2.add(columnMap);
							columnList2.add(columnMap1);
							break;
						
						case 1:
							String sidString= (String) value;
							ADAPObjectCacheAPI.getInstance().getObjectAttrFromSID(configuredDomain, sidString, "NAME", null, null, "false", null, null);
							HashMap<String, Object> columnMap2 = new HashMap<String, Object>();
							columnMap2.put("isData", true);
							columnMap2.put("visible", true);
							columnMap2.put("columnValue",key);
							columnMap2.put("escapehtml", true);
							columnMap2.put("columnalias", "NAME");
							HashMap<String, Object> columnMap3 = new HashMap<String, Object>();
							columnMap3.put("isData", true);
							columnMap3.put("visible", true);
							columnMap3.put("columnValue",value);
							columnMap3.put("escapehtml", true);
							columnMap3.put("columnalias", "VALUE");
							columnList2.add(columnMap2);
							columnList2.add(columnMap3);
							break;
						case 2:
							Double fSize = Double.parseDouble((String) value);
							
							// split takes a regex, so "\\\\" splits on a single backslash. A last
							// segment without a dot is taken to be a folder.
							String sparr[] = uncPath.split("\\\\");
							if(!sparr[sparr.length-1].contains(".")){
								//It is a folder so we will not display it.
								continue;
							}
							
							// For example 2048 bytes is shown as "2.000 KB (2048 bytes)".
							fSize = fSize/1024;
							value = String.format("%.3f",fSize)+" KB ("+ht.get(alKeys[c])+" bytes)";
							HashMap<String,Object> columnMap4 = new HashMap<String, Object>();
							columnMap4.put("isData", true);
							columnMap4.put("visible", true);
							columnMap4.put("columnValue",key);
							columnMap4.put("escapehtml", true);
							columnMap4.put("columnalias", "NAME");
							HashMap<String,Object> columnMap5 = new HashMap<String, Object>();
							columnMap5.put("isData", true);
							columnMap5.put("visible", true);
							columnMap5.put("columnValue",value);
							columnMap5.put("escapehtml", true);
							columnMap5.put("columnalias", "VALUE");
							columnList2.add(columnMap4);
							columnList2.add(columnMap5);
							break;
						case 3:
						case 4:
						case 5:
							// The pattern is DATE_FORMAT + " , " + TIME_FORMAT when both are set.
							// Each part falls back independently, to "yyyy-MM-dd " and "HH:mm:ss
							// ".
							String dateFormat = "";
							// The three settings are read again for each of the three time rows.
							DataObject dateFormatDO = CommonUtil.getPersistence().get(table_SystemParams,new Criteria(Column.getColumn(table_SystemParams,col_ParamName),"DATE_FORMAT",0));
							if(!dateFormatDO.isEmpty())
							{
								dateFormat = (String)dateFormatDO.getFirstRow(table_SystemParams).get(col_ParamValue)+" , ";
							}
							else
							{
								dateFormat = "yyyy-MM-dd ";
							}
							dateFormatDO = CommonUtil.getPersistence().get(table_SystemParams,new Criteria(Column.getColumn(table_SystemParams,col_ParamName),"TIME_FORMAT",0));
							if(!dateFormatDO.isEmpty())
							{
								dateFormat = dateFormat+(String)dateFormatDO.getFirstRow(table_SystemParams).get(col_ParamValue);
							}
							else
							{
								dateFormat = dateFormat+"HH:mm:ss ";
							}
							dateFormatDO = CommonUtil.getPersistence().get(table_SystemParams,new Criteria(Column.getColumn(table_SystemParams,col_ParamName),"TIMEZONE_ID",0));
							SimpleDateFormat sdfDate = new SimpleDateFormat(dateFormat); //initialize the dateformat based on the admin set format
							if(!dateFormatDO.isEmpty())
							{
								sdfDate.setTimeZone(TimeZone.getTimeZone((String)dateFormatDO.getFirstRow(table_SystemParams).get(col_ParamValue)));
							}
							else
							{
								// Without a TIMEZONE_ID row, times are shown in GMT.
								sdfDate.setTimeZone(TimeZone.getTimeZone("GMT"));
							}
							// The stored times are in seconds. With the default pattern and zone,
							// "60" becomes 1970-01-01 00:01:00.
							Date d1 = new Date(Long.parseLong((String)value)*1000);
							value = sdfDate.format(d1);	
							
							HashMap<String,Object> columnMap6 = new HashMap<String, Object>();
							columnMap6.put("isData", true);
							columnMap6.put("visible", true);
							columnMap6.put("columnValue",key);
							columnMap6.put("escapehtml", true);
							columnMap6.put("columnalias", "NAME");
							HashMap<String,Object> columnMap7 = new HashMap<String, Object>();
							columnMap7.put("isData", true);
							columnMap7.put("visible", true);
							columnMap7.put("columnValue",value);
							columnMap7.put("escapehtml", true);
							columnMap7.put("columnalias", "VALUE");
							columnList2.add(columnMap6);
							columnList2.add(columnMap7);
							break;
						default:
							break;
					}
					rowMap2.put("columnValues",columnList2);
					rowList3.add(rowMap2);
				}
			}
		
			if(rowList3.isEmpty())	{
				genInputParams.put("emptyTableMessage", message);
			}
			HashMap<String, Object> tableData3 = new HashMap<String, Object>();
			tableData3.put("tableDataList", rowList3);
			tableData3.put("tableColumnList", tableAllColumnList2);
			tabMap3.put("tabData", tableData3);
			tabMap3.put("tabInputParams", genInputParams);
			tabList.add(tabMap3);

			// Tabs are listed in a fixed order: permissions, auditing, general.
			HashMap<String, Object> returnListMap = new HashMap<String, Object>();
			returnListMap.put("subReportList", tabList);
			
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<Object, Object>(returnListMap)));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
