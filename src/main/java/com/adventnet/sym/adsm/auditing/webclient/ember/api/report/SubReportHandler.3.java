package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ObjectAttributeDetails;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

public class SubReportHandler {

	public void getObjectDetails(HttpServletRequest request, HttpServletResponse response) throws Exception{
		Properties objectProps=null;
		String msgTxt= null;
		try {
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject reportInputParams = reportReqData.getJSONObject("inputParams");
			
			String domainName = (String) reportReqData.optString("domainName");
			if (domainName == null) {
				response.sendError(401);
				throw new Exception("ACCESS DENIED");
			}
			String sid = (String) reportInputParams.optString("accountSid");
			reportInputParams.put("hideTopDivider", true);
			reportInputParams.put("hideBorder", true);
			reportInputParams.put("hideTableOptions", true);
			reportInputParams.put("miniTable", true);
			
			try {
				objectProps = ObjectAttributeDetails.getInstance().getObjectDetailsFromSID(domainName, sid, (Long) 1l, "SID_STRING", "user");
			} catch (Exception ex) {
				msgTxt = ex.getMessage();
				ex.printStackTrace();
			}			
			
			ArrayList<HashMap<String, Object>> subReportList = new ArrayList<HashMap<String, Object>>();
			
			if (objectProps != null && !objectProps.isEmpty()) {	
				String[] pathKeys = new String[] {"adap.ObjectDetails.view_props.user.heading.user_details",
						"adap.ObjectDetails.view_props.common.heading.contact_details",
						"adap.ObjectDetails.view_props.user.heading.exch_server_details", 
						"adap.ObjectDetails.view_props.common.heading.object_details",
						"adap.ObjectDetails.view_props.user.heading.terminal_server_details", 
						"adap.ObjectDetails.view_props.user.heading.account_details"};	
	 			
				String uvhString = "AUDCVConfig:cv_id:15034";
		    	Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig",uvhString);		    	
		    	Criteria crit = new Criteria( Column.getColumn( "AUDTableViewConfig", "CV_ID" ),cvId, 0 );
				DataObject dataObject = CommonUtil.getPersistence().get( "AUDTableViewConfig", crit );
				HashMap<String, String> tableDetails = new HashMap<String, String>();
				
				if ( !dataObject.isEmpty() ) {
					Row row = dataObject.getFirstRow("AUDTableViewConfig");
					List<String> columnNames = row.getColumns();
					for(int i=0; i< columnNames.size(); i++){
						String key =String.valueOf(columnNames.get(i));
						String value =String.valueOf(row.get(columnNames.get(i)));
						tableDetails.put(key, value);
					}
				}
				ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList( cvId,true,true,true,null,null,rb );	
				for (int i=0; i<pathKeys.length; i++) {
					ArrayList<HashMap<String, Object>> rowList1 = null;
					if (i== 0) {
						rowList1 = getObjectGeneralDetails(objectProps, rb);
					} else if (i== 1) {
						rowList1 = getObjectContactDetails(objectProps, rb);
					} else if (i== 2) {
						rowList1 = getObjectExchangeDetails(objectProps, rb);
					} else if (i== 3) {
						rowList1 = getObjectDetails(objectProps, rb);
					} else if (i== 4) {
						rowList1 = getTerminalDetails(objectProps, rb);
					} else if (i== 5) {
						rowList1 = getAccountDetails(objectProps, rb);				
					} 
					
					HashMap<String, Object> tableMap = new HashMap<String, Object>();
					HashMap<String, Object> tableDataMap = new HashMap<String, Object>();
					tableDataMap.put("tableColumnList", tableAllColumnList);
					tableDataMap.put("tableDataList", rowList1);					
					
					tableMap.put("path", rb.getString(pathKeys[i]));
					tableMap.put("tableData", tableDataMap);
					tableMap.put("tableInputParams", reportInputParams);
					
					subReportList.add(tableMap);
				}				
			} 
			
			if (subReportList.size() == 0) {
				if (msgTxt == null || msgTxt.isEmpty()) {
					msgTxt = "No Data Available";
				}
				reportInputParams.put("boldMessage",  msgTxt);
				reportInputParams.put("type",  "emptyTable");				
			}
			HashMap<String, Object> returnListMap = new HashMap<>();;
			returnListMap.put("subReportList", subReportList);
			returnListMap.put("objectInputParams", reportInputParams);
			
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap(returnListMap)));
			 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	
	public HashMap<String, Object> getColMap(String colValue, String colAlias) {
		HashMap<String, Object> columnMap = new HashMap<String, Object>();
		columnMap.put(colAlias, colValue);
		columnMap.put("isData", true);
		columnMap.put("visible", true);
		columnMap.put("columnValue", colValue);	
		columnMap.put("COLUMNALIAS", colAlias);
		columnMap.put("escapehtml", true);
		return columnMap;
	}
	
