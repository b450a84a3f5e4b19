package com.adventnet.la.ssh;

import java.io.File;

/** Paths of archive files kept under the server home. */
public class SSHUtils
{
    /**
     * A relative archive file name (as stored in SysArchived.FILE_NAME) made absolute under
     * server.home; an absolute name is returned as is.
     */
    public static String getAbsoluteFilePath(String fileName)
    {
        File file = new File(fileName);
        if (file.isAbsolute())
        {
            return fileName;
        }
        return System.getProperty("server.home") + File.separator + fileName;
    }
}
