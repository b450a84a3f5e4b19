/*
 * Keeps a per-domain record of whether the configured domain credentials have domain admin
 * privilege, both in the AUDAgentDomainConfiguration table and in a static in-memory map. A static
 * initializer seeds the map from the stored rows when the class loads.
 * updateAgentUpgradePrivileges then re-checks domains not marked deleted, writes each result to
 * its row and to the map, and saves all rows with one persistence update.
 * getDomainAdminPrivilegedDomain reads the stored flags back as a list of domain names.
 */
package com.adventnet.sym.adsm.auditing.server.agent.install;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

public class AgentReinstallTaskUtil {

    private static Logger logger = Logger.getLogger(AgentReinstallTaskUtil.class.getName());

    /**
     * Maps each domain name, as stored in DOMAIN_NAME, to its last known privilege flag; put
     * replaces, so there is one entry per name, overwritten by each update call.
     */
    public static HashMap<String, Boolean> domainAdminPrivilegeMap = new HashMap<String, Boolean>();

    static {
        try {
            Criteria criteria = null;
            // A null criteria is passed here, unlike the deleted-domain filter used by updates;
            // any exception is only printed, leaving the map empty or partly filled.
            DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDAgentDomainConfiguration", criteria);
            if(!dataObject.isEmpty()) {
                Iterator<Row> iterator = dataObject.getRows("AUDAgentDomainConfiguration");
                while(iterator.hasNext()) {
                    Row row = iterator.next();
                    domainAdminPrivilegeMap.put((String)row.get("DOMAIN_NAME"), (Boolean)row.get("DOMAIN_ADMIN_PRIVILEGE_STATUS"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void updateAgentUpgradePrivileges(boolean isSingleDomainUpdate, String specificDomainName, AdventNetResourceBundle rb) {
        try {
            Criteria criteria = DataObjectUtill.generateCriteria("AUDAgentDomainConfiguration","IS_DOMAIN_DELETED",false, 0);
            if(isSingleDomainUpdate) {
                criteria = criteria.and(DataObjectUtill.generateCriteria("AUDAgentDomainConfiguration","DOMAIN_NAME",specificDomainName, 0));
            }
            DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDAgentDomainConfiguration", criteria);
            if(!dataObject.isEmpty()) {
                Iterator<Row> iterator = dataObject.getRows("AUDAgentDomainConfiguration");
                while(iterator.hasNext()) {
                    Row tableRow = iterator.next();
                    try {
                        String domainName = (String) tableRow.get("DOMAIN_NAME");

                        // The workgroup entry, matched case-insensitively, is marked privileged
                        // without any domain lookup.
                        if(domainName.equalsIgnoreCase("workgroup")) {
                            tableRow.set("DOMAIN_ADMIN_PRIVILEGE_STATUS", true);
                            domainAdminPrivilegeMap.put(domainName, true);
                        } else {
                            Properties domainDetails = DomainHandler.getConfiguredValuesForModify(domainName);
                            Properties properties = DomainHandler.getDomainDetails(domainDetails, true, rb);

                            // Either success text counts as privileged and any other MESSAGE means
                            // false; a missing MESSAGE throws and is caught below, so that row is
                            // neither updated nor put in the map.
                            if(properties.getProperty("MESSAGE").equals("Success") || properties.getProperty("MESSAGE").equals("adap.common.text.status_msg.success")) {
                                tableRow.set("DOMAIN_ADMIN_PRIVILEGE_STATUS", true);
                                domainAdminPrivilegeMap.put(domainName, true);
                            } else {
                                tableRow.set("DOMAIN_ADMIN_PRIVILEGE_STATUS", false);
                                domainAdminPrivilegeMap.put(domainName, false);
                            }
                        }
                        // Per-row failures are caught so one bad domain does not stop the others;
                        // the single update after the loop writes every changed row, and map
                        // entries already set stay even if that write throws.
                        dataObject.updateRow(tableRow);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                CommonUtil.getPersistence().update(dataObject);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static ArrayList<Object> getDomainAdminPrivilegedDomain() throws Exception {
        ArrayList<Object> privilegedDomainList = new ArrayList<Object>();

        // WorkGroup survives only when no row has the flag true, because a non-empty result
        // replaces the whole list with the DOMAIN_NAME values.
        privilegedDomainList.add("WorkGroup");

        DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentDomainConfiguration", "DOMAIN_ADMIN_PRIVILEGE_STATUS", true, 0);

        if (!dataObject.isEmpty()) {
            privilegedDomainList = DataObjectUtill.getColumnValuesFromDO(dataObject, "AUDAgentDomainConfiguration", "DOMAIN_NAME");
        }
        return privilegedDomainList;
    }
}
