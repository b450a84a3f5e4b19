package com.calvodex.appmanager.amazon.constants;

import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

import com.calvodex.appmanager.amazon.requests.APIRequests;

/**
 * DynamoDB tables: described one by one (DescribeTable), and the account's capacity limits of a
 * region (DescribeLimits). JSON requests with target DynamoDB_20120810.
 */
public class DynamoDBConstants extends AmazonAPIConstants
{
    public DynamoDBConstants()
    {
        serviceName = "dynamodb";//No I18N
        getAPIURI = "/";
        listAPIURI = "/";
        getAPIParams = new Object[] {AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "TABLENAME"};//No I18N
    }

    private APIRequests request(String target, JSONObject payload)
    {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.0");//No I18N
        headers.put("X-Amz-Target", "DynamoDB_20120810." + target);//No I18N
        APIRequests request = new APIRequests(serviceName, "POST", getAPIURI, headers, new TreeMap<String, String>(), getAPIURI);//No I18N
        request.setPayload(payload.toString());
        return request;
    }

    /** DescribeTable of the table named first. */
    public APIRequests getAPIRequestObjectForGetAPI(Object[] tableName)
    {
        return request("DescribeTable", new JSONObject().put("TableName", String.valueOf(tableName[0])));//No I18N
    }

    public APIRequests getDDBAccountLimits()
    {
        return request("DescribeLimits", new JSONObject());//No I18N
    }

    @Override
    public String getDefaultRegion(Properties props)
    {
        return null;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType)
    {
        return true;
    }
}
