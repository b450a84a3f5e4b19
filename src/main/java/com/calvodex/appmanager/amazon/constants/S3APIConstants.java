/*
 * Builds S3 REST requests against the global region. listAllBuckets returns a bucket-list GET that
 * asks for at most 10000 buckets, and listAllObjectsV2 returns a ListObjectsV2 GET addressed to a
 * bucket-specific host in the given region. Both requests carry the inherited request headers and
 * an explicitly empty payload.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

public class S3APIConstants extends AmazonAPIConstants {
		
	public S3APIConstants(){
		this.serviceName = "s3";
		this.useGlobalRegion = true;
		this.getAPIURI = "/";
		this.listAPIURI = "/";
	}
	
	public APIRequests listAllBuckets() {
		SortedMap<String, String> queryParameters = new TreeMap<>();
		queryParameters.put("max-buckets", "10000");
		APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getGetApiUri(), getRequestHeaders(), queryParameters, getGetApiUri()); 
		apiRequests.setPayload("");
		return apiRequests;
	}

	@Override
	public String getDefaultRegion(Properties props) {
		return null;
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		return true;
	}

	public APIRequests listAllObjectsV2(String bucketName, final String region){
		final SortedMap<String, String> queryParameters = new TreeMap<>();
		queryParameters.put("list-type", "2");
		queryParameters.put("encoding-type","url");
		final APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getGetApiUri(), getRequestHeaders(), queryParameters, getGetApiUri());
		apiRequests.setPayload("");
		// The bucket name is used only in the host: "photos" becomes "photos.s3", which is passed
		// with the region to AmazonHosts.getHost.
		apiRequests.setHost(AmazonHosts.getHost(bucketName + ".s3", region));
		return apiRequests;
	}
}
