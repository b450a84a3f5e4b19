/*
 * Holds the fixed names, API versions and URL templates the S3 discoverers use to build signed
 * requests.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.s3;

public class S3Constants {
    public static final String SERVICE_SIGNING_NAME = "s3";
    
    public static final String API_VERSION = "2006-03-01";
    
    public static final String SELF = "self";
    
    /**
     * ${REGION} and ${BUCKET} are filled in by plain string replacement in each discoverer.
     */
    public static final String ENDPOINT = "https://" + SERVICE_SIGNING_NAME + ".${REGION}.amazonaws.com/${BUCKET}";
    
    //Endpoint for control and v20180820
    public static final String ENDPOINT_CONTROL = "https://${ACCOUNT_ID}.s3-control.${REGION}.amazonaws.com/";
    public static final String API_VERSION_S3CONTROL = "v20180820";
    
    //Generic endpoint
    public static final String ENDPOINTLIST = "https://" + SERVICE_SIGNING_NAME + ".amazonaws.com";
    
    /**
     * Constant names are sent as query parameter names through name(), so renaming one changes the
     * request sent.
     */
    public enum Actions {
    	
        //ListBuckets for GET all buckets
        ListBuckets,location,acl,policy,website,lifecycle,logging,versioning,accelerate,encryption,publicAccessBlock,tagging,object_lock,policyStatus,ownershipControls;
    }
}
