package com.adventnet.sym.adsm.asa.core.aws;

import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.DiscovererManager;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.s3.BucketsDiscoverer;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwsResourceDiscoveryManager {

    private final Logger logger = LoggerFactory.getLogger(AwsResourceDiscoveryManager.class);

    private final AwsDiscovererContext context;

    private final DataQueue dataQueue;

    private final List<Class<?>> discovererClasses;

    public AwsResourceDiscoveryManager(AwsDiscovererContext awsContext, DataQueue dataQueue) {

        this.context = awsContext;

        this.dataQueue = dataQueue;

        // The discoverer list is fetched once, when the manager is constructed.
        this.discovererClasses = DiscovererManager.getDiscovererClasses(AsaCloudProvider.AWS);
    }

    public void startDiscovery() {

        try {
            //buckets are discovered first, before the other discoverers
            this.callPriorityDiscoverers();

            discovererClasses.forEach(klass -> {

                try {
                    // Each class needs an accessible no-arg constructor and must implement
                    // AwsResourceDiscoverer. Otherwise the cast throws ClassCastException.
                    AwsResourceDiscoverer discoverer = (AwsResourceDiscoverer) klass.newInstance();

                    discoverer.discoverResources(this.context, this.dataQueue);

                } catch (InstantiationException | IllegalAccessException e) {

                    // Throwing here stops the remaining discoverers; the HTTP client is still
                    // released below.
                    throw new RuntimeException("Error while creating instance of aws discoverer", e);
                }
            });

        } finally {
            // Runs after every discoverer has returned or one has failed, and releases the
            // context's HTTP client. The executor is the initializer's, shared by the run's
            // accounts, and is shut down by its dispose.
            this.context.getHttpClient().shutdown();
        }
    }

    private void callPriorityDiscoverers() {

        new BucketsDiscoverer().discoverResources(this.context, this.dataQueue);
    }
}
