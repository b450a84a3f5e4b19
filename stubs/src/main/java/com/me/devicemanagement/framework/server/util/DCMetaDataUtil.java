/* Stand-in for the framework class com.me.devicemanagement.framework.server.util.DCMetaDataUtil: the folders that
   data for the clients is kept in. */
package com.me.devicemanagement.framework.server.util;

import java.io.File;

public class DCMetaDataUtil {

    private static final DCMetaDataUtil INSTANCE = new DCMetaDataUtil();

    public static DCMetaDataUtil getInstance() {
        return INSTANCE;
    }

    /** server.home/client-data */
    public String getClientDataParentDir() {
        return SyMUtil.getInstallationDir() + File.separator + "client-data";
    }
}
