/*
 * Names the AUDCertProperty table and its two columns, CERT_PROP_ID at index 1 and CERT_PROP_NAME
 * at 2.
 */
package com.adventnet.adap;

public final class AUDCERTPROPERTY
{
    private AUDCERTPROPERTY()
    {
    }

    public final static String TABLE = "AUDCertProperty";
    public final static String CERT_PROP_ID = "CERT_PROP_ID";
    public final static int CERT_PROP_ID_IDX = 1;
    public final static String CERT_PROP_NAME = "CERT_PROP_NAME";
    public final static int CERT_PROP_NAME_IDX = 2;
}
