/*
 * Turns the maps returned by executeSearchQuery into table rows, chart series and export rows for
 * a report view. The public entry points getQueryResult, getQueryResultCount, getChartData and
 * export each refresh the view's time zone id and then branch on the query type. SEARCH_ONLY goes
 * to the plain-hit helpers; every other type goes to the grouped helpers, which split again on
 * AGGR_TERMS_SUMMARY_STATS, AGGR_TERMS_DATE_HISTOGRAM, AGGR_TERMS_SUMMARY and a default flat terms
 * layout. Each grouped processor builds a valueMap of alias to raw value, runs every column's
 * ColumnTransformer over it, and then either appends a display row or writes a string array to the
 * export handle, depending on isExport. All state travels on the shared DEParams: helpers rewrite
 * its paging, sort lists, selected columns, search_after and even the query type before searching,
 * so earlier calls change what later ones see.
 */
package com.adventnet.sym.adsm.common.server.dataengine;

import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatDataUtil;
import com.adventnet.sym.adsm.auditing.server.transformers.ColumnTransformer;
import com.adventnet.sym.adsm.auditing.server.transformers.ColumnTransformerAPI;
import com.adventnet.sym.adsm.common.server.export.AdapExporterInterface;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.dataengine.commons.datarepository.DRQueryType;
import com.calvodex.dataengine.commons.utils.DateTimeUnit;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.actions.ReportViewActions;
import com.calvodex.dataengine.controller.datarepository.DRQuery;
import com.calvodex.dataengine.controller.view.DEParams;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.joda.time.DateTime;
import org.joda.time.DateTimeField;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * XNodeReportViewActions builds report, chart and export data from XNode search query results
 *
 */
public class XNodeReportViewActions extends ReportViewActions{

	private static Logger logger = Logger.getLogger(XNodeReportViewActions.class.getName());

	/**
	 * Builds the DRQuery from element_id only when none is set yet, and ANDs the search text into
	 * it; a query object already on deParams is reused unchanged. The returned map holds
	 * "rowsList" and "totalHits" from whichever helper runs.
	 */
	@Override
	public HashMap<String, Object> getQueryResult(DEParams deParams, ArrayList<HashMap<String, Object>> columnsList) throws Exception{
		HashMap<String, Object> retMap = null;
		// The time zone id is refreshed on every call; getTimeSeriesKeyList and the transformers
		// later read zone information from deParams and the column maps.
		deParams.viw.time_zone_id=TimeUtil.getTimeZoneId();
		if(deParams.viw.query.obj==null){
			deParams.viw.query.obj = DE.deLegacyViewHandler().buildDRQuery(deParams.viw.element_id);
			deParams.viw.query.obj.addSearchStr(deParams.viw.query.search_text, "AND");
		}
		
		// search only query
		if(deParams.viw.query.obj.getQueryType()==DRQueryType.SEARCH_ONLY){
			retMap = getPlainQueryResult(deParams, columnsList);
		}
		else{
			retMap = getGroupQueryResult(deParams, columnsList);
		}

		return retMap;
	}

	/**
	 * Uses the same lazy query construction as getQueryResult, then asks for a one-row page
	 * because only the count fields of the result are read.
	 */
	@Override
	public int getQueryResultCount(DEParams deParams) throws Exception {
		deParams.viw.time_zone_id=TimeUtil.getTimeZoneId();
		if(deParams.viw.query.obj==null){
			deParams.viw.query.obj = DE.deLegacyViewHandler().buildDRQuery(deParams.viw.element_id);
			deParams.viw.query.obj.addSearchStr(deParams.viw.query.search_text, "AND");
		}
		// These paging values stay on deParams after the call returns, so a later result call must
		// set its own page again.
		deParams.viw.rtable.page_size = 1;
		deParams.viw.rtable.row_from = 1;

		// special case for hits count - start
		if(deParams.viw.extra_params.containsKey("isHitsCount") && (boolean)deParams.viw.extra_params.get("isHitsCount")){
			return getQueryHitsCount(deParams);
		}
		// special case for hits count - end

		if(deParams.viw.query.obj.getQueryType()==DRQueryType.SEARCH_ONLY){
			return getPlainQueryCount(deParams);
		}
		else{
			return getGroupQueryCount(deParams);
		}
	}

