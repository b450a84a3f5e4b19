/*
 * Holds the settings for one table of rows built from an Amazon list API: which request to send
 * (service, HTTP method, URI, sorted query parameters, headers, payload), how to split the
 * response into rows (source, parsing type, row node path), how each column gets its value, and
 * how to page through results. It is a plain bean with no logic beyond two null defaults, so the
 * code that reads these settings decides what they mean. EC2InstanceConstants.getVolumeDetails
 * shows a typical setup: a LIST_API source, NODE_SET parsing, a row XPath, per-column path
 * configs, a primary column and NextToken pagination.
 */
package com.calvodex.appmanager.amazon.constants;

import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.Predicate;

public class AmazonTabularAPIConstants {

	private String tableName;
	/**
	 * Column names in output order. They may include columns that have no entry in
	 * tableValuesConfig: the volume table adds eight metric columns this way.
	 */
	private Set<String> tableHeaders;
	private String primaryColumn;
	/**
	 * Maps a column name to a two-string array. The first string is a path relative to each row
	 * node, such as "attachmentSet/item[1]/attachTime". The second names a converter such as
	 * "convertZuluToLocalDate", or is empty when the value is used as read.
	 */
	private Map<String, String[]> tableValuesConfig;
	private AmazonCustomTypes source;
	private AmazonCustomTypes sourceParsingType;
	/**
	 * XPath that selects one node per row, for example "/DescribeVolumesResponse/volumeSet/item"
	 * for volumes.
	 */
	private String sourceNodeName;
	private String sourceCustomMethodName;
	private String listAPIServiceName;
	/**
	 * Defaults to GET. The volume table never sets this, so it keeps GET even though the EC2
	 * requests in this package use POST.
	 */
	private String listAPIMethodName = "GET";
	private String listAPIURI;
	/**
	 * Package-private with no modifier, so classes in this package can assign it directly as well
	 * as through the setter.
	 */
	String listAPIResponseType = "text/xml";
	/**
	 * Sorted by key, so the parameters keep a stable order. Values are stored as given, including
	 * literal tokens such as "{InstanceId}" that the volume table sets.
	 */
	private SortedMap<String,String> queryParamsForListAPI = new TreeMap<String, String>();
	private SortedMap<String,String> headersForListAPI=new TreeMap<String, String>();
	private Object[] listAPIReplaceValues;
	private Object payload=null;
	/**
	 * Package-private, like listAPIResponseType. It takes a string map and Properties and returns
	 * an Object, the same type the payload field holds.
	 */
	BiFunction<Map<String,String>, Properties, Object> payloadBiFunction=null;
	/**
	 * Name of the request parameter that carries the next-page value. The volume table uses
	 * "NextToken" here and reads the value from "//nextToken" via paginationValueXPath.
	 */
	private String paginationParamName;

	private String paginationValueXPath;
	private String paginationDetails;
	
	private String customMethodForRow;
	private String methodToFilterRows;
	
	private boolean fetchCloudWatchData;
	
	private boolean allowDuplicateMOs;
	
	private Predicate<Object[]> skipTabularAPIData;
	
