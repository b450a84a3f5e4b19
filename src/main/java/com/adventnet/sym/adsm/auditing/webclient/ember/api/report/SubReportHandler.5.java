package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.accountLockout.AccountLockoutHistory;
import com.adventnet.sym.adsm.auditing.server.util.FileAuditIpResolverUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.ProcessObject;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

public class SubReportHandler {

    // ── Report filter/heading ───────────────────────────────────────────────

    public void fillHeadingString(String workstation, String accountName, AdventNetResourceBundle rb, Date from, Date to, org.json.JSONObject reportInputParams, boolean isDc) throws Exception {
        String headingSring = " (" + rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time", new String[]{TimeUtil.getSimpleDateFormat(from), TimeUtil.getSimpleDateFormat(to)}) + ")";
        boolean hint = false;
        // Names longer than 13 characters are cut to 13 plus "..". A 20-character name becomes 15
        // characters, and filterHint records the untruncated-looking heading only in that case.
        if (workstation != null && workstation.length() > 13) {
            workstation = workstation.substring(0, 13) + "..";
            hint = true;
        }
        if (accountName != null && accountName.length() > 13) {
            accountName = accountName.substring(0, 13) + "..";
            hint = true;
        }
        // The domain controller heading shows the account only; the workstation is ignored.
        if (isDc) {
            headingSring = rb.handleGetObject("adap.logonHistory.Displaying_History_for_user", new String[]{accountName}) + headingSring;
        } else {
            headingSring = rb.handleGetObject("adap.logonHistory.Displaying_History_for_user_computer", new String[]{accountName, workstation}) + headingSring;
        }
        if (hint) {
            reportInputParams.put("filterHint", headingSring);
        }
        reportInputParams.put("filterText", headingSring);

    }

    public void getLockoutHistory(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            ArrayList<HashMap<String, Object>> tabList = getHistoryTabList(request, response, "a", true);
            HashMap<String, Object> returnListMap = new HashMap<>();
            returnListMap.put("subReportList", tabList);
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Checks whether the computer is an Exchange server with the CAS role.
     *
     * @return true when the stored server role has bit 4 set or is at least 16385
     */
    public boolean isCASExchangeServer(String workstation, String workstationDNSName, String machineDomainName) {
        boolean owa = false;
        // Any exception, including a null workstation, is printed and leaves the result false.
        try {
            if (!workstation.equalsIgnoreCase("") && !workstation.equalsIgnoreCase("-")) {
                Criteria criteria = new Criteria(Column.getColumn("ADSMExchangeServerDetails", "NAME"), workstation, 0);
                criteria = criteria.or(new Criteria(Column.getColumn("ADSMExchangeServerDetails", "NAME"), workstationDNSName, 0));
                Criteria domainCrit = criteria.and(new Criteria(Column.getColumn("ADSMExchangeServerDetails", "DOMAIN_NAME"), machineDomainName, 0));
                DataObject dataObj = CommonUtil.getPersistence().get("ADSMExchangeServerDetails", domainCrit);

                if (!dataObj.isEmpty()) {
                    Row r = dataObj.getFirstRow("ADSMExchangeServerDetails");
                    Integer role = (Integer) r.get("SERVER_ROLE");
                    // A missing role triggers a refresh of this domain's Exchange details and a
                    // re-read. The re-read matches on name alone, without the domain criteria.
                    if (role == null) {
                        ProcessObject.updateExchangeServerDetails(machineDomainName);
                        dataObj = CommonUtil.getPersistence().get("ADSMExchangeServerDetails", criteria);
                        if (!dataObj.isEmpty()) {
                            r = dataObj.getFirstRow("ADSMExchangeServerDetails");
                            role = (Integer) r.get("SERVER_ROLE");
                        } else {
                            // Fallback role 1 fails both tests in the check below, so a server
                            // that is still unknown reports false.
                            role = 1;
                        }
                    }
                    // Bit 4 or any value of 16385 and up counts as the CAS role. For example, role
                    // 6 gives true (6 & 4 = 4), while role 1 gives false.
                    if ((role & 4) == 4 || role >= 16385) {
                        owa = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return owa;
    }

    public void getMachineDetails(String workstation, String machineDomainName, org.json.JSONObject reportInputParams, AdventNetResourceBundle rb)
            throws Exception {
        boolean manualFetch = reportInputParams.optBoolean("manualFetch",false);
        String errorMessage = rb.getString("adap.HistoryDetails.not_part_of_any_configured_domain");

        if (!workstation.equalsIgnoreCase("") && !workstation.equalsIgnoreCase("-")) {
            // Digits and dots only are taken as an IPv4 address and replaced by the resolved host
            // name before lookup.
            if (workstation.matches("[0-9.]*")) {
                Row r = new Row("AUDLogonInfo");
                r.set("SOURCE", "-");
                workstation = FileAuditIpResolverUtil.getHostNameforIP(workstation, r, false);
            }

            Criteria machineNameCrit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), workstation, 0);
            machineNameCrit = machineNameCrit.or(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DNS_NAME"), workstation, 0));

            Criteria domainCrit = machineNameCrit.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), machineDomainName, 0));

            DataObject dobj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", domainCrit);
            // The second lookup drops the domain criteria, but only when the history tab was not
            // opened by manual fetch.
            if (dobj.isEmpty() && !manualFetch) { // No need to search without the domain criteria while user is accessing the history tab manually.
                dobj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", machineNameCrit);
            }
            // Last attempt treats a dotted non-numeric name as an FQDN and searches by the part
            // before the first dot. For example, "pc01.corp.local" becomes "pc01". This lookup has
            // no domain criteria.
            if (dobj.isEmpty() && !workstation.matches("[0-9.]*") && workstation.contains(".")) { // If not, look for the host name in the table assuming it may be a FQDN name.
                machineNameCrit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), workstation.substring(0, workstation.indexOf(".")), 0);
                dobj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", machineNameCrit);
            }
            if (!dobj.isEmpty()) {
                Row row = dobj.getFirstRow("ADSMComputerGeneralDetails");
                workstation = (String) row.get("NAME");
                machineDomainName = (String) row.get("DOMAIN_NAME");
                reportInputParams.put("workstation", workstation);
                reportInputParams.put("workstationDNSName", row.get("DNS_NAME"));
                reportInputParams.put("machineDomainName", row.get("DOMAIN_NAME"));
                // Configuration is checked by NAME first, then by DNS_NAME.
                boolean isConfigured = AccountLockoutHistory.checkIfMachineConfigured(machineDomainName, workstation, new HashMap<>());
                if (!isConfigured) {
                    isConfigured = AccountLockoutHistory.checkIfMachineConfigured(machineDomainName, reportInputParams.optString("workstationDNSName"), new HashMap<>());
                }

                String role = (String) row.get("ROLE");
                String os = (String) row.get("OPERATING_SYSTEM");
                String machineTypeStr = getMachineType(role, os);
                // The message is replaced only for a found but unconfigured machine; the switch
                // keys come from getMachineType.
                if (!isConfigured) {
                    switch (machineTypeStr) {
                        case "other":
                            errorMessage = (rb.getString("adap.LockoutDetails.Not_windows_os"));
                            break;
                        case "DC":
                            errorMessage = (rb.getString("adap.HistoryDetails.Configure_caller_machine_as") + "Domain Controller");
                            break;
                        case "MS":
                            errorMessage = (rb.getString("adap.HistoryDetails.Configure_caller_machine_as") + "Member Server");
                            break;
                        case "WS":
                            errorMessage = (rb.getString("adap.HistoryDetails.Configure_caller_machine_as") + "Workstation");
                            break;
                        default:
                            break;
                    }
                }
                reportInputParams.put("machineTypeStr", machineTypeStr);
                reportInputParams.put("isConfigured", isConfigured);
            }
            // Set whenever the workstation is neither empty nor "-". It keeps the
            // not-in-configured-domain text when no row matched.
            reportInputParams.put("errorMessage", errorMessage);
        }
    }

    public String getMachineType(String role, String OS) {
        String machineType;
        // OS must contain "windows" in any case. The role test for "DomainController" is
        // case-sensitive.
        if (OS != null && OS.toLowerCase().contains("windows")) {
            if (role != null && role.contains("DomainController")) {
                machineType = "DC";
            } else {
                // A Windows machine with a null role is "other". Otherwise an OS containing
                // "server" gives "MS", and anything else gives "WS".
                if (role != null) {
                    if (OS.toLowerCase().contains("server")) {
                        machineType = "MS";
                    } else {
                        machineType = "WS";
                    }

                } else {
                    machineType = "other";
                }
            }
        } else {
            machineType = "other";
        }
        return machineType;
    }
}
