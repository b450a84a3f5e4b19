/*
 * Prepares dashboard widget data: modifyWidgetParams reads graph options joined with home graphs
 * and component mappings and writes display flags into each widget's JSON in place.
 * processComponentResponse reshapes a single chart series into category and value pairs.
 * getMappedValueFromMappingKey resolves a value through a second query described by an
 * ADSKeyMapper row, and getEquivalentModuleNames maps module keys to module names.
 */
package com.adventnet.sym.adsm.common.webclient.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.webclient.dashboard.DashboardModules;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardUtil
{
    /**
     * widgetsList is keyed by component id as text; each graph option row finds its widget by that
     * id and gets durations, summary and graph flags.
     */
    public static void modifyWidgetParams(JSONObject widgetsList)
    {
        try
        {
            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("AUDGraphOptions"));
            selectQuery.addJoin(new Join("AUDGraphOptions", "AUDHomeGraphs", new String[]  { "GRAPH_OPT_ID" }, new String[] { "GRAPH_OPT_ID" },  2));
            selectQuery.addJoin(new Join("AUDGraphOptions", "ADSModuleVsComponent", new String[]{"GRAPH_NAME"}, new String[] { "COMPONENT_NAME" }, 1));
            selectQuery.addSelectColumn(Column.getColumn("AUDHomeGraphs", "*"));
            selectQuery.addSelectColumn(Column.getColumn("AUDGraphOptions", "*"));
            selectQuery.addSelectColumn(Column.getColumn("ADSModuleVsComponent", "*"));
            DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty())
            {
                Iterator<Row> rowIterator = dataObject.getRows("AUDGraphOptions");
                while (rowIterator.hasNext())
                {
                    Row graphOptionsRow = rowIterator.next();
                    Long graphOptID = (Long) graphOptionsRow.get("GRAPH_OPT_ID");
                    Long componentID = 0L;

                    try
                    {
                        // With no component mapping row getRow gives null, the get call throws
                        // NullPointerException, and the catch below falls back to matching by
                        // name.
                        componentID = (Long) dataObject.getRow("ADSModuleVsComponent", graphOptionsRow).get("COMPONENT_ID");
                    }
                    catch (NullPointerException e)
                    {
                        // No component mapping row: look the component up among the widgets by name
                        Iterator<String> widgetIterator = widgetsList.keys();
                        while (widgetIterator.hasNext())
                        {
                            JSONObject widgetObject = widgetsList.getJSONObject(widgetIterator.next());
                            // The fallback compares a widget's COMP_NAME with the graph option id
                            // as text; if nothing matches, componentID stays 0.
                            if (widgetObject.getString("COMP_NAME").equalsIgnoreCase(String.valueOf(graphOptID)))
                            {
                                componentID = (Long) widgetObject.get("COMP_ID");
                                break;
                            }
                        }
                    }

                    Row homeGraphsRow = dataObject.getRow("AUDHomeGraphs", new Criteria(Column.getColumn("AUDHomeGraphs", "GRAPH_OPT_ID"), graphOptID, 0));
                    String graphType = (String) graphOptionsRow.get("GRAPH_TYPE");
                    // A component id with no widget entry makes getJSONObject throw, and the outer
                    // catch stops processing of the remaining graph rows.
                    JSONObject widgetParams = widgetsList.getJSONObject(String.valueOf(componentID));
                    String moduleName = widgetParams.getString("MODULE_NAME");
                    widgetParams.put("MODULE_KEY", DashboardModules.getUniqueNameForModule(moduleName));

                    // Every widget gets the same duration choices 1, 2, 7 and 30, an empty click
                    // handler and no calendar offset.
                    JSONObject durations = new JSONObject();
                    ArrayList<Long> durationList = new ArrayList<>();
                    durationList.add(1L);
                    durationList.add(2L);
                    durationList.add(7L);
                    durationList.add(30L);
                    durations.put("DURATION_LIST", durationList);
                    durations.put("ONCLICK_FUNC", "");
                    durations.put("isCalendarOffset", false);

                    widgetParams.put("durations", durations);
                    widgetParams.put("IS_SUMMARY_AVAILABLE", true);

                    // pie3d, stacked horizontal bar, line and timeseries graphs are allowed,
                    // marked 3D and lose the summary; verticalbar3d is allowed but keeps the
                    // summary and gets no 3D flag; any other type is not allowed.
                    switch(graphType)
                    {
                        case "pie3d":
                        case "stackedhorizontalbar3d":
                        case "line":
                        case "timeseries":
                            widgetParams.put("IS_GRAPH_ALLOWED", true);
                            widgetParams.put("IS_3D_GRAPH", true);
                            widgetParams.put("IS_SUMMARY_AVAILABLE", false);
                            break;
                        case "verticalbar3d":
                            widgetParams.put("IS_GRAPH_ALLOWED", true);
                            break;
                        default:
                            widgetParams.put("IS_GRAPH_ALLOWED", false);
                            break;
                    }

                    // Runs after the switch so that logonFailures always ends with IS_3D_GRAPH
                    // false.
                    if (widgetParams.optString("COMP_NAME").equalsIgnoreCase("logonFailures"))
                    {
                        widgetParams.put("IS_3D_GRAPH", false);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void processComponentResponse(JSONObject data, JSONObject conOptions)
    {
        try
        {
            JSONArray series = data.optJSONArray("series");

            // Reshapes only when the first series' first value is an Integer and there is exactly
            // one series; a missing series array throws and is caught, leaving data unchanged.
            if (series.length() > 0 && series.getJSONObject(0).getJSONArray("data").get(0) instanceof Integer)
            {
                JSONArray xAxisCategories = data.getJSONObject("xAxis").getJSONArray("categories");

                JSONArray modifiedNewArray = new JSONArray();

                if (series.length() == 1)
                {
                    JSONArray longArray ;

                    for (int i = 0; i < series.length(); i++)
                    {
                        longArray = series.getJSONObject(i).getJSONArray("data");

                        // Pair each value with its x-axis category
                        for (int k = 0; k < longArray.length(); k++)
                        {
                            JSONArray seriesArray = new JSONArray();
                            // Categories ["Mon","Tue"] with data [3,5] give [["Mon",3],["Tue",5]];
                            // fewer categories than values throws before the put below, so the
                            // series stays unchanged.
                            seriesArray.put(xAxisCategories.getString(k));
                            seriesArray.put(longArray.getLong(k));
                            modifiedNewArray.put(seriesArray);
                        }

                        series.getJSONObject(i).put("data", modifiedNewArray);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String getMappedValueFromMappingKey(String key)
    {
        try
        {
            // First query: the ADSKeyMapper row whose UNIQUE_NAME equals key names a table, a
            // column and value to match, and the column to return.
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADSKeyMapper"));
            selectQuery.addSelectColumn(Column.getColumn("ADSKeyMapper", "*"));

            Criteria keyCriteria = new Criteria(Column.getColumn("ADSKeyMapper", "UNIQUE_NAME"), key, 0);
            selectQuery.setCriteria(keyCriteria);

            DataObject dataObject = CommonUtil.getPersistenceLite().get(selectQuery);

            if (dataObject.isEmpty())
            {
                return null;
            }

            Row mappedKeyRow = dataObject.getFirstRow("ADSKeyMapper");
            String criteriaTable = (String) mappedKeyRow.get("CRITERIA_TABLE");
            String criteriaColumn = (String) mappedKeyRow.get("CRITERIA_COLUMN");
            String criteriaValue = (String) mappedKeyRow.get("CRITERIA_VALUE");
            String requiredColumn = (String) mappedKeyRow.get("REQUIRED_COLUMN");

            // Second query: rows of that table whose column equals the stored value; the first
            // row's required column is returned.
            Criteria criteria = new Criteria(Column.getColumn(criteriaTable, criteriaColumn), criteriaValue, 0);
            SelectQuery selectQuery1 = new SelectQueryImpl(Table.getTable(criteriaTable));
            selectQuery1.setCriteria(criteria);
            selectQuery1.addSelectColumn(Column.getColumn(criteriaTable, "*"));

            DataObject dataObject1 = CommonUtil.getPersistenceLite().get(selectQuery1);
            Row requiredRow = dataObject1.getFirstRow(criteriaTable);
            // String.valueOf on a null column value returns the text "null", not null.
            String requiredValue = String.valueOf(requiredRow.get(requiredColumn));

            return requiredValue;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keys without a module name are dropped and order is kept; if an exception occurs partway,
     * the names collected so far are returned.
     */
    public static List<String> getEquivalentModuleNames(JSONArray allowedModuleKeys)
    {
        List<String> allowedModules = new ArrayList<>();

        try
        {
            for (int x = 0; x < allowedModuleKeys.length(); x++)
            {
                String moduleName = DashboardModules.getModuleNameForModuleKey(allowedModuleKeys.getString(x));

                if (moduleName != null)
                {
                    allowedModules.add(moduleName);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return allowedModules;
    }
}
