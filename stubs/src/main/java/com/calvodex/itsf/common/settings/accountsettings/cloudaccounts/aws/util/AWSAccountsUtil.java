// Stands in for the IT-service framework's AWS helpers (com.calvodex.itsf.common.settings.accountsettings.cloudaccounts.aws.util.AWSAccountsUtil).
package com.calvodex.itsf.common.settings.accountsettings.cloudaccounts.aws.util;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;

public class AWSAccountsUtil {
    /** The bucket's region, asked of S3 in the account's partition (us-gov-west-1 / cn-north-1 / us-east-1). */
    public static String getBucketLocation(String bucketName, boolean govCloud, boolean chinaCloud, AWSCredentials credentials,
                                           ClientConfiguration config) {
        String region = govCloud ? "us-gov-west-1" : chinaCloud ? "cn-north-1" : "us-east-1";
        AmazonS3 s3 = AmazonS3ClientBuilder.standard().withCredentials(new AWSStaticCredentialsProvider(credentials))
                .withClientConfiguration(config).withRegion(region).build();
        try {
            String loc = s3.getBucketLocation(bucketName);
            return loc == null || loc.isEmpty() || "US".equals(loc) ? "us-east-1" : ("EU".equals(loc) ? "eu-west-1" : loc);
        } finally {
            s3.shutdown();
        }
    }
}
