/*
 * Holds the values that an AWS V4 signature is computed over and derives the date strings and the
 * credential scope from one signing time. Service, algorithm and region are fixed at construction,
 * while the time fields change on each init() call. The getters return whatever the last init()
 * computed, so a signer must call init() first and then read every time-based value, all of which
 * then share that one instant.
 */
package com.adventnet.sym.adsm.asa.core.aws.authorization;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * The values that an AWS V4 signature is computed over: service, region, algorithm and the signing time.
 * {@link #init()} takes the current time; it runs before every signing.
 */
public class AwsSigningParams {

    /**
     * Both formats are pinned to UTC, so the strings do not depend on the server's time zone. For
     * example, epoch 0 gives "19700101" and "19700101T000000Z".
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC);

    private final String serviceName;
    private final String signingAlgorithm;
    private final String regionName;

    /**
     * These four fields are written together by init() and are only consistent with each other
     * after it returns.
     */
    private long signingDateTimeMilli;
    private String formattedSigningDate;
    private String formattedSigningDateTime;
    private String scope;

    public AwsSigningParams(String serviceName, String signingAlgorithm, String regionName) {
        this.serviceName = serviceName;
        this.signingAlgorithm = signingAlgorithm;
        this.regionName = regionName;
        init();
    }

    public void init() {
        signingDateTimeMilli = System.currentTimeMillis();
        Instant instant = Instant.ofEpochMilli(signingDateTimeMilli);
        formattedSigningDate = DATE_FORMAT.format(instant);
        formattedSigningDateTime = DATE_TIME_FORMAT.format(instant);
        // The scope is date/region/service/terminator, for example "19700101/us-east-1/s3/"
        // followed by the terminator constant, and it uses the short date, not the full time
        // stamp.
        scope = formattedSigningDate + "/" + regionName + "/" + serviceName + "/" + SignConstants.AWS4_TERMINATOR;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getSigningAlgorithm() {
        return signingAlgorithm;
    }

    public String getRegionName() {
        return regionName;
    }

    public long getSigningDateTimeMilli() {
        return signingDateTimeMilli;
    }

    public String getFormattedSigningDate() {
        return formattedSigningDate;
    }

    public String getFormattedSigningDateTime() {
        return formattedSigningDateTime;
    }

    public String getScope() {
        return scope;
    }
}
