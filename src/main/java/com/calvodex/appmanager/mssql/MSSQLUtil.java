package com.calvodex.appmanager.mssql;

import java.util.Properties;

/**
 * SQL Server connections.
 */
public class MSSQLUtil
{
    /**
     * Puts into props what DBSocketConnection.connect reads for the server: the driver (jTDS or
     * Microsoft's) and its URL to the database on host:port, the named instance when one is given,
     * and the domain of a "DOMAIN\\user" (Windows sign-in as the user); "ssl" request and
     * "kerberos" true when asked.
     */
    public static void constructMssqlDBProps(String host, int port, String dbName, String instanceName, String userName, String password, boolean ssl, boolean kerberos, Properties props, boolean useJTDS)
    {
        String user = userName == null ? "" : userName;
        String domain = null;
        if (user.contains("\\"))
        {
            domain = user.substring(0, user.indexOf('\\'));
            user = user.substring(user.indexOf('\\') + 1);
        }
        boolean named = instanceName != null && !instanceName.isEmpty();
        StringBuilder url = new StringBuilder();
        if (useJTDS)
        {
            url.append("jdbc:jtds:sqlserver://").append(host).append(':').append(port).append('/').append(dbName);//No I18N
            url.append(named ? ";instance=" + instanceName : "").append(domain != null ? ";domain=" + domain : "");//No I18N
            props.setProperty("driverName", "net.sourceforge.jtds.jdbc.Driver");//No I18N
        }
        else
        {
            url.append("jdbc:sqlserver://").append(host).append(':').append(port).append(";databaseName=").append(dbName);//No I18N
            url.append(named ? ";instanceName=" + instanceName : "").append(domain != null ? ";domain=" + domain : "");//No I18N
            url.append(";encrypt=").append(ssl).append(";trustServerCertificate=true");//No I18N
            props.setProperty("driverName", "com.microsoft.sqlserver.jdbc.SQLServerDriver");//No I18N
        }
        props.setProperty("url", url.toString());//No I18N
        props.setProperty("userName", user);//No I18N
        props.setProperty("passWord", password == null ? "" : password);//No I18N
        if (ssl)
        {
            props.setProperty("ssl", "request");//No I18N
        }
        props.setProperty("kerberos", String.valueOf(kerberos));//No I18N
    }
}
