package com.calvodex.appmanager.util;

import com.adventnet.appmanager.util.DBUtil;

/**
 * The passwords that protect what the server sends out (report attachments ...), one a kind,
 * kept in AM_GLOBALCONFIG under "am.&lt;kind&gt;.password".
 */
public class AttachmentSecurityUtil
{
    private static final AttachmentSecurityUtil INSTANCE = new AttachmentSecurityUtil();

    public static AttachmentSecurityUtil getInstance()
    {
        return INSTANCE;
    }

    /** The password of the kind, or null when none is set. */
    public String getPassword(String kind)
    {
        return DBUtil.getGlobalConfigValue("am." + kind.toLowerCase() + ".password");//No I18N
    }
}
