package com.adventnet.sym.adsm.asa.core.aws.discoverers.dynamodb;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * DynamoDB Accelerator (DAX): the regions where the service exists; DAX clusters are only
 * requested there.
 */
public final class DynamoDaxConstants {

    public static final List<String> SUPPORTED_REGIONS = Collections.unmodifiableList(Arrays.asList(
            "us-east-1", "us-east-2", "us-west-1", "us-west-2", "sa-east-1",
            "eu-west-1", "eu-west-2", "eu-west-3", "eu-central-1", "eu-north-1",
            "ap-south-1", "ap-northeast-1", "ap-southeast-1", "ap-southeast-2",
            "cn-north-1", "cn-northwest-1"));

    private DynamoDaxConstants() {
    }
}
