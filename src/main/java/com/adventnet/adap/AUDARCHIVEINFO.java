/*
 * Names the AUDArchiveInfo table and its five columns, each column string paired with an int index
 * from 1 to 5 in declaration order. The private constructor leaves only static access.
 */
package com.adventnet.adap;

public final class AUDARCHIVEINFO
{
    private AUDARCHIVEINFO()
    {
    }

    public final static String TABLE = "AUDArchiveInfo";
    public final static String ARCHIVE_ID = "ARCHIVE_ID";
    public final static int ARCHIVE_ID_IDX = 1;
    public final static String NO_OF_DAYS = "NO_OF_DAYS";
    public final static int NO_OF_DAYS_IDX = 2;
    public final static String STATUS = "STATUS";
    public final static int STATUS_IDX = 3;
    public final static String LAST_ARCHIVE_TIME = "LAST_ARCHIVE_TIME";
    public final static int LAST_ARCHIVE_TIME_IDX = 4;
    public final static String GRACE_RETENTION_DAYS = "GRACE_RETENTION_DAYS";
    public final static int GRACE_RETENTION_DAYS_IDX = 5;

}
