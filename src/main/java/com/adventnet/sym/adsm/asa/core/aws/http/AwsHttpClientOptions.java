/*
 * Holds immutable connection-pool and timeout settings for AwsHttpClientFactory, created through a
 * Builder whose defaults come from AsaConfigurations. DEFAULT is the instance used by
 * AwsHttpClient's no-argument constructor. The factory reads the idle and keep-alive values as
 * milliseconds, or passes them on to its keep-alive strategy.
 */
package com.adventnet.sym.adsm.asa.core.aws.http;

import com.adventnet.sym.adsm.asa.core.AsaConfigurations;

public class AwsHttpClientOptions {
    private final int totalMaxConnection;
    private final int maxConnectionPerRoute;
    private final long keepAliveDuration;
    private final long maxIdleTimeForConnection;
    private final int connectionTimeout;
    private final int socketTimeout;
    private final int validateAfterInActivity;

    /**
     * Built during class initialization, so it keeps the configuration values read at that moment.
     */
    public static final AwsHttpClientOptions DEFAULT = new Builder().build();

    private AwsHttpClientOptions(int totalMaxConnection,
                                 int maxConnectionPerRoute,
                                 long keepAliveDuration,
                                 long maxIdleTimeForConnection,
                                 int connectionTimeout,
                                 int socketTimeout,
                                 int validateAfterInActivity) {

        this.totalMaxConnection = totalMaxConnection;
        this.maxConnectionPerRoute = maxConnectionPerRoute;
        this.keepAliveDuration = keepAliveDuration;
        this.maxIdleTimeForConnection = maxIdleTimeForConnection;
        this.connectionTimeout = connectionTimeout;
        this.socketTimeout = socketTimeout;
        this.validateAfterInActivity = validateAfterInActivity;
    }

    //max connections per route in the connection pool
    public int getMaxConnectionPerRoute() {
        return maxConnectionPerRoute;
    }

    //total duration for which the connection can be kept in the connection pool
    public long getKeepAliveDuration() {
        return keepAliveDuration;
    }

    //total duration for which a connection can be idle in the connection pool
    public long getMaxIdleTimeForConnection() {
        return maxIdleTimeForConnection;
    }

    public int getTotalMaxConnection() {
        return totalMaxConnection;
    }

    /**
     * Used by the factory both as the TCP connect timeout and as the wait for a pooled connection.
     */
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Applied both as the pool's default socket read timeout and as the request-level socket
     * timeout.
     */
    public int getSocketTimeout() {
        return socketTimeout;
    }

    /**
     * Pooled connections idle longer than this are checked before they are reused.
     */
    public int getValidateAfterInActivity() {
        return validateAfterInActivity;
    }

    public static class Builder{

        /**
         * Defaults are read from configuration each time a Builder is created. A new builder
         * therefore sees current settings, while DEFAULT does not.
         */
        private int totalMaxConnection = AsaConfigurations.getAwsHTTPTotalMaxConnections();
        private int maxConnectionPerRoute = AsaConfigurations.getAwsHTTPMaxConnectionsPerRoute();
        private long keepAliveDuration = AsaConfigurations.getAwsHTTPKeepAliveDuration();
        private long maxIdleTimeForConnection = AsaConfigurations.getAwsHTTPMaxIdleTimeForConnection();
        private int connectionTimeout = AsaConfigurations.getAwsHTTPConnectionTimeout();
        private int socketTimeout = AsaConfigurations.getAwsHTTPSocketTimeout();
        private int validateAfterInActivity = AsaConfigurations.getAwsHTTPValidateAfterInactivityTime();

        /**
         * Package-private, so only code in this package can build custom options; other callers
         * get DEFAULT.
         */
        Builder() {}

        public Builder setMaxConnectionPerRoute(int maxConnectionPerRoute){
            this.maxConnectionPerRoute = maxConnectionPerRoute;
            return this;
        }

        /**
         * Takes an int that is widened into the long field, so callers cannot pass values above
         * the int range.
         */
        public Builder setKeepAliveDuration(int keepAliveDuration){
            this.keepAliveDuration=keepAliveDuration;
            return this;
        }

        /**
         * The factory treats this value as milliseconds when it evicts idle connections.
         */
        public Builder setMaxIdleTimeForConnection(int maxIdleTimeForConnection){
            this.maxIdleTimeForConnection = maxIdleTimeForConnection;
            return this;
        }

        public Builder setTotalMaxConnection(int totalMaxConnection){
            this.totalMaxConnection=totalMaxConnection;
            return this;
        }

        public Builder setConnectionTimeout(int connectionTimeout){
            this.connectionTimeout=connectionTimeout;
            return this;
        }

        public Builder setSocketTimeout(int socketTimeout){
            this.socketTimeout=socketTimeout;
            return this;
        }

        public Builder setValidateAfterInActivity(int validateAfterInActivity){
            this.validateAfterInActivity=validateAfterInActivity;
            return this;
        }

        /**
         * Each call returns a new options object, so later builder changes do not affect options
         * already built.
         */
        public AwsHttpClientOptions build(){
            return new AwsHttpClientOptions(totalMaxConnection, maxConnectionPerRoute,
                    keepAliveDuration, maxIdleTimeForConnection, connectionTimeout, socketTimeout,
                    validateAfterInActivity);
        }
    }
}
