package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.calvodex.dataengine.controller.datarepository.DRQuery;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportHandler {
    private static Logger reportLogger = Logger.getLogger("ReportLogger");

    /**
    * get the search criteria for DataEngine data source
    */
    public String getDESearchCriteria(JSONObject reportReqData, ArrayList<HashMap<String, Object>> tableAllColumnList) throws Exception {
        String searchCriteria = null;
        JSONObject searchData = null;

        if(reportReqData.has("searchData")){
            searchData = reportReqData.getJSONObject("searchData");
            for(HashMap<String, Object> tableconfig : tableAllColumnList) {
                String columnName = tableconfig.get("columnalias").toString();
                String tableName = null;
                if(tableconfig.get("tablealias") != null) {
                    tableName = tableconfig.get("tablealias").toString();
                }
                if(searchData.has(columnName)) {
                    String columnSearchValue = searchData.get(columnName).toString();
                    if(columnSearchValue != null && !columnSearchValue.trim().equalsIgnoreCase("")){
                        String queryStr = null;
                        if(columnSearchValue.contains(" OR ")){
                            String[] tempSearchValArr = columnSearchValue.split(" OR ");
                            for(int i=0;i<tempSearchValArr.length;i++){
                                String tempQueryStr = DRQuery.buildSingleQueryClauseStr(columnName, tempSearchValArr[i], 13, false, true);
                                queryStr = queryStr == null ? tempQueryStr : queryStr + " OR " + tempQueryStr;
                            }
                            queryStr = "("+queryStr+")";
                        }else{
                            tableconfig.put("searchValue",searchData.get(columnName).toString());
                            String dataType = null;
                            if(tableName != null) {
                                TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(tableName);
                                if(tableDefinition != null) {
                                    ColumnDefinition columnDefinition = tableDefinition.getColumnDefinitionByName(columnName);
                                    dataType = (columnDefinition != null)?columnDefinition.getDataType():null;
                                }
                            }
                            int len = columnSearchValue.length();
                            // 1- "Str*", %"Str..."; 2- "*Str", %"...Str"; 3- "*Str*", %"...Str..."; 4-"Str"
                            if ((columnSearchValue.charAt(0) == '*') && (columnSearchValue.charAt(len - 1) == '*')) { //NO I18N
                                if(len > 1){
                                    columnSearchValue = columnSearchValue.substring(1, len - 1);
                                    queryStr = DRQuery.buildSingleQueryClauseStr(columnName, columnSearchValue, 13, false, true);
                                }
                            } else if ((columnSearchValue.charAt(len - 1) == '*') || (columnSearchValue.charAt(len - 1) == '%')) { //NO I18N
                                columnSearchValue = columnSearchValue.substring(0, len - 1);
                                queryStr = DRQuery.buildSingleQueryClauseStr(columnName, columnSearchValue, 7, false, true);
                            } else if ((columnSearchValue.charAt(0) == '*') || (columnSearchValue.charAt(0) == '%')) { //NO I18N
                                columnSearchValue = columnSearchValue.substring(1, len);
                                queryStr = DRQuery.buildSingleQueryClauseStr(columnName, columnSearchValue, 8, false, true);
                            } else {
                                if(dataType != null && !dataType.toLowerCase().contains("char"))
                                    queryStr = DRQuery.buildSingleQueryClauseStr(columnName, columnSearchValue, 1, false, true);
                                else
                                    queryStr = DRQuery.buildSingleQueryClauseStr(columnName, columnSearchValue, 13, false, true);
                            }
                        }
                        if (searchCriteria == null) { //NO I18N
                            searchCriteria = queryStr;
                        } else {
                            searchCriteria = searchCriteria + " AND "+queryStr; //NO I18N
                        }
                    }
                }
            }
        }

        if(reportReqData.has("advSearchData")){
            String mySearchCriteria = null;
            searchData = reportReqData.getJSONObject("advSearchData");
            JSONArray searchGroups = searchData.getJSONArray("searchGroups");

            String nextOperator = "";
            for(int i=0;i<searchGroups.length();i++){
                JSONObject searchGroup = searchGroups.getJSONObject(i);
                for(HashMap<String, Object> tableconfig : tableAllColumnList) {
                    String columnName = tableconfig.get("columnalias").toString();
                    String searchColumn = searchGroup.optString("searchColumn");
                    searchColumn = searchColumn.substring(searchColumn.indexOf(".")+1);

                    if(!columnName.equalsIgnoreCase(searchColumn)){
                        continue;
                    }

                    String searchValue = searchGroup.optString("searchValue");
                    if(searchValue == null || searchValue.trim().equals("")){
                        break;
                    }

                    if(mySearchCriteria == null){
                        mySearchCriteria = "";
                    }
                    mySearchCriteria += " "+nextOperator+" ";
                    nextOperator = getSearchOperator(searchGroup.optString("searchOperator"));

                    for(int o=0;o<searchGroup.getJSONArray("openBraces").length();o++){
                        mySearchCriteria += " ( ";
                    }

                    String searchType = searchGroup.optString("searchType");
                    if(searchType != null) {
                        if(searchType.equals("startswith")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 7, false, true);
                        } else if(searchType.equals("endswith")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 8, false, true);
                        } else if(searchType.equals("notstartswith")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 9, false, true);
                        } else if(searchType.equals("notendswith")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 10, false, true);
                        } else if(searchType.equals("is")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 1, false, true);
                        } else if(searchType.equals("notis")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 2, false, true);
                        } else if(searchType.equals("contains")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 13, false, true);
                        } else if(searchType.equals("notcontains")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 14, false, true);
                        } else if(searchType.equals("equals")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 1, true, true);
                        } else if(searchType.equals("notequals")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 2, true, true);
                        } else if(searchType.equals("greaterthan")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 5, false, true);
                        } else if(searchType.equals("lesserthan")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 3, false, true);
                        } else if(searchType.equals("greaterthanorequals")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 6, false, true);
                        } else if(searchType.equals("lesserthanorequals")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 4, false, true);
                        } else {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 1, false, true);
                        }
                    }else{
                        mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 13, false, true);
                    }
                    for(int o=0;o<searchGroup.getJSONArray("closeBraces").length();o++){
                        mySearchCriteria += " ) ";
                    }
                    break;
                }
            }

            if(mySearchCriteria != null){
                searchCriteria = " ( "+mySearchCriteria+" ) ";
                reportLogger.log(Level.INFO,"Advanced Search Criteria : " + searchCriteria); //NO I18N
            }
        }
        return searchCriteria;
    }


    private static String getSearchOperator(String operator) {
        String upperOperator = operator == null ? "" : operator.trim().toUpperCase();
        if ("AND".equals(upperOperator) || "OR".equals(upperOperator)) { //NO I18N
            return upperOperator;
        }
        return "";
    }

    /**
     * get the search criteria for DB tables
     */
    public String getSearchCriteria(JSONObject reportReqData, ArrayList<HashMap<String, Object>> tableAllColumnList, Boolean needSearchCriteria) throws Exception {
        String searchCriteria = null;
        JSONObject searchData = null;

        if(reportReqData.has("searchData")){
            searchData = reportReqData.getJSONObject("searchData");
            for(HashMap<String, Object> tableconfig : tableAllColumnList) {
                String columnName = tableconfig.get("columnalias").toString();
                String tableName = null;
                if(tableconfig.get("tablealias") != null) {
                    tableName = tableconfig.get("tablealias").toString();
                }

                if(searchData.has(columnName)) {
                    String columnSearchValue = searchData.get(columnName).toString();
                    tableconfig.put("searchValue",searchData.get(columnName).toString());
                    String dataType = null;
                    if(tableName != null) {
                     	TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(tableName);
                     	if(tableDefinition != null) {
                     		ColumnDefinition columnDefinition = tableDefinition.getColumnDefinitionByName(columnName);
                     		dataType = (columnDefinition != null)?columnDefinition.getDataType():null;
                     	}
                     }

                    if(columnSearchValue != null && !columnSearchValue.equalsIgnoreCase("")) {
                        if(needSearchCriteria){
                            columnSearchValue = CommonUtil.getSearchString(columnSearchValue, true, true);

                            if (searchCriteria == null) { //NO I18N
                                searchCriteria = new String();
                            } else {
                                searchCriteria = searchCriteria + " AND "; //NO I18N
                            }
                            searchCriteria = searchCriteria +  ReportHandlerUtil.getInstance().getSearchString(columnName, columnSearchValue, dataType);
                        }else{
                            searchCriteria = CommonUtil.getSearchString(columnSearchValue, true, true);
                        }
                    }
                }
            }
        }

        if(reportReqData.has("advSearchData")){
            String mySearchCriteria = null;
            searchData = reportReqData.getJSONObject("advSearchData");
            JSONArray searchGroups = searchData.getJSONArray("searchGroups");
            String nextOperator = "";
            for (int i = 0; i < searchGroups.length(); i++) {
                JSONObject searchGroup = searchGroups.getJSONObject(i);
                for (HashMap<String, Object> tableconfig : tableAllColumnList) {
                    String columnName = tableconfig.get("columnalias").toString();
                    String searchColumn = searchGroup.optString("searchColumn");
                    searchColumn = searchColumn.substring(searchColumn.indexOf(".") + 1);

                    if (!columnName.equalsIgnoreCase(searchColumn)) {
                        continue;
                    }

                    String searchValue = searchGroup.optString("searchValue");
                    if (searchValue == null || searchValue.trim().equals("")) {
                        break;
                    }

                    if (mySearchCriteria == null) {
                        mySearchCriteria = "";
                    }

                    mySearchCriteria += " " + CommonUtil.sanitizeInputUsingCrit(nextOperator, Boolean.valueOf(true), Boolean.valueOf(false), Boolean.valueOf(true)) + " ";
                    nextOperator = searchGroup.optString("searchOperator");

                    for (int o = 0; o < searchGroup.getJSONArray("openBraces").length(); o++) {
                        mySearchCriteria += " ( ";
                    }

                    mySearchCriteria += CommonUtil.sanitizeInputUsingCrit(searchColumn, Boolean.valueOf(true), Boolean.valueOf(false), Boolean.valueOf(true));

                    String searchType = searchGroup.optString("searchType");
                    if (searchType != null) {
                        //For Multiple value search, avoid sanitizing searchValue
                        if(!searchType.equals("contains") && !searchType.equals("notcontains")) {
                            searchValue = CommonUtil.sanitizeInputUsingCrit(searchValue, true, true, true);
                        }
                        if (searchType.equals("startswith")) {
                            mySearchCriteria += " LIKE '" + searchValue + "%'";
                        } else if (searchType.equals("endswith")) {
                            mySearchCriteria += " LIKE '%" + searchValue+"'";
                        } else if (searchType.equals("notstartswith")) {
                            mySearchCriteria += " NOT LIKE '" + searchValue+"%'";
                        } else if (searchType.equals("notendswith")) {
                            mySearchCriteria += " NOT LIKE '%" + searchValue+"'";
                        } else if (searchType.equals("is")) {
                            mySearchCriteria += " LIKE '" + searchValue+"'";
                        } else if (searchType.equals("notis")) {
                            mySearchCriteria += " NOT LIKE '" + searchValue+"'";
                        } else if (searchType.equals("contains")) {
                            searchValue = Split(searchColumn, searchValue, ",");
                            mySearchCriteria += " LIKE '%" + searchValue + "%'";
                        } else if (searchType.equals("notcontains")) {
                            searchValue = Split(searchColumn, searchValue, ",");
                            mySearchCriteria += " NOT LIKE '%" + searchValue + "%'";
                        } else if (searchType.equals("equals")) {
                            mySearchCriteria += " = " + CommonUtil.getLongStrFromStr(searchValue);
                        } else if (searchType.equals("notequals")) {
                            mySearchCriteria += " != " + CommonUtil.getLongStrFromStr(searchValue);
                        } else if (searchType.equals("greaterthan")) {
                            mySearchCriteria += " > " + CommonUtil.getLongStrFromStr(searchValue);
                        } else if (searchType.equals("lesserthan")) {
                            mySearchCriteria += " < " + CommonUtil.getLongStrFromStr(searchValue);
                        } else if (searchType.equals("greaterthanorequals")) {
                            mySearchCriteria += " >= " + CommonUtil.getLongStrFromStr(searchValue);
                        } else if (searchType.equals("lesserthanorequals")) {
                            mySearchCriteria += " <= " + CommonUtil.getLongStrFromStr(searchValue);
                        } else {
                            mySearchCriteria += " LIKE '%" + searchValue+"%'";
                        }
                    } else {
                        mySearchCriteria += " LIKE '%" + CommonUtil.sanitizeInputUsingCrit(searchValue, Boolean.valueOf(true), Boolean.valueOf(true), Boolean.valueOf(true)) + "%'";
                    }

                    for (int c = 0; c < searchGroup.getJSONArray("closeBraces").length(); c++) {
                        mySearchCriteria += " ) ";
                    }
                    break;
                }
            }
            if(mySearchCriteria != null) {
                searchCriteria = " ( " + mySearchCriteria + " ) ";
                reportLogger.log(Level.INFO,"Advanced Search Criteria : " + searchCriteria); //NO I18N
            }
        }
        return searchCriteria;
    }

    /**
     * get the advanced search options for tabs
     */
    public JSONObject getAdvSearchOptions(JSONObject tabInputParams, ArrayList<HashMap<String, Object>> tableAllColumnList, AdventNetResourceBundle rb) throws Exception {
        JSONObject tableSearchOptions = new JSONObject();
        boolean isButton = false;
        if(tabInputParams.has("advSearchData")) {
            tableSearchOptions = tabInputParams.getJSONObject("advSearchData");
        }else{
            JSONArray columnsList = new JSONArray();
            JSONArray nonCharColumns = new JSONArray();
            for(int i=0;i<tableAllColumnList.size();i++) {
                HashMap<String, Object> column = tableAllColumnList.get(i);
                if((Boolean)column.get("bgcolumn") || !(Boolean)column.get("visible") || !(Boolean)column.get("searchenabled")){
                    continue;
                }
                JSONObject searchRowColumn = new JSONObject();
                String tableName = (String)column.get("tablealias");
                String columnName = (String)column.get("columnalias");
                if(tableName == null) {
                    searchRowColumn.put("value",columnName);
                }else{
                    searchRowColumn.put("value",tableName+"."+columnName);
                }
                searchRowColumn.put("name",column.get("displayname"));
                if ( column.get("displayname").equals("User Name") && i==0){
                    isButton=true;
                }
                columnsList.put(searchRowColumn);

                String dataType = null;
                if(tableName != null) {
                    TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(tableName);
                    if(tableDefinition != null) {
                        ColumnDefinition columnDefinition = tableDefinition.getColumnDefinitionByName(columnName);
                        dataType = (columnDefinition != null)?columnDefinition.getDataType():null;
                    }
                }
                if(dataType != null && dataType.toLowerCase().indexOf("char") == -1) {
                    nonCharColumns.put(tableName+"."+columnName);
                }
            }

            String[] searchTypesArr = new String[]{"contains","notcontains","startswith","notstartswith","endswith","notendswith","is","notis"};
            String searchTypesStr = "";
            for(int i=0;i<searchTypesArr.length;i++){
                searchTypesStr += "{name:'"+rb.getString("adap.advsearch.searchtypes."+searchTypesArr[i])+"',value:'"+searchTypesArr[i]+"'},";
            }
            JSONArray searchTypes = new JSONArray("["+searchTypesStr.substring(0, (searchTypesStr.length() - 1))+"]");

            String[] integerSearchTypesArr = new String[]{"equals","notequals","greaterthan","lesserthan","greaterthanorequals","lesserthanorequals"};
            String integerSearchTypesStr = "";
            for(int i=0;i<integerSearchTypesArr.length;i++){
                integerSearchTypesStr += "{name:'"+rb.getString("adap.advsearch.searchtypes."+integerSearchTypesArr[i])+"',value:'"+integerSearchTypesArr[i]+"'},";
            }
            JSONArray integerSearchTypes = new JSONArray("["+integerSearchTypesStr.substring(0, (integerSearchTypesStr.length() - 1))+"]");

            JSONArray searchOperators = new JSONArray("[{name:'"+rb.getString("adap.advsearch.operator.and")+"',value:'AND'},{name:'"+rb.getString("adap.advsearch.operator.or")+"',value:'OR'}]");

            JSONObject emptySearchGroup = new JSONObject();
            emptySearchGroup.put("openBraces",new JSONArray());
            if(columnsList.length() > 0){
                JSONObject column = (JSONObject)columnsList.get(0);
                emptySearchGroup.put("searchColumn",column.get("value"));
            }
            if (tabInputParams.getLong("cvId") == DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:"+124).longValue()){
                JSONObject jobj = new JSONObject();
                jobj.put("isButton",isButton);
                tableSearchOptions.put("textType",jobj);
            }
            emptySearchGroup.put("searchValue","");
            emptySearchGroup.put("closeBraces",new JSONArray());
            emptySearchGroup.put("searchOperator","AND");

            tableSearchOptions.put("columnsList",columnsList);
            tableSearchOptions.put("nonCharColumns",nonCharColumns);
            tableSearchOptions.put("searchTypes",searchTypes);
            tableSearchOptions.put("integerSearchTypes",integerSearchTypes);
            tableSearchOptions.put("searchOperators",searchOperators);

            tableSearchOptions.put("emptySearchGroup",emptySearchGroup);

            tableSearchOptions.put("searchGroups",new JSONArray());
        }
        return tableSearchOptions;
    }

}
