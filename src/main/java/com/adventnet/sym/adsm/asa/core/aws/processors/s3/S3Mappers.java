/*
 * Holds the lookup names that the S3 processors pass to DBMapper.Manager.getMapper. Each name
 * selects one mapper. The ACL list, statement and condition names serve the child records that the
 * ACL and policy processors extract from a bucket record. The other names serve whole records.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.s3;

public class S3Mappers {
    public static final String BUCKETS = "AwsS3BucketsMapper";
    public static final String BUCKETACL = "AwsS3BucketAclMapper";
    public static final String BUCKETACLLIST = "AwsS3BucketAclListMapper";
    public static final String BUCKETPOLICY = "AwsS3BucketPolicyMapper";
    public static final String POLICYSTATEMENT = "AwsS3PolicyStatementMapper";
    public static final String POLICY_CONDITION = "AwsS3PolicyConditionMapper";
    public static final String BUCKETWEBSITE = "AwsS3BucketWebsiteMapper";
    public static final String LIFECYCLE_SETTINGS = "AwsS3LifecycleSettingsMapper";
    public static final String ENCRYPTION = "AwsS3BucketEncryptionMapper";
    public static final String ACC_CONFIGURATION = "AwsS3AccountConfigurationMapper";
}
