/*
 * Holds the RDS settings shared by these discoverers: the request-signing service name, the API
 * version, the endpoint template whose ${REGION} is replaced per region, and the query actions,
 * whose name() becomes the Action parameter.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.rds;

public class RdsConstants {
    public static final String SERVICE_SIGNING_NAME = "rds";
    public static final String API_VERSION = "2014-10-31";
    public static final String SELF = "self";
    public static final String ENDPOINT = "https://rds.${REGION}.amazonaws.com";
    public enum Actions {
        DescribeDBInstances,
        DescribeDBParameterGroups,
        DescribeDBParameters,
        DescribeDBClusters,
        DescribeDBEngineVersions,
        DescribeDBSnapshots,
        DescribeDBSnapshotAttributes,
        DescribeEventSubscriptions
    }
}
