/*
 * Names the AUDNetAppVserverDetails table and its 26 columns, pairing each column-name string with
 * an int index. The indices run from 1 (NETAPP_VSERVER_ID) to 26 (VSERVER_NAME) in declaration
 * order. Each string constant equals its own field name, so a column can be referred to by name or
 * by position through the same class. There is no behaviour here; the private constructor only
 * blocks instantiation.
 */
package com.adventnet.adap;

public final class AUDNETAPPVSERVERDETAILS{
    private AUDNETAPPVSERVERDETAILS(){
    }
    //AUDNetAppVserverDetails
    public static final String TABLE = "AUDNetAppVserverDetails";
    public static final String NETAPP_VSERVER_ID="NETAPP_VSERVER_ID";
    public static final int NETAPP_VSERVER_ID_IDX=1;
    public static final String OBJECT_GUID="OBJECT_GUID";
    public static final int OBJECT_GUID_IDX=2;
    public static final String USER_NAME="USER_NAME";
    public static final int USER_NAME_IDX=3;
    /**
     * PASSWORD is only a column-name constant; the class holds no value for it.
     */
    public static final String PASSWORD="PASSWORD";
    public static final int PASSWORD_IDX=4;
    public static final String MANAGEMENT_IP="MANAGEMENT_IP";
    public static final int MANAGEMENT_IP_IDX=5;
    public static final String MANAGEMENT_IP_TYPE="MANAGEMENT_IP_TYPE";
    public static final int MANAGEMENT_IP_TYPE_IDX=6;
    public static final String EVT_FILE_UNC_PATH="EVT_FILE_UNC_PATH";
    public static final int EVT_FILE_UNC_PATH_IDX=7;
    public static final String EVT_FILE_JUNCTION_PATH="EVT_FILE_JUNCTION_PATH";
    public static final int EVT_FILE_JUNCTION_PATH_IDX=8;
    public static final String EVT_FILE_NAME="EVT_FILE_NAME";
    public static final int EVT_FILE_NAME_IDX=9;
    public static final String EVT_AGGREGATE_NAME="EVT_AGGREGATE_NAME";
    public static final int EVT_AGGREGATE_NAME_IDX=10;
    public static final String MSG_DLL_FILE="MSG_DLL_FILE";
    public static final int MSG_DLL_FILE_IDX=11;
    public static final String IS_FILE_AUDIT_ENABLED="IS_FILE_AUDIT_ENABLED";
    public static final int IS_FILE_AUDIT_ENABLED_IDX=12;
    public static final String EVT_FILE_FORMAT="EVT_FILE_FORMAT";
    public static final int EVT_FILE_FORMAT_IDX=13;
    /**
     * Indices 14 through 21 form the ROTATE_ group. The ROTATE_SCHEDULE_ fields take 17 to 21 in
     * month, day-of-week, day, hour, minute order.
     */
    public static final String ROTATE_LIMIT="ROTATE_LIMIT";
    public static final int ROTATE_LIMIT_IDX=14;
    public static final String ROTATE_BASED_ON="ROTATE_BASED_ON";
    public static final int ROTATE_BASED_ON_IDX=15;
    public static final String ROTATE_SIZE="ROTATE_SIZE";
    public static final int ROTATE_SIZE_IDX=16;
    public static final String ROTATE_SCHEDULE_MONTH="ROTATE_SCHEDULE_MONTH";
    public static final int ROTATE_SCHEDULE_MONTH_IDX=17;
    public static final String ROTATE_SCHEDULE_DAYOFWEEK="ROTATE_SCHEDULE_DAYOFWEEK";
    public static final int ROTATE_SCHEDULE_DAYOFWEEK_IDX=18;
    public static final String ROTATE_SCHEDULE_DAY="ROTATE_SCHEDULE_DAY";
    public static final int ROTATE_SCHEDULE_DAY_IDX=19;
    public static final String ROTATE_SCHEDULE_HOUR="ROTATE_SCHEDULE_HOUR";
    public static final int ROTATE_SCHEDULE_HOUR_IDX=20;
    public static final String ROTATE_SCHEDULE_MINUTE="ROTATE_SCHEDULE_MINUTE";
    public static final int ROTATE_SCHEDULE_MINUTE_IDX=21;
    public static final String LAST_READ_EVT_FILE_TIME="LAST_READ_EVT_FILE_TIME";
    public static final int LAST_READ_EVT_FILE_TIME_IDX=22;
    /**
     * IS_HTTP at 23 and PORT_NO at 24 sit next to each other. VSERVER_NAME at 26 is the last
     * index, so a column appended after it would take 27.
     */
    public static final String IS_HTTP="IS_HTTP";
    public static final int IS_HTTP_IDX=23;
    public static final String PORT_NO="PORT_NO";
    public static final int PORT_NO_IDX=24;
    public static final String EVT_FILE_FETCH_MODE="EVT_FILE_FETCH_MODE";
    public static final int EVT_FILE_FETCH_MODE_IDX=25;
    public static final String VSERVER_NAME="VSERVER_NAME";
    public static final int VSERVER_NAME_IDX=26;
 }
