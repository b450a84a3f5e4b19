/* Stand-in for the framework class com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus: the result of
   a download: 0 done, 10010 not modified since, 10008 failed; and the Last-Modified of what was fetched. */
package com.me.devicemanagement.framework.server.downloadmgr;

public class DownloadStatus {

    private final int status;
    private final String lastModifiedTime;

    public DownloadStatus(int status, String lastModifiedTime) {
        this.status = status;
        this.lastModifiedTime = lastModifiedTime;
    }

    public int getStatus() {
        return status;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }
}
