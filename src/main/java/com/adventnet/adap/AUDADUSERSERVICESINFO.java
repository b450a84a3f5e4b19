/*
 * Constants for the AudADUserServicesInfo table: the TABLE string and five column names with
 * 1-based _IDX positions 1 to 5.
 */
package com.adventnet.adap;

public final class AUDADUSERSERVICESINFO
{
    private AUDADUSERSERVICESINFO() {
    }
    
    /**
     * The table string is spelled AudADUserServicesInfo, with a casing that differs from both the
     * class name and the AUDADUserServices table string.
     */
    public static final String TABLE = "AudADUserServicesInfo";
    
    public static final String SCHEDULE_ID = "SCHEDULE_ID";
    public static final int SCHEDULE_ID_IDX = 1;
    
    public static final String SCHEDULE_TIME = "SCHEDULE_TIME";
    public static final int SCHEDULE_TIME_IDX = 2;
    
    public static final String FAILURE_SCHEDULE_INTERVAL = "FAILURE_SCHEDULE_INTERVAL";
    public static final int FAILURE_SCHEDULE_INTERVAL_IDX = 3;
    
    public static final String TIME_READ = "TIME_READ";
    public static final int TIME_READ_IDX = 4;
    
    public static final String STATUS = "STATUS";
    public static final int STATUS_IDX = 5;
    
}
