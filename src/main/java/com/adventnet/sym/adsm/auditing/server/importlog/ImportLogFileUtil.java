package com.adventnet.sym.adsm.auditing.server.importlog;

/**
 * Helpers of imported event log files, whose source is recorded as the host's DNS name.
 */
public class ImportLogFileUtil {

    private static final ImportLogFileUtil INSTANCE = new ImportLogFileUtil();

    private ImportLogFileUtil() {
    }

    public static ImportLogFileUtil getInstance() {
        return INSTANCE;
    }

    /** The host name of a DNS name: "fs01.corp.local" gives "fs01"; an IP address is kept. */
    public String getNameFromDnsName(String dnsName) {
        if (dnsName == null || dnsName.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") || dnsName.indexOf('.') < 0) {
            return dnsName;
        }
        return dnsName.substring(0, dnsName.indexOf('.'));
    }
}
