package com.adventnet.sym.adsm.common.server.adsync;

public class ADSyncConstants
{
    /** The object class of directory contacts (ADMPObjects). */
    public static final String CONTACT_CLASS_ID = "contact";
}
