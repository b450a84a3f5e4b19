/*
 * Bundles what discoverers need for one account run: the executor, HTTP client, SDK configuration
 * and account, each set once in the constructor with no null checks. destroy shuts down both the
 * executor and the HTTP client, so it suits only contexts whose executor nobody else uses.
 * Discovery contexts share their executor and release just the client.
 */
package com.adventnet.sym.adsm.asa.core.aws;

import com.adventnet.sym.adsm.asa.core.BoundedExecutorService;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpClient;
import com.amazonaws.ClientConfiguration;

public class AwsDiscovererContext {

    private final AwsAccount account;

    private final BoundedExecutorService executorService;

    private final AwsHttpClient httpClient;

    private final ClientConfiguration clientConfiguration;

    public AwsDiscovererContext(BoundedExecutorService executorService, AwsHttpClient httpClient,
        ClientConfiguration clientConfiguration, AwsAccount account) {

        this.executorService = executorService;

        this.httpClient = httpClient;

        this.clientConfiguration = clientConfiguration;

        this.account = account;
    }

    public AwsAccount getAccount() {
        return this.account;
    }

    public BoundedExecutorService getExecutorService() {
        return executorService;
    }

    public AwsHttpClient getHttpClient() {
        return httpClient;
    }

    public ClientConfiguration getSDKConfiguration() {
        return this.clientConfiguration;
    }

    public void destroy() {

        this.executorService.shutdown();

        this.httpClient.shutdown();
    }
}
