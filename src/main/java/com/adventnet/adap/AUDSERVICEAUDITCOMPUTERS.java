/*
 * Names the AUDServiceAuditComputers table and its five columns, indexed 1 to 5 in declaration
 * order. Here OBJECT_GUID is the first column at index 1, while the volume, vserver and printer
 * tables place it at 2.
 */
package com.adventnet.adap;

public final class AUDSERVICEAUDITCOMPUTERS{
    private AUDSERVICEAUDITCOMPUTERS(){
    }
    //AUDServiceAuditComputers
    public static final String TABLE = "AUDServiceAuditComputers";
    public static final String OBJECT_GUID="OBJECT_GUID";
    public static final int OBJECT_GUID_IDX=1;
    public static final String MACHINE_NAME="MACHINE_NAME";
    public static final int MACHINE_NAME_IDX=2;
    public static final String DOMAIN_NAME="DOMAIN_NAME";
    public static final int DOMAIN_NAME_IDX=3;
    public static final String TIME_READ="TIME_READ";
    public static final int TIME_READ_IDX=4;
    public static final String STATUS="STATUS";
    public static final int STATUS_IDX=5;
 }
