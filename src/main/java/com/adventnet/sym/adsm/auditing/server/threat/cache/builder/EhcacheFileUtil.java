package com.adventnet.sym.adsm.auditing.server.threat.cache.builder;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * Files of the persistent (disk) caches of threat detection.
 */
public final class EhcacheFileUtil {

    private static final Logger LOGGER = Logger.getLogger(EhcacheFileUtil.class.getName());

    private EhcacheFileUtil() {
    }

    /**
     * Deletes the disk store of one cache under the cache manager's folder: the folder named after
     * the cache, or "&lt;cacheName&gt;_&lt;id&gt;", so the cache is created empty again.
     */
    public static void deleteCacheFolder(String path, String cacheName) {
        File[] folders = new File(path).listFiles(File::isDirectory);
        if (folders == null) {
            return;
        }
        for (File folder : folders) {
            String name = folder.getName();
            if (name.equals(cacheName) || name.startsWith(cacheName + "_")) {
                try {
                    FileUtils.deleteDirectory(folder);
                } catch (IOException e) {
                    LOGGER.log(Level.WARNING, "Unable to delete cache folder " + folder, e);
                }
            }
        }
    }
}
