/*
 * Sends an AwsHttpRequest through a pooled Apache HttpClient and returns the JSON response,
 * retrying under the request's own retry policy. Each attempt first checks for interruption, waits
 * and clears the stale Authorization header when it is a retry, counts the attempt, then rebuilds
 * and executes the request. Service errors and I/O errors take separate retry paths, and shutdown
 * closes the client.
 */
package com.adventnet.sym.adsm.asa.core.aws.http;

import java.io.IOException;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwsHttpClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(AwsHttpClient.class);
    private final CloseableHttpClient httpClient;

    public AwsHttpClient() {
        this(AwsHttpClientOptions.DEFAULT);
    }

    public AwsHttpClient(AwsHttpClientOptions clientOptions) {
        httpClient=AwsHttpClientFactory.createClient(clientOptions);
    }


    /**
     * Loops until one attempt succeeds or an error is rethrown. The retry policy's state carries
     * across iterations, so a single request object should not be executed by two callers at once.
     */
    public JSONObject execute(AwsHttpRequest request) throws InterruptedException {
        while (true) {
            checkInterrupted();
            try {
                //On a retry, pauses the thread for the retry policy's jittered backoff delay
                delayOnRetry(request);

                // Runs before the request is rebuilt, so the Authorization header from the
                // previous attempt is not carried into the new one.
                handleValuesBeforeRetry(request);

                // Called before every attempt, including the first, so the policy can track how
                // many attempts have been made.
                request.getRetryPolicy().setRequestCount();

                HttpRequestBase originalRequest = request.buildOriginalRequest();

                JSONObject jsonResponse = httpClient.execute(originalRequest, new AwsHttpResponseHandler());

                return jsonResponse;
            } catch (AwsServiceException ase) {
                handleRetryableError(request, ase);
            } catch (IOException io) {

                // Retries on an I/O failure depend only on remaining capacity, with no
                // retryable-error check. Once capacity is used up, the failure is wrapped as an
                // unchecked exception.
                if(request.getRetryPolicy().checkRetryCountCapacity()){
                    continue;
                }
                LOGGER.error("Failed to execute HTTP request {}", request, io);
                throw new RuntimeException("Failed to execute HTTP request", io);

            }
        }
    }


    private void handleValuesBeforeRetry(AwsHttpRequest request) {

        if (!request.getRetryPolicy().isRetry()) {
            return;
        }

        request.removeHeader("Authorization");

    }


    private void delayOnRetry(AwsHttpRequest request) throws InterruptedException {

        if (request.getRetryPolicy().isRetry()) {

            long sleep = request.getRetryPolicy().getJitterBackoffDelay();
            LOGGER.debug("RETRYING: {}", request);
            Thread.sleep(sleep);
        }
    }

    /**
     * Returning normally means the service error is retried. The error is rethrown when capacity
     * is exhausted or when the policy does not treat it as retryable.
     */
    private void handleRetryableError(AwsHttpRequest request, AwsServiceException ase) {

        if (!request.getRetryPolicy().checkRetryCountCapacity()) {
            // no more capacity
            throw ase;
        }
        if (!request.getRetryPolicy().checkForRetryableErrors(ase)) {
            // not retriable
            throw ase;
        }
    }


    private void checkInterrupted() throws InterruptedException {
        // Thread.interrupted clears the flag before throwing, so the interruption is reported once
        // as InterruptedException.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }

    public void shutdown() {
        try {
            httpClient.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
