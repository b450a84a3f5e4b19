/* Stand-in for the framework class com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.downloadmgr;

public class DownloadStatus {
}
