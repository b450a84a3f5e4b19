// Stands in for the directory products' report export progress hook (com.calvodex.ads.fw.onpremise.export.ExportStatusUpdater).
package com.calvodex.ads.fw.onpremise.export;

public interface ExportStatusUpdater {

    enum EXPORT_STATUS {
        STARTED,
        EXPORTING,
        COMPLETED
    }

    void setCustomStatusMessage(String statusMessage);

    void setLoadingMessage(String loadingMessage);

    String getLoadingMessage();
}
