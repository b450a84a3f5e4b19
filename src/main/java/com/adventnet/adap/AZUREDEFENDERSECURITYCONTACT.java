/*
 * Declares the table name AzureDefenderSecurityContact and its eleven columns. Each column has a
 * String constant equal to its own name and an int index, numbered 1 to 11 in declaration order.
 * The first five columns and JSON_DATA carry the same names used by the other Azure tables
 * declared here.
 */
package com.adventnet.adap;

public final class AZUREDEFENDERSECURITYCONTACT
{
  /**
   * The constructor is private and empty, so the class exists only as a holder of static
   * constants.
   */
  private AZUREDEFENDERSECURITYCONTACT()
  {
  }

  public static final String TABLE = "AzureDefenderSecurityContact";

  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;

  public static final String ACCOUNT_UID = "ACCOUNT_UID";
  public static final int ACCOUNT_UID_IDX = 2;

  public static final String TIME_MODIFIED = "TIME_MODIFIED";
  public static final int TIME_MODIFIED_IDX = 3;

  public static final String RESOURCE_ID = "RESOURCE_ID";
  public static final int RESOURCE_ID_IDX = 4;

  public static final String RESOURCE_NAME = "RESOURCE_NAME";
  public static final int RESOURCE_NAME_IDX = 5;

  public static final String ROLES_NOTIFICATIONS = "ROLES_NOTIFICATIONS";
  public static final int ROLES_NOTIFICATIONS_IDX = 6;

  public static final String ROLES = "ROLES";
  public static final int ROLES_IDX = 7;

  public static final String EMAILS = "EMAILS";
  public static final int EMAILS_IDX = 8;

  public static final String ALERT_NOTIFICATIONS = "ALERT_NOTIFICATIONS";
  public static final int ALERT_NOTIFICATIONS_IDX = 9;

  public static final String ALERT_MINIMAL_SEVERITY = "ALERT_MINIMAL_SEVERITY";
  public static final int ALERT_MINIMAL_SEVERITY_IDX = 10;

  /**
   * JSON_DATA takes index 11, the highest here. The literal must change by hand if a column is
   * added above it.
   */
  public static final String JSON_DATA = "JSON_DATA";
  public static final int JSON_DATA_IDX = 11;

}
