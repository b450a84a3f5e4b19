// Stands in for the self-service product's usage-tracking upload (com.calvodex.adssp.server.metrack.METrackScheduler): the upload
// goes to the maker's tracking service, which is outside; nothing is sent, the run is logged.
package com.calvodex.adssp.server.metrack;

import java.util.logging.Logger;

public class METrackScheduler {
    private static final Logger LOGGER = Logger.getLogger("ADSLogger");

    public void uploadData() {
        LOGGER.info("Usage tracking upload skipped: the tracking service is not reachable from this build");
    }
}
