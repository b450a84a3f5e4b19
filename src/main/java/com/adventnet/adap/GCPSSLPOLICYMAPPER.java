/*
 * Names the GcpSslPolicyMapper table and its three columns, UNIQUE_ID, RESOURCE_NAME and
 * SSL_POLICY, at positions 1 to 3; the private constructor keeps other classes from instantiating
 * it.
 */
package com.adventnet.adap;

public final class GCPSSLPOLICYMAPPER 
{
    private GCPSSLPOLICYMAPPER() {}
    
    public static final String TABLE = "GcpSslPolicyMapper";

    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 2;
    
    public static final String SSL_POLICY = "SSL_POLICY";
    public static final int SSL_POLICY_IDX = 3;
}
