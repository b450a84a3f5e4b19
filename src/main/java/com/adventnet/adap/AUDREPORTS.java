/*
 * Names the AUDReports table and its 24 columns, pairing each name string with an int index. The
 * indices run from 1 (AUDIT_REPORT_ID) to 24 (IS_REVERT_ENABLED) in declaration order. Only static
 * constants are declared, and the private constructor blocks instances.
 */
package com.adventnet.adap;

public final class AUDREPORTS{
    private AUDREPORTS(){
    }
    //AUDReports
    public static final String TABLE = "AUDReports";
    public static final String AUDIT_REPORT_ID="AUDIT_REPORT_ID";
    public static final int AUDIT_REPORT_ID_IDX=1;
    /**
     * REPORT_CATEGORY_ID at 2 and REPORT_CATEGORY_TYPE at 13 are separate columns with separate
     * indices.
     */
    public static final String REPORT_CATEGORY_ID="REPORT_CATEGORY_ID";
    public static final int REPORT_CATEGORY_ID_IDX=2;
    public static final String AUDIT_REPORT_NAME="AUDIT_REPORT_NAME";
    public static final int AUDIT_REPORT_NAME_IDX=3;
    public static final String DISPLAY_TYPE="DISPLAY_TYPE";
    public static final int DISPLAY_TYPE_IDX=4;
    public static final String HANDLER="HANDLER";
    public static final int HANDLER_IDX=5;
    /**
     * TITLE and DESCRIPTION are 6 and 7 here, while AUDMULTICHARTS uses the same name strings at 3
     * and 4. Indices are therefore not interchangeable between table classes.
     */
    public static final String TITLE="TITLE";
    public static final int TITLE_IDX=6;
    public static final String DESCRIPTION="DESCRIPTION";
    public static final int DESCRIPTION_IDX=7;
    public static final String JASPER_NAME="JASPER_NAME";
    public static final int JASPER_NAME_IDX=8;
    public static final String TILE_NAME="TILE_NAME";
    public static final int TILE_NAME_IDX=9;
    public static final String IS_INPUT_NEEDED="IS_INPUT_NEEDED";
    public static final int IS_INPUT_NEEDED_IDX=10;
    public static final String DOMAIN_DISPLAY_TYPE="DOMAIN_DISPLAY_TYPE";
    public static final int DOMAIN_DISPLAY_TYPE_IDX=11;
    public static final String PRIORITY="PRIORITY";
    public static final int PRIORITY_IDX=12;
    public static final String REPORT_CATEGORY_TYPE="REPORT_CATEGORY_TYPE";
    public static final int REPORT_CATEGORY_TYPE_IDX=13;
    public static final String LICENSE_TYPE="LICENSE_TYPE";
    public static final int LICENSE_TYPE_IDX=14;
    public static final String REPORT_TYPE="REPORT_TYPE";
    public static final int REPORT_TYPE_IDX=15;
    public static final String SACL_ALERT_OBJ_CLASS="SACL_ALERT_OBJ_CLASS";
    public static final int SACL_ALERT_OBJ_CLASS_IDX=16;
    public static final String EXPECTED_OBJECT_CLASS="EXPECTED_OBJECT_CLASS";
    public static final int EXPECTED_OBJECT_CLASS_IDX=17;
    public static final String LABELS="LABELS";
    public static final int LABELS_IDX=18;
    /**
     * The IS_ prefixed columns are spread over 10, 19, 20, 21 and 24 rather than grouped. No index
     * can be inferred from a name, so each must be read from its own _IDX constant.
     */
    public static final String IS_CUMULATIVE_REPORT="IS_CUMULATIVE_REPORT";
    public static final int IS_CUMULATIVE_REPORT_IDX=19;
    public static final String IS_CUSTOMIZABLE="IS_CUSTOMIZABLE";
    public static final int IS_CUSTOMIZABLE_IDX=20;
    public static final String IS_PUBLIC="IS_PUBLIC";
    public static final int IS_PUBLIC_IDX=21;
    public static final String LOGIN_ID="LOGIN_ID";
    public static final int LOGIN_ID_IDX=22;
    public static final String ACTION_ID="ACTION_ID";
    public static final int ACTION_ID_IDX=23;
    public static final String IS_REVERT_ENABLED="IS_REVERT_ENABLED";
    public static final int IS_REVERT_ENABLED_IDX=24;
 }
