package com.adventnet.sym.adsm.auditing.server.accountLockout;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The IIS logging settings of Exchange client access servers (IISServer rows: DOMAIN_NAME,
 * SERVER_NAME and the logging properties), read from the server through the native library; the
 * OWA and ActiveSync logon failures of the lockout analysis come from those logs.
 */
public final class IISHandler {

    private static final String TABLE = "IISServer";

    private IISHandler() {
    }

    /** Reads the server's IIS logging settings (log folder, format, fields); errorMessage on failure. */
    private static native Properties GetIISLoggingDetails(Properties domainDetails, String serverName, boolean refresh);

    /** Turns on the IIS logging the analysis needs; 0 is success, else the error code. */
    private static native int ConfigureIISLogging(Properties domainDetails, String serverName);

    public static Properties getIISDetails(String serverName, String domainName, boolean refresh) {
        try {
            Properties details = GetIISLoggingDetails(DomainHandler.getConfiguredValues(domainName, 1L), serverName, refresh);
            return details == null ? error("No IIS details returned") : details;
        } catch (UnsatisfiedLinkError e) {
            return error("Reading IIS settings needs the native library: " + e.getMessage());
        } catch (Exception e) {
            return error(e.getMessage());
        }
    }

    public static void AddorUpdateIISRow(Properties loggingProps, String domainName, String serverName) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn(TABLE, "DOMAIN_NAME"), domainName, 0)
                .and(new Criteria(Column.getColumn(TABLE, "SERVER_NAME"), serverName, 0));
        DataObject dataObject = CommonUtil.getPersistence().get(TABLE, criteria);
        boolean exists = !dataObject.isEmpty();
        Row row = exists ? dataObject.getFirstRow(TABLE) : new Row(TABLE);
        row.set("DOMAIN_NAME", domainName);
        row.set("SERVER_NAME", serverName);
        for (Map.Entry<Object, Object> entry : loggingProps.entrySet()) {
            row.set(entry.getKey().toString(), entry.getValue());
        }
        if (exists) {
            dataObject.updateRow(row);
            CommonUtil.getPersistence().update(dataObject);
        } else {
            dataObject.addRow(row);
            CommonUtil.getPersistence().add(dataObject);
        }
    }

    /** Reads the settings of map's workstation (and domainName) and stores them; puts err on failure. */
    public static void checkAndGetIISDetails(HashMap map) throws Exception {
        String workstation = (String) map.get("workstation");
        String domainName = (String) map.get("domainName");
        Properties details = getIISDetails(workstation, domainName, true);
        if (details.containsKey("errorMessage")) {
            map.put("err", details.getProperty("errorMessage"));
            map.put("errorConfigure", true);
            return;
        }
        AddorUpdateIISRow(details, domainName, workstation);
        map.put("err", "");
    }

    /** Turns on the needed logging; puts errorMessage (and errorConfigure) on failure. */
    public static void configureIIS(String workstation, String domainName, HashMap returnListMap) {
        int result;
        try {
            result = ConfigureIISLogging(DomainHandler.getConfiguredValues(domainName, 1L), workstation);
        } catch (UnsatisfiedLinkError e) {
            returnListMap.put("errorMessage", "Configuring IIS needs the native library: " + e.getMessage());
            returnListMap.put("errorConfigure", true);
            return;
        } catch (Exception e) {
            returnListMap.put("errorMessage", e.getMessage());
            returnListMap.put("errorConfigure", true);
            return;
        }
        if (result != 0) {
            returnListMap.put("errorMessage", "Error Code: " + Integer.toHexString(result));
            returnListMap.put("errorConfigure", true);
        } else {
            returnListMap.put("errorMessage", "");
        }
    }

    private static Properties error(String message) {
        Properties properties = new Properties();
        properties.setProperty("errorMessage", message == null ? "Unknown error" : message);
        return properties;
    }
}