	/**
	 * Fetches up to chart.limit rows starting at row 1 and reshapes "aggrResult" into {xList,
	 * yList} under "chartData". When there is no aggregation, or it has neither "terms" nor a
	 * "date_histogram" for a timeseries chart, chartData is an empty JSON object.
	 */
	@Override
	public HashMap<String, Object> getChartData(DEParams deParams, ArrayList<HashMap<String, Object>> columnsList) throws Exception{
		HashMap<String, Object> resultMap = new HashMap<>();

		JSONObject reportObj = new JSONObject();
		deParams.viw.time_zone_id=TimeUtil.getTimeZoneId();

		deParams.viw.rtable.row_from = 1;
		deParams.viw.rtable.page_size = deParams.viw.chart.limit;
		
		HashMap<String, Object> resMap = DE.DR().nodeActions().executeSearchQuery(deParams);;
		JSONObject aggrObj = (JSONObject) resMap.get("aggrResult");

		if(aggrObj != null && aggrObj.has("terms")){
			// The stacked types are matched case-insensitively, while the timeseries, line and
			// spline checks below are case-sensitive. In this branch each terms entry is an array
			// [col1 value, col2 value, count].
			if(deParams.viw.chart.type.equalsIgnoreCase("stackedhorizontalbar") || deParams.viw.chart.type.equalsIgnoreCase("stackedverticalbar")
					|| deParams.viw.chart.type.equalsIgnoreCase("stackedhorizontalbar3d") || deParams.viw.chart.type.equalsIgnoreCase("stackedverticalbar3d")){

				HashMap<String, HashMap<String, Long>> countMap = new HashMap<>();

				TreeSet<String> col1Values = new TreeSet<>();
				TreeSet<String> col2Values = new TreeSet<>();

				JSONArray jArr = aggrObj.getJSONArray("terms");

				for(int i=0; i<jArr.length(); i++){ 
					JSONArray recArr = jArr.getJSONArray(i);

					String groupByCol1Val = recArr.get(0).toString();
					String groupByCol2Val = recArr.get(1).toString();
					Long groupByCount = recArr.getLong(2);

					// A JSON null prints as the string "null", so that check, together with the
					// empty check, maps missing values to "-".
					if(groupByCol1Val == null || groupByCol1Val.equals(null) || (groupByCol1Val+"").isEmpty() || (groupByCol1Val+"").equals("null")){
						groupByCol1Val = "-";
					}

					if(groupByCol2Val == null || groupByCol2Val.equals(null) || (groupByCol2Val+"").isEmpty() || (groupByCol2Val+"").equals("null")){
						groupByCol2Val = "-";
					}

					// A repeated (col1, col2) pair overwrites the earlier count instead of adding
					// to it.
					HashMap<String, Long> countEntryMap = countMap.containsKey(groupByCol1Val) ? countMap.get(groupByCol1Val) : new HashMap<>();
					countEntryMap.put(groupByCol2Val, groupByCount);

					countMap.put(groupByCol1Val, countEntryMap);
					col1Values.add(groupByCol1Val);
					col2Values.add(groupByCol2Val);
				}

				// The map is transposed so that each col2 value is a series and each col1 value is
				// an x tick, with both sorted by TreeSet. For example, terms [[A,x,3],[B,y,5]]
				// give xList [A,B] and yList [{name:x,data:[3,0]},{name:y,data:[0,5]}].
				JSONArray yList = new JSONArray();
				// distinct values of 'column 2' to become the legends 

				for(String col2Value: col2Values){
					JSONArray valueList = new JSONArray();
					// distinct values of 'column 1' to become the xaxis ticks
					for(String col1Value: col1Values){
						HashMap<String, Long> countEntryMap = countMap.get(col1Value);
						// Missing combinations are filled with 0 so every series has exactly one
						// value per x tick.
						valueList.put(countEntryMap.containsKey(col2Value) ? countEntryMap.get(col2Value) : 0);
					}

					JSONObject yListEntry = new JSONObject();
					yListEntry.put("name", col2Value);
					yListEntry.put("data", valueList);

					yList.put(yListEntry);
				}

				reportObj.put("xList", new JSONArray(col1Values));
				reportObj.put("yList", yList);

			} else if(deParams.viw.chart.type.equals("timeseries") || deParams.viw.chart.type.equals("line") || deParams.viw.chart.type.equals("spline")){

				// The x axis covers every interval step between from_time and to_time, not only
				// the buckets that came back, so gaps show as zeros.
				LinkedHashMap<Long, String> timeSeriesKeyMap = getTimeSeriesKeyList(deParams);

				// fill up { xList }
				JSONArray xList = new JSONArray();
				JSONArray yList = new JSONArray();

				for(Long timeKey:timeSeriesKeyMap.keySet()){
					xList.put(timeSeriesKeyMap.get(timeKey));
				}

				HashMap<String, String> colorMap = null;

				// chartColor, when present, must be a map from series name to colour; a series
				// gets a "color" only if its name is a key there.
				if(deParams.viw.extra_params.containsKey("chartColor")){
					colorMap = (HashMap<String,String>)deParams.viw.extra_params.get("chartColor");
				}

				// { { }, { } }
				JSONArray jArr = aggrObj.getJSONArray("terms");

				for(int i=0; i<jArr.length(); i++){ 
					JSONObject yObj = new JSONObject();

					JSONObject recObj = jArr.getJSONObject(i);
					// In this branch each terms entry is an object with "term", "count" and
					// "histogram", where the histogram is an array of [bucket start millis, count]
					// pairs; optString falls back to "-" when the term is absent.
					String groupByColVal = recObj.optString("term", "-");

					recObj.getLong("count");
					JSONArray histoArr = recObj.getJSONArray("histogram");

					// { { val } }
					JSONArray uiHistoArr = new JSONArray();

					// For each expected time key, the histogram is scanned linearly for a bucket
					// with the same start. For example, keys k1,k2,k3 with histogram [[k2,7]]
					// produce data [0,7,0].
					for(Long timeKey:timeSeriesKeyMap.keySet()){
						long val = 0;

						// { { } }
						for(int histoArrIndex=0; histoArrIndex < histoArr.length(); histoArrIndex++){
							JSONArray recArr = histoArr.getJSONArray(histoArrIndex);
							// timeKey is a boxed Long, but the other side is a primitive long, so
							// == unboxes and compares the values numerically.
							if(timeKey == recArr.getLong(0)){
								val = recArr.getLong(1);
								break;
							}	
						}

						uiHistoArr.put(val);
					}

					if(groupByColVal == null || groupByColVal.equals(null) || (groupByColVal+"").isEmpty() || (groupByColVal+"").equals("null")){
						groupByColVal = "-";
					}

					yObj.put("name", groupByColVal);
					yObj.put("data", uiHistoArr);
					if(colorMap!=null && colorMap.containsKey(groupByColVal)) {
						yObj.put("color", colorMap.get(groupByColVal));
					}
					yList.put(yObj);
				}
				// With no series, xList is cleared as well, so the chart gets two empty arrays
				// rather than ticks with no data.
				if(yList.length() == 0) {
					xList = new JSONArray();
				}

				reportObj.put("xList", xList);
				reportObj.put("yList", yList);

			} else if(deParams.viw.chart.type.equalsIgnoreCase("column") && deParams.viw.extra_params.containsKey("isThreatSearchChart")) {
				JSONArray yList = new JSONArray();
				// { { }, { } }
				JSONArray jArr = aggrObj.getJSONArray("terms");
				HashMap<String, HashMap> groupMap = new HashMap<>();
				List<String> xListHours = new ArrayList<>();
				int totalCount = jArr.length();
				for(int i=0; i<totalCount; i++){ 
					JSONObject recObj = jArr.getJSONObject(i);
					String groupByColVal = recObj.optString("term", "-");
					JSONArray histoArr = recObj.getJSONArray("histogram");
					HashMap<String, Long> hourCountMap = groupByHourBased(histoArr, xListHours);
					groupMap.put(groupByColVal, hourCountMap);
				}
				ThreatDataUtil.sortHourList(xListHours);
				JSONArray xList = new JSONArray(xListHours);
				ThreatDataUtil.formThreatSearchGraph(xList, yList, deParams, groupMap);
				reportObj.put("xList", xList);
				reportObj.put("yList", yList);
			} else{ // for column chart
				// Plain column charts expect each terms entry as [value, count] and keep the terms
				// order, giving parallel xList and yList arrays.
				JSONArray jArr = aggrObj.getJSONArray("terms");

				ArrayList<String> xlist = new ArrayList<>();
				ArrayList<Long> ylist = new ArrayList<>();

				int totalCount = jArr.length();
				for(int i=0; i<totalCount; i++){ 
					JSONArray recArr = jArr.getJSONArray(i);
					String columnValue = recArr.get(0).toString(); // assuming columnIndex 0 contains the column data

					if(columnValue == null || columnValue.equals(null) || (columnValue+"").isEmpty() || (columnValue+"").equals("null")){
						columnValue = "-";
					}
					xlist.add(columnValue);
					ylist.add(recArr.getLong(1)); // assuming columnIndex 1 contains the count data
				}

				reportObj.put("xList", new JSONArray(xlist));
				reportObj.put("yList", new JSONArray(ylist));
			}

		} else if(aggrObj != null && aggrObj.has("date_histogram") && deParams.viw.chart.type.equals("timeseries")){
			LinkedHashMap<Long, String> timeSeriesKeyMap = getTimeSeriesKeyList(deParams);

			// fill up { xList }
			JSONArray xList = new JSONArray();
			JSONArray yList = new JSONArray();

			for(Long timeKey:timeSeriesKeyMap.keySet()){
				xList.put(timeSeriesKeyMap.get(timeKey));
			}

			// { { } }
			JSONArray histoArr = aggrObj.getJSONArray("date_histogram");

			JSONObject yObj = new JSONObject();
			JSONArray uiHistoArr = new JSONArray();

			for(Long timeKey:timeSeriesKeyMap.keySet()){
				long val = 0;

				// { { } }
				for(int histoArrIndex=0; histoArrIndex < histoArr.length(); histoArrIndex++){
					JSONArray recArr = histoArr.getJSONArray(histoArrIndex);
					if(timeKey == recArr.getLong(0)){
						val = recArr.getLong(1);
						break;
					}	
				}
				uiHistoArr.put(val);
			}
			yObj.put("data", uiHistoArr);
			yList.put(yObj);

			reportObj.put("xList", xList);
			reportObj.put("yList", yList);
		}
		resultMap.put("chartData", reportObj);
		return resultMap;
	}

