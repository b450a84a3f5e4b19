package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.EnterpriseUtil;

/**
 * The certificate-expiry attributes of the SSL certificate monitor: the days left used to be a
 * plain attribute (9903) and are now a table column attribute (9935).
 */
public class SSLCertificateDataCollector
{
    public static final long CERT_DAYS_LEFT_SCALAR_ID = 9903L;
    public static final long CERT_DAYS_LEFT_TABULAR_ID = 9935L;

    /** Set when reports were on for the old attribute, so that they are turned on for the new one. */
    public static boolean isReportsEnabledForSSLDeprecatedAttribute = false;

    /** Runs the change; with queueForAdmin it is also queued for the admin server. */
    public static void updateSSLAttributeConfiguration(String query, boolean queueForAdmin) throws Exception
    {
        AMConnectionPool.executeUpdateStmt(query);
        if (queueForAdmin)
        {
            EnterpriseUtil.addUpdateQueryToFile(query);
        }
    }
}
