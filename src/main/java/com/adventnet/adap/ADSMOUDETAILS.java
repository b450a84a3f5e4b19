package com.adventnet.adap;

/** 
  * This class represents a table that stores Details for the Organisation Unit (OU).
  */
public final class ADSMOUDETAILS 
{
	/**
	 * Private to block instantiation.
	 */
	private ADSMOUDETAILS()
	{
		//Do Nothing
	}
	public static final String TABLE = "ADSMOUDetails";

	/* Domain to which the Organisation Unit Object belongs to*/
	public static final String DOMAIN_NAME = "DOMAIN_NAME"; //No I18N
	public static final int DOMAIN_NAME_IDX = 1;

	/* Canonical Name of object */
	public static final String CANONICAL_NAME = "CANONICAL_NAME"; //No I18N
	public static final int CANONICAL_NAME_IDX = 2;

	/* Name of object */
	public static final String NAME = "NAME"; //No I18N
	public static final int NAME_IDX = 3;

	/* Distinguished Name if available */
	public static final String DISTINGUISHED_NAME = "DISTINGUISHED_NAME"; //No I18N
	public static final int DISTINGUISHED_NAME_IDX = 4;

	/* An unique key for represent the object. */
	public static final String OBJECT_GUID = "OBJECT_GUID"; //No I18N
	public static final int OBJECT_GUID_IDX = 5;

	/* Whether the object is still in active directory or in deleted state. */
	public static final String IS_DELETED = "IS_DELETED"; //No I18N
	public static final int IS_DELETED_IDX = 6;
	
	/* Object last change time */
	public static final String WHEN_CHANGED ="WHEN_CHANGED"; //No I18N
	public static final int WHEN_CHANGED_IDX = 7;
}
