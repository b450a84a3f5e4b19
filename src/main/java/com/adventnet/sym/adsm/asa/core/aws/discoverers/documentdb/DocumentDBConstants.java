/*
 * Shared RDS query settings: ENDPOINT's ${REGION} placeholder is filled per region, and the
 * Actions are sent by name().
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.documentdb;

public class DocumentDBConstants {

	public static final String SERVICE_SIGNING_NAME = "rds";
	public static final String ENDPOINT = "https://rds.${REGION}.amazonaws.com";
	
	public static final String VERSION = "2014-10-31";

	public enum Actions {
		DescribeDBClusters,
		DescribeDBClusterParameterGroups,
		DescribeDBClusterParameters;
	}
}
