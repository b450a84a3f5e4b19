package com.adventnet.sym.adsm.asa.core.aws.discoverers.memorydb;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * MemoryDB for Redis: the API operations the discoverers call (sent as
 * "AmazonMemoryDB.&lt;name&gt;") and the regions where the service exists; other regions get no
 * request.
 */
public final class MemorydbConstants {

    public static final List<String> SUPPORTED_REGIONS = Collections.unmodifiableList(Arrays.asList(
            "us-east-1", "us-east-2", "us-west-1", "us-west-2", "ca-central-1", "sa-east-1",
            "eu-west-1", "eu-west-2", "eu-west-3", "eu-central-1", "eu-north-1", "eu-south-1",
            "ap-east-1", "ap-south-1", "ap-northeast-1", "ap-northeast-2", "ap-southeast-1", "ap-southeast-2",
            "cn-north-1", "cn-northwest-1"));

    private MemorydbConstants() {
    }

    /** Operation names, sent exactly as written. */
    public enum Actions {
        DescribeClusters,
        DescribeSubnetGroups
    }
}
