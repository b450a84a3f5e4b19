/*
 * Names the AUDAlertMeScheduler table and its ten columns as string constants, each followed by an
 * int index numbered 1 to 10 in declaration order. The private constructor keeps the class a
 * static holder.
 */
package com.adventnet.adap;

public final class AUDALERTMESCHEDULER
{
private AUDALERTMESCHEDULER()
{
}
public final static String TABLE = "AUDAlertMeScheduler";
public final static String SCHEDULE_ID = "SCHEDULE_ID";
/**
 * SCHEDULE_ID takes index 1, the first position, and every later column's index is one more than
 * the previous one.
 */
public final static int SCHEDULE_ID_IDX=1;
public final static String FILE_FORMAT = "FILE_FORMAT";
public final static int FILE_FORMAT_IDX=2;
public final static String FILE_STORAGE_PATH = "FILE_STORAGE_PATH";
public final static int FILE_STORAGE_PATH_IDX=3;
public final static String TO_MAIL_ADDRESS = "TO_MAIL_ADDRESS";
public final static int TO_MAIL_ADDRESS_IDX=4;
public final static String MAIL_SUBJECT = "MAIL_SUBJECT";
public final static int MAIL_SUBJECT_IDX=5;
public final static String MAIL_CONTENT = "MAIL_CONTENT";
public final static int MAIL_CONTENT_IDX=6;
public final static String IS_ZIP_FILE = "IS_ZIP_FILE";
public final static int IS_ZIP_FILE_IDX=7;
public final static String BUSINESS_HOUR = "BUSINESS_HOUR";
public final static int BUSINESS_HOUR_IDX=8;
public final static String SCHEDULED_TIME = "SCHEDULED_TIME";
public final static int SCHEDULED_TIME_IDX=9;
public final static String IS_STATUS_ALERT = "IS_STATUS_ALERT";
public final static int IS_STATUS_ALERT_IDX=10;

}
