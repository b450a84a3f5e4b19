package com.adventnet.sym.adsm.asa.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.adsm.asa.core.aws.discoverers.ec2.AccountAttributeDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.ec2.AvailabilityZoneDiscoverer;
import java.util.List;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** The discoverers that a cloud scan runs after the buckets: the enabled ones of the account's cloud provider. */
class DiscovererManagerTest {

    @Test
    void aScanRunsTheEnabledDiscoverersOfItsProvider() throws Exception {
        DataLayerDb.start();
        String zones = AvailabilityZoneDiscoverer.class.getName();
        String attributes = AccountAttributeDiscoverer.class.getName();
        try {
            // the shipped rows (schema/asa_seed.sql) run both on AWS; one is switched off here
            HandlerCall.sql("UPDATE AsaDiscoverers SET IS_ENABLED = FALSE WHERE CLASS_PATH = '" + attributes + "'");
            List<Class<?>> aws = DiscovererManager.getDiscovererClasses(AsaCloudProvider.AWS);
            assertTrue(aws.contains(AvailabilityZoneDiscoverer.class));
            assertFalse(aws.contains(AccountAttributeDiscoverer.class));
            assertFalse(DiscovererManager.getDiscovererClasses(AsaCloudProvider.GCP).contains(AvailabilityZoneDiscoverer.class));
        } finally {
            HandlerCall.sql("UPDATE AsaDiscoverers SET IS_ENABLED = TRUE WHERE CLASS_PATH = '" + attributes + "'");
        }
    }
}