	/**
	 * Unlike getQueryResult, this does not build query.obj, so the caller must have set it
	 * already. The return value is the row count reported by the chosen export helper.
	 */
	@Override
	public int export(DEParams deParams, ArrayList<HashMap<String,Object>> columnsList) throws Exception {
		deParams.viw.time_zone_id=TimeUtil.getTimeZoneId();
		if(deParams.viw.query.obj.getQueryType() == DRQueryType.SEARCH_ONLY){
			return exportPlainQuery(deParams, columnsList);
		} else{
			return exportGroupQuery(deParams, columnsList);
		}
	}
	// related to non-aggregated QUERY

	private static int getPlainQueryCount(DEParams deParams) throws Exception{
		HashMap<String, Object> resultMap = DE.DR().nodeActions().executeSearchQuery(deParams);
		Integer totalHits = ((Integer)resultMap.get("totalHits")).intValue();
		totalHits = totalHits == null ? 0 : totalHits;
		return totalHits;
	}

	// related to aggregated QUERY
	private static int getGroupQueryCount(DEParams deParams) throws Exception{
		if(deParams.viw.query.obj.getQueryType() == DRQueryType.AGGR_TERMS_DATE_HISTOGRAM){
			return getGroupDHQueryCount(deParams);
		} else{
			int totalGroups = 0;
			HashMap<String, Object> resultMap  = DE.DR().nodeActions().executeSearchQuery(deParams);
			JSONObject aggrObj = (JSONObject) resultMap.get("aggrResult");
			if(aggrObj != null && aggrObj.has("terms"))
				totalGroups = aggrObj.getInt("total_groups");
			return totalGroups;
		}
	}

	// related to date histogram aggregated QUERY
	private static int getGroupDHQueryCount(DEParams deParams) throws Exception{
		int totalGroups = 0;
		// This page size is left on deParams after the count, so it affects later calls that reuse
		// the same params.
		deParams.viw.rtable.page_size = Integer.MAX_VALUE; // changin the page size to retrieve all the groups

		HashMap<String, Object> resultMap  = DE.DR().nodeActions().executeSearchQuery(deParams);
		JSONObject aggrObj = (JSONObject) resultMap.get("aggrResult");
		JSONArray termsArr = aggrObj.getJSONArray("terms");
		for(int i=0; i<termsArr.length(); i++){ 
			JSONArray histoArr = termsArr.getJSONObject(i).getJSONArray("histogram");
			totalGroups += histoArr.length();
		}

		return totalGroups;
	}

	/**
	 * Changes the query type on the shared DRQuery itself, so later result or export calls with
	 * the same object also take the SEARCH_ONLY path.
	 */
	private static int getQueryHitsCount(DEParams deParams) throws Exception{
		deParams.viw.query.obj.setQueryType(DRQueryType.SEARCH_ONLY);
		return getPlainQueryCount(deParams);
	}


	//get query result for plain QUERY
	
	private static HashMap<String, Object> getPlainQueryResult(DEParams deParams, ArrayList<HashMap<String, Object>> columnsList) throws Exception{
		HashMap<String, Object> retMap = new HashMap<>();

		ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>> rowsList = new ArrayList<>();

		// With no requested sort, rows are ordered by UNIQUE_ID descending.
		if(deParams.viw.query.sort_col_list.size() == 0){
			deParams.viw.query.sort_col_list.add("UNIQUE_ID");
			deParams.viw.query.sort_col_order.add("desc");
		}

		// The selected fields follow columnsList order, and the positional read of each hit below
		// relies on that same order.
		JSONArray jSelectFields = new JSONArray();

		for(HashMap<String, Object> columnMap : columnsList){

			// The upper-case key wins whenever both spellings could be present; the same fallback
			// is used for every column property below.
			jSelectFields.put(columnMap.containsKey("COLUMNALIAS") ? columnMap.get("COLUMNALIAS"): columnMap.get("columnalias"));
		}
		deParams.viw.rtable.select_cols = jSelectFields;
		
		HashMap<String, Object> resultMap = DE.DR().nodeActions().executeSearchQuery(deParams);

		Integer totalHits = ((Integer) resultMap.get("totalHits")).intValue();
		JSONArray hitsArr = (JSONArray)resultMap.get("hitsArr");

		if(totalHits != null && hitsArr != null){
			int resultSize = hitsArr.length();
			String timeZoneId = TimeUtil.getTimeZoneId();

			for(int i=0; i<resultSize; i++){ 

				ArrayList<HashMap<String, Object>> rowValuesList = new ArrayList<>();
				HashMap<String, ArrayList<HashMap<String, Object>>> rowMap = new HashMap<>();

				JSONArray recArr = hitsArr.getJSONArray(i);

				//generating value map
				int colIndex = 0;
				// valueMap maps each column alias to the hit value at the same position, so each
				// hit must hold at least as many values as columnsList has columns.
				HashMap<String, Object> valueMap = new HashMap<>();
				for(HashMap<String, Object> columnMap : columnsList){
					valueMap.put(columnMap.containsKey("COLUMNALIAS") ? (String)columnMap.get("COLUMNALIAS") : (String)columnMap.get("columnalias") , recArr.get(colIndex++));
				}

				for(HashMap<String, Object> columnMap : columnsList){
					HashMap<String, Object> rowColValMap = new HashMap<>();
					rowColValMap.put("isData", true);
					// The column map itself is changed here; it is shared across all rows and
					// carries the zone id to the transformer.
					columnMap.put("timeZoneId", timeZoneId);

					// COLUMN_CONF_ID must hold a Long; it selects the transformer for this column.
					Long columnConfId = (Long)(columnMap.containsKey("COLUMN_CONF_ID") ? columnMap.get("COLUMN_CONF_ID") : columnMap.get("column_conf_id"));
					ColumnTransformer transformer = ColumnTransformerAPI.getInstance().getColumnTransformer(columnConfId);

					Object columnValue = transformer.transformColumn(deParams, columnMap, valueMap, rowColValMap);
					// A null result becomes "-" unless the transformer marked the cell as a link
					// in rowColValMap.
					if((columnValue == null || columnValue.equals(null) || (columnValue+"").equals("null")) && (!rowColValMap.containsKey("isLink") || !(boolean)rowColValMap.get("isLink"))){
						columnValue = "-";
					}

					rowColValMap.put("columnValue", columnValue);
					rowColValMap.put("columnalias", columnMap.containsKey("COLUMNALIAS") ? columnMap.get("COLUMNALIAS") : columnMap.get("columnalias"));
					rowColValMap.put("visible", columnMap.containsKey("VISIBLE") ? columnMap.get("VISIBLE") : columnMap.get("visible"));
					rowColValMap.put("bgcolumn", columnMap.containsKey("BGCOLUMN") ? columnMap.get("BGCOLUMN") : columnMap.get("bgcolumn"));
					// DISPLAYNAME falls back to the alias just stored, and escapehtml defaults to
					// true when ESCAPE_HTML is not configured.
					rowColValMap.put("DISPLAYNAME", columnMap.containsKey("DISPLAYNAME") ? columnMap.get("DISPLAYNAME") : rowColValMap.get("columnalias"));
					rowColValMap.put("escapehtml", columnMap.containsKey("ESCAPE_HTML") ? columnMap.get("ESCAPE_HTML") : true);

					rowValuesList.add(rowColValMap);
				}

				rowMap.put("columnValues",rowValuesList);
				rowsList.add(rowMap);	
			}
		}

		retMap.put("rowsList", rowsList);
		retMap.put("totalHits", totalHits);

		return retMap;
	}

	// get query result for aggregated QUERY (group query)

