/*
 * Holds the settings of one extra request as plain mutable fields with getters and setters, and
 * nothing here checks or computes them. Only the HTTP method and the two maps start with values
 * ("GET" and empty key-sorted maps); every other field stays null or false until set.
 */
package com.calvodex.appmanager.amazon.constants;

import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.Predicate;

/**
 * An extra request that adds plain figures to a resource's data: the service, method, URI (with
 * its parameters), query parameters, headers and payload, where the figures are in the answer,
 * when to skip it, and the group its errors are shown under.
 */
public class AmazonScalarAPIConstants
{
    private String serviceName;
    /**
     * Stays "GET" unless setHttpMethod is called.
     */
    private String httpMethod = "GET";//No I18N
    private boolean useGlobalRegion;
    private String apiURI;
    private Object[] apiParams;
    /**
     * A TreeMap keeps parameters sorted by key in whatever order they are put. getQueryParameters
     * returns this same map, so entries added through it land here.
     */
    private SortedMap<String, String> queryParameters = new TreeMap<>();
    private SortedMap<String, String> apiHeaders = new TreeMap<>();
    private Object payload;
    /**
     * Builds a payload object from a string map and Properties; the code that calls it supplies
     * both.
     */
    private BiFunction<Map<String, String>, Properties, Object> payloadBiFunction;
    private String xmlNodeName;
    private Map<String, String[]> metricsConfig;
    /**
     * Stays null unless set; it tests an Object[] of the caller's choosing.
     */
    private Predicate<Object[]> skipAPIPredicate;
    private String uiGroupName;

    public String getServiceName() { return serviceName; }
    public void setServiceName(String serviceName) { this.serviceName = serviceName; }
    public String getHttpMethod() { return httpMethod; }
    public void setHttpMethod(String httpMethod) { this.httpMethod = httpMethod; }
    public boolean isUseGlobalRegion() { return useGlobalRegion; }
    public void setUseGlobalRegion(boolean useGlobalRegion) { this.useGlobalRegion = useGlobalRegion; }
    public String getApiURI() { return apiURI; }
    public void setApiURI(String apiURI) { this.apiURI = apiURI; }
    public Object[] getApiParams() { return apiParams; }
    /**
     * With no arguments this stores an empty array, not null. Passing an existing array stores
     * that array itself, so later changes to it show here.
     */
    public void setApiParams(Object... apiParams) { this.apiParams = apiParams; }
    public SortedMap<String, String> getQueryParameters() { return queryParameters; }
    /**
     * Replaces the default map outright; passing null leaves the field null rather than empty.
     */
    public void setQueryParameters(SortedMap<String, String> queryParameters) { this.queryParameters = queryParameters; }
    public SortedMap<String, String> getApiHeaders() { return apiHeaders; }
    public void setApiHeaders(SortedMap<String, String> apiHeaders) { this.apiHeaders = apiHeaders; }
    public Object getPayload() { return payload; }
    public void setPayload(Object payload) { this.payload = payload; }
    public BiFunction<Map<String, String>, Properties, Object> getPayloadBiFunction() { return payloadBiFunction; }
    public void setPayloadBiFunction(BiFunction<Map<String, String>, Properties, Object> payloadBiFunction) { this.payloadBiFunction = payloadBiFunction; }
    public String getXmlNodeName() { return xmlNodeName; }
    public void setXmlNodeName(String xmlNodeName) { this.xmlNodeName = xmlNodeName; }
    public Map<String, String[]> getMetricsConfig() { return metricsConfig; }
    public void setMetricsConfig(Map<String, String[]> metricsConfig) { this.metricsConfig = metricsConfig; }
    public Predicate<Object[]> getSkipAPIPredicate() { return skipAPIPredicate; }
    public void setSkipAPIPredicate(Predicate<Object[]> skipAPIPredicate) { this.skipAPIPredicate = skipAPIPredicate; }
    public String getUiGroupName() { return uiGroupName; }
    public void setUiGroupName(String uiGroupName) { this.uiGroupName = uiGroupName; }
}
