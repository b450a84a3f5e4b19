/* Stand-in for the framework class com.me.devicemanagement.framework.server.dms.DMSDownloadEvent: a finished download. */
package com.me.devicemanagement.framework.server.dms;

import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;

public class DMSDownloadEvent {

    private final DownloadStatus downloadStatus;

    public DMSDownloadEvent(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }
}
