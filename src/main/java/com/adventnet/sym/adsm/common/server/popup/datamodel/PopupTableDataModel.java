package com.adventnet.sym.adsm.common.server.popup.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The table of a popup: the visible and all columns (maps of the custom view's columns), the columns whose value
 * identifies and names a row, one page of rows and the count of all rows, and whether one or many rows are picked.
 */
public class PopupTableDataModel implements DataModel {

	private ArrayList columnList = new ArrayList();
	private ArrayList totalColumns = new ArrayList();
	private HashMap uniqueColumnMap;
	private HashMap uniqueDisplayColumnMap;
	private Integer totalResultCount = 0;
	private List tableData = new ArrayList();
	private String isSingleOrMultiple;

	public ArrayList getColumnList() {
		return columnList;
	}

	public void setColumnList(ArrayList columnList) {
		this.columnList = columnList;
	}

	public void setTotalColumns(ArrayList totalColumns) {
		this.totalColumns = totalColumns;
	}

	public void setUniqueColumnMap(HashMap uniqueColumnMap) {
		this.uniqueColumnMap = uniqueColumnMap;
	}

	public void setUniqueDisplayColumnMap(HashMap uniqueDisplayColumnMap) {
		this.uniqueDisplayColumnMap = uniqueDisplayColumnMap;
	}

	public void setTotalResultCount(Integer totalResultCount) {
		this.totalResultCount = totalResultCount;
	}

	public void setTableData(List tableData) {
		this.tableData = tableData;
	}

	public void setIsSingleOrMultiple(String isSingleOrMultiple) {
		this.isSingleOrMultiple = isSingleOrMultiple;
	}

	/** The model as the popup's page reads it. */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		json.put("columnList", columnList);
		json.put("totalColumns", totalColumns);
		json.put("uniqueColumn", uniqueColumnMap == null ? JSONObject.NULL : new JSONObject(uniqueColumnMap));
		json.put("uniqueDisplayColumn", uniqueDisplayColumnMap == null ? JSONObject.NULL : new JSONObject(uniqueDisplayColumnMap));
		json.put("totalResultCount", totalResultCount);
		json.put("tableData", tableData);
		json.put("isSingleOrMultiple", isSingleOrMultiple);
		return json;
	}
}
