package com.calvodex.appmanager.amazon.constants;

import java.util.SortedMap;
import java.util.TreeMap;

import com.calvodex.appmanager.amazon.requests.APIRequests;

/**
 * The CloudWatch ListMetrics request: which metrics exist for a namespace and dimensions.
 */
public class CloudWatchListMetrics
{
    /** The request with the filters given (Namespace, Dimensions.member.N.Name/Value ...). */
    public APIRequests getAPIRequestForListMetrics(SortedMap<String, String> filters)
    {
        SortedMap<String, String> queryParameters = new TreeMap<>(filters);
        queryParameters.put("Action", "ListMetrics");//No I18N
        queryParameters.put("Version", "2010-08-01");//No I18N
        return new APIRequests("monitoring", "POST", "/", null, queryParameters, "/");//No I18N
    }
}
