/*
 * Tracks retry state for one request: how many attempts have been counted, whether the last check
 * allowed a retry, and whether the last retryable error was throttling. A caller bumps the count
 * with setRequestCount and asks checkRetryCountCapacity and checkForRetryableErrors. It then gets
 * a random delay from getJitterBackoffDelay, whose ceiling doubles per attempt from the base or
 * throttling delay and is capped by MAX_DELAY. The no-argument constructor takes all three limits
 * from AsaConfigurations.
 */
package com.adventnet.sym.adsm.asa.core.aws.http;

import com.adventnet.sym.adsm.asa.core.AsaConfigurations;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class   RetryPolicy {
    //Upper bound of a single backoff delay
    public static final int MAX_DELAY = AsaConfigurations.getAwsRetryMaxDelay();

    private final int maxRetry;
    private final int baseDelay;
    private final int throttlingDelay;
    /**
     * Changed only by setRequestCount and never reset here, so one instance serves one request.
     */
    private int requestCount = 0;
    /**
     * Reflects whichever of the two checks ran last.
     */
    private boolean retry = false;
    /**
     * Set only by checkForRetryableErrors, and it selects the throttling delay as the backoff
     * base.
     */
    private boolean isLastErrorThrottling = false;

    public RetryPolicy() {
        this(AsaConfigurations.getAwsRetryCount(),AsaConfigurations.getAwsRetryDefaultBaseDelay(), AsaConfigurations.getAwsRetryThrottlingDelay());
    }

    public RetryPolicy(int maxRetry, int baseDelay, int throttlingDelay) {
        this.maxRetry = maxRetry;
        this.baseDelay = baseDelay;
        this.throttlingDelay = throttlingDelay;
    }

    public int getRequestCount() {
        return requestCount;
    }

    /**
     * Takes no argument and adds one to the count.
     */
    public void setRequestCount() {
        requestCount++;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public int getBaseDelay() {
        return baseDelay;
    }

    public int getThrottlingDelay() {
        return throttlingDelay;
    }

    public boolean isRetry() {
        return retry;
    }

    private void setRetry(boolean retryStatus) {
        this.retry = retryStatus;
    }

    public boolean checkRetryCountCapacity(){
        // Uses <=, so with maxRetry 3 counts 0 to 3 pass and a count of 4 fails.
        boolean capacityAvailable = getRequestCount() <= getMaxRetry();
        setRetry(capacityAvailable);
        return capacityAvailable;
    }

    public int getJitterBackoffDelay(){
        SecureRandom random = new SecureRandom();
        // After a throttling error the throttling delay is the base; otherwise the default base
        // delay is used.
        int minBaseDelay = isLastErrorThrottling ? getThrottlingDelay() : getBaseDelay();
        int delay = getExponentialBackoffDelay(minBaseDelay, getRequestCount());
        // The result is uniform from 0 to delay inclusive, e.g. base 100 with count 2 gives a
        // ceiling of 400 and a result between 0 and 400.
        return random.nextInt(delay + 1);
    }

    public int getExponentialBackoffDelay(int baseDelay, int retryCount){
        // Clamping to maxRetry bounds the shift, and the long shift prevents int overflow before
        // the cap: base 100, count 3 gives 800, or MAX_DELAY if that is smaller.
        retryCount = Math.min(retryCount, getMaxRetry());
        return (int) Math.min((long) baseDelay << retryCount, MAX_DELAY);
    }

    public boolean checkForRetryableErrors(AwsServiceException ase) {
        boolean canRetry = RetryableError.checkRetryable(ase);
        setRetry(canRetry);
        // True only when the error is both retryable and a throttling error, so a later
        // non-throttling retryable error switches back to the base delay.
        isLastErrorThrottling = canRetry && RetryableError.isThrottlingError(ase.getStatusCode(), ase.getErrorCode());
        return canRetry;
    }


    /**
     * Fixed lookup lists filled once in the static block; checkRetryable accepts an error if any
     * list matches.
     */
    static class RetryableError {
        private static final List<String> THROTTLING_ERRORS = new ArrayList<>();
        private static final List<String> RETRYABLE_ERRORS = new ArrayList<>();
        private static final List<Integer> RETRYABLE_STATUS_CODES = new ArrayList<>();

        static {
            THROTTLING_ERRORS.add("Throttling");
            THROTTLING_ERRORS.add("ThrottlingException");
            THROTTLING_ERRORS.add("ThrottledException");
            THROTTLING_ERRORS.add("ProvisionedThroughputExceededException");
            THROTTLING_ERRORS.add("SlowDown");
            THROTTLING_ERRORS.add("TooManyRequestsException");
            THROTTLING_ERRORS.add("RequestLimitExceeded");
            THROTTLING_ERRORS.add("BandwidthLimitExceeded");
            THROTTLING_ERRORS.add("RequestThrottled");
            THROTTLING_ERRORS.add("RequestThrottledException");
            THROTTLING_ERRORS.add("EC2ThrottledException");
            THROTTLING_ERRORS.add("PriorRequestNotComplete");

            RETRYABLE_ERRORS.add("TransactionInProgressException");
            RETRYABLE_ERRORS.add("RequestTimeout");
            RETRYABLE_ERRORS.add("RequestTimeoutException");
            RETRYABLE_ERRORS.add("IDPCommunicationError");
            RETRYABLE_STATUS_CODES.add(500);
            RETRYABLE_STATUS_CODES.add(502);
            RETRYABLE_STATUS_CODES.add(503);
            RETRYABLE_STATUS_CODES.add(504);
        }

        /**
         * Checks in order: throttling codes or 429, then the listed retryable codes, then statuses
         * 500, 502, 503 and 504; e.g. 501 is not retried unless its code matches. A null error
         * code matches no list.
         */
        public static boolean checkRetryable(AwsServiceException ase) {
            int statusCode = ase.getStatusCode();
            String errorCode = ase.getErrorCode();
            if(isThrottlingError(statusCode, errorCode)) {
               //Give delay based on throttle exception
               return true;
            }

            if(RETRYABLE_ERRORS.contains(errorCode)){
               return true;
            }
            if(RETRYABLE_STATUS_CODES.contains(statusCode)){
               return true;
            }
            return false;
        }

        public static boolean isThrottlingError(int statusCode, String errorCode) {
            // A 429 counts as throttling whatever its error code.
            return THROTTLING_ERRORS.contains(errorCode) || statusCode == 429;
        }
    }
}
