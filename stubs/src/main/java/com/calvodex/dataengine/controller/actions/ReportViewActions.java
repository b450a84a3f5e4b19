// Stands in for the data engine's report actions (com.calvodex.dataengine.controller.actions.ReportViewActions):
// what a report view asks of the engine. A product supplies the implementation (DE.plugins.*ReportViewActions).
package com.calvodex.dataengine.controller.actions;

import com.calvodex.dataengine.controller.view.DEParams;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ReportViewActions {

    public abstract HashMap<String, Object> getQueryResult(DEParams deParams, ArrayList<HashMap<String, Object>> columnsList) throws Exception;

    public abstract int getQueryResultCount(DEParams deParams) throws Exception;

    public abstract HashMap<String, Object> getChartData(DEParams deParams, ArrayList<HashMap<String, Object>> columnsList) throws Exception;

    public abstract int export(DEParams deParams, ArrayList<HashMap<String, Object>> columnsList) throws Exception;
}
