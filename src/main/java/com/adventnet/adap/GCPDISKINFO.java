/*
 * Holds the fixed name strings for the GCPDISKINFO table: the TABLE name and thirty-two field
 * names, each paired with an _IDX int counting from 1 in declaration order. The fields fall into
 * groups set apart by blank lines: identity and image fields, a replica zone, three five-field key
 * groups (DEK_, SIEK_, SSEK_), location and type fields, and finally JSON_DATA. Every index
 * follows on from the one before, across group boundaries as well, so the groups do not restart
 * the count.
 */
package com.adventnet.adap;

public final class GCPDISKINFO
{
    /**
     * Private and empty, so the class cannot be instantiated; it exists only for its static
     * constants.
     */
    private GCPDISKINFO()
    {
    }
    /**
     * Unlike most tables in this package, this TABLE value matches the class name in upper case.
     */
    public static final String TABLE ="GCPDISKINFO";
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String RESOURCE_NAME ="RESOURCE_NAME" ;
    public static final int RESOURCE_NAME_IDX = 2;
    public static final String DISK_ID ="DISK_ID" ;
    public static final int DISK_ID_IDX = 3;
    public static final String RESOURCE_ID ="RESOURCE_ID" ;
    public static final int RESOURCE_ID_IDX = 4;
    public static final String PROJECT_ID ="PROJECT_ID" ;
    public static final int PROJECT_ID_IDX = 5;

    /**
     * Indices keep counting across the blank line: SOURCEIMAGE follows PROJECT_ID at 5, so it
     * takes 6.
     */
    public static final String SOURCEIMAGE ="SOURCEIMAGE" ;
    public static final int SOURCEIMAGE_IDX = 6;
    public static final String RESOURCEPOLICY ="RESOURCEPOLICY" ;
    public static final int RESOURCEPOLICY_IDX = 7;
    public static final String DISKUSERS ="DISKUSERS" ;
    public static final int DISKUSERS_IDX = 8;
    public static final String DISK_LABELS ="DISK_LABELS" ;
    public static final int DISK_LABELS_IDX = 9;
    public static final String SOURCEIMAGE_ID = "SOURCEIMAGE_ID";
    public static final int SOURCEIMAGE_ID_IDX = 10;
    public static final String STATUS = "STATUS";
    public static final int STATUS_IDX = 11;

    public static final String REPLICA_ZONE = "REPLICA_ZONE";
    public static final int REPLICA_ZONE_IDX = 12;

    /**
     * First of three five-field groups that share the suffixes _RAW, _RAWENCRYPTIONKEY, _SHA256,
     * _KMSKEYACCOUNT and _KEYNAME; this one uses the prefix DEK_ and covers indices 13 to 17.
     */
    public static final String DEK_RAW = "DEK_RAW";
    public static final int DEK_RAW_IDX = 13;
    public static final String DEK_RAWENCRYPTIONKEY = "DEK_RAWENCRYPTIONKEY";
    public static final int DEK_RAWENCRYPTIONKEY_IDX = 14;
    public static final String DEK_SHA256 = "DEK_SHA256";
    public static final int DEK_SHA256_IDX = 15;
    public static final String DEK_KMSKEYACCOUNT = "DEK_KMSKEYACCOUNT";
    public static final int DEK_KMSKEYACCOUNT_IDX = 16;
    public static final String DEK_KEYNAME = "DEK_KEYNAME";
    public static final int DEK_KEYNAME_IDX = 17;

    /**
     * Second group, with the SIEK_ prefix, spans indices 18 to 22, and the SSEK_ group after it
     * spans 23 to 27. Each group is offset by five from the one before, so SIEK_SHA256 is 20 and
     * SSEK_SHA256 is 25.
     */
    public static final String SIEK_RAW = "SIEK_RAW";
    public static final int SIEK_RAW_IDX = 18;
    public static final String SIEK_RAWENCRYPTIONKEY = "SIEK_RAWENCRYPTIONKEY";
    public static final int SIEK_RAWENCRYPTIONKEY_IDX = 19;
    public static final String SIEK_SHA256 = "SIEK_SHA256";
    public static final int SIEK_SHA256_IDX = 20;
    public static final String SIEK_KMSKEYACCOUNT = "SIEK_KMSKEYACCOUNT";
    public static final int SIEK_KMSKEYACCOUNT_IDX = 21;
    public static final String SIEK_KEYNAME = "SIEK_KEYNAME";
    public static final int SIEK_KEYNAME_IDX = 22;
    public static final String SSEK_RAW = "SSEK_RAW";
    public static final int SSEK_RAW_IDX = 23;
    public static final String SSEK_RAWENCRYPTIONKEY = "SSEK_RAWENCRYPTIONKEY";
    public static final int SSEK_RAWENCRYPTIONKEY_IDX = 24;
    public static final String SSEK_SHA256 = "SSEK_SHA256";
    public static final int SSEK_SHA256_IDX = 25;
    public static final String SSEK_KMSKEYACCOUNT = "SSEK_KMSKEYACCOUNT";
    public static final int SSEK_KMSKEYACCOUNT_IDX = 26;
    public static final String SSEK_KEYNAME = "SSEK_KEYNAME";
    public static final int SSEK_KEYNAME_IDX = 27;

    /**
     * Location and type fields resume at 28, directly after the last key field SSEK_KEYNAME at 27.
     */
    public static final String ZONE = "ZONE";
    public static final int ZONE_IDX = 28;
    public static final String REGION_NAME = "REGION_NAME";
    public static final int REGION_NAME_IDX = 29;
    public static final String DISK_TYPE = "DISK_TYPE";
    public static final int DISK_TYPE_IDX = 30;
    public static final String GUEST_OS_TYPES = "GUEST_OS_TYPES";
    public static final int GUEST_OS_TYPES_IDX = 31;

    /**
     * Last field, at index 32, which equals the total number of fields declared; anything added
     * after it takes 33.
     */
    public static final String JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 32;
}
