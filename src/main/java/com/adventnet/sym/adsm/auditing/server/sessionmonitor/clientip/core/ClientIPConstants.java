/*
 * Holds the client IP resolver's tunable settings as mutable statics with built-in defaults, plus
 * fixed event-table keys used to read and write event attributes. When the class first loads, its
 * static block asks ClientIPConstantsUtil to overwrite the defaults with values stored in
 * AUDSMParams.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core;

public class ClientIPConstants {

    public static boolean clientIpUpdateStatus = false;
    public static int heapSize = 1000;
    public static long heapPercentage = 3;
    public static long clientIpInMemory = 3;
    public static boolean useLuceneIndexer = false;
    public static Long clientIpRsolverTimeInDB = 5L;
    public static Boolean resolveHostName = false;
    public static boolean updateUnderscore = false;

    public static final String SUBJECT_LOGON_ID = "Subject Logon ID";
    public static final String SOURCE_NET_ADD = "Source Network Address";
    public static final String WS_NAME = "Workstation Name";
    public static final String LOGON_ID = "Logon ID";
    public static final String LOGON_TYPE = "Logon Type";
    public static final String DOMAIN_NAME = "DomainName";
    public static final String DOMAIN_CONTROLLER = "DomainController";
    public static final String ACCOUNT_NAME = "Account Name";
    public static final String MACHINE_IP = "Caller Machine IP";
    public static final String MACHINE_NAME = "Caller Machine Name";
    public static final String MACHINE_LOGON_TYPE = "CallerMachineLogonType";
    public static final String MACHINE_LOGON_TYPE_TEXT = "CallerMachineLogonTypeText";

    static {
        try {
            ClientIPConstantsUtil.setSMNotifySetting();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private volatile static ClientIPConstants instance = null;

    public static ClientIPConstants getInstance() {
        if (instance == null) {
            synchronized (ClientIPConstants.class) {
                if (instance == null) {
                    instance = new ClientIPConstants();
                }
            }
        }
        return instance;
    }

}
