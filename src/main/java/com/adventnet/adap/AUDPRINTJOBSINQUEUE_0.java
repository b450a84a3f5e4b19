/*
 * Names the AudPrintJobsInQueue_0 table and its 36 columns, pairing each column-name string with
 * an int index. The indices run from 1 (UNIQUE_ID) to 36 (CONFIGURED_DOMAIN_NAME) in declaration
 * order. The class has no state or methods beyond its private constructor, so other code reads
 * these constants directly to name or position a column.
 */
package com.adventnet.adap;

public final class AUDPRINTJOBSINQUEUE_0{
    private AUDPRINTJOBSINQUEUE_0(){
    }
    //AudPrintJobsInQueue_0
    public static final String TABLE = "AudPrintJobsInQueue_0";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    /**
     * Indices 2 to 11 cover JOB_ID through SERVERNAME, with USERNAME at 10 and SERVERNAME at 11.
     */
    public static final String JOB_ID="JOB_ID";
    public static final int JOB_ID_IDX=2;
    public static final String FILE_NAME="FILE_NAME";
    public static final int FILE_NAME_IDX=3;
    public static final String PRINTER_NAME="PRINTER_NAME";
    public static final int PRINTER_NAME_IDX=4;
    public static final String PAGES="PAGES";
    public static final int PAGES_IDX=5;
    public static final String DOC_SIZE="DOC_SIZE";
    public static final int DOC_SIZE_IDX=6;
    public static final String TIME_GENERATED="TIME_GENERATED";
    public static final int TIME_GENERATED_IDX=7;
    public static final String MACHINE_NAME="MACHINE_NAME";
    public static final int MACHINE_NAME_IDX=8;
    public static final String COPIES="COPIES";
    public static final int COPIES_IDX=9;
    public static final String USERNAME="USERNAME";
    public static final int USERNAME_IDX=10;
    public static final String SERVERNAME="SERVERNAME";
    public static final int SERVERNAME_IDX=11;
    /**
     * DOMAIN_NAME is 12, and the USER_ block spans 13 to 20, from USER_SAM_ACCOUNT_NAME to
     * USER_MANAGER_NAME.
     */
    public static final String DOMAIN_NAME="DOMAIN_NAME";
    public static final int DOMAIN_NAME_IDX=12;
    public static final String USER_SAM_ACCOUNT_NAME="USER_SAM_ACCOUNT_NAME";
    public static final int USER_SAM_ACCOUNT_NAME_IDX=13;
    public static final String USER_DISPLAY_NAME="USER_DISPLAY_NAME";
    public static final int USER_DISPLAY_NAME_IDX=14;
    public static final String USER_PRINCIPAL_NAME="USER_PRINCIPAL_NAME";
    public static final int USER_PRINCIPAL_NAME_IDX=15;
    public static final String USER_GUID="USER_GUID";
    public static final int USER_GUID_IDX=16;
    public static final String USER_DISTINGUISH_NAME="USER_DISTINGUISH_NAME";
    public static final int USER_DISTINGUISH_NAME_IDX=17;
    public static final String USER_OU_GUID="USER_OU_GUID";
    public static final int USER_OU_GUID_IDX=18;
    public static final String USER_DEPARTMENT="USER_DEPARTMENT";
    public static final int USER_DEPARTMENT_IDX=19;
    public static final String USER_MANAGER_NAME="USER_MANAGER_NAME";
    public static final int USER_MANAGER_NAME_IDX=20;
    /**
     * SOURCE_NAME, LOG_FILE_NAME, KEYWORDS_NAME, TASK_CATEGORY_NAME and TASK_CATEGORY_ID take 21
     * to 25 in that order.
     */
    public static final String SOURCE_NAME="SOURCE_NAME";
    public static final int SOURCE_NAME_IDX=21;
    public static final String LOG_FILE_NAME="LOG_FILE_NAME";
    public static final int LOG_FILE_NAME_IDX=22;
    public static final String KEYWORDS_NAME="KEYWORDS_NAME";
    public static final int KEYWORDS_NAME_IDX=23;
    public static final String TASK_CATEGORY_NAME="TASK_CATEGORY_NAME";
    public static final int TASK_CATEGORY_NAME_IDX=24;
    public static final String TASK_CATEGORY_ID="TASK_CATEGORY_ID";
    public static final int TASK_CATEGORY_ID_IDX=25;
    /**
     * The ten EXTRA_COLUMN constants take indices 26 to 35, so EXTRA_COLUMNn is always at index n
     * + 25. For example, EXTRA_COLUMN7 is 32 and EXTRA_COLUMN10 is 35.
     */
    public static final String EXTRA_COLUMN1="EXTRA_COLUMN1";
    public static final int EXTRA_COLUMN1_IDX=26;
    public static final String EXTRA_COLUMN2="EXTRA_COLUMN2";
    public static final int EXTRA_COLUMN2_IDX=27;
    public static final String EXTRA_COLUMN3="EXTRA_COLUMN3";
    public static final int EXTRA_COLUMN3_IDX=28;
    public static final String EXTRA_COLUMN4="EXTRA_COLUMN4";
    public static final int EXTRA_COLUMN4_IDX=29;
    public static final String EXTRA_COLUMN5="EXTRA_COLUMN5";
    public static final int EXTRA_COLUMN5_IDX=30;
    public static final String EXTRA_COLUMN6="EXTRA_COLUMN6";
    public static final int EXTRA_COLUMN6_IDX=31;
    public static final String EXTRA_COLUMN7="EXTRA_COLUMN7";
    public static final int EXTRA_COLUMN7_IDX=32;
    public static final String EXTRA_COLUMN8="EXTRA_COLUMN8";
    public static final int EXTRA_COLUMN8_IDX=33;
    public static final String EXTRA_COLUMN9="EXTRA_COLUMN9";
    public static final int EXTRA_COLUMN9_IDX=34;
    public static final String EXTRA_COLUMN10="EXTRA_COLUMN10";
    public static final int EXTRA_COLUMN10_IDX=35;
    /**
     * CONFIGURED_DOMAIN_NAME comes after the extra columns at 36. DOMAIN_NAME at 12 is a separate
     * column with a different name string.
     */
    public static final String CONFIGURED_DOMAIN_NAME="CONFIGURED_DOMAIN_NAME";
    public static final int CONFIGURED_DOMAIN_NAME_IDX=36;
 }
