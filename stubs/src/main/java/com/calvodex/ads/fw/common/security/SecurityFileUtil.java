// Stands in for the directory products' guarded file access (com.calvodex.ads.fw.common.security.SecurityFileUtil): a
// path is opened only when its canonical form lies under one of the allowed folders (when a list is given) and under
// none of the refused ones; otherwise BaseStatusCode 7430 is thrown.
package com.calvodex.ads.fw.common.security;

import com.calvodex.ads.fw.common.response.BaseStatusCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collection;

public class SecurityFileUtil {

    private static final int PATH_NOT_ALLOWED = 7430;

    public static File getFile(String path, Collection<String> allowed) throws BaseStatusCode, IOException {
        return getFile(path, allowed, null);
    }

    public static File getFile(File file, Collection<String> allowed) throws BaseStatusCode, IOException {
        return getFile(file.getPath(), allowed, null);
    }

    public static File getFile(String path, Collection<String> allowed, Collection<String> refused) throws BaseStatusCode, IOException {
        File file = new File(path);
        String canonical = file.getCanonicalPath();
        if ((allowed != null && !isFilePathMatched(canonical, allowed)) || (refused != null && isFilePathMatched(canonical, refused))) {
            throw new BaseStatusCode(PATH_NOT_ALLOWED, "Path not allowed: " + path);
        }
        return file;
    }

    /** True when the path (made canonical) lies in or is one of the folders. */
    public static boolean isFilePathMatched(String path, Collection<String> folders) throws IOException {
        String canonical = new File(path).getCanonicalPath();
        for (String folder : folders) {
            String base = new File(folder).getCanonicalPath();
            if (canonical.equals(base) || canonical.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
                return true;
            }
        }
        return false;
    }

    public static FileInputStream getFileInputStream(File file, Collection<String> allowed) throws BaseStatusCode, IOException {
        return new FileInputStream(getFile(file, allowed));
    }

    public static FileOutputStream getFileOutputStream(File file, Collection<String> allowed) throws BaseStatusCode, IOException {
        return new FileOutputStream(getFile(file, allowed));
    }

    public static RandomAccessFile getRandomAccessFile(File file, String mode, Collection<String> allowed) throws BaseStatusCode, IOException {
        return new RandomAccessFile(getFile(file, allowed), mode);
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }
}
