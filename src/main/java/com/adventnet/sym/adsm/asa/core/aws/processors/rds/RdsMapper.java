/*
 * Holds the mapper names for the RDS processors; each processor passes one to
 * DBMapper.Manager.getMapper when its class initializes, so changing a value here changes which
 * mapper that processor gets.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.rds;

public class RdsMapper {
	
	public static final String DBINSTANCE = "AwsRDSDbInstanceMapper";
	public static final String DBCLUSTER = "AwsRDSDbClusterMapper";
	public static final String DBPARAM_GROUP = "AwsRDSDbParameterGroupMapper";
	public static final String DBPARAM = "AwsRDSDbParameterMapper";
	public static final String DBSNAPSHOT = "AwsRDSDbSnapshotMapper";
	public static final String DBSNAPSHOT_ATTRIBUTE = "AwsRDSDbSnapshotAttributeMapper";
	public static final String EVENT_SUBSCRIPTION = "AwsRDSEventSubscriptionMapper";

}
