/*
 * Names the AudAutoAddDeleteSchedule table and its seven columns, each string constant followed by
 * an int index from 1 to 7 in declaration order. The class has only a private constructor.
 */
package com.adventnet.adap;

public final class AUDAUTOADDDELETESCHEDULE
{
    private AUDAUTOADDDELETESCHEDULE()
    {
    }

    public final static String TABLE ="AudAutoAddDeleteSchedule";
    public final static String UNIQUE_ID ="UNIQUE_ID";
    public final static int UNIQUE_ID_IDX =1;
    public final static String SCHEDULE_NAME ="SCHEDULE_NAME";
    public final static int SCHEDULE_NAME_IDX =2;
    public final static String DOMAIN_NAME ="DOMAIN_NAME";
    public final static int DOMAIN_NAME_IDX =3;
    public final static String LAST_RUN ="LAST_RUN";
    public final static int LAST_RUN_IDX =4;
    public final static String MESSAGE ="MESSAGE";
    public final static int MESSAGE_IDX =5;
    public final static String STATUS ="STATUS";
    public final static int STATUS_IDX =6;
    /**
     * OLD_STATUS, at 7, is a separate column from STATUS at 6, so one row can hold both values.
     */
    public final static String OLD_STATUS ="OLD_STATUS";
    public final static int OLD_STATUS_IDX =7;
    
}