	public ArrayList<HashMap<String, Object>> getObjectGeneralDetails(Properties objectProps, AdventNetResourceBundle rb){
		
		ArrayList<HashMap<String, Object>> rowList = new ArrayList<HashMap<String,Object>>();
		
		String[] attrNames = new String[] {"displayName", "userPrincipalName", "accountDisabled", "profilePath",
										"scriptPath", "PrimaryGroup", "printDuplexSupported", "printDuplexSupported",
										"printDuplexSupported", "printDuplexSupported"};
		String[] tabNames = new String[] {"General", "Account", "Account", "Profile", 
										  "Profile", "Groups", "Groups", "Groups", 
										  "Groups", "Groups"};
		String[] labelKeys = new String[] {"adap.ObjectDetails.view_props.common.attrib_disp_name.display_name",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.user_logon_name",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.account_status",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.user_profile_path",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.logon_script",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.member_of",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.starting_program_at_logon",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.ts_profile",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.logon_to_workstation",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.exchange_mail_box_info"};
		
		String columnAlias1 = "NAME";
		String columnAlias2 = "VALUE";
		
		for (int i=0; i<attrNames.length; i++) {
			HashMap<String, Object> rowMap = new HashMap<String, Object>();
			ArrayList<HashMap<String, Object>> columnList1 = new ArrayList<HashMap<String, Object>>();
			
			Properties tabMap = ((Properties) objectProps.get(tabNames[i]));
			HashMap<String, Object> colMap1 = null;
			HashMap<String, Object> colMap2 = null;
			if (tabMap != null && (tabMap.get(attrNames[i])!=null)) {
				Boolean result = false;
				String col2Value = "";
				if(attrNames[i].equals("accountDisabled")) {
					result = Boolean.valueOf(tabMap.get(attrNames[i]).toString());
					if(result == true) {
						col2Value = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.disable");
					} else {
						col2Value = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.enabled");
					}
				} else if (attrNames[i].equals("printDuplexSupported")) {
					result = Boolean.valueOf(tabMap.get(attrNames[i]).toString());
					if(result == true) {
						col2Value = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.enabled");
					} else {
						col2Value = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.disabled");
					}
				} else {
					col2Value = tabMap.get(attrNames[i]).toString();
				}
				colMap1 = getColMap(rb.getString(labelKeys[i]), columnAlias1);
				colMap2 = getColMap(col2Value, columnAlias2);
			} else {
				colMap1 = getColMap(rb.getString(labelKeys[i]), columnAlias1);				
				if (attrNames[i].equals("printDuplexSupported")) {
					colMap2 = getColMap(rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.disabled"), columnAlias2);
				}
				else {
					colMap2 = getColMap(rb.getString("adap.common.text.not_applicable"), columnAlias2);
				}
			}

			columnList1.add(colMap1);
			columnList1.add(colMap2);

			rowMap.put("columnValues", columnList1);	
			
			rowList.add(rowMap);
		}		
		return rowList;
	}
	
	public ArrayList<HashMap<String, Object>> getObjectContactDetails(Properties objectProps, AdventNetResourceBundle rb){
		ArrayList<HashMap<String, Object>> rowList = new ArrayList<HashMap<String,Object>>();
		String[] attrNames = new String[] {"fullName", "physicalDeliveryOfficeName", "lastName", "emailAddress", 
										"displayName", "streetAddress", "postOfficeBox", "postalCode", 
										"st", "co", "homePhone", "mobile", 
										"facsimileTelephoneNumber", "pager", "ipPhone", "company", 
										"department", "title"};
		String[] tabNames = new String[] {"General", "General", "General", "General",
										  "General", "Address", "Address", "Address",
										  "Address", "Address", "Telephones", "Telephones",
										  "Telephones", "Telephones", "Telephones", "Organization",
										  "Organization", "Organization"};
		String[] labelKeys = new String[] {"adap.ObjectDetails.view_props.user.attrib_disp_name.name",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.office",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.last_name",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.email_address",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.display_name",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.street_address",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.po_box",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.postal_code",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.state_province",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.country",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.home_phone",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.mobile",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.fax",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.pager",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.ip_phone",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.company_name",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.dept",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.title"};
		
		String columnAlias1 = "NAME";
		String columnAlias2 = "VALUE";
		
		for (int i=0; i<attrNames.length; i++) {
			HashMap<String, Object> rowMap = new HashMap<String, Object>();
			ArrayList<HashMap<String, Object>> columnList1 = new ArrayList<HashMap<String, Object>>();
			
			Properties tabMap = ((Properties) objectProps.get(tabNames[i]));
			HashMap<String, Object> colMap1 = null;
			HashMap<String, Object> colMap2 = null;
			if (tabMap.get(attrNames[i])!=null) {
				String col2Value = "";
				col2Value = tabMap.get(attrNames[i]).toString();
				colMap1 = getColMap(rb.getString(labelKeys[i]), columnAlias1);
				colMap2 = getColMap(col2Value, columnAlias2);
			} else {
				colMap1 = getColMap(rb.getString(labelKeys[i]), columnAlias1);
				colMap2 = getColMap(rb.getString("adap.common.text.not_applicable"), columnAlias2);
			}

			columnList1.add(colMap1);
			columnList1.add(colMap2);
			rowMap.put("columnValues", columnList1);
			rowList.add(rowMap);
		}		
		return rowList;
	}

			
	public ArrayList<HashMap<String, Object>> getObjectDetails(Properties objectProps, AdventNetResourceBundle rb){		
		
		ArrayList<HashMap<String, Object>> rowList = new ArrayList<HashMap<String,Object>>();
		
		String[] attrNames = new String[] {"msNPCallingStationID", "msRADIUSCallbackNumber", "msNPAllowDialin", "msRASSavedFramedIPAddress",
										"PrimaryGroup", "Groups", "FQDN", "whenCreated",
										"whenChanged", "objectClass", "uSNCreated", "uSNChanged",
										"profilePath", "scriptPath", "homeDrive"};
		String[] tabNames = new String[] {"DialIn", "DialIn", "DialIn", "DialIn",
										  "Groups", "Groups", "Object", "Object",
										  "Object", "Object", "Object", "Object", 
										  "Profile", "Profile", "Profile"}; 
		
		String[] labelKeys = new String[] {"adap.ObjectDetails.view_props.user.attrib_disp_name.verifying_caller_station_id",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.call_back_option",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.remote_access_permission",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.assign_static_ip_address",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.primary_group",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.groups",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.fully_qualified_name",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.object_created",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.object_modified",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.object_class",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.usn_created",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.usn_changed",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.profile_path",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.script_path",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.local_path"};
		String columnAlias1 = "NAME";
		String columnAlias2 = "VALUE";
		
		for (int i=0; i<attrNames.length; i++) {	
			HashMap<String, Object> rowMap = new HashMap<String, Object>();
			ArrayList<HashMap<String, Object>> columnList1 = new ArrayList<HashMap<String, Object>>();
			Properties tabMap = ((Properties) objectProps.get(tabNames[i]));
			HashMap<String, Object> colMap1 = null;
			HashMap<String, Object> colMap2 = null;
			if (tabMap.get(attrNames[i])!=null) {
				Integer result;
				Boolean booleanResult;
				String col2Value = "";
				if(attrNames[i].equals("msNPCallingStationID")) {
					result = Integer.parseInt(tabMap.get(attrNames[i]).toString());
					if(result == 0) {
						col2Value = rb.getString("adap.ObjectDetails.view_props.user.statmsg.nothing");
					} else {
						col2Value = result.toString();
					}
				} else if (attrNames[i].equals("msRADIUSCallbackNumber")) {
					result = Integer.parseInt(tabMap.get(attrNames[i]).toString());
					if (result == 0) {
						result = Integer.parseInt(tabMap.get("msRADIUSServiceType").toString());
						if (result == 0) {
							col2Value = rb.getString("adap.ObjectDetails.view_props.user.dialin.statmsg.no_callback");
						} else {
							col2Value = rb.getString("adap.ObjectDetails.view_props.user.dialin.statmsg.set_by_caller");
						}
					} else {
						col2Value = result.toString();
					}
				} else if (attrNames[i].equals("msNPAllowDialin")) {
					booleanResult = Boolean.parseBoolean(tabMap.get(attrNames[i]).toString());
					if (booleanResult == false) {
						col2Value = rb.getString("adap.ObjectDetails.view_props.user.dialin.statmsg.deny_access");
					} else {
						col2Value = rb.getString("adap.ObjectDetails.view_props.user.dialin.statmsg.allow_access");
					}
				} else if (attrNames[i].equals("msRASSavedFramedIPAddress")) {
					result = Integer.parseInt(tabMap.get(attrNames[i]).toString());
					if (result != 0) {
						col2Value = rb.getString("adap.ObjectDetails.view_props.user.statmsg.ip_address_assigned");
					} else {
						col2Value = rb.getString("adap.common.text.not_applicable");
					}
				} else if (attrNames[i].equals("whenCreated")||attrNames[i].equals("whenChanged")) {
					col2Value = TimeUtil.convertUTC2OtherTZ(tabMap.get(attrNames[i]).toString());
				} else {
					col2Value = tabMap.get(attrNames[i]).toString();
				}
				colMap1 = getColMap(rb.getString(labelKeys[i]), columnAlias1);	
				colMap2 = getColMap(col2Value, columnAlias2);
			} else {
				String col2Value = "";
				colMap1 = getColMap(rb.getString(labelKeys[i]), columnAlias1);
				if (attrNames[i].equals("msRASSavedFramedIPAddress")) {
					col2Value = rb.getString("adap.ObjectDetails.view_props.user.statmsg.ip_address_assigned");
				} else {
					col2Value = rb.getString("adap.common.text.not_applicable");
				}
				colMap2 = getColMap(col2Value, columnAlias2);
			}

			columnList1.add(colMap1);
			columnList1.add(colMap2);

			rowMap.put("columnValues", columnList1);
			rowList.add(rowMap);
		}		
		return rowList;	
	}
}
