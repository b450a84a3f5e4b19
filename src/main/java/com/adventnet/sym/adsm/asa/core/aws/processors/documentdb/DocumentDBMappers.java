/*
 * Holds the names that the DocumentDB processors pass to DBMapper.Manager.getMapper, one for each
 * processor.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.documentdb;

public class DocumentDBMappers {
    public static final String DOCDB_CLUSTER = "AwsDocumentDBClusterMapper";
    public static final String DOCDB_PARAMETER_GROUP = "AwsDocumentdbParameterGroupMapper";
    public static final String DOCDB_PARAMETER = "AwsDocumentdbParameterMapper";
}
