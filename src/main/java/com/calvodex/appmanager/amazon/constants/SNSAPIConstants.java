package com.calvodex.appmanager.amazon.constants;

import java.util.SortedMap;
import java.util.TreeMap;

import com.calvodex.appmanager.amazon.requests.APIRequests;

/**
 * Requests of the SNS service: the topics of a region and the subscriptions of a topic.
 */
public class SNSAPIConstants
{
    private static SortedMap<String, String> action(String action)
    {
        SortedMap<String, String> queryParameters = new TreeMap<>();
        queryParameters.put("Action", action);//No I18N
        queryParameters.put("Version", "2010-03-31");//No I18N
        return queryParameters;
    }

    public APIRequests listAllTopics()
    {
        return new APIRequests("sns", "POST", "/", null, action("ListTopics"), "/");//No I18N
    }

    public APIRequests listSubscriptionsByTopic(String topicARN)
    {
        SortedMap<String, String> queryParameters = action("ListSubscriptionsByTopic");//No I18N
        queryParameters.put("TopicArn", topicARN);//No I18N
        return new APIRequests("sns", "POST", "/", null, queryParameters, "/");//No I18N
    }
}