	private static HashMap<String, Object> getGroupQueryResult(DEParams deParams, ArrayList<HashMap<String, Object>> columnsList) throws Exception{
		HashMap<String, Object> retMap = new HashMap<>();
		ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>> rowsList = new ArrayList<>();

		int totalGroups = 0;

		String primSortCol = null;
		// if group-key on which sorting requested - make it as first column on group-key, for faster retrieval
		if(deParams.viw.query.sort_col_list.size() > 0){
			ArrayList<String> groupByColList = deParams.viw.query.obj.getGroupByColList();
			primSortCol = deParams.viw.query.sort_col_list.get(0);
			if(groupByColList.contains(primSortCol.toUpperCase())){
				groupByColList.remove(primSortCol);
				groupByColList.add(0, primSortCol);
			}
		}

		HashMap<String, Object> resultMap  = DE.DR().nodeActions().executeSearchQuery(deParams);
		JSONObject aggrObj = (JSONObject) resultMap.get("aggrResult");
		if(aggrObj != null && aggrObj.has("terms")){
			totalGroups = aggrObj.getInt("total_groups");
			retMap.put("totalHits", totalGroups);

			if(deParams.viw.rtable.type.equals("classic-table")){
				
				if(deParams.viw.query.obj.getQueryType()==DRQueryType.AGGR_TERMS_SUMMARY_STATS){
					rowsList = (ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>>)processXNodeGroupMatrixObjForSummaryStats(resultMap, deParams, columnsList, false);
				} else if(deParams.viw.query.obj.getQueryType()==DRQueryType.AGGR_TERMS_DATE_HISTOGRAM){
					rowsList = (ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>>)processXNodeGroupObjForDateHistogram(resultMap, deParams, columnsList, false);
					// For date histograms, the group total is replaced by the number of rows
					// produced, which is one per bucket, matching getGroupDHQueryCount.
					retMap.put("totalHits", rowsList.size());
				} else if(deParams.viw.query.obj.getQueryType()==DRQueryType.AGGR_TERMS_SUMMARY){
					rowsList = (ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>>)processXNodeGroupMatrixObj(resultMap, deParams, columnsList, false);
				} else{
					rowsList = (ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>>)processXNodeGroupObj(resultMap, deParams, columnsList, false);
				}

				retMap.put("rowsList", rowsList);
			} else if(deParams.viw.rtable.type.equals("matrix")){
					retMap.put("rowsList", aggrObj);
			}
		} else{
			// With no terms aggregation, the view gets zero hits and an empty row list.
			retMap.put("totalHits", 0);
			retMap.put("rowsList", rowsList);
		}

		return retMap;
	}

	/**
	 * Each terms entry has "term" (a scalar, or an array when there are several primary columns),
	 * "count" and "summary", where each summary entry is [all group-by values..., count]. Case
	 * columns sum the counts of the summary entries that match their clauses; col-ref columns are
	 * formulas over other aliases that are evaluated as JavaScript. The method returns the export
	 * row count as an Integer when isExport is set, and otherwise the display rows.
	 */
	private static Object processXNodeGroupMatrixObj(HashMap<String, Object> resultMap, DEParams deParams, ArrayList<HashMap<String, Object>> columnsList, boolean isExport) throws Exception{
		ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>> rowsList = new ArrayList<>();
		Integer exportCount = 0;
		AdapExporterInterface exportHandle = (AdapExporterInterface)deParams.viw.exportHandle;

		DRQuery drQuery = deParams.viw.query.obj;
		ArrayList<String> groupByColList = drQuery.getGroupByColList();

		String timeZoneId = TimeUtil.getTimeZoneId();
		// For col ref cases
		ScriptEngineManager scriptMgr = new ScriptEngineManager();
		// Needs a JavaScript engine in the running JVM; getEngineByName returns null when none is
		// registered.
		ScriptEngine scriptEngine = scriptMgr.getEngineByName("JavaScript");

		JSONObject grpObj = (JSONObject) resultMap.get("aggrResult");
		JSONArray jTermsGroupArr = grpObj.getJSONArray("terms");
		int totalCount = jTermsGroupArr.length();
		for(int i=0; i<totalCount; i++){ 

			HashMap<String, ArrayList<HashMap<String, Object>>> rowMap = new HashMap<>();

			ArrayList<HashMap<String, Object>> rowValuesList = new ArrayList<>();

			// generating cross-tab group_key and their count value map
			HashMap<String, Object> valueMap = new HashMap<>();

			JSONObject recObj = jTermsGroupArr.getJSONObject(i);
			JSONArray primColSummaryArr = recObj.getJSONArray("summary");
			int primColGroupByCount = recObj.getInt("count");

			// With one primary group-by column, the term is a scalar. Otherwise its array values
			// are stored positionally against getPrimGroupByCol.
			if(deParams.viw.query.obj.getPrimGroupByCol().size() == 1){
				valueMap.put(deParams.viw.query.obj.getPrimGroupByCol().get(0), recObj.optString("term", "-")); // recObj has "term", recArr has term at index 0 
			} else{
				JSONArray primValueArr = recObj.getJSONArray("term");

				// generating first-column of grouped values
				for(int j=0; j<deParams.viw.query.obj.getPrimGroupByCol().size(); j++){
					valueMap.put(deParams.viw.query.obj.getPrimGroupByCol().get(j), primValueArr.get(j));
				}
			}

			// cases start

			HashMap<String, ArrayList<HashMap<String, String>>> colCases = deParams.viw.query.obj.getColCases();
			for(String colCaseAlias : colCases.keySet()){
				ArrayList<HashMap<String, String>> caseClauseList = colCases.get(colCaseAlias);
				
				//seq-col or has dedicated stats column in query
				int caseValueCount = 0;
				// A case with no clauses takes the whole group's count.
				if(caseClauseList.size() == 0){
					valueMap.put(colCaseAlias, primColGroupByCount);
					continue;
				}

				// Within a summary entry, values sit at their group-by list positions and the
				// count sits at index groupByColList.size(). For example, with group-by [USER,
				// STATUS] and the clause STATUS=Failed with AND, summaries
				// [[u,Failed,4],[u,Success,2]] give 4.
				for (int gi = 0; gi < primColSummaryArr.length(); gi++) {
					JSONArray groupValArr = primColSummaryArr.getJSONArray(gi);

					// caseMatch starts true. An AND or null operator ANDs each clause result in,
					// and any other operator ORs it in.
					boolean caseMatch = true;
					for(HashMap<String, String> caseClause : caseClauseList){
						// A clause column that is not in the group-by list gives index -1, and
						// optString returns an empty string for it.
						String value = groupValArr.optString(groupByColList.indexOf(caseClause.get("column")));
						
						boolean clauseMatch = value.equals(caseClause.get("value"));
						String operator = caseClause.get("operator");
						
						if(operator != null && !operator.equalsIgnoreCase("AND")){
							caseMatch |= clauseMatch;
						} else{
							caseMatch &= clauseMatch;
						}
					}

					if(caseMatch){
						caseValueCount += groupValArr.getInt(groupByColList.size());
					}
				}
				valueMap.put(colCaseAlias, caseValueCount);
			}
			// end of cases

			// col ref cases
			HashMap<String, String> colRefCases = deParams.viw.query.obj.getColRefCases();
			// Col-ref formulas run after the case values are stored, so they can use case aliases.
			// For example, "{FAILED}*100/{TOTAL}" with FAILED=4 and TOTAL=16 evaluates 4*100/16,
			// giving "25.00" for a PERCENTAGE alias. A reference to another col-ref alias depends
			// on HashMap iteration order.
			for(String colRefCaseAlias : colRefCases.keySet()){
				String colRefCase = colRefCases.get(colRefCaseAlias);
				Matcher match = Pattern.compile("\\{(.*?)\\}").matcher(colRefCase);

				while(match.find()){
					String colName = match.group(1);

					if(valueMap.containsKey(colName)){
						// Known names are replaced with numeric text from toNumericLiteral, and
						// unknown names with 0, so only numbers reach the script engine.
						colRefCase = colRefCase.replace("{" + colName +"}", toNumericLiteral(valueMap.get(colName)));
					} else{
						colRefCase = colRefCase.replace("{" + colName +"}", "0");
					}
				}
				
				if(colRefCaseAlias.contains("PERCENTAGE")){
					// Aliases containing PERCENTAGE keep two decimals; the rest are formatted as
					// whole numbers. DecimalFormat rounds half-even by default.
					valueMap.put(colRefCaseAlias, new DecimalFormat("0.00").format(scriptEngine.eval(colRefCase)));
				} else{
					valueMap.put(colRefCaseAlias, new DecimalFormat("0").format(scriptEngine.eval(colRefCase)));
				}
			}

			// Export rows are strings in columnsList order. A link cell exports its linkText, and
			// a null or empty value becomes "-".
			if(isExport){
				String[] colValues = new String[columnsList.size()];
				int colIndex=0;
				for(HashMap<String, Object> columnMap : columnsList){
					HashMap<String, Object> rowColValMap = new HashMap<>();
					rowColValMap.put("isData", true);
					columnMap.put("timeZoneId", timeZoneId);

					Object columnValue = null;
					Long columnConfId = (Long)columnMap.get("COLUMN_CONF_ID");
					ColumnTransformer transformer = ColumnTransformerAPI.getInstance().getColumnTransformer(columnConfId);

					columnValue = transformer.transformColumn(deParams, columnMap, valueMap, rowColValMap);
					
					if(rowColValMap.containsKey("isLink") && (boolean)rowColValMap.get("isLink") && rowColValMap.containsKey("linkText")){
						columnValue = rowColValMap.get("linkText");
					}
					
					if(columnValue == null || columnValue.equals(null) || (""+columnValue).isEmpty()){
						columnValue = "-";
					}

					colValues[colIndex++] = columnValue+"";
				}
				exportHandle.addRow(colValues);
				exportCount++;
			} else{
				// The display path replaces only null with "-", so an empty string from the
				// transformer is kept as it is.
				for(HashMap<String, Object> columnMap : columnsList){
					HashMap<String, Object> rowColValMap = new HashMap<>();
					rowColValMap.put("isData", true);
					columnMap.put("timeZoneId", timeZoneId);

					Object columnValue = null;
					Long columnConfId = (Long)columnMap.get("COLUMN_CONF_ID");
					ColumnTransformer transformer = ColumnTransformerAPI.getInstance().getColumnTransformer(columnConfId);

					columnValue = transformer.transformColumn(deParams, columnMap, valueMap, rowColValMap);
					if(columnValue == null || columnValue.equals(null)){
						columnValue = "-";
					}

					rowColValMap.put("columnValue", columnValue);
					rowColValMap.put("columnalias", columnMap.containsKey("COLUMNALIAS") ? columnMap.get("COLUMNALIAS") : columnMap.get("columnalias"));
					rowColValMap.put("visible", columnMap.containsKey("VISIBLE") ? columnMap.get("VISIBLE") : columnMap.get("visible"));
					rowColValMap.put("bgcolumn", columnMap.containsKey("BGCOLUMN") ? columnMap.get("BGCOLUMN") : columnMap.get("bgcolumn"));
					rowColValMap.put("DISPLAYNAME", columnMap.containsKey("DISPLAYNAME") ? columnMap.get("DISPLAYNAME") : rowColValMap.get("columnalias"));
					rowColValMap.put("escapehtml", columnMap.containsKey("ESCAPE_HTML") ? columnMap.get("ESCAPE_HTML") : true);

					rowValuesList.add(rowColValMap);
				}

				rowMap.put("columnValues",rowValuesList);
				rowsList.add(rowMap);
			}
		}
		return isExport ? exportCount : rowsList;
	}
		
