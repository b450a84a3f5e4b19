package com.adventnet.sym.adsm.auditing.server.config;

/**
 * Machine-type flags of configured servers that have no literal of their own in the code. Each
 * kind of server has an enabled flag and, at twice its value, a disabled flag.
 */
public final class SERVER_CONFIG_CONSTANTS {

    public static final Long AZURE_FILE_SHARE_ENABLED = 1099511627776L;
    public static final Long AZURE_FILE_SHARE_DISABLED = 2199023255552L;

    private static final long[][] MACHINE_TYPE_NAMES_FLAGS = {
        {1L, 2L}, {4L, 8L}, {16L, 32L}, {64L, 128L}, {256L, 512L}, {4096L, 8192L}, {131072L, 262144L},
        {524288L, 1048576L}, {536870912L, 1073741824L}, {4294967296L, 8589934592L}, {17179869184L, 34359738368L},
        {68719476736L, 137438953472L}, {274877906944L, 549755813888L}, {1099511627776L, 2199023255552L},
        {4398046511104L, 8796093022208L}
    };
    private static final String[] MACHINE_TYPE_NAMES = {
        "Domain Controller", "Windows File Server", "Member Server", "Windows File Server Cluster", "NetApp Filer",
        "Workstation", "EMC Server", "NetApp Cluster", "Synology NAS", "Hitachi NAS", "Isilon",
        "Huawei NAS", "Amazon FSx", "Azure File Share", "QNAP NAS"
    };

    private SERVER_CONFIG_CONSTANTS() {
    }

    /** The kind of server that a machine type (enabled or disabled flag) stands for. */
    public static String getStringMachineType(long machineType) {
        for (int i = 0; i < MACHINE_TYPE_NAMES_FLAGS.length; i++) {
            if ((machineType & (MACHINE_TYPE_NAMES_FLAGS[i][0] | MACHINE_TYPE_NAMES_FLAGS[i][1])) != 0) {
                return MACHINE_TYPE_NAMES[i];
            }
        }
        return "Server";
    }
}
