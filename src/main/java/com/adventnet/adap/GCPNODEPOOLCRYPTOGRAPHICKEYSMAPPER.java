/*
 * Names the GCPNodePoolCryptographickeysMapper table and its three columns at indexes 1 to 3; the
 * column strings and indexes match GCPPUBSUBCRYPTOGRAPHICKEYSMAPPER, and only TABLE differs.
 */
package com.adventnet.adap;

public final class GCPNODEPOOLCRYPTOGRAPHICKEYSMAPPER
  {
    private GCPNODEPOOLCRYPTOGRAPHICKEYSMAPPER(){}
    public static final String TABLE="GCPNodePoolCryptographickeysMapper";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String SERVICE_ID="SERVICE_ID";
    public static final int SERVICE_ID_IDX=2;
    public static final String KEY_ID="KEY_ID";
    public static final int KEY_ID_IDX=3;
  }
