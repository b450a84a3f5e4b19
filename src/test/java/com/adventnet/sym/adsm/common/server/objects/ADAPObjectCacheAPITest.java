package com.adventnet.sym.adsm.common.server.objects;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** The daily reload of the AD object cache sizes it from the free heap by the shipped percentage. */
class ADAPObjectCacheAPITest {

    @Test
    void cacheIsSizedFromTheFreeHeap() throws Exception {
        DataLayerDb.start();
        int before = ADAPObjectCacheAPI.cACHE_MAX_COUNT;
        try {
            ADAPObjectCacheAPI.cACHE_MAX_COUNT = -1;
            ADAPObjectCacheAPI.getCacheSize();
            assertTrue(ADAPObjectCacheAPI.cACHE_MAX_COUNT > 0);
        } finally {
            ADAPObjectCacheAPI.cACHE_MAX_COUNT = before;
        }
    }
}