	/**
	 * Emits one row per summary entry rather than one per term. valueMap is reused across a term's
	 * sub-rows: it keeps the primary values and COUNT, while the sub-group and stats values are
	 * overwritten for each entry. For example, a term with 3 summary entries produces 3 rows.
	 */
	private static Object processXNodeGroupMatrixObjForSummaryStats(HashMap<String, Object> resultMap, DEParams deParams, ArrayList<HashMap<String, Object>> columnsList, boolean isExport) throws Exception{
		ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>> rowsList = new ArrayList<>();
		Integer exportCount = 0;
		AdapExporterInterface exportHandle = (AdapExporterInterface)deParams.viw.exportHandle;

		DRQuery drQuery = deParams.viw.query.obj;
		drQuery.getGroupByColList();

		String timeZoneId = TimeUtil.getTimeZoneId();
		ScriptEngineManager scriptMgr = new ScriptEngineManager();
		scriptMgr.getEngineByName("JavaScript");

		JSONObject grpObj = (JSONObject) resultMap.get("aggrResult");
		JSONArray jTermsGroupArr = grpObj.getJSONArray("terms");
		int totalCount = jTermsGroupArr.length();
		for(int i=0; i<totalCount; i++){ 

			HashMap<String, Object> valueMap = new HashMap<>();

			JSONObject recObj = jTermsGroupArr.getJSONObject(i);
			JSONArray primColSummaryArr = recObj.getJSONArray("summary");
			int primColGroupByCount = recObj.getInt("count");

			if(deParams.viw.query.obj.getPrimGroupByCol().size() == 1){
				valueMap.put(deParams.viw.query.obj.getPrimGroupByCol().get(0), recObj.optString("term", "-")); // recObj has "term", recArr has term at index 0 
			} else{
				JSONArray primValueArr = recObj.getJSONArray("term");

				// generating first-column of grouped values
				for(int j=0; j<deParams.viw.query.obj.getPrimGroupByCol().size(); j++){
					valueMap.put(deParams.viw.query.obj.getPrimGroupByCol().get(j), primValueArr.get(j));
				}
			}

			// The term's overall count is stored under the fixed alias COUNT.
			valueMap.put("COUNT", primColGroupByCount);
			
			for (int j = 0; j < primColSummaryArr.length(); j++) {
				HashMap<String, ArrayList<HashMap<String, Object>>> rowMap = new HashMap<>();

				ArrayList<HashMap<String, Object>> rowValuesList = new ArrayList<>();

				JSONArray groupValArr = primColSummaryArr.getJSONArray(j);

				// The summary entry is positional over the full group-by list, followed by the
				// stats values. For example, with primary [USER], group-by [USER, HOST] and stats
				// aliases [MIN, MAX], the entry [u, h1, 10, 20] sets HOST=h1, MIN=10 and MAX=20.
				for(int grp = deParams.viw.query.obj.getPrimGroupByCol().size(); grp<deParams.viw.query.obj.getGroupByColList().size(); grp++){
					valueMap.put(deParams.viw.query.obj.getGroupByColList().get(grp), groupValArr.get(grp));
				}
				
				for(int istats = deParams.viw.query.obj.getGroupByColList().size(); istats < groupValArr.length(); istats++){
					valueMap.put(deParams.viw.query.obj.getStatsColAliasList().get(istats-deParams.viw.query.obj.getGroupByColList().size()), groupValArr.get(istats));
				}

				if(isExport){
					String[] colValues = new String[columnsList.size()];
					int colIndex=0;
					for(HashMap<String, Object> columnMap : columnsList){
						HashMap<String, Object> rowColValMap = new HashMap<>();
						rowColValMap.put("isData", true);
						columnMap.put("timeZoneId", timeZoneId);

						Object columnValue = null;
						Long columnConfId = (Long)columnMap.get("COLUMN_CONF_ID");
						ColumnTransformer transformer = ColumnTransformerAPI.getInstance().getColumnTransformer(columnConfId);

						columnValue = transformer.transformColumn(deParams, columnMap, valueMap, rowColValMap);

						if(rowColValMap.containsKey("isLink") && (boolean)rowColValMap.get("isLink") && rowColValMap.containsKey("linkText")){
							columnValue = rowColValMap.get("linkText");
						}
						
						if(columnValue == null || columnValue.equals(null) || (""+columnValue).isEmpty()){
							columnValue = "-";
						}

						// On every sub-row after the first, columns with COLUMNINDEX 1 or 2 are
						// blanked so those values appear once per term. COLUMNINDEX must hold an
						// Integer for this cast.
						if(j > 0 && ((int)columnMap.get("COLUMNINDEX") == 1 || (int)columnMap.get("COLUMNINDEX") == 2)){
							columnValue = "";
						}

						colValues[colIndex++] = columnValue+"";
					}
					exportHandle.addRow(colValues);
					exportCount++;
				} else{
					for(HashMap<String, Object> columnMap : columnsList){
						HashMap<String, Object> rowColValMap = new HashMap<>();
						rowColValMap.put("isData", true);
						columnMap.put("timeZoneId", timeZoneId);

						Object columnValue = null;
						Long columnConfId = (Long)columnMap.get("COLUMN_CONF_ID");
						ColumnTransformer transformer = ColumnTransformerAPI.getInstance().getColumnTransformer(columnConfId);

						columnValue = transformer.transformColumn(deParams, columnMap, valueMap, rowColValMap);

						// Here the blanking comes before the null check, so a blanked cell stays
						// "" instead of becoming "-".
						if(j > 0 && ((int)columnMap.get("COLUMNINDEX") == 1 || (int)columnMap.get("COLUMNINDEX") == 2)){
							columnValue = "";
						}
						
						if(columnValue == null || columnValue.equals(null)){
							columnValue = "-";
						}

						rowColValMap.put("columnValue", columnValue);
						rowColValMap.put("columnalias", columnMap.containsKey("COLUMNALIAS") ? columnMap.get("COLUMNALIAS") : columnMap.get("columnalias"));
						rowColValMap.put("visible", columnMap.containsKey("VISIBLE") ? columnMap.get("VISIBLE") : columnMap.get("visible"));
						rowColValMap.put("bgcolumn", columnMap.containsKey("BGCOLUMN") ? columnMap.get("BGCOLUMN") : columnMap.get("bgcolumn"));
						rowColValMap.put("DISPLAYNAME", columnMap.containsKey("DISPLAYNAME") ? columnMap.get("DISPLAYNAME") : rowColValMap.get("columnalias"));
						rowColValMap.put("escapehtml", columnMap.containsKey("ESCAPE_HTML") ? columnMap.get("ESCAPE_HTML") : true);

						rowValuesList.add(rowColValMap);
					}

					rowMap.put("columnValues",rowValuesList);
					rowsList.add(rowMap);
				}
			}
		}
		return isExport ? exportCount : rowsList;
	}
	
