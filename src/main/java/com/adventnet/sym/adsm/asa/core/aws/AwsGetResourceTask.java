/*
 * Wraps one AWS HTTP request as a Callable so it can be submitted to an executor. call runs the
 * request on the given client, and any exception from execute reaches whoever reads the task's
 * Future.
 */
package com.adventnet.sym.adsm.asa.core.aws;

import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpClient;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class AwsGetResourceTask implements Callable<JSONObject> {

    private final AwsHttpRequest request;

    private final AwsHttpClient client;

    public AwsGetResourceTask(AwsHttpRequest request, AwsHttpClient awsHttpClient) {

        this.request = request;

        this.client = awsHttpClient;
    }

    @Override
    public JSONObject call() throws Exception {

        return this.client.execute(this.request);
    }
}
