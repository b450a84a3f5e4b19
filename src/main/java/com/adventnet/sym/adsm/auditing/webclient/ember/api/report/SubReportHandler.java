package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.gpo.GPSettingsHandler;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLHandler;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.microsoft.sqlserver.jdbc.SQLServerClob;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.jtds.jdbc.ClobImpl;
import org.json.JSONObject;

public class SubReportHandler {



    private static String  typeOfAccessMask     =   "DS";
    private        static volatile SubReportHandler instance          = null;
    private        static final ADAPObjectCacheAPI ADAP_OBJECT_CACHE_API = ADAPObjectCacheAPI.getInstance();
    private static String sourceMachine = "";

    /**
     * Double-checked locking depends on instance being volatile, so no thread sees a half-built
     * object.
     */
    public static SubReportHandler getInstance(){
        if(instance==null){
            synchronized (SubReportHandler.class){
                if(instance==null){
                    instance = new SubReportHandler();
                }
            }
        }
        return instance;
    }
    private SubReportHandler(){}

    public void getGPOSettingsChanges(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try{
            AdventNetResourceBundle rb 			= ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData 			= new JSONObject(request.getParameter("JSONString"));
            JSONObject reportInputParams 			= null;
            reportInputParams 			= reportReqData.getJSONObject("inputParams");
            String uniqueId      = reportInputParams.optString("unique_id");
            String isColumnPresent      = reportInputParams.optString("isColumnPresent");
            String colName = "UNIQUE_ID";
            // Matched case-insensitively, so "TRUE" also selects CHANGE_ID.
            if(isColumnPresent.equalsIgnoreCase("true")){
                colName = "CHANGE_ID";
            }

            String minUvhString                                     = "AUDCVConfig:cv_id:15040";
            Long minCvId = DBObjectUtil.getUVHValues("AUDCVConfig", minUvhString);
            String uvhString                                     = "AUDCVConfig:cv_id:15031";
            Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
            Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig","CV_ID"), cvId, QueryConstants.EQUAL);
            DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
            HashMap<String, String> tableDetails = new HashMap<>();
            // Values go through String.valueOf, so a null column becomes the text "null".
            if(!dob.isEmpty()){
                Row r = dob.getFirstRow("AUDTableViewConfig");
                List<String> al = r.getColumns();
                for(int i=0;i<al.size();i++)
                {
                    String key = String.valueOf(al.get(i));
                    String value = String.valueOf(r.get(al.get(i)));
                    tableDetails.put(key, value);
                }
            }

            ArrayList<HashMap<String, Object>> tableAllColumnList  = ReportUtil.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);
            ArrayList<HashMap<String, Object>> tableMinColumnList  = ReportUtil.getInstance().getVisibleColumnList(minCvId, true, true, true, null, null, rb);

            HashMap<String, HashMap<String, Object>> setMap = getSettingsChangeRow(colName, uniqueId, tableAllColumnList);

            HashMap<String, Object>  returnListMap                      = new HashMap<String, Object>();
            // The map is a HashMap, so the order of subReportList is not fixed.
            Iterator it = setMap.entrySet().iterator();
            ArrayList<HashMap<String, Object>>  m1List =  new ArrayList<HashMap<String, Object>>();
            int i=0;
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                HashMap<String, Object> tableMap = new HashMap<String, Object>();
                HashMap<String, Object> tableDataMap = new HashMap<String, Object>();
                HashMap<String, Object> table  = (HashMap<String, Object>) pair.getValue();
                // Non-admin-template groups are shown with the shorter column list; their row
                // cells are still built from the full list.
                if(!(Boolean) table.get("isAdminTemplate")){
                    tableDataMap.put("tableColumnList",tableMinColumnList);
                }else{
                    tableDataMap.put("tableColumnList",tableAllColumnList);
                }
                tableDataMap.put("tableDataList",table.get("list"));
                tableMap.put("path",table.get("path"));
                tableMap.put("tableData",tableDataMap);
                i++;
                // Every table shares this same params object, which is also returned as
                // gpoInputParams, so these flags apply to all of them.
                tableMap.put("tableInputParams", reportInputParams);
                reportInputParams.put("hideTopDivider", true);
                reportInputParams.put("hideBorder", true);
                reportInputParams.put("hideTableOptions", true);
                reportInputParams.put("miniTable", true);
                m1List.add(tableMap);
            }

