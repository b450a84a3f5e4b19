// Stands in for the IT-service framework's AWS proxy settings (com.calvodex.itsf.common.settings.accountsettings.cloudaccounts.aws.proxy.AWSProxySetup):
// the proxy of the JVM's https.proxyHost / https.proxyPort / https.proxyUser / https.proxyPassword, when set.
package com.calvodex.itsf.common.settings.accountsettings.cloudaccounts.aws.proxy;

import com.amazonaws.ClientConfiguration;

public class AWSProxySetup {
    public ClientConfiguration awsProxySettings() {
        ClientConfiguration c = new ClientConfiguration();
        String host = System.getProperty("https.proxyHost");
        if (host != null && !host.isEmpty()) {
            c.setProxyHost(host);
            c.setProxyPort(Integer.getInteger("https.proxyPort", 443));
            if (System.getProperty("https.proxyUser") != null) {
                c.setProxyUsername(System.getProperty("https.proxyUser"));
                c.setProxyPassword(System.getProperty("https.proxyPassword"));
            }
        }
        return c;
    }
}
