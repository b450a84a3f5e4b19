package com.calvodex.appmanager.amazon.constants;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calvodex.appmanager.amazon.requests.APIRequests;

/**
 * Requests of the AWS Cost Explorer (JSON, target AWSInsightsIndexService): the month's cost by
 * service and the forecast to the month's end. Dates are yyyy-MM-dd.
 */
public class CostExplorerConstants
{
    private static APIRequests request(String target, JSONObject payload)
    {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");//No I18N
        headers.put("X-Amz-Target", "AWSInsightsIndexService." + target);//No I18N
        APIRequests request = new APIRequests("ce", "POST", "/", headers, new TreeMap<String, String>(), "/");//No I18N
        request.setPayload(payload);
        return request;
    }

    /** Unblended cost per day from start to end, grouped by service. */
    public APIRequests getCostAndUsage(String start, String end)
    {
        JSONObject payload = new JSONObject();
        payload.put("TimePeriod", new JSONObject().put("Start", start).put("End", end));//No I18N
        payload.put("Granularity", "MONTHLY");//No I18N
        payload.put("Metrics", new JSONArray().put("UnblendedCost"));//No I18N
        payload.put("GroupBy", new JSONArray().put(new JSONObject().put("Type", "DIMENSION").put("Key", "SERVICE")));//No I18N
        return request("GetCostAndUsage", payload);//No I18N
    }

    /** The forecast unblended cost from start to end. */
    public APIRequests getCostForecast(String start, String end)
    {
        JSONObject payload = new JSONObject();
        payload.put("TimePeriod", new JSONObject().put("Start", start).put("End", end));//No I18N
        payload.put("Granularity", "MONTHLY");//No I18N
        payload.put("Metric", "UNBLENDED_COST");//No I18N
        return request("GetCostForecast", payload);//No I18N
    }
}