	/**
	 * Emits one row per histogram bucket of each term. The group values come from "term", a scalar
	 * for one group-by column or a positional array otherwise.
	 */
	private static Object processXNodeGroupObjForDateHistogram(HashMap<String, Object> resultMap, DEParams deParams, ArrayList<HashMap<String, Object>> columnsList, boolean isExport) throws Exception{
		ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>> rowsList = new ArrayList<>();
		Integer exportCount = 0;
		AdapExporterInterface exportHandle = (AdapExporterInterface)deParams.viw.exportHandle;

		DRQuery drQuery = deParams.viw.query.obj;
		ArrayList<String> groupByColList = drQuery.getGroupByColList();

		String timeZoneId = TimeUtil.getTimeZoneId();
		ScriptEngineManager scriptMgr = new ScriptEngineManager();
		scriptMgr.getEngineByName("JavaScript");

		JSONObject grpObj = (JSONObject) resultMap.get("aggrResult");
		JSONArray jTermsGroupArr = grpObj.getJSONArray("terms");
		int totalCount = jTermsGroupArr.length();
		for(int i=0; i<totalCount; i++){ 
			// generating group_key and their count value map
			HashMap<String, Object> valueMap = new HashMap<>();

			JSONObject recObj = jTermsGroupArr.getJSONObject(i);

			if(groupByColList.size() == 1){
				valueMap.put(groupByColList.get(0), recObj.optString("term", "-")); // recObj has "term", recArr has term at index 0 
			} else{
				int index = 0;
				JSONArray groupValueArr = recObj.getJSONArray("term");
				for(String groupByColName: groupByColList){
					valueMap.put(groupByColName, groupValueArr.get(index++));
				}
			}

			JSONArray histoArr = recObj.getJSONArray("histogram");

			for (int j = 0; j < histoArr.length(); j++) {
				ArrayList<HashMap<String, Object>> rowValuesList = new ArrayList<>();
				HashMap<String, ArrayList<HashMap<String, Object>>> rowMap = new HashMap<>();

				// DAYS holds the bucket start in seconds, and COUNT holds the bucket count. For
				// example, [1000000, 5] sets DAYS=1000 and COUNT=5. The group values in valueMap
				// stay fixed across a term's buckets.
				valueMap.put("DAYS", histoArr.getJSONArray(j).getLong(0)/1000);
				valueMap.put("COUNT", histoArr.getJSONArray(j).get(1));
				
				if(isExport){
					String[] colValues = new String[columnsList.size()];
					int colIndex=0;
					for(HashMap<String, Object> columnMap : columnsList){
						HashMap<String, Object> rowColValMap = new HashMap<>();
						rowColValMap.put("isData", true);
						columnMap.put("timeZoneId", timeZoneId);

						Object columnValue = null;
						Long columnConfId = (Long)columnMap.get("COLUMN_CONF_ID");
						ColumnTransformer transformer = ColumnTransformerAPI.getInstance().getColumnTransformer(columnConfId);

						columnValue = transformer.transformColumn(deParams, columnMap, valueMap, rowColValMap);
						if(rowColValMap.containsKey("isLink") && (boolean)rowColValMap.get("isLink") && rowColValMap.containsKey("linkText")){
							columnValue = rowColValMap.get("linkText");
						}
						
						if(columnValue == null || columnValue.equals(null) || (""+columnValue).isEmpty()){
							columnValue = "-";
						}

						colValues[colIndex++] = columnValue+"";
					}
					exportHandle.addRow(colValues);
					exportCount++;
				} else {
					for(HashMap<String, Object> columnMap : columnsList){
						HashMap<String, Object> rowColValMap = new HashMap<>();
						rowColValMap.put("isData", true);
						columnMap.put("timeZoneId", timeZoneId);

						Object columnValue = null;
						Long columnConfId = (Long)columnMap.get("COLUMN_CONF_ID");
						ColumnTransformer transformer = ColumnTransformerAPI.getInstance().getColumnTransformer(columnConfId);

						columnValue = transformer.transformColumn(deParams, columnMap, valueMap, rowColValMap);
						if(columnValue == null || columnValue.equals(null)){
							columnValue = "-";
						}

						rowColValMap.put("columnValue", columnValue);
						rowColValMap.put("columnalias", columnMap.containsKey("COLUMNALIAS") ? columnMap.get("COLUMNALIAS") : columnMap.get("columnalias"));
						rowColValMap.put("visible", columnMap.containsKey("VISIBLE") ? columnMap.get("VISIBLE") : columnMap.get("visible"));
						rowColValMap.put("bgcolumn", columnMap.containsKey("BGCOLUMN") ? columnMap.get("BGCOLUMN") : columnMap.get("bgcolumn"));
						rowColValMap.put("DISPLAYNAME", columnMap.containsKey("DISPLAYNAME") ? columnMap.get("DISPLAYNAME") : rowColValMap.get("columnalias"));
						rowColValMap.put("escapehtml", columnMap.containsKey("ESCAPE_HTML") ? columnMap.get("ESCAPE_HTML") : true);

						rowValuesList.add(rowColValMap);
					}

					rowMap.put("columnValues",rowValuesList);
					rowsList.add(rowMap);
				}
			}
		}
		return isExport ? exportCount : rowsList;
	}
	
