// Stands in for the directory products' upload of logs after a failed upgrade (com.calvodex.ads.fw.util.BonitasUpload):
// the build whose logs were sent is kept as product parameter LOGS_UPLOADED_BUILD.
package com.calvodex.ads.fw.util;

public class BonitasUpload {

    public static boolean isLogsUploaded(long buildNumber) {
        return String.valueOf(buildNumber).equals(CommonUtil.getProductParamValue("LOGS_UPLOADED_BUILD"));
    }
}
