/*
 * Holds the mapper names that the MemoryDB processors pass to DBMapper.Manager.getMapper.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.memorydb;

public class MemorydbMappers {

    public static final String CLUSTER = "AwsMemoryDBClusterMapper";
    public static final String SUBNET_GROUP = "AwsMemoryDBSubnetGroupMapper";
}
