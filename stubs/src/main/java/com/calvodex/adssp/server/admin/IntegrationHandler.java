// Stands in for the self-service product's integrations (com.calvodex.adssp.server.admin.IntegrationHandler): log forwarding to an
// event log analyzer is configured when ELA_LOG_FORWARD_HOST is set among the SystemParams.
package com.calvodex.adssp.server.admin;

import com.calvodex.adssp.server.util.ADSSPPersUtil;
import java.util.logging.Logger;

public class IntegrationHandler {
    private static final Logger LOGGER = Logger.getLogger(IntegrationHandler.class.getName());

    /** Whether log forwarding is configured; logs where the logs go. */
    public static boolean handleELALogForwardConfiguration() {
        String host = ADSSPPersUtil.getSyMParameter("ELA_LOG_FORWARD_HOST");
        if (host == null || host.isEmpty()) {
            return false;
        }
        LOGGER.info("Audit logs are forwarded to " + host);
        return true;
    }
}