	/**
	 * Each terms entry is a flat array: the group-by values, then the count, then min, max and sum
	 * values only when those columns are configured, then one value per stats alias. The index
	 * cursor advances only for the parts that are present. For example, group-by [USER] with min
	 * and sum set and stats [AVG] reads [alice, 12, 3, 40, 5.5] as USER=alice, count 12, min 3,
	 * sum 40 and AVG 5.5.
	 */
	private static Object processXNodeGroupObj(HashMap<String, Object> resultMap, DEParams deParams, ArrayList<HashMap<String, Object>> columnsList, boolean isExport) throws Exception{
		ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>> rowsList = new ArrayList<>();
		Integer exportCount = 0;

		DRQuery drQuery = deParams.viw.query.obj;
		AdapExporterInterface exportHandle = (AdapExporterInterface)deParams.viw.exportHandle;
		ArrayList<String> groupByColList = drQuery.getGroupByColList();

		String timeZoneId = TimeUtil.getTimeZoneId();

		JSONObject grpObj = (JSONObject) resultMap.get("aggrResult");
		JSONArray jTermsGroupArr = grpObj.getJSONArray("terms");
		int totalCount = jTermsGroupArr.length();

		for(int i=0; i<totalCount; i++){ 

			HashMap<String, ArrayList<HashMap<String, Object>>> rowMap = new HashMap<>();
			ArrayList<HashMap<String, Object>> rowValuesList = new ArrayList<>();

			HashMap<String, Object> valueMap = new HashMap<>();

			JSONArray recArr = jTermsGroupArr.getJSONArray(i);

			int index = 0;
			// generating group value map
			for(String groupByColName: groupByColList){
				valueMap.put(groupByColName, recArr.optString(index++));
			}

			// The count is stored as a string, unlike the numeric counts in the other processors.
			valueMap.put(deParams.viw.query.obj.getCountColAlias(), recArr.get(index++).toString());

			if(deParams.viw.query.obj.getMinCol() != null){
				valueMap.put(deParams.viw.query.obj.getMinColAlias(), recArr.optString(index++));
			}

			if(deParams.viw.query.obj.getMaxCol() != null){
				valueMap.put(deParams.viw.query.obj.getMaxColAlias(), recArr.optString(index++));
			}
			
			if(deParams.viw.query.obj.getSumCol() != null){
				valueMap.put(deParams.viw.query.obj.getSumColAlias(), recArr.optString(index++));
			}

			ArrayList<String> statsColAlias = deParams.viw.query.obj.getStatsColAliasList();
			if(statsColAlias != null){
				for(int istats=0; istats<statsColAlias.size(); istats++){
					valueMap.put(statsColAlias.get(istats), recArr.optString(index++));
				}
			}
			

			if(isExport){
				String[] colValues = new String[columnsList.size()];
				int colIndex=0;
				for(HashMap<String, Object> columnMap : columnsList){
					HashMap<String, Object> rowColValMap = new HashMap<>();
					rowColValMap.put("isData", true);
					columnMap.put("timeZoneId", timeZoneId);

					Object columnValue = null;
					Long columnConfId = (Long)columnMap.get("COLUMN_CONF_ID");
					ColumnTransformer transformer = ColumnTransformerAPI.getInstance().getColumnTransformer(columnConfId);
					columnValue = transformer.transformColumn(deParams, columnMap, valueMap, rowColValMap);
					
					if(columnValue == null || columnValue.equals(null) || (""+columnValue).isEmpty() || (columnValue+"").equals("null")){
						columnValue = "-";
					}
					
					// The linkText override comes after the "-" substitution, so a link cell
					// exports its link text whatever the transformer returned.
					if(rowColValMap.containsKey("isLink") && (boolean)rowColValMap.get("isLink") && rowColValMap.containsKey("linkText")){
						columnValue = rowColValMap.get("linkText");
					}
					
					// The cast requires the transformer value, or linkText, to be a String here,
					// whereas the other processors concatenate with an empty string.
					colValues[colIndex++] = (String)columnValue;
				}
				exportHandle.addRow(colValues);
				exportCount++;

			} else{
				for(HashMap<String, Object> columnMap : columnsList){
					HashMap<String, Object> rowColValMap = new HashMap<>();
					rowColValMap.put("isData", true);
					columnMap.put("timeZoneId", timeZoneId);
					Long columnConfId = (Long)columnMap.get("COLUMN_CONF_ID");
					ColumnTransformer transformer = ColumnTransformerAPI.getInstance().getColumnTransformer(columnConfId);
					
					Object columnValue = transformer.transformColumn(deParams, columnMap, valueMap, rowColValMap);

					if(columnValue == null || columnValue.equals(null) || (""+columnValue).isEmpty() || (columnValue+"").equals("null")){
						columnValue = "-";
					}

					rowColValMap.put("columnalias", columnMap.containsKey("COLUMNALIAS") ? columnMap.get("COLUMNALIAS") : columnMap.get("columnalias"));
					
					// A COUNT column rendered as a link keeps its link data in rowColValMap but
					// shows an empty columnValue.
					if(rowColValMap.containsKey("isLink") && (boolean)rowColValMap.get("isLink") && rowColValMap.containsKey("linkText") && rowColValMap.get("columnalias").toString().equalsIgnoreCase("COUNT")){
						columnValue = "";
					}
					rowColValMap.put("columnValue", columnValue);
					rowColValMap.put("visible", columnMap.containsKey("VISIBLE") ? columnMap.get("VISIBLE") : columnMap.get("visible"));
					rowColValMap.put("bgcolumn", columnMap.containsKey("BGCOLUMN") ? columnMap.get("BGCOLUMN") : columnMap.get("bgcolumn"));
					rowColValMap.put("DISPLAYNAME", columnMap.containsKey("DISPLAYNAME") ? columnMap.get("DISPLAYNAME") : rowColValMap.get("columnalias"));
					rowColValMap.put("escapehtml", columnMap.containsKey("ESCAPE_HTML") ? columnMap.get("ESCAPE_HTML") : true);

					rowValuesList.add(rowColValMap);
				}

				rowMap.put("columnValues",rowValuesList);
				rowsList.add(rowMap);
			}
		}
		return isExport ? exportCount : rowsList;
	}

