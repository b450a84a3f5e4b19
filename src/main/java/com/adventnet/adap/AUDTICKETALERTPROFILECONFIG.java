/*
 * Declares the AUDTicketAlertProfileConfig table name and its seven column names as string
 * constants, each with an int index from 1 to 7 in declaration order.
 */
package com.adventnet.adap;

public final class AUDTICKETALERTPROFILECONFIG {

 private AUDTICKETALERTPROFILECONFIG() {
 }
 public static final String TABLE = "AUDTicketAlertProfileConfig";

 // FIELDS
 public static final String TICKET_PROFILE_ID = "TICKET_PROFILE_ID";
 public static final int TICKET_PROFILE_ID_IDX = 1;

 public static final String ALERT_PROFILE_ID = "ALERT_PROFILE_ID";
 public static final int ALERT_PROFILE_ID_IDX = 2;

 /**
  * The three throttle columns, IS_TICKET_THROTTLE_ENABLED, TICKET_THROTTLE_TIME_INTERVAL and
  * TICKET_THROTTLE_GROUPING_COLUMNS, take consecutive indexes 3 to 5.
  */
 public static final String IS_TICKET_THROTTLE_ENABLED = "IS_TICKET_THROTTLE_ENABLED";
 public static final int IS_TICKET_THROTTLE_ENABLED_IDX = 3;

 public static final String TICKET_THROTTLE_TIME_INTERVAL = "TICKET_THROTTLE_TIME_INTERVAL";
 public static final int TICKET_THROTTLE_TIME_INTERVAL_IDX = 4;

 public static final String TICKET_THROTTLE_GROUPING_COLUMNS = "TICKET_THROTTLE_GROUPING_COLUMNS";
 public static final int TICKET_THROTTLE_GROUPING_COLUMNS_IDX = 5;

 /**
  * TICKET_SHORT_DESCRIPTION and TICKET_DESCRIPTION also appear in AUDTicketDetails, but at indexes
  * 9 and 10 there instead of 6 and 7 here.
  */
 public static final String TICKET_SHORT_DESCRIPTION = "TICKET_SHORT_DESCRIPTION";
 public static final int TICKET_SHORT_DESCRIPTION_IDX = 6;

 public static final String TICKET_DESCRIPTION = "TICKET_DESCRIPTION";
 public static final int TICKET_DESCRIPTION_IDX = 7;
}
