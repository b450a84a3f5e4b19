/*
 * Converts archive-search results held in JSONObjects into the row-and-column structure a client
 * table widget reads, plus a few smaller reshaping helpers. Each table builder copies paging
 * values from its input and wraps every cell in an object carrying display flags and a
 * columnValue. It pairs the rows with input params that start from getDefaultTableInputParams. The
 * index-file builder also layers toolbar actions through updateIndexTableInputParams and picks
 * per-row actions from each file's ArchFileIndexState ordinal. The methods share no state and
 * build fresh objects, except parseGSResultsIntoCols, which rewrites its argument in place.
 */
package com.adventnet.sym.adsm.common.server.admin.archivesearch;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArchEmberUtil {

    /**
     * Builds a report table. Each row of outputRows becomes a list of visible data cells, colInfo
     * passes through as the column list, and paging values go into the table input params. Input
     * that lacks colInfo or outputRows, or that carries noIndex, yields an empty table with
     * totalCount 0 and tableId -1. In that case the empty-table message depends on whether noIndex
     * was present.
     */
    public static JSONObject getArchReportTableData(JSONObject jResult, AdventNetResourceBundle clientRb) throws Exception {
        JSONObject jOutputTableInfo = new JSONObject();
        JSONObject jTableData = new JSONObject();
        JSONArray jTableDataList = new JSONArray();

        JSONArray jOutputRows = new JSONArray();
        JSONArray jHeaderInfo = new JSONArray();
        int totalCount = 0;
        int startValue = 0;
        int rangeValue = 0;
        int tableId = -1;
        int outputRowCount = 0;
        int totalColCount = 0;
        // Data is read only when there is no noIndex flag and both arrays exist. In that case
        // totalCount, startValue, rangeValue and tableId are all required, and getInt throws if
        // any of them is missing.
        if(!jResult.has("noIndex") && jResult.has("colInfo") && jResult.has("outputRows")) {
            jOutputRows = jResult.getJSONArray("outputRows");
            jHeaderInfo = jResult.getJSONArray("colInfo");
            totalCount = jResult.getInt("totalCount");
            startValue = jResult.getInt("startValue");
            rangeValue = jResult.getInt("rangeValue");
            tableId =  jResult.getInt("tableId");

            outputRowCount = jOutputRows.length();
            // The column count comes from the first row alone, so every later row must have at
            // least that many entries. get(colIndex) throws on a shorter row.
            if(!jOutputRows.isNull(0))
            {
                totalColCount = jOutputRows.getJSONArray(0).length();
            }
        }
            
        // When nothing was read, outputRowCount stays 0 and this loop is skipped, leaving
        // tableDataList empty.
        for (int i = 0; i < outputRowCount; i++) {
            JSONArray jOrigRowValues = jOutputRows.getJSONArray(i);
            JSONArray jColumnValues = new JSONArray();
            JSONObject jCellObj = null;

            // Each cell keeps the raw value unchanged under columnValue, and the visible and
            // isData flags tell the client to show it as plain data.
            for (int colIndex = 0; colIndex < totalColCount; colIndex++) {
                jCellObj = new JSONObject();
                jCellObj.put("visible", true);
                jCellObj.put("isData", true);
                jCellObj.put("columnValue", jOrigRowValues.get(colIndex));

                jColumnValues.put(jCellObj);
            }

            JSONObject jRowObj = new JSONObject();

            jRowObj.put("columnValues", jColumnValues);
            jRowObj.put("isReportTable", false);
            
            jTableDataList.put(jRowObj);
        }
        jTableData.put("tableDataList", jTableDataList);
        // Header info from the input is passed on as is, so its order must match the order of
        // values in each row.
        jTableData.put("tableColumnList", jHeaderInfo);

        JSONObject jTableInputParams = getDefaultTableInputParams();
        jTableInputParams.put("totalCount", totalCount);
        jTableInputParams.put("startValue", startValue);
        jTableInputParams.put("rangeValue",rangeValue);
        jTableInputParams.put("tableId",tableId);
        jTableInputParams.put("showAddOrRemove", true);

        // With noIndex, the earlier read is skipped, so totalCount is always 0 here and the client
        // gets an index prompt with an action hook. A zero count without noIndex gets a plain
        // no-data message. A nonzero totalCount sets neither message nor the noIndex param.
        if((jResult.has("noIndex") && totalCount == 0)){
            jTableInputParams.put("emptyTableMessage",clientRb.getString("adap.archive.no_archive_files_indexed"));
            jTableInputParams.put("emptyTableAction","emptyTableAction");
            jTableInputParams.put("emptyTableMessage2",clientRb.getString("adap.archive.click_here_to_index"));
            jTableInputParams.put("noIndex",true);
        }
        else if(totalCount == 0){
            jTableInputParams.put("emptyTableMessage", clientRb.getString("adap.ChartUtil.No_Data_Available")); 
            jTableInputParams.put("noIndex",false);
        }

        // The caller receives tableData, tableInputParams and count at the top level, with count
        // repeating totalCount.
        jOutputTableInfo.put("tableData",jTableData);
        jOutputTableInfo.put("tableInputParams",jTableInputParams);
        jOutputTableInfo.put("count",totalCount);
        return jOutputTableInfo;
    }

    /**
     * Builds the table of archive files for indexing. Each archIndexFileList row is a positional
     * array: position 0 is read as an int category type, 2 as the file name, 1 to 4 are shown as
     * data, and 5 is an ArchFileIndexState ordinal. Every output row gets eight cells: a hidden
     * checkbox cell, a visible checkbox cell, an actions cell, four data cells and a status cell.
     * The result wraps the table info together with the input's archIndexFileCount object.
     */
    public static JSONObject getArchIndexFileTableData(JSONObject jResult, AdventNetResourceBundle clientRb) throws Exception {
        JSONObject jArchIndexFileInfo = new JSONObject();
        JSONArray jFileList = new JSONArray();
        JSONObject jArchFileCount = new JSONObject();

        int totalCount = 0;
        int startValue = 0;
        int rangeValue = 0;
        // When the list is present, archIndexFileCount and the three paging ints are required too.
        if(jResult != null && jResult.has("archIndexFileList")) {
            jFileList = jResult.getJSONArray("archIndexFileList");
            jArchFileCount = jResult.getJSONObject("archIndexFileCount");
            totalCount = jResult.getInt("totalCount");
            startValue = jResult.getInt("startValue");
            rangeValue = jResult.getInt("rangeValue");
        }

        JSONObject jTableInputParams = new JSONObject();
        JSONObject jArchIndexTableInfo = new JSONObject();
        JSONObject jTableData = new JSONObject();
        JSONArray jTableDataList = new JSONArray();
        JSONArray jTableColumnList = new JSONArray();

        int indexStatus;
        JSONObject jColObj = null;
        int listLen = jFileList.length();
        for (int i = 0; i < listLen; i++) {
            JSONArray jOrigRow = jFileList.getJSONArray(i);
            JSONArray jColumnValues = new JSONArray();
            // The status ordinal is read once per row and decides which action the actions cell
            // offers.
            indexStatus = jOrigRow.getInt(5);
            // The hidden cell holds the bare file name, while the next two hold an object with
            // fileName and categoryType, so the client gets both forms for the same row.
            jColObj = new JSONObject();
            jColObj.put("visible", false);
            jColObj.put("isCheckBox", true);
            jColObj.put("columnValue", jOrigRow.get(2));
            jColumnValues.put(jColObj);
            jColObj = new JSONObject();
            jColObj.put("visible", true);
            jColObj.put("isCheckBox", true);
            jColObj.put("columnValue", new JSONObject()
                                        .put("fileName",jOrigRow.get(2))
                                        .put("categoryType",jOrigRow.getInt(0)));
            jColumnValues.put(jColObj);
            jColObj = new JSONObject();
            jColObj.put("visible", true);
            jColObj.put("isActions", true);
            jColObj.put("widthstyle","min-width:26px");
            jColObj.put("columnValue", new JSONObject()
                                            .put("fileName",jOrigRow.get(2))
                                            .put("categoryType",jOrigRow.getInt(0)));
            // Files in INDEXING, INDEXING_SCH or INDEXED get an unindex action, and files in
            // UN_INDEXING, UN_INDEXING_SCH or UN_INDEXED get an index action. Both use the same
            // indexAction method name, so the client tells them apart by which flag is set. Any
            // other state leaves the actions cell with neither action.
            if((indexStatus == ArchFileIndexState.INDEXING.ordinal()) || (indexStatus == ArchFileIndexState.INDEXING_SCH.ordinal())|| (indexStatus == ArchFileIndexState.INDEXED.ordinal())){
                jColObj.put("unindexActionMethod","indexAction");
                jColObj.put("unindexTooltip",clientRb.getString("adap.archive.unindex"));
                jColObj.put("unindexAction","true");
            }
            else if(indexStatus == ArchFileIndexState.UN_INDEXING.ordinal() || indexStatus == ArchFileIndexState.UN_INDEXING_SCH.ordinal() || indexStatus == ArchFileIndexState.UN_INDEXED.ordinal()){
                jColObj.put("indexActionMethod","indexAction");
                jColObj.put("indexTooltip",clientRb.getString("adap.archive.index"));
                jColObj.put("indexAction","true");
            }
            jColumnValues.put(jColObj);
            // Positions 1 to 4 are copied as plain data cells, which means the file name at
            // position 2 appears here a third time.
            for(int colIndex = 1; colIndex <= 4; colIndex++) {
                jColObj = new JSONObject();
                jColObj.put("visible", true);
                jColObj.put("isData", true);
                jColObj.put("columnValue", jOrigRow.get(colIndex));
                jColumnValues.put(jColObj);   
            }
            jColObj = new JSONObject();
            jColObj.put("visible", true);
            jColObj.put("isData", true);
            // The ordinal is mapped back to its enum constant for display; an ordinal outside the
            // enum's range throws ArrayIndexOutOfBoundsException.
            jColObj.put("columnValue", ArchFileIndexState.values()[jOrigRow.getInt(5)].toString());
            jColumnValues.put(jColObj);
            JSONObject jRowObj = new JSONObject();
            jRowObj.put("columnValues", jColumnValues);
            jRowObj.put("isReportTable", false);
            // categoryType is also set on the row itself, so row-level client code can read it
            // without opening a cell.
            jRowObj.put("categoryType",jOrigRow.getInt(0));
            jTableDataList.put(jRowObj);
        }

        // Headers follow the order of the seven visible cells, since the hidden first cell has
        // none. Search and sort are disabled on every header, and the checkbox header has an empty
        // alias and name.
        jColObj = new JSONObject();
        jColObj.put("visible", true);
        jColObj.put("isCheckBox", true);
        jColObj.put("searchenabled", false);
        jColObj.put("sortenabled", false); 
        jColObj.put("columnalias","");
        jColObj.put("displayname","");
        jTableColumnList.put(jColObj);
        jColObj = new JSONObject();
        jColObj.put("visible", true);
        jColObj.put("isActions", true);
        jColObj.put("searchenabled", false);
        jColObj.put("sortenabled", false); 
        jColObj.put("columnalias",clientRb.getString("adap.archive.actions"));
        jColObj.put("displayname",clientRb.getString("adap.archive.actions"));
        jTableColumnList.put(jColObj);
        jColObj = new JSONObject();
        jColObj.put("visible", true);
        jColObj.put("isData", true);
        jColObj.put("searchenabled", false);
        jColObj.put("sortenabled", false);  
        jColObj.put("columnalias",clientRb.getString("adap.archive.category"));
        jColObj.put("displayname",clientRb.getString("adap.archive.category"));
        jTableColumnList.put(jColObj);
        jColObj = new JSONObject();
        jColObj.put("visible", true);
        jColObj.put("isData", true);
        jColObj.put("searchenabled", false);
        jColObj.put("sortenabled", false);  
        jColObj.put("columnalias",clientRb.getString("adap.archive.file_name"));
        jColObj.put("displayname",clientRb.getString("adap.archive.file_name"));
        jTableColumnList.put(jColObj);
        jColObj = new JSONObject();
        jColObj.put("visible", true);
        jColObj.put("isData", true);
        jColObj.put("searchenabled", false);  
        jColObj.put("sortenabled", false);
        jColObj.put("columnalias",clientRb.getString("adap.archive.from"));
        jColObj.put("displayname",clientRb.getString("adap.archive.from"));
        jTableColumnList.put(jColObj); 
        jColObj = new JSONObject();
        jColObj.put("visible", true);
        jColObj.put("isData", true);
        jColObj.put("searchenabled", false); 
        jColObj.put("sortenabled", false); 
        jColObj.put("columnalias",clientRb.getString("adap.archive.to"));
        jColObj.put("displayname",clientRb.getString("adap.archive.to"));
        jTableColumnList.put(jColObj);
        jColObj = new JSONObject();
        jColObj.put("visible", true);
        jColObj.put("isData", true);
        jColObj.put("searchenabled", false); 
        jColObj.put("sortenabled", false); 
        jColObj.put("columnalias",clientRb.getString("adap.archive.index_status"));
        jColObj.put("displayname",clientRb.getString("adap.archive.index_status"));
        jTableColumnList.put(jColObj);

        jTableData.put("tableDataList",jTableDataList);
        jTableData.put("tableColumnList",jTableColumnList);

        jTableInputParams = getDefaultTableInputParams();
        // archIndexedFileCount alone decides whether the unindex-all action is offered; a count of
        // zero or less leaves it out.
        int unIndexFileCount = jArchFileCount.getInt("archIndexedFileCount");
        // The helper overrides the default sort column with START_TIME and turns the top divider
        // back on, before paging values and the empty message are added.
        jTableInputParams = updateIndexTableInputParams(jTableInputParams, unIndexFileCount, clientRb);
        jTableInputParams.put("totalCount", totalCount);
        jTableInputParams.put("startValue",startValue);
        jTableInputParams.put("rangeValue",rangeValue);
        jTableInputParams.put("emptyTableMessage", clientRb.getString("adap.archive.no_archive_files_available")); 

        jArchIndexTableInfo.put("tableData",jTableData);
        jArchIndexTableInfo.put("tableInputParams",jTableInputParams);
        // count comes from archTotalFileCount rather than from the paged totalCount.
        jArchIndexTableInfo.put("count",jArchFileCount.get("archTotalFileCount"));
        // loadType is copied only when present, so the client must treat it as optional.
        if(jResult.has("loadType")){
            jArchIndexTableInfo.put("loadType",jResult.getInt("loadType"));
        }
        
        jArchIndexFileInfo.put("archIndexTableInfo",jArchIndexTableInfo);
        jArchIndexFileInfo.put("archIndexFileCount",jArchFileCount);

        return jArchIndexFileInfo;
    }

    /**
     * Splits the globalSearchSummary array into columns of at most seven entries, stores them
     * under the same key and returns the same object. Example: 16 entries give ceil(16/7) = 3
     * columns holding 7, 7 and 2 entries. Null input, or input without the key, is returned
     * unchanged, and an empty array becomes an empty array of columns.
     */
    public static JSONObject parseGSResultsIntoCols(JSONObject jSummary) throws Exception {
        if(jSummary != null && jSummary.has("globalSearchSummary")){
            JSONArray jFacetColList =  jSummary.getJSONArray("globalSearchSummary");
            JSONArray jColArr = new JSONArray();
            JSONArray jCol = null;
            int recPerCol = 7;
            int len = jFacetColList.length();
            int noCols = (int) Math.ceil((double) len / recPerCol);
            int endVal = 0;
            for(int i=0; i< noCols; i++){
                jCol = new JSONArray();
                // endVal caps the last column at len so the inner loop never reads past the list.
                // For i = 2 with len 16, it is 16 rather than 21.
                endVal = (len < ((i+1)*recPerCol))? len : ((i+1)*recPerCol);
                for(int j=(i*recPerCol); j < endVal; j++){
                    jCol.put(jFacetColList.get(j));
                }
                jColArr.put(jCol);
            }
            jSummary.put("globalSearchSummary",jColArr);
        }
        return jSummary;
    }

    /**
     * Adds the index-table toolbar settings to the given params and returns the same object.
     * Index, unindex and unindex-all all call the indexAction method name. The unindex-all action
     * is added only for a positive count, and its label is built from the count passed as a string
     * argument. Any exception is printed, and the partly filled object is still returned.
     */
    private static JSONObject updateIndexTableInputParams(JSONObject jTableInputParams, int unIndexFileCount, AdventNetResourceBundle clientRb) {
        try {
            jTableInputParams.put("isReportTable", false);
            jTableInputParams.put("showRefresh", true);
            jTableInputParams.put("showIndexAction", true);
            jTableInputParams.put("indexTooltip",clientRb.getString("adap.archive.index"));
            jTableInputParams.put("indexActionMethod","indexAction");
            jTableInputParams.put("showUnindexAction", true);
            jTableInputParams.put("unindexTooltip",clientRb.getString("adap.archive.unindex"));
            jTableInputParams.put("unindexActionMethod","indexAction");
            if(unIndexFileCount > 0){
                jTableInputParams.put("showUnindexAllAction",true);
                jTableInputParams.put("unindexAllTooltip",clientRb.getString("adap.archive.unindex_all"));
                jTableInputParams.put("unindexAllLabel",clientRb.handleGetObject("adap.archive.unindex_all_count", new String[] { unIndexFileCount+"" })
                );
                jTableInputParams.put("unindexAllActionMethod","indexAction");
            }
            jTableInputParams.put("sortColumn","START_TIME");
            jTableInputParams.put("hideTopDivider", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jTableInputParams;
        
    }

    /**
     * Returns a new params object offering page sizes 25, 50, 75 and 100 and a DESC sort on
     * TIME_GENERATED, which callers then add to or override. If a put throws, the exception is
     * printed and the object is returned as far as it was filled.
     */
    private static JSONObject getDefaultTableInputParams() {
        JSONObject jTableInputParams = null; 
        try {
            jTableInputParams = new JSONObject();
            JSONArray jRangeList = new JSONArray();
            jRangeList.put(new JSONObject().put("value", 25));
            jRangeList.put(new JSONObject().put("value", 50));
            jRangeList.put(new JSONObject().put("value", 75));
            jRangeList.put(new JSONObject().put("value", 100));
            jTableInputParams.put("rangeList", jRangeList);
            jTableInputParams.put("hideTopDivider", true);
            jTableInputParams.put("hideBorder", true);
            jTableInputParams.put("sortOrder","DESC");
            jTableInputParams.put("sortColumn","TIME_GENERATED"); 
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jTableInputParams;
    }

    /**
     * Maps each category map to a tab entry, with name taken from catDisplayName and value from
     * catId, keeping list order. An empty list gives an empty array, and a missing key leaves that
     * field out because JSONObject.put with a null value removes the key.
     */
    public static JSONArray getBgTaskCatList(ArrayList<HashMap<String,Object>> catList) throws Exception {
        JSONArray catTabList = new JSONArray();
        JSONObject tabObj = new JSONObject();

        for(HashMap<String,Object> catInfo : catList)
        {
            tabObj = new JSONObject();
            tabObj.put("name",catInfo.get("catDisplayName"));
            tabObj.put("value",catInfo.get("catId"));
            catTabList.put(tabObj);
        }
        return catTabList;
    }
}