	private String describeAPIMethodName;
	private String describeAPIResourcePath;
	
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public AmazonCustomTypes getSource() {
		return source;
	}
	public void setSource(AmazonCustomTypes source) {
		this.source = source;
	}
	public AmazonCustomTypes getSourceParsingType() {
		return sourceParsingType;
	}
	public void setSourceParsingType(AmazonCustomTypes sourceParsingType) {
		this.sourceParsingType = sourceParsingType;
	}
	public String getSourceNodeName() {
		return sourceNodeName;
	}
	public void setSourceNodeName(String sourceNodeName) {
		this.sourceNodeName = sourceNodeName;
	}
	public Set<String> getTableHeaders() {
		return tableHeaders;
	}
	public void setTableHeaders(Set<String> tableHeaders) {
		this.tableHeaders = tableHeaders;
	}
	public String getPrimaryColumn() {
		return primaryColumn;
	}
	public void setPrimaryColumn(String primaryColumn) {
		this.primaryColumn = primaryColumn;
	}
	public Map<String, String[]> getTableValuesConfig() {
		return tableValuesConfig;
	}
	public void setTableValuesConfig(Map<String, String[]> tableValuesConfig) {
		this.tableValuesConfig = tableValuesConfig;
	}
	public String getCustomMethodForRow() {
		return customMethodForRow;
	}
	public void setCustomMethodForRow(String customMethodForRow) {
		this.customMethodForRow = customMethodForRow;
	}
	public String getListAPIServiceName() {
		return listAPIServiceName;
	}
	public void setListAPIServiceName(String listAPIServiceName) {
		this.listAPIServiceName = listAPIServiceName;
	}
	/**
	 * @return the listAPIMethodName
	 */
	public String getListAPIMethodName() {
		return listAPIMethodName;
	}
	/**
	 * @param listAPIMethodName the listAPIMethodName to set
	 */
	public void setListAPIMethodName(String listAPIMethodName) {
		this.listAPIMethodName = listAPIMethodName;
	}
	public String getListAPIURI() {
		return listAPIURI;
	}
	public void setListAPIURI(String listAPIURI) {
		this.listAPIURI = listAPIURI;
	}
	public Object[] getListAPIReplaceValues() {
		// Returns a new empty array when nothing was set, so callers can loop over the result
		// without a null check. An array set through the varargs setter is returned as stored.
		return listAPIReplaceValues == null ? new Object[0] : listAPIReplaceValues;
	}
	public void setListAPIReplaceValues(Object... listAPIReplaceValues) {
		this.listAPIReplaceValues = listAPIReplaceValues;
	}
	public String getPaginationParamName() {
		return paginationParamName;
	}
	public void setPaginationParamName(String paginationParamName) {
		this.paginationParamName = paginationParamName;
	}
	public String getPaginationValueXPath() {
		return paginationValueXPath;
	}
	public void setPaginationValueXPath(String paginationValueXPath) {
		this.paginationValueXPath = paginationValueXPath;
	}
	public String getPaginationDetails() {
		return paginationDetails;
	}
	public void setPaginationDetails(String paginationDetails) {
		this.paginationDetails = paginationDetails;
	}
	public String getMethodToFilterRows() {
		return methodToFilterRows;
	}
	public void setMethodToFilterRows(String methodToFilterRows) {
		this.methodToFilterRows = methodToFilterRows;
	}
	/**
	 * The getter and setter share one name and differ only by parameter count. The volume table
	 * turns this on.
	 */
	public boolean fetchCloudWatchData() {
		return fetchCloudWatchData;
	}
	public void fetchCloudWatchData(boolean fetchCloudWatchData) {
		this.fetchCloudWatchData = fetchCloudWatchData;
	}
	public String getSourceCustomMethodName() {
		return sourceCustomMethodName;
	}
	public void setSourceCustomMethodName(String sourceCustomMethodName) {
		this.sourceCustomMethodName = sourceCustomMethodName;
	}
	public SortedMap<String, String> getQueryParamsForListAPI() {
		// When the field has been set to null, this returns a fresh TreeMap that is not stored.
		// Entries put into that returned map are therefore lost, so use the setter to change the
		// parameters.
		return queryParamsForListAPI==null?new TreeMap<>():queryParamsForListAPI;
	}
	public void setQueryParamsForListAPI(SortedMap<String, String> queryParamsForListAPI) {
		this.queryParamsForListAPI = queryParamsForListAPI;
	}
	public String getListAPIResponseType() {
		return listAPIResponseType;
	}
	public void setListAPIResponseType(String listAPIResponseType) {
		this.listAPIResponseType = listAPIResponseType;
	}
	/**
	 * @return the skipTabularAPIData
	 */
	public Predicate<Object[]> getSkipTabularAPIData() {
		return skipTabularAPIData;
	}
	/**
	 * @param skipTabularAPIData the skipTabularAPIData to set
	 */
	public void setSkipTabularAPIData(Predicate<Object[]> skipTabularAPIData) {
		this.skipTabularAPIData = skipTabularAPIData;
	}
	public SortedMap<String, String> getHeadersForListAPI() {
		// Unlike the query-parameter getter, this has no null guard, so it returns null if the
		// setter was given null.
		return headersForListAPI;
	}
	public void setHeadersForListAPI(SortedMap<String, String> headersForListAPI) {
		this.headersForListAPI = headersForListAPI;
	}
	public Object getPayload()
	{
		return payload;
	}
	public void setPayload(Object payload)
	{
		this.payload = payload;
	}
	public BiFunction<Map<String, String>, Properties, Object> getPayloadBiFunction() {
		return payloadBiFunction;
	}
	public void setPayloadBiFunction(BiFunction<Map<String, String>, Properties, Object> payloadBiFunction) {
		this.payloadBiFunction = payloadBiFunction;
	}
	public boolean allowDuplicateMOs() {
		return allowDuplicateMOs;
	}
	public void setAllowDuplicateMOs(boolean allowDuplicateMOs) {
		this.allowDuplicateMOs = allowDuplicateMOs;
	}
	public String getDescribeAPIMethodName() {
		return describeAPIMethodName;
	}
	public void setDescribeAPIMethodName(String describeAPIMethodName) {
		this.describeAPIMethodName = describeAPIMethodName;
	}
	public String getDescribeAPIResourcePath() {
		return describeAPIResourcePath;
	}
	public void setDescribeAPIResourcePath(String describeAPIResourcePath) {
		this.describeAPIResourcePath = describeAPIResourcePath;
	}
}