	/**
	 * Writes the raw hit values positionally without running the column transformers. A missing,
	 * empty or "null" cell becomes "-". The return value is whatever the last addRow call
	 * returned, or 0 when there are no hits.
	 */
	private static int exportPlainQuery(DEParams deParams, ArrayList<HashMap<String, Object>> columnsList) throws Exception{
		AdapExporterInterface exportHandle = (AdapExporterInterface)deParams.viw.exportHandle;
		int totalRowCounter=0;

		HashMap<String, Object> resultMap = DE.DR().nodeActions().executeSearchQuery(deParams);

		Integer totalHits = ((Integer)resultMap.get("totalHits")).intValue();
		JSONArray hitsArr = (JSONArray)resultMap.get("hitsArr");

		// The page cursor from the result is kept on deParams and is overwritten, possibly with
		// null, on every call.
		deParams.viw.query.search_after = (String)resultMap.get("searchAfter");

		if(totalHits != null && hitsArr != null){
			int resultSize = hitsArr.length();

			for(int i=0; i<resultSize; i++){

				JSONArray recArr = hitsArr.getJSONArray(i);
				int rowSize = recArr.length();
				String rowValues[] = new String[rowSize];

				for(int j=0; j<rowSize; j++){
					String cellValue = null;
					// optString is read once just to test the cell, and the value is read again
					// when it is stored.
					try { cellValue = recArr.optString(j); } catch(Exception ex){ cellValue = null; }
					if(cellValue == null || cellValue.equals("null") || cellValue.isEmpty()){
						rowValues[j] = "-"; // TODO: give N-A
					} else{
						rowValues[j] = recArr.optString(j);
					}
				}
				totalRowCounter = exportHandle.addRow(rowValues);
			}
		}

		return totalRowCounter;
	}
	
	/**
	 * Uses the same dispatch as getGroupQueryResult but with isExport set, so the processors write
	 * rows to the export handle and return how many they wrote. Matrix tables always export
	 * through processXNodeGroupMatrixObj. Any other table type, or a result without terms, exports
	 * nothing and returns 0.
	 */
	private static Integer exportGroupQuery(DEParams deParams, ArrayList<HashMap<String, Object>> columnsList) throws Exception{
		Integer exportCount=0;
		HashMap<String, Object> resultMap  = DE.DR().nodeActions().executeSearchQuery(deParams);
		JSONObject aggrObj = (JSONObject) resultMap.get("aggrResult");
		if(aggrObj != null && aggrObj.has("terms")){
			aggrObj.getInt("total_groups");

			if(deParams.viw.rtable.type.equals("classic-table")){
				if(deParams.viw.query.obj.getQueryType()==DRQueryType.AGGR_TERMS_SUMMARY_STATS){
					exportCount = (Integer)processXNodeGroupMatrixObjForSummaryStats(resultMap, deParams, columnsList, true);
				} else if(deParams.viw.query.obj.getQueryType()==DRQueryType.AGGR_TERMS_DATE_HISTOGRAM){
					exportCount = (Integer)processXNodeGroupObjForDateHistogram(resultMap, deParams, columnsList, true);
				} else if(deParams.viw.query.obj.getQueryType()==DRQueryType.AGGR_TERMS_SUMMARY){
					exportCount = (Integer)processXNodeGroupMatrixObj(resultMap, deParams, columnsList, true);
				} else{
					exportCount = (Integer)processXNodeGroupObj(resultMap, deParams, columnsList, true);
				}
			} else if(deParams.viw.rtable.type.equals("matrix")){
				exportCount = (Integer)processXNodeGroupMatrixObj(resultMap, deParams, columnsList, true);
			}
		}
		return exportCount;
	}

	/**
	 * Builds the ordered chart x axis: from_time and to_time are in seconds, so they are converted
	 * to millis and floored to the query's time unit in the view zone. There is one key per unit
	 * step, with both ends included, each labelled with the unit's format pattern. For example, an
	 * hourly interval from 10:20 to 12:05 gives keys for 10:00, 11:00 and 12:00.
	 */
	private static LinkedHashMap<Long, String> getTimeSeriesKeyList(DEParams deParams){
		LinkedHashMap<Long, String> timeSeriesKeyMap = new LinkedHashMap<>();

		DateTimeUnit dateTimeUnit = DateTimeUnit.get(deParams.viw.query.obj.getTimeInterval()); // hour, week etc
		DateTimeField field = dateTimeUnit.field(DateTimeZone.forID(deParams.viw.time_zone_id));

		// round both ends down to the start of their time unit
		long fromTimestamp = field.roundFloor(deParams.viw.from_time*1000L);
		long toTimestamp = field.roundFloor(deParams.viw.to_time*1000L);

		DateTime fromTime = new DateTime(fromTimestamp);
		DateTime toTime = new DateTime(toTimestamp);

		// The bound is inclusive, so the bucket containing to_time always gets a key, and equal
		// ends give exactly one key.
		for(DateTime iDate = fromTime; iDate.isBefore(toTime) || iDate.isEqual(toTime); iDate = (iDate.plus(dateTimeUnit.period(1)))){
			timeSeriesKeyMap.put(iDate.getMillis(), iDate.toString(DateTimeFormat.forPattern(dateTimeUnit.format())));
		}

		return timeSeriesKeyMap;
	}

	/**
	 * Turns a value into text that the script engine reads as a number. Numbers use toString and
	 * null becomes "0". Other values are trimmed and parsed as BigDecimal, so " 42 " gives "42"
	 * and "1E+3" gives "1000", while non-numeric text such as "abc" gives "0".
	 */
	private static String toNumericLiteral(Object value) {
		if(value instanceof Number){
			return value.toString();
		}
		if(value == null){
			return "0";
		}
		try {
			return new BigDecimal(value.toString().trim()).toPlainString();
		} catch(NumberFormatException ex) {
			return "0";
		}
	}

	/**
	 * Maps each [millis, count] bucket to its "hh a" hour label and sums the counts per label, so
	 * 09:00 buckets on two days with counts 2 and 3 give "09 AM" = 5. New labels are appended to
	 * the shared xListHours in first-seen order across all terms.
	 */
	private static HashMap<String, Long> groupByHourBased(JSONArray dataList, List<String> xListHours) {
		HashMap<String, Long> hourlyCountMap = new HashMap<>();
		for(int i=0; i<dataList.length(); i++) {
			JSONArray temp = dataList.getJSONArray(i);
			String hourTime = getHourString(temp.getLong(0));
			if(!xListHours.contains(hourTime)) {
				xListHours.add(hourTime);
			}
			if(hourlyCountMap.get(hourTime) == null) {
				hourlyCountMap.put(hourTime, temp.getLong(1));
			} else {
				Long count = hourlyCountMap.get(hourTime);
				hourlyCountMap.put(hourTime, count+ temp.getLong(1));
			}
		}
		return hourlyCountMap;
	}

	/**
	 * Formats the timestamp as a 12-hour clock hour with an AM/PM marker in the current time zone.
	 * A non-positive or null timestamp, or any formatting error, yields "-"; errors also print a
	 * stack trace.
	 */
	public static String getHourString(Long timeGenerated) {
		String dateString = "-";
		try {
			String timeZoneId = TimeUtil.getTimeZoneId();
			String dateFormat = "hh a";      	
			dateString = timeGenerated.longValue()>0 ? formatDate(timeGenerated.longValue(),dateFormat,timeZoneId) : "-";
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return dateString;
	}

	/**
	 * Setting the zoned calendar on the formatter makes the pattern render in timeZoneId.
	 * TimeZone.getTimeZone falls back to GMT for an unknown id, and a new formatter is created on
	 * every call.
	 */
	public static String formatDate(long value, String argDateFormat, String timeZoneId) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		calendar.setTimeInMillis(value);
		Date date = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat(argDateFormat);
		sdf.setCalendar(calendar);
		return sdf.format(date);
	}
}
