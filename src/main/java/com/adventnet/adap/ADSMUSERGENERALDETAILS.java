package com.adventnet.adap;

/** 
  * This class represents a table that stores Users general details.
  */
public final class ADSMUSERGENERALDETAILS 
{
	/**
	 * Private so the class is never instantiated.
	 */
	private ADSMUSERGENERALDETAILS()
	{
		//Do Nothing
	}
	/**
	 * All members are compile-time constants, which Java inlines into calling classes. Recompile
	 * those classes after editing any value here.
	 */
	public static final String TABLE = "ADSMUserGeneralDetails";

	/* An unique key for represent the object. */
	public static final String OBJECT_GUID = "OBJECT_GUID"; //No I18N
	/**
	 * Indexes start at 1, so OBJECT_GUID sits at position 1, not 0.
	 */
	public static final int OBJECT_GUID_IDX =  1;

	/* Name of Object */
	public static final String NAME ="NAME"; //No I18N
	public static final int NAME_IDX = 2;

	/* Canonical Name of object */
	public static final String CANONICAL_NAME ="CANONICAL_NAME"; //No I18N
	public static final int CANONICAL_NAME_IDX = 3;

	/* Common Name of object */
	public static final String COMMON_NAME ="COMMON_NAME"; //No I18N
	public static final int COMMON_NAME_IDX = 4;

	/* Distinguished Name if available */
	public static final String DISTINGUISHED_NAME ="DISTINGUISHED_NAME"; //No I18N
	public static final int DISTINGUISHED_NAME_IDX = 5; 
	
	/* Domain Name of object */
	public static final String DOMAIN_NAME ="DOMAIN_NAME"; //No I18N
	public static final int DOMAIN_NAME_IDX = 6;
	
	/* OU Name if object belongs to a Organisation Unit */
	public static final String OU_NAME ="OU_NAME"; //No I18N
	public static final int OU_NAME_IDX = 7;
	
	/* Account logon name */
	public static final String LOGON_NAME ="LOGON_NAME"; //No I18N
	public static final int LOGON_NAME_IDX = 8;
	
	/* Distinguished Name of parent object */
	public static final String PARENT ="PARENT"; //No I18N
	public static final int PARENT_IDX = 9;
	
	/* SID of object */
	public static final String SID_STRING ="SID_STRING"; //No I18N
	public static final int SID_STRING_IDX = 10;
	
	/* Account sam name of user */
	public static final String SAM_ACCOUNT_NAME ="SAM_ACCOUNT_NAME"; //No I18N
	public static final int SAM_ACCOUNT_NAME_IDX = 11;
	
	/* First name of user */
	public static final String FIRST_NAME ="FIRST_NAME"; //No I18N
	public static final int FIRST_NAME_IDX = 12;
	
	/* Last name of user */
	public static final String LAST_NAME ="LAST_NAME"; //No I18N
	public static final int LAST_NAME_IDX = 13;
	
	/* Initial of user */
	public static final String INITIAL ="INITIAL"; //No I18N
	public static final int INITIAL_IDX = 14;
	
	/* Email address of user */
	public static final String EMAIL_ADDRESS ="EMAIL_ADDRESS"; //No I18N
	public static final int EMAIL_ADDRESS_IDX = 15;
	
	/* Mobile number of user */
	public static final String MOBILE_NUMBER ="MOBILE_NUMBER"; //No I18N
	public static final int MOBILE_NUMBER_IDX = 16;
	
	/*User description */
	public static final String DESCRIPTION ="DESCRIPTION"; //No I18N
	public static final int DESCRIPTION_IDX = 17;
	
	/* User/computer display name */
	public static final String DISPLAY_NAME ="DISPLAY_NAME"; //No I18N
	public static final int DISPLAY_NAME_IDX = 18;

	/* Whether user account is enabled or disabled */
	public static final String ACCOUNT_STATUS ="ACCOUNT_STATUS"; //No I18N
	public static final int ACCOUNT_STATUS_IDX = 19;
	
	/* Company name of the user */
	public static final String COMPANY ="COMPANY"; //No I18N
	public static final int COMPANY_IDX = 20;

	/* Whether the object is still in active directory or in deleted state. */
	public static final String IS_DELETED ="IS_DELETED"; //No I18N
	public static final int IS_DELETED_IDX = 21;
	
	/*User manager name */
	public static final String MANAGER ="MANAGER"; //No I18N
	public static final int MANAGER_IDX = 22;
	
	/* User account last change time */
	public static final String WHEN_CHANGED ="WHEN_CHANGED"; //No I18N
	/**
	 * This is the highest index in this table; a new column would take 24 and needs both a name
	 * and an _IDX constant.
	 */
	public static final int WHEN_CHANGED_IDX = 23;



}
