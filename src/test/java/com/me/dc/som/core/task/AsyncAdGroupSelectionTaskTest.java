/*
 * Runs the task directly, with properties naming a domain whose controller can't be reached. It
 * then reads the cache entry where the task records the request's state, and checks that the add
 * is marked finished and the request's guid is kept.
 */
package com.me.dc.som.core.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.devicemanagement.framework.server.cache.CacheAccess;

import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Selecting a domain's AD groups when its domain controller can't be reached: the request ends, nothing is selected. */
class AsyncAdGroupSelectionTaskTest {

    @Test
    void unreachableDomainControllerEndsTheRequest() {
        Properties props = new Properties();
        props.put("customerID", 1L);
        // The .invalid top-level name is reserved and never resolves, so no domain controller can
        // be found for this domain.
        props.put("domainName", "NODC.INVALID");
        props.put("guid", "0f0e0d0c-0b0a-0908-0706-050403020100");
        props.put("includeAllLevel", Boolean.TRUE);

        new AsyncAdGroupSelectionTask().executeTask(props);

        // The cache key is the constant followed by the domain name in lower case, so
        // "NODC.INVALID" becomes "nodc.invalid".
        Map<?, ?> requests = (Map<?, ?>) CacheAccess.getMapImpl().OrgCache.key(AsyncAdGroupSelectionTask.AD_SYNC_GROUP_SELECTION_REQUESTS + "nodc.invalid").get();
        // The flag is stored as the string "false", not as a Boolean.
        assertEquals("false", requests.get("isAddInProgress"));
        assertEquals("0f0e0d0c-0b0a-0908-0706-050403020100", requests.get("guid"));
    }
}
