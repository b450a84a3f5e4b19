package com.adventnet.appmanager.util;

import com.adventnet.appmanager.server.framework.NewMonitorUtil;

/**
 * Connection settings of an SQL Server monitor (its AM_ARGS settings; "" when unset).
 */
public class AMResourceConfigUtil
{
    private static final String MSSQL = "MSSQL-DB-server";//No I18N

    public static String getKerberosAuthValue(long resourceId)
    {
        return NewMonitorUtil.getArgsasProps(MSSQL, resourceId).getProperty("kerberos", "");//No I18N
    }

    public static String getSSLEncryptionValue(long resourceId)
    {
        return NewMonitorUtil.getArgsasProps(MSSQL, resourceId).getProperty("sslEncryption", "");//No I18N
    }

    public static String getDriverType(long resourceId)
    {
        return NewMonitorUtil.getArgsasProps(MSSQL, resourceId).getProperty("driverType", "");//No I18N
    }
}
