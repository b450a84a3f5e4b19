package com.adventnet.sym.adsm.auditing.server.gpo;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.Type;

/**
 * The domain's PDC emulator, on which the Group Policy files are watched: found through the DNS
 * record _ldap._tcp.pdc._msdcs.&lt;domain&gt; and kept as the watched domain controller of
 * AUDGPOFileWatcherDetails.
 */
public class PDCHandler {

    private static final Logger LOGGER = Logger.getLogger("ReportLogger");
    private static final PDCHandler INSTANCE = new PDCHandler();
    private static final String WATCHER = "AUDGPOFileWatcherDetails";

    private final ConcurrentHashMap<String, String> pdcNames = new ConcurrentHashMap<>();

    private PDCHandler() {
    }

    public static PDCHandler getInstance() {
        return INSTANCE;
    }

    /** Whether GPMC is installed on this server (found by updateIsGPMCInstalled). */
    public static boolean isGPMCInstalled() {
        return Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("IsGPMCInstalled"));
    }

    /** Reports through the native library whether GPMC is installed here; 1 when it is. */
    private static native int IsGPMCInstalledNative();

    /** Checks for GPMC again and records the result. */
    public Boolean updateIsGPMCInstalled() {
        boolean installed;
        try {
            installed = IsGPMCInstalledNative() == 1;
        } catch (UnsatisfiedLinkError e) {
            installed = false;
        }
        ADSMPersUtil.updateSyMParameter("IsGPMCInstalled", String.valueOf(installed));
        return installed;
    }

    /** The PDC emulator's host name; looked up again with refresh, else the known one. */
    public String getPDCName(String domainName, boolean refresh) {
        String known = pdcNames.get(domainName.toLowerCase());
        if (known != null && !refresh) {
            return known;
        }
        try {
            Record[] records = new Lookup("_ldap._tcp.pdc._msdcs." + domainName + ".", Type.SRV).run();
            if (records != null && records.length > 0) {
                String host = ((SRVRecord) records[0]).getTarget().toString(true);
                pdcNames.put(domainName.toLowerCase(), host);
                return host;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to look up the PDC of " + domainName, e);
        }
        return known;
    }

    /** The id of the configured domain controller of that name; null when it is not configured. */
    public Long getDCIdFromDB(String domainName, String dcName) throws Exception {
        if (dcName == null) {
            return null;
        }
        DataObject dataObject = CommonUtil.getPersistence().get("ADSMDCConfiguration",
                new Criteria(Column.getColumn("ADSMDCConfiguration", "DOMAIN_NAME"), domainName, 0, false));
        String shortName = dcName.contains(".") ? dcName.substring(0, dcName.indexOf('.')) : dcName;
        for (Iterator<?> it = dataObject.getRows("ADSMDCConfiguration"); it.hasNext();) {
            Row row = (Row) it.next();
            String name = (String) row.get("DOMAIN_CONTROLLER_NAME");
            if (name != null && (name.equalsIgnoreCase(dcName) || name.equalsIgnoreCase(shortName))) {
                return (Long) row.get("DOMAIN_CONTROLLER_ID");
            }
        }
        return null;
    }

    /** Makes the domain controller the one whose Group Policy files are watched. */
    public void updatePDC(String domainName, Long dcId) throws Exception {
        DataObject dataObject = CommonUtil.getPersistence().get(WATCHER, new Criteria(Column.getColumn(WATCHER, "DOMAIN_NAME"), domainName, 0, false));
        if (dataObject.isEmpty()) {
            Row row = new Row(WATCHER);
            row.set("DOMAIN_NAME", domainName);
            row.set("DOMAIN_CONTROLLER_ID", dcId);
            dataObject.addRow(row);
            CommonUtil.getPersistence().add(dataObject);
        } else {
            Row row = dataObject.getFirstRow(WATCHER);
            row.set("DOMAIN_CONTROLLER_ID", dcId);
            dataObject.updateRow(row);
            CommonUtil.getPersistence().update(dataObject);
        }
    }

    /** Finds the PDC of every configured domain again and records it. */
    public void updatePDC() {
        ArrayList domains = DomainHandler.getDomainList();
        for (Object domain : domains) {
            String domainName = ((Properties) domain).getProperty("DOMAIN_NAME");
            try {
                Long dcId = getDCIdFromDB(domainName, getPDCName(domainName, true));
                if (dcId != null) {
                    updatePDC(domainName, dcId);
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Unable to update the PDC of " + domainName, e);
            }
        }
    }

    /** Whether the domain's Group Policy file watcher is running (STATUS of AUDGPOFileWatcherDetails). */
    public Boolean isGPOFileWatcherRunning(String domainName) {
        try {
            DataObject dataObject = CommonUtil.getPersistence().get(WATCHER, new Criteria(Column.getColumn(WATCHER, "DOMAIN_NAME"), domainName, 0, false));
            return !dataObject.isEmpty() && Boolean.TRUE.equals(dataObject.getFirstValue(WATCHER, "STATUS"));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read the file watcher of " + domainName, e);
            return false;
        }
    }

    /** Starts watching the domain's Group Policy files on its PDC. */
    public static void startGPOFileWatcher(String domainName) {
        GPOManagementListener.getInstance().startFileWatcherThread(domainName);
    }

    /** As startGPOFileWatcher, after a domain is added. */
    public void startNativeThread(String domainName) {
        startGPOFileWatcher(domainName);
    }
}