            // Set only when no policy path returned rows.
            if(m1List.isEmpty()){
                reportInputParams.put("emptyTableMessage", rb.getString(tableDetails.get("EMPTY_TABLE_MESSAGE")));
            }
            returnListMap.put("gpoInputParams", reportInputParams);
            returnListMap.put("subReportList", m1List);
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(returnListMap)));

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns one entry per POLICY_PATH, each holding "list", "path" and "isAdminTemplate"; on any
     * error it returns the rows gathered so far.
     */
    public static HashMap<String, HashMap<String, Object>> getSettingsChangeRow(String columnName, String queryValues, ArrayList<HashMap<String, Object>> tableAllColumnList){
        HashMap<String, HashMap<String, Object>> settingsMap = new HashMap<String, HashMap<String, Object>>();
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            String query = GPSettingsHandler.getSelectQuery(columnName);
            statement = connection.prepareStatement(query);
            // A non-numeric or empty id makes Long.valueOf throw; the exception is caught below
            // and an empty map is returned, which the caller shows as the empty-table message.
            resultSet = QueryUtil.executeSelectQuery("GPO Settings Change Report", statement, query, new Object[]{Long.valueOf(queryValues)});
            int count = 0;
            while (resultSet.next()) {
                boolean isAdmTemplate = false;
                String policyPath       = resultSet.getString("POLICY_PATH");
                HashMap<String,ArrayList<HashMap<String, Object>>> rowMap = new HashMap<>();
                HashMap<String, Object> settingsChangeMap = settingsMap.get(policyPath);
                if(settingsChangeMap == null){
                    settingsChangeMap = new HashMap<String, Object>();
                }
                ArrayList<HashMap<String,ArrayList<HashMap<String, Object>>>> rowList = (ArrayList<HashMap<String,ArrayList<HashMap<String, Object>>>>)settingsChangeMap.get("list");
                if(rowList == null){
                    rowList = new ArrayList<>();
                }
                ArrayList<HashMap<String, Object>> columnList = new ArrayList<>();

                for(HashMap<String, Object> tableColumn : tableAllColumnList) {
                    HashMap<String, Object> columnMap = new HashMap<>();
                    columnMap.put("isData", tableColumn.get("isData"));
                    columnMap.put("visible", tableColumn.get("visible"));
                    String value = "-";
                    Object obj = resultSet.getObject(tableColumn.get("columnalias").toString());
                    // Driver CLOBs are matched by class name for both the Microsoft and jTDS
                    // drivers and read whole; getSubString is 1-based, and the length is cast to
                    // int.
                    if(obj!=null && obj.getClass().getName().equalsIgnoreCase("com.microsoft.sqlserver.jdbc.SQLServerClob")){
                        SQLServerClob clobObj = (SQLServerClob)obj;
                        value = clobObj.getSubString(1, (int) clobObj.length());
                    }
                    else if(obj!=null && obj.getClass().getName().equalsIgnoreCase("net.sourceforge.jtds.jdbc.ClobImpl")){
                        ClobImpl clobObj = (ClobImpl)obj;
                        value = clobObj.getSubString(1, (int) clobObj.length());
                    }
                    else if(obj!=null){
                        value = obj.toString();
                    }
                    columnMap.put("columnValue", value);
                    columnMap.put("escapehtml", true);
                    columnMap.put("COLUMNALIAS", tableColumn.get("columnalias").toString());

                    if(tableColumn.get("columnalias").toString().equals("CHANGE_TYPE_TEXT")){
                        // Only the exact strings "Added" and "Removed" get a colour class; any
                        // other change type gets none.
                        if(columnMap.get("columnValue").toString().equals("Added")){
                            columnMap.put("colClass", "primary-color");
                        }else if(columnMap.get("columnValue").toString().equals("Removed")){
                            columnMap.put("colClass", "text-danger");
                        }
                    }
                    if(tableColumn.get("columnalias").toString().equals("IS_ADM_TEMPLATE")){
                        isAdmTemplate =  (Boolean) resultSet.getObject(tableColumn.get("columnalias").toString());
                    }
                    // Columns are read in the order of tableAllColumnList, so the two comment
                    // columns are kept only when IS_ADM_TEMPLATE comes earlier in that list and is
                    // true for this row; otherwise they are skipped.
                    if(!isAdmTemplate && (tableColumn.get("columnalias").toString().equals("COMMENT_OLD_VALUE") || tableColumn.get("columnalias").toString().equals("COMMENT_NEW_VALUE"))){
                        isAdmTemplate = false;
                        continue;
                    }
                    columnList.add(columnMap);
                }
                rowMap.put("columnValues", columnList);
                rowList.add(rowMap);
                settingsChangeMap.put("list", rowList);
                settingsChangeMap.put("path", policyPath);
                // Rows are grouped by POLICY_PATH, and each row overwrites this flag, so a group's
                // flag comes from its last row in result order.
                settingsChangeMap.put("isAdminTemplate", isAdmTemplate);
                settingsMap.put(policyPath, settingsChangeMap);
                count++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                if(resultSet != null){
                    resultSet.close();
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            try{
                if(statement != null){
                    statement.close();
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            try{
                if(connection != null){
                    connection.close();
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return settingsMap;
    }


    public void getPermissionAttriubtes(HttpServletRequest request, HttpServletResponse response){
        try{
            AdventNetResourceBundle rb     	= ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData   	= new JSONObject(request.getParameter("JSONString"));
            JSONObject reportInputParams	= null;
            reportInputParams 	= reportReqData.getJSONObject("inputParams");
            boolean isADCS = false;

            // The ADCS marker is kept in isADCS, and correlationId is blanked to a single space
            // before the navigation info is built.
            if(reportInputParams.get("correlationId").toString().equalsIgnoreCase("ADCSTemplatePermissions")){
                isADCS = true;
                reportInputParams.put("correlationId", " ");
            }

            Properties inputParamsProp = getNavigationInfo(reportInputParams);
            String correlationId = inputParamsProp.get("correlationId").toString();
            String type = inputParamsProp.get("type").toString();
            String stringSD = null;
            String domainName = reportReqData.getString("domainName");
            Boolean isAllDomain = reportInputParams.optBoolean("isAllDomain", false);
            // With isAllDomain, the DOMAIN_NAME from the domain's configuration row replaces the
            // requested name; if no row is found, the request's name stays.
            if(isAllDomain){
                DataObject obj = DomainHandler.getDomainDetailsDO(domainName);
                if(!obj.isEmpty()){
                    Row r = obj.getFirstRow("ADSMDomainConfiguration");
                    domainName	= (String)r.get("DOMAIN_NAME");
                }
            }
            if(reportInputParams.has("value")) stringSD = reportInputParams.optString("value");
            ArrayList<HashMap<String, Object>> aclList = new ArrayList<>();
            String message = null;
            // An absent or empty descriptor string skips all parsing, and the response carries an
            // empty subReportList.
            if(stringSD != null && !stringSD.equals("")){
                HashMap<String,Object> map = null;
                try {
                    // getOwnerTable reads this static field for its lookups, so it has to be set
                    // before getACLList runs.
                    sourceMachine = (String)inputParamsProp.get("SOURCE");
                    
                	if(ADAPObjectCacheAPI.isSddlParseEnabled) {
                		map = SDDLHandler.getInstance().getSDDL(SDDLHandler.getInstance().getDomainValues(domainName),stringSD,null);
                	} else {
                		map = ADHandler.getSecurityDescriptorFromStringSD(domainName, (String)inputParamsProp.get("SOURCE"), stringSD);
                  	}
                } catch (Exception ex) {
                    ex.printStackTrace();
                    message = ex.getMessage();
                }
                // Falls back to "NT-Security-Descriptor" when the request has no attributeText.
                String attributeText = request.getParameter("attributeText")!=null ? request.getParameter("attributeText") : "NT-Security-Descriptor";
                String uvhString                                     = "AUDCVConfig:cv_id:15032";
                Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
                Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig","CV_ID"), cvId, QueryConstants.EQUAL);
                DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
                HashMap<String, String> tableDetails = new HashMap<>();
                if(!dob.isEmpty()){
                    Row r = dob.getFirstRow("AUDTableViewConfig");
                    List<String> al = r.getColumns();
                    for(int i=0;i<al.size();i++)
                    {
                        String key = String.valueOf(al.get(i));
                        String value = String.valueOf(r.get(al.get(i)));
                        tableDetails.put(key, value);
                    }
                }
                // The configured empty-table message is used only when parsing gave no error
                // message.
                if(message == null){
                    message = rb.getString(tableDetails.get("EMPTY_TABLE_MESSAGE"));
                }
                ArrayList<HashMap<String, Object>> tableColumnList  = ReportUtil.getInstance().getVisibleColumnList(cvId,true, true, true, null,null, rb);
                boolean isFile = true;
                // Both checks ignore case; every other type counts as a file.
                if(type.equalsIgnoreCase("fimFolder") || type.equalsIgnoreCase("object")){
                    isFile = false;
                }
                aclList = getACLList( domainName,  map,  attributeText,  inputParamsProp, tableColumnList,message, rb, isFile, isADCS);
            }
            HashMap<String, Object>  returnListMap                      = new HashMap<String, Object>();
            returnListMap.put("subReportList", aclList);
            
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(returnListMap)));
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static ArrayList<HashMap<String, Object>> getOwnerChange(String domainName,HashMap<String,Object> map,String type,Properties inputParams,
            ArrayList<HashMap<String, Object>> colList,String message, AdventNetResourceBundle rb){
        ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
        try{
            HashMap<String, Object>  tabMap = new HashMap<String, Object>();
            // The clone keeps the tab-specific keys below out of the caller's Properties.
            Properties OwnerInputParams 					= (Properties) inputParams.clone();
            OwnerInputParams.put("cvId", 1);
            OwnerInputParams.put("tabId","tabId_1");
            OwnerInputParams.put("tabIdh","#tabId_1");
            OwnerInputParams.put("tabName","tabName_1");
            OwnerInputParams.put("tabDisplayName",rb.getString("adap.FolderAttributes.owner"));
            ArrayList<HashMap<String, Object>> rowList =new ArrayList<HashMap<String, Object>>();

            if(map != null){
                String sid = (String) map.get("Owner");
                if(sid != null){
                    HashMap<String, Object> rowMap = new HashMap<String,Object>();
                    ArrayList<HashMap<String, Object>>  columnList = getOwnerTable( domainName,  sid, type, colList, rb);
                    rowMap.put("columnValues", columnList);
                    rowList.add(rowMap);
                }
            }
            // The message is attached only when no owner row was built.
            if(rowList.isEmpty()){
                OwnerInputParams.put("emptyTableMessage",message);
            }
            HashMap<String, ArrayList<HashMap<String, Object>>>  tableData = new HashMap<String, ArrayList<HashMap<String, Object>>>();
            tableData.put("tableDataList", rowList);
            tableData.put("tableColumnList", colList);
            tabMap.put("tabData", tableData);
            tabMap.put("tabInputParams", OwnerInputParams);
            // The tab is listed only when the descriptor has an Owner.
            if(map.get("Owner") != null ){
                tabList.add(tabMap);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return tabList;
    }

    /**
     * Builds one cell per configured column, in the same order; an alias other than the four
     * handled still adds an empty cell so positions stay aligned.
     */
    public static ArrayList<HashMap<String, Object>> getOwnerTable(String domainName, String sid,String type, ArrayList<HashMap<String, Object>> colList, AdventNetResourceBundle rb){
        ArrayList<HashMap<String, Object>> columnList = new ArrayList<>();
        for(int i=0;i<colList.size();i++){
            HashMap<String, Object> columnMap = new HashMap<>();
            HashMap<String, Object> colConfigMap = colList.get(i);
            if(colConfigMap.get("columnalias").equals("TYPE")){
                columnMap.put("isData", true);
                columnMap.put("visible", true);
                columnMap.put("columnValue", rb.getString("adap.FolderAttributes.owner"));
                columnMap.put("escapehtml", true);
                columnMap.put("columnalias", "TYPE");
            }else if(colConfigMap.get("columnalias").equals("NAME")){
                String name = ADAP_OBJECT_CACHE_API.getObjectAttrFromSID( domainName,  sid, "NAME", null,  sourceMachine, "false",  null,  null);
                // An unresolved name shows the raw SID.
                if(name == null)
                    name = sid;
                columnMap.put("isData", true);
                columnMap.put("visible", true);
                columnMap.put("columnValue", name);
                columnMap.put("escapehtml", true);
                columnMap.put("columnalias", "NAME");
            }else if(colConfigMap.get("columnalias").equals("SID")){
                columnMap.put("isData", true);
                columnMap.put("visible", true);
                columnMap.put("columnValue", sid);
                columnMap.put("escapehtml", true);
                columnMap.put("columnalias", "SID");
            }
            else if(colConfigMap.get("columnalias").equals("DOMAIN_OR_SERVER"))
            {
                String DomainDispName ="";
                // SIDs of up to 14 characters use domainName directly; for example "S-1-5-32-544"
                // has 12, so no lookup is made.
                if(sid.length()<=14)
                    DomainDispName= domainName;
                else
                    DomainDispName=ADAP_OBJECT_CACHE_API.getObjectAttrFromSID( domainName,  sid, "NAME", null, sourceMachine, "true", null, null);
                // A failed lookup falls back to domainName.
                if(DomainDispName==null)
                    DomainDispName=domainName;
                columnMap.put("isData", true);
                columnMap.put("visible", true);
                columnMap.put("columnValue", DomainDispName);
                columnMap.put("escapehtml", true);
                // The cell is published under the alias SECURITY_PRINCIPAL, with the value also
                // kept under DOMAIN_OR_SERVER.
                columnMap.put("columnalias", "SECURITY_PRINCIPAL");
                columnMap.put("DOMAIN_OR_SERVER", DomainDispName);
            }
            columnList.add(columnMap);
        }
        return columnList;
    }
}
