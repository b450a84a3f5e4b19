package com.adventnet.sym.adsm.auditing.server.sessionmonitor.compress;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * File handling of frame compression: the frame files of a directory and the place the zip of a
 * frames directory goes to.
 */
public final class CompressFramesFileUtil {

    private CompressFramesFileUtil() {
    }

    /** The plain files of the directory sorted by name (frames are named in capture order); never null. */
    public static File[] getListOfFiles(File directory) {
        File[] files = directory.listFiles(File::isFile);
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, Comparator.comparing(File::getName));
        return files;
    }

    /** Creates the directory with any missing parents; an existing one is left as it is. */
    public static void makeDirectory(String directory) throws IOException {
        File file = new File(directory);
        if (!file.isDirectory() && !file.mkdirs() && !file.isDirectory()) {
            throw new IOException("Unable to create " + directory);
        }
    }

    /**
     * Prepares the output for a frames directory mapped under the compression root: creates its
     * parent directories and returns the zip file name (the location plus ".zip").
     */
    public static String setOutputDirectory(String outLocation) throws IOException {
        String location = outLocation;
        while (location.endsWith("/") || location.endsWith("\\")) {
            location = location.substring(0, location.length() - 1);
        }
        File parent = new File(location).getParentFile();
        if (parent != null) {
            makeDirectory(parent.getPath());
        }
        return location + ".zip";
    }
}
