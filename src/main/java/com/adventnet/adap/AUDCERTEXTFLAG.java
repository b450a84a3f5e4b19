/*
 * Names the AUDCertExtFlag table and its four columns, each string constant followed by an int
 * index from 1 to 4 in declaration order, in a class that cannot be instantiated from outside.
 */
package com.adventnet.adap;

public final class AUDCERTEXTFLAG
{
	    private AUDCERTEXTFLAG()
	    {
	    }

	    public final static String TABLE = "AUDCertExtFlag";
	    public final static String UNIQUE_ID = "UNIQUE_ID";
	    public final static int UNIQUE_ID_IDX = 1;
	    public final static String CERT_FLAG_NAME = "CERT_FLAG_NAME";
	    public final static int CERT_FLAG_NAME_IDX = 2;
	    public final static String CERT_FLAG_VALUE = "CERT_FLAG_VALUE";
	    public final static int CERT_FLAG_VALUE_IDX = 3;
	    public final static String CERT_ATTRIBUTE = "CERT_ATTRIBUTE";
	    public final static int CERT_ATTRIBUTE_IDX = 4;

}
