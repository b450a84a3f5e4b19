/*
 * Names the GCPPubSubCryptographickeysMapper table and its three columns, UNIQUE_ID, SERVICE_ID
 * and KEY_ID, at indexes 1 to 3, matching GCPNODEPOOLCRYPTOGRAPHICKEYSMAPPER except for TABLE.
 */
package com.adventnet.adap;

public final class GCPPUBSUBCRYPTOGRAPHICKEYSMAPPER
  {
    private GCPPUBSUBCRYPTOGRAPHICKEYSMAPPER(){}
    public static final String TABLE="GCPPubSubCryptographickeysMapper";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String SERVICE_ID="SERVICE_ID";
    public static final int SERVICE_ID_IDX=2;
    public static final String KEY_ID="KEY_ID";
    public static final int KEY_ID_IDX=3;
  }
