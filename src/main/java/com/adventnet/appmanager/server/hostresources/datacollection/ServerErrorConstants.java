/*
 * Integer codes 100 to 105 for server command failures: command not found, permission denied,
 * missing file, no root privileges, NTP daemon not running, and no BMC connection.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

public class ServerErrorConstants {

    public static final Integer SERVER_ERROR_CODE_COMMAND_NOT_FOUND         = 100;
    public static final Integer SERVER_ERROR_CODE_PERMISSION_DENIED         = 101;
    public static final Integer SERVER_ERROR_CODE_NO_SUCH_FILE              = 102;
    public static final Integer SERVER_ERROR_CODE_NO_ROOT_PRIVILEGES        = 103;
    public static final Integer NTP_DAEMON_NOT_RUNNING                      = 104;
    public static final Integer NOT_CONNECT_TO_BMC                          = 105;

}
