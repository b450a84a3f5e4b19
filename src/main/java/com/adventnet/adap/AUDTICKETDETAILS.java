/*
 * Declares the AUDTicketDetails table name and its thirty column names as string constants, each
 * with an int index running from 1 to 30 in declaration order. The string gives a column's name
 * and the int gives its position, so code can use whichever form a lookup needs.
 */
package com.adventnet.adap;

public final class AUDTICKETDETAILS {

 /**
  * The private constructor blocks instantiation from outside; the class offers only static
  * constants.
  */
 private AUDTICKETDETAILS() {
 }
 public static final String TABLE = "AUDTicketDetails";

 // FIELDS
 public static final String TICKET_ID = "TICKET_ID";
 public static final int TICKET_ID_IDX = 1;

 public static final String ALERT_ID = "ALERT_ID";
 public static final int ALERT_ID_IDX = 2;

 /**
  * ALERT_ID, UNIQUE_ID and ALERT_PROFILE_ID follow TICKET_ID at indexes 2 to 4. ALERT_PROFILE_ID
  * also appears in AUDTicketAlertProfileConfig, where its index is 2, not 4.
  */
 public static final String UNIQUE_ID = "UNIQUE_ID";
 public static final int UNIQUE_ID_IDX = 3;

 public static final String ALERT_PROFILE_ID = "ALERT_PROFILE_ID";
 public static final int ALERT_PROFILE_ID_IDX = 4;

 public static final String TIME_GENERATED = "TIME_GENERATED";
 public static final int TIME_GENERATED_IDX = 5;

 public static final String SYS_ID = "SYS_ID";
 public static final int SYS_ID_IDX = 6;

 public static final String TASK_EFFECTIVE_NUMBER = "TASK_EFFECTIVE_NUMBER";
 public static final int TASK_EFFECTIVE_NUMBER_IDX = 7;

 public static final String TICKET_NAME = "TICKET_NAME";
 public static final int TICKET_NAME_IDX = 8;

 public static final String TICKET_SHORT_DESCRIPTION = "TICKET_SHORT_DESCRIPTION";
 public static final int TICKET_SHORT_DESCRIPTION_IDX = 9;

 public static final String TICKET_DESCRIPTION = "TICKET_DESCRIPTION";
 public static final int TICKET_DESCRIPTION_IDX = 10;

 /**
  * CREATED_BY_USER_ID and CREATED_BY are separate columns at indexes 11 and 12.
  */
 public static final String CREATED_BY_USER_ID = "CREATED_BY_USER_ID";
 public static final int CREATED_BY_USER_ID_IDX = 11;

 public static final String CREATED_BY = "CREATED_BY";
 public static final int CREATED_BY_IDX = 12;

 /**
  * CREATED_TIME, CLOSED_TIME and DUE_DATE are three time columns at indexes 13 to 15.
  */
 public static final String CREATED_TIME = "CREATED_TIME";
 public static final int CREATED_TIME_IDX = 13;

 public static final String CLOSED_TIME = "CLOSED_TIME";
 public static final int CLOSED_TIME_IDX = 14;

 public static final String DUE_DATE = "DUE_DATE";
 public static final int DUE_DATE_IDX = 15;

 public static final String SEVERITY_ID = "SEVERITY_ID";
 public static final int SEVERITY_ID_IDX = 16;

 public static final String STATUS_ID = "STATUS_ID";
 public static final int STATUS_ID_IDX = 17;

 public static final String IS_NOTES_AVAILABLE = "IS_NOTES_AVAILABLE";
 public static final int IS_NOTES_AVAILABLE_IDX = 18;

 public static final String TOOL_ID = "TOOL_ID";
 public static final int TOOL_ID_IDX = 19;

 public static final String TICKET_DETAILS = "TICKET_DETAILS";
 public static final int TICKET_DETAILS_IDX = 20;

 /**
  * EXTRA_COLUMN1 to EXTRA_COLUMN10 are generically named columns at indexes 21 to 30, so
  * EXTRA_COLUMNn has index n + 20; for example, EXTRA_COLUMN7 is 27.
  */
 public static final String EXTRA_COLUMN1 = "EXTRA_COLUMN1";
 public static final int EXTRA_COLUMN1_IDX = 21;

 public static final String EXTRA_COLUMN2 = "EXTRA_COLUMN2";
 public static final int EXTRA_COLUMN2_IDX = 22;

 public static final String EXTRA_COLUMN3 = "EXTRA_COLUMN3";
 public static final int EXTRA_COLUMN3_IDX = 23;

 public static final String EXTRA_COLUMN4 = "EXTRA_COLUMN4";
 public static final int EXTRA_COLUMN4_IDX = 24;

 public static final String EXTRA_COLUMN5 = "EXTRA_COLUMN5";
 public static final int EXTRA_COLUMN5_IDX = 25;

 public static final String EXTRA_COLUMN6 = "EXTRA_COLUMN6";
 public static final int EXTRA_COLUMN6_IDX = 26;

 public static final String EXTRA_COLUMN7 = "EXTRA_COLUMN7";
 public static final int EXTRA_COLUMN7_IDX = 27;

 public static final String EXTRA_COLUMN8 = "EXTRA_COLUMN8";
 public static final int EXTRA_COLUMN8_IDX = 28;

 public static final String EXTRA_COLUMN9 = "EXTRA_COLUMN9";
 public static final int EXTRA_COLUMN9_IDX = 29;

 public static final String EXTRA_COLUMN10 = "EXTRA_COLUMN10";
 /**
  * EXTRA_COLUMN10 ends the list, so 30 is the highest index defined here.
  */
 public static final int EXTRA_COLUMN10_IDX = 30;
}
