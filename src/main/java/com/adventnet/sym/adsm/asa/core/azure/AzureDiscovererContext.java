/*
 * Bundles what Azure discoverers need for one account: the shared HTTP client, the account, its
 * authorization policy and the executor for discovery work. Every field is set once in the
 * constructor and exposed through a getter, with no validation.
 */
package com.adventnet.sym.adsm.asa.core.azure;

import com.adventnet.sym.adsm.asa.core.AsaAccount;
import com.adventnet.sym.adsm.asa.core.BoundedExecutorService;
import com.adventnet.sym.adsm.asa.http.AuthorizationPolicy;
import com.adventnet.sym.adsm.asa.http.HttpClient;

public class AzureDiscovererContext {

    private final HttpClient httpClient;
    private final AsaAccount cloudAccount;
    private final AuthorizationPolicy authorizationPolicy;
    private final BoundedExecutorService executorService;

    public AzureDiscovererContext(
        HttpClient httpClient,
        AsaAccount cloudAccount,
        AuthorizationPolicy authorizationPolicy,
        BoundedExecutorService executorService
    ) {
        this.httpClient = httpClient;
        this.cloudAccount = cloudAccount;
        this.executorService = executorService;
        this.authorizationPolicy = authorizationPolicy;
    }

    public AuthorizationPolicy getAuthorizationPolicy() {
        return authorizationPolicy;
    }

    public AsaAccount getClientContext() {
        return cloudAccount;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * AzureAsaInitializer passes its main executor here, so every account's context shares the
     * same pool of threads.
     */
    public BoundedExecutorService getExecutorService() {
        return executorService;
    }
}
