/*
 * Holds the fixed name strings for the GCPEnvironmentCryptographickeysMapper table: a TABLE name
 * and three id fields, each with a 1-based _IDX, laid out the same way as the file-store keys
 * mapper.
 */
package com.adventnet.adap;

public final class GCPENVIRONMENTCRYPTOGRAPHICKEYSMAPPER
{
    private GCPENVIRONMENTCRYPTOGRAPHICKEYSMAPPER()
    {
    }
    
    public static final String TABLE="GCPEnvironmentCryptographickeysMapper";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String SERVICE_ID="SERVICE_ID";
    public static final int SERVICE_ID_IDX=2;
    public static final String KEY_ID="KEY_ID";
    public static final int KEY_ID_IDX=3;
}
