package com.adventnet.sym.adsm.common.server.wengine;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** The home page's "refresh now" marks the refresh running and runs the task, which clears the mark when done. */
class GraphSchedulerTaskTest {

    @Test
    void refreshAskedFromTheHomePageEnds() throws Exception {
        DataLayerDb.start();
        GraphSchedulerTask.isHomeGraphRefreshRunning = true;
        new GraphSchedulerTask().executeTask(null);
        assertFalse(GraphSchedulerTask.isHomeGraphRefreshRunning);
    }
}
