/*
 * Holds, as compile-time constants, the name string of a table and, for each of its 26 columns, a
 * name constant paired with an _IDX integer giving that column's position. Each column string
 * equals its constant's identifier. Positions run from 1 upward in declaration order with no gaps,
 * so SCRIPT_DATA_JSON_IDX at 26 is also the column count. Nothing here has state or behaviour;
 * callers read the fields directly.
 */
package com.adventnet.adap;

public final class ADAPPOWERSHELLAUDITLOG_0
{
    /**
     * The private constructor leaves no way to create an instance, so every member is reached
     * statically through the class name.
     */
    private ADAPPOWERSHELLAUDITLOG_0(){}
    /**
     * The value mixes letter case and ends in _0, unlike the upper-case class name, so it must be
     * kept exactly as written rather than built from the class name.
     */
    public static final String TABLE= "AdapPowershellAuditLog_0";
    public static final String UNIQUE_ID= "UNIQUE_ID";
    /**
     * These are static final primitives and strings with constant initializers, so Java inlines
     * their values into the classes that reference them; changing one has no effect on those
     * classes until they are recompiled too.
     */
    public static final int UNIQUE_ID_IDX= 1;
    public static final String COMMAND_NAME= "COMMAND_NAME";
    public static final int COMMAND_NAME_IDX= 2;
    public static final String COMMAND_PATH= "COMMAND_PATH";
    public static final int COMMAND_PATH_IDX= 3;
    public static final String COMMAND_TYPE= "COMMAND_TYPE";
    public static final int COMMAND_TYPE_IDX= 4;
    public static final String COMMAND_INVOCATION= "COMMAND_INVOCATION";
    public static final int COMMAND_INVOCATION_IDX= 5;
    public static final String EVENT_MACHINE_NAME= "EVENT_MACHINE_NAME";
    public static final int EVENT_MACHINE_NAME_IDX= 6;
    public static final String EVENT_MACHINE_DOMAIN= "EVENT_MACHINE_DOMAIN";
    public static final int EVENT_MACHINE_DOMAIN_IDX= 7;
    public static final String EVENT_CATEGORY= "EVENT_CATEGORY";
    public static final int EVENT_CATEGORY_IDX= 8;
    public static final String EVENT_NUMBER= "EVENT_NUMBER";
    public static final int EVENT_NUMBER_IDX= 9;
    public static final String EVENT_TYPE= "EVENT_TYPE";
    public static final int EVENT_TYPE_IDX= 10;
    public static final String HOST_APPLICATION= "HOST_APPLICATION";
    public static final int HOST_APPLICATION_IDX= 11;
    public static final String HOST_NAME= "HOST_NAME";
    public static final int HOST_NAME_IDX= 12;
    public static final String SCRIPTBLOCK_ID= "SCRIPTBLOCK_ID";
    public static final int SCRIPTBLOCK_ID_IDX= 13;
    public static final String RECORD_NUMBER= "RECORD_NUMBER";
    public static final int RECORD_NUMBER_IDX= 14;
    public static final String SCRIPT_NAME= "SCRIPT_NAME";
    public static final int SCRIPT_NAME_IDX= 15;
    public static final String SCRIPT_DATA= "SCRIPT_DATA";
    public static final int SCRIPT_DATA_IDX= 16;
    public static final String SCRIPT_SNO= "SCRIPT_SNO";
    public static final int SCRIPT_SNO_IDX= 17;
    public static final String SEVERITY= "SEVERITY";
    public static final int SEVERITY_IDX= 18;
    public static final String TIME_GENERATED= "TIME_GENERATED";
    public static final int TIME_GENERATED_IDX= 19;
    public static final String CALLER_USER_NAME= "CALLER_USER_NAME";
    public static final int CALLER_USER_NAME_IDX= 20;
    public static final String CALLER_USER_SID= "CALLER_USER_SID";
    public static final int CALLER_USER_SID_IDX= 21;
    public static final String TOTAL_NO= "TOTAL_NO";
    public static final int TOTAL_NO_IDX= 22;
    public static final String MONITOR_ID= "MONITOR_ID";
    public static final int MONITOR_ID_IDX= 23;
    public static final String EVENT_TYPE_TEXT= "EVENT_TYPE_TEXT";
    public static final int EVENT_TYPE_TEXT_IDX= 24;
    public static final String FORMAT_MESSAGE= "FORMAT_MESSAGE";
    public static final int FORMAT_MESSAGE_IDX= 25;
    public static final String SCRIPT_DATA_JSON= "SCRIPT_DATA_JSON";
    public static final int SCRIPT_DATA_JSON_IDX= 26;
}
