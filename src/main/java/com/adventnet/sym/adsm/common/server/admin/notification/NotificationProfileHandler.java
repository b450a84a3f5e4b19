package com.adventnet.sym.adsm.common.server.admin.notification;

import java.io.File;

/**
 * Where notifications keep their files.
 */
public class NotificationProfileHandler {

    /** Makes (if missing) the folder name under basePath and gives its path. */
    public static String createNotificationDirectory(String name, String basePath) {
        File dir = new File(basePath, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
