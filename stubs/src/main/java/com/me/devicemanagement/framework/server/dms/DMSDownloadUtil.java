/* Stand-in for the framework class com.me.devicemanagement.framework.server.dms.DMSDownloadUtil: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.dms;

public class DMSDownloadUtil {
}
