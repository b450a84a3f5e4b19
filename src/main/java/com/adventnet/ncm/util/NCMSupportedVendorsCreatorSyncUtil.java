/*
 * Brings the NCMFirmVulVendorDet table in line with a vendor list fetched as JSON from a remote
 * report. updateDBVendorListFromCreator returns early when the AMS module license has expired or
 * the ncm.creator.skipFirmwareSync property is "true". Otherwise it calls getJsonFromCreator,
 * which appends one map per report row to the static creatorCache. It then deletes rows for
 * vendors absent from the list, rewrites the ones present and adds the rest. The cache is reset in
 * a finally block, so each sync starts from a fresh fetch.
 */
package com.adventnet.ncm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.ncm.client.admin.proxy.HttpUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class NCMSupportedVendorsCreatorSyncUtil {
    private static final Logger LOGGER = Logger.getLogger(NCMSupportedVendorsCreatorSyncUtil.class.getName());

    /**
     * Filled only by getJsonFromCreator and emptied after each sync; separate calls to
     * getJsonFromCreator keep appending to it.
     */
    private static ArrayList<HashMap> creatorCache = new ArrayList<>();

    private static NCMSupportedVendorsCreatorSyncUtil obj = null;

    public static NCMSupportedVendorsCreatorSyncUtil getInstance() {
        if (obj == null) {
            obj = new NCMSupportedVendorsCreatorSyncUtil();
        }
        return obj;
    }

    public void updateDBVendorListFromCreator() {

        String skipCreatorSync = SystemProperties.getInstance().get("ncm.creator.skipFirmwareSync");
        LOGGER.info("###Skip Creator Sync : " + skipCreatorSync);
        if (LicenseUtil.getInstance().isModuleExpired("AMS") || skipCreatorSync != null && skipCreatorSync.equals("true")){
            LOGGER.log(Level.INFO, "### Skipping Firmware sync with creator. Either License check failed or creator sync is disabled ###");
            return;
        }

        final Persistence persistence = NCMLookupUtil.getInstance().getPersistence();

        DataObject dObj = null;
        getJsonFromCreator();
        Row row;
        try {
            // Vendor names are lower-cased to key the map, so report rows that differ only in case
            // collapse into the last one read. A row without a Vendor string throws and ends the
            // sync in the catch.
            HashMap vendorBasedVal = new HashMap<String, HashMap>();
            HashMap detMap;
            String vendor;
            for (HashMap map : creatorCache) {
                vendor = (String) map.get("Vendor");
                vendor = vendor.toLowerCase();
                vendorBasedVal.put(vendor, map);
            }

            // Rows for vendors no longer reported are deleted in their own call, before the
            // remaining rows are loaded for update.
            DataAccess.delete("NCMFirmVulVendorDet", new Criteria(new Column("NCMFirmVulVendorDet", "VENDOR"), vendorBasedVal.keySet().toArray(), QueryConstants.NOT_IN, false));

            dObj = persistence.get("NCMFirmVulVendorDet", new Criteria(new Column("NCMFirmVulVendorDet", "VENDOR"), vendorBasedVal.keySet().toArray(), QueryConstants.IN, false));
            Iterator iterator = dObj.getRows("NCMFirmVulVendorDet");
            String command;
            String parserCmd;
            while (iterator.hasNext()) {
                row = (Row) iterator.next();
                vendor = (String) row.get("VENDOR");
                vendor = vendor.toLowerCase();

                // Each stored vendor is rewritten lower-cased with the remote commands and then
                // removed from the map, so the next loop inserts only vendors not yet in the
                // table.
                detMap = (HashMap) vendorBasedVal.get(vendor);
                row.set("VENDOR", vendor);

                command = (String) detMap.get("Command");
                parserCmd = (String) detMap.get("Command_Parser");

                // An empty command is stored as the marker "[NA]"; a missing Command or
                // Command_Parser field throws on equals.
                row.set("COMMAND", command.equals("") ? "[NA]" : command);
                row.set("PARSERCOMMAND", parserCmd.equals("") ? "[NA]" : parserCmd);

                dObj.updateRow(row);
                vendorBasedVal.remove(vendor);
            }

            for (String vendor1 : (Set<String>)vendorBasedVal.keySet()) {
                detMap = (HashMap)vendorBasedVal.get(vendor1);

                row = new Row("NCMFirmVulVendorDet");
                row.set("VENDOR", vendor1);

                command = (String) detMap.get("Command");
                parserCmd = (String) detMap.get("Command_Parser");

                row.set("COMMAND", command.equals("") ? "[NA]" : command);
                row.set("PARSERCOMMAND", parserCmd.equals("") ? "[NA]" : parserCmd);
                dObj.addRow(row);
            }
            // Updates and inserts are written together here; the delete above has already been
            // applied by then.
            persistence.update(dObj);
            LOGGER.log(Level.SEVERE, "SUCCESSFULLY UPDATED VENDOR LIST FROM CREATOR");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot add vendor creator details to DB==>", e);
            e.printStackTrace();
        } finally {
            // Clears the fetched rows whether the sync succeeded or failed.
            creatorCache = new ArrayList<>();
        }
    }

    /**
     * creatorCache is not cleared first, so rows are added to whatever it already holds. A failure
     * is logged and keeps only the rows read before it.
     */
    public void getJsonFromCreator() {
        try {
            String jsonStringFromUrl = HttpUtil.connectAndGetValueFromURL("https://creator.zohopublic.com/sampleowner/ncm-device-template/json/VMS_Supported_Vendors_Report/VENDORS_REPORT_PRIVATE_LINK_KEY");
            if (jsonStringFromUrl != null) {
                JSONObject jsonObject = new JSONObject(jsonStringFromUrl);
                JSONArray jsonArray = jsonObject.getJSONArray("VMS_Supported_Vendors");
                int jsonArrSize = jsonArray.length();
                for (int index = 0; index < jsonArrSize; index++) {
                    JSONObject currRowJsonObj = jsonArray.getJSONObject(index);
                    Iterator keysIter = currRowJsonObj.keys();
                    HashMap currRowMap = new HashMap();
                    while (keysIter.hasNext()) {
                        String key = (String) keysIter.next();
                        currRowMap.put(key, currRowJsonObj.get(key));
                    }
                    creatorCache.add(currRowMap);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error in getting val from creator url ==>", e);
            e.printStackTrace();
        }
    }

}
