package com.calvodex.appmanager.amazon.constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

/**
 * The definition of one kind of AWS resource that is monitored: the service and its list and get
 * requests, where in the answer the resources and their figures are, the columns of the
 * discovered-monitor rows, the extra requests and tables, and the util class that works out the
 * custom values. Each kind sets these in its constructor.
 */
public abstract class AmazonAPIConstants
{
    protected String serviceName;
    protected String getAPIURI;
    protected String listAPIURI;
    protected boolean useGlobalRegion = false;
    protected Object[] getAPIParams;
    protected AmazonCustomTypes listAPIParsingType;
    protected String xmlNodeName;
    protected String[] stateMetricValues;
    protected String monitorUtilClassName;
    protected SortedMap<String, String> queryParameters = new TreeMap<>();
    protected SortedMap<String, String> requestHeaders = new TreeMap<>();
    /** Figure name to {path, transform method}. */
    protected Map<String, String[]> configurationMetrics = new LinkedHashMap<>();
    /** Column of the discovered-monitor row to {path, type[, transform method]}. */
    protected Map<String, Object[]> monitorCONFHeaders = new LinkedHashMap<>();
    protected List<AmazonScalarAPIConstants> additionalScalarAPIs = new ArrayList<>();
    protected Map<String, AmazonTabularAPIConstants> tabularMetrics = new LinkedHashMap<>();
    /** Request parameter of the next page to the path of its value in the answer. */
    protected Map<String, String> paginationDetails = new HashMap<>();
    /** Works out, from a listed resource and the settings, its monitor type (null to leave it out). */
    protected BiFunction<Object, Object, String> biFunction;

    /** The region used when the service is global; null when it has none of its own. */
    public abstract String getDefaultRegion(Properties props);

    public abstract boolean isServiceSupportedForAccountType(String accountType);

    public String getServiceName()
    {
        return serviceName;
    }

    public String getGetApiUri()
    {
        return getAPIURI;
    }

    public String getListApiUri()
    {
        return listAPIURI;
    }

    public boolean useGlobalRegion()
    {
        return useGlobalRegion;
    }

    public Object[] getGetApiParam()
    {
        return getAPIParams;
    }

    public AmazonCustomTypes getListAPIParsingType()
    {
        return listAPIParsingType;
    }

    public String getXmlNodeName()
    {
        return xmlNodeName;
    }

    public void setXmlNodeName(String xmlNodeName)
    {
        this.xmlNodeName = xmlNodeName;
    }

    public String[] getStateMetricValues()
    {
        return stateMetricValues;
    }

    public String getMonitorUtilClassName()
    {
        return monitorUtilClassName;
    }

    public SortedMap<String, String> getQueryParameters()
    {
        return queryParameters;
    }

    public SortedMap<String, String> getRequestHeaders()
    {
        return requestHeaders;
    }

    public Map<String, String[]> getConfigurationMetrics()
    {
        return configurationMetrics;
    }

    public Map<String, Object[]> getMonitorCONFHeaders()
    {
        return monitorCONFHeaders;
    }

    public List<AmazonScalarAPIConstants> getAdditionalScalarAPIs()
    {
        return additionalScalarAPIs;
    }

    public Map<String, AmazonTabularAPIConstants> getTabularMetrics()
    {
        return tabularMetrics;
    }

    public Map<String, String> getPaginationDetails()
    {
        return paginationDetails;
    }

    public BiFunction<Object, Object, String> getBiFunction()
    {
        return biFunction;
    }
}
