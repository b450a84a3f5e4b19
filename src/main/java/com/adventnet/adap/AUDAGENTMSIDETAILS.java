/*
 * Holds string constants naming the AUDAgentMSIDetails table and its twenty-one columns, each
 * followed by an int index. The class cannot be instantiated from outside, so every member is read
 * statically. The name constant and the index constant of a column are two parallel ways of
 * referring to the same column.
 */
package com.adventnet.adap;

public final class AUDAGENTMSIDETAILS
{
    /**
     * Private so no instance can be created outside the class, which only groups constants.
     */
    private AUDAGENTMSIDETAILS()
    {
    }

    /**
     * The table name is in mixed case, unlike the upper-case column names below it.
     */
    public final static String TABLE = "AUDAgentMSIDetails";
    public final static String AGENT_MSI_ID = "AGENT_MSI_ID";
    /**
     * Indexes start at 1 and rise by one per column in declaration order. Keeping the run unbroken
     * means a column added after IS_MAC would take 22.
     */
    public final static int AGENT_MSI_ID_IDX = 1;
    public final static String COMPUTER_ID = "COMPUTER_ID";
    public final static int COMPUTER_ID_IDX = 2;
    public final static String LAST_SYNCH_TIME = "LAST_SYNCH_TIME";
    public final static int LAST_SYNCH_TIME_IDX = 3;
    public final static String AGENT_NAME = "AGENT_NAME";
    public final static int AGENT_NAME_IDX = 4;
    public final static String AGENT_STATUS = "AGENT_STATUS";
    public final static int AGENT_STATUS_IDX = 5;
    public final static String INSTALL_STATUS = "INSTALL_STATUS";
    public final static int INSTALL_STATUS_IDX = 6;
    public final static String INSTALL_UNINSTALL_STATUS = "INSTALL_UNINSTALL_STATUS";
    public final static int INSTALL_UNINSTALL_STATUS_IDX = 7;
    public final static String INSTALLATION_TIME = "INSTALLATION_TIME";
    public final static int INSTALLATION_TIME_IDX = 8;
    public final static String INSTALLED_VERSION = "INSTALLED_VERSION";
    public final static int INSTALLED_VERSION_IDX = 9;
    public final static String AGENT_UID = "AGENT_UID";
    public final static int AGENT_UID_IDX = 10;
    public final static String AGENT_AUTHENTICATION_ID = "AGENT_AUTHENTICATION_ID";
    public final static int AGENT_AUTHENTICATION_ID_IDX = 11;
    public final static String OBJECT_GUID = "OBJECT_GUID";
    public final static int OBJECT_GUID_IDX = 12;
    public final static String SERVER_DNS_NAME = "SERVER_DNS_NAME";
    public final static int SERVER_DNS_NAME_IDX = 13;
    public final static String DOMAIN_NAME = "DOMAIN_NAME";
    public final static int DOMAIN_NAME_IDX = 14;
    public final static String RETRY_COUNT = "RETRY_COUNT";
    public final static int RETRY_COUNT_IDX=15;

    public final static String LAST_TRIED_TIME = "LAST_TRIED_TIME";
    public final static int LAST_TRIED_TIME_IDX=16;

    public final static String MACHINE_TYPE = "MACHINE_TYPE";
    public final static int MACHINE_TYPE_IDX=17;

    public final static String AGENT_ACTION = "AGENT_ACTION";
    public final static int AGENT_ACTION_IDX=18;

    public final static String JOB_STATUS = "JOB_STATUS";
    public final static int JOB_STATUS_IDX=19;

    public final static String MACHINE_TYPE_LONG = "MACHINE_TYPE_LONG";
    public final static int MACHINE_TYPE_LONG_IDX=20;

    /**
     * IS_MAC closes the sequence at index 21, which equals the number of columns declared.
     */
    public final static String IS_MAC = "IS_MAC";
    public final static int IS_MAC_IDX=21;
    
}
