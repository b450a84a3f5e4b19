/*
 * Names the AUDRESTCLIENTAPI table and its eight columns, indexed 1 to 8 in declaration order.
 * Here the table string matches the class name exactly, unlike the mixed-case table names of
 * several sibling classes.
 */
package com.adventnet.adap;

public final class AUDRESTCLIENTAPI{
    private AUDRESTCLIENTAPI(){
    }
    //AUDRESTCLIENTAPI
    public static final String TABLE = "AUDRESTCLIENTAPI";
    public static final String API_ID="API_ID";
    public static final int API_ID_IDX=1;
    public static final String VERSION="VERSION";
    public static final int VERSION_IDX=2;
    public static final String API_NAME="API_NAME";
    public static final int API_NAME_IDX=3;
    public static final String API_DESCRIPTION="API_DESCRIPTION";
    public static final int API_DESCRIPTION_IDX=4;
    public static final String API_URL="API_URL";
    public static final int API_URL_IDX=5;
    /**
     * HTTP_METHOD, HEADERS and PARAMETERS take the last three indices, 6, 7 and 8.
     */
    public static final String HTTP_METHOD="HTTP_METHOD";
    public static final int HTTP_METHOD_IDX=6;
    public static final String HEADERS="HEADERS";
    public static final int HEADERS_IDX=7;
    public static final String PARAMETERS="PARAMETERS";
    public static final int PARAMETERS_IDX=8;
 }
