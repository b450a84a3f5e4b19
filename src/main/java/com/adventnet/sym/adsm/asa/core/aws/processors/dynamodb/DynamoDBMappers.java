/*
 * Holds the mapper names that the DynamoDB table, cluster and backup processors resolve;
 * ContinuousBackupProcessor uses none of them.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.dynamodb;

public class DynamoDBMappers {
    public static final String DESCRIBE_TABLE = "AwsDynamodbTableMapper";
    public static final String DESCRIBE_CLUSTER = "AwsDynamodbClusterMapper";
    public static final String TABLE_BACKUP = "AwsDynamodbTableBackupMapper";
}
