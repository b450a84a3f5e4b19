/*
 * Integer codes for file share audit events, numbered one after another from 12001 for create to
 * 12007 for copy-paste, with no value repeated.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.core;

public class AFSEventCodes {

    // Event Code
    public static final int  FILE_CREATION_EVENT      = 12001;
    public static final int  FILE_DELETION_EVENT      = 12002;
    public static final int  FILE_MOVE_RENAME_EVENT   = 12003;

    public static final int  FILE_WRITE_EVENT         = 12004;
    public static final int  FILE_PERMISSION_MODIFY_EVENT = 12005;

    public static final int  FILE_READ_EVENT          = 12006;

    public static final int  FILE_COPY_PASTE_EVENT    = 12007;
}
