package com.adventnet.sym.adsm.common.server.ntfs;

import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

/**
 * The text of a file access type (ACCESS_TYPE) for the kind of audit event (EVENT_TYPE: 16 a
 * failure audit, else success): the text of key "adap.FileAccessUtil.access_type.N", with
 * ".failure" after it for failures.
 */
public class FileAccessUtil
{
    public static final int FAILURE_AUDIT = 16;

    private FileAccessUtil()
    {
    }

    public static String getAccessTypeString(int accessType, int eventType)
    {
        String key = "adap.FileAccessUtil.access_type." + accessType + (eventType == FAILURE_AUDIT ? ".failure" : "");
        return ResourceBundleMgr.getInstance().getBundle().getString(key);
    }
}
