/*
 * Names the AUDCertOID table and its five columns, each string constant followed by an int index
 * from 1 to 5 in declaration order. The class has only a private constructor.
 */
package com.adventnet.adap;

public final class AUDCERTOID
{
    private AUDCERTOID()
    {
    }

    public final static String TABLE = "AUDCertOID";
    public final static String UNIQUE_ID = "UNIQUE_ID";
    public final static int UNIQUE_ID_IDX = 1;
    public final static String CERT_OID = "CERT_OID";
    public final static int CERT_OID_IDX = 2;
    public final static String CERT_NAME = "CERT_NAME";
    public final static int CERT_NAME_IDX = 3;
    public final static String CERT_OID_TYPE = "CERT_OID_TYPE";
    public final static int CERT_OID_TYPE_IDX = 4;
    public final static String DOMAIN_NAME = "DOMAIN_NAME";
    public final static int DOMAIN_NAME_IDX = 5;
}
