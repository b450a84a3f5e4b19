/*
 * Decides whether a computer runs macOS, either from an operating-system string or by looking the
 * computer up in ADSMComputerGeneralDetails. The lookup overload reduces to the string overload
 * once it has fetched the OPERATING_SYSTEM column. The file also builds the macOS agent zip bundle
 * and records when events were last read for a computer. Exceptions are caught inside each method
 * and reported through the return value or the log, so callers never receive one.
 */
package com.adventnet.sym.adsm.auditing.server.agent.macos.access;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.macos.install.MacOsAgentInstallTask;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.ZipUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

public class MacOsAccessUtil {

    private static Logger logger = Logger.getLogger(MacOsAccessUtil.class.getName());

    public static Boolean isMacOS(String osName) {
        // Case-sensitive substring test against the same two markers as MACOSSTRINGS; null gives
        // false, and so does "mac os x".
        return osName != null && (osName.contains("Mac OS X") || osName.contains("macOS"));
    }

    public static Boolean isMacOS(String machineName, String domainName, String objectGuid) {
		// Sized for exactly the three name columns filled below; only machineName uses these
		// arrays.
		String[] critColumnNames = new String[3];
		Object[] critColumnValues = new Object[3];
		int[] relOper = new int[3];
        int index = 0;
        Criteria machineCrit = null;
        Criteria domainCrit = null;
        Criteria guidCrit=null;
        Criteria computerObjCriteria = null;
        try {
            if (machineName != null) {
                critColumnNames[index] = "NAME";
                critColumnValues[index] = machineName;
                relOper[index] = QueryConstants.EQUAL;
                index++;

                critColumnNames[index] = "COMMON_NAME";
                critColumnValues[index] = machineName;
                relOper[index] = QueryConstants.EQUAL;
                index++;

                critColumnNames[index] = "DNS_NAME";
                critColumnValues[index] = machineName;
                relOper[index] = QueryConstants.EQUAL;
                index++;
                
                // A machine name matches when it equals NAME, COMMON_NAME or DNS_NAME; for example
                // "host1" matches a row whose DNS_NAME is host1 even if its NAME differs.
                machineCrit = DataObjectUtill.generateSingleTableMultipleCriteria("ADSMComputerGeneralDetails", critColumnNames, critColumnValues, relOper,"or");
                computerObjCriteria = machineCrit;
            }
            if (domainName != null) {
                domainCrit = DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "DOMAIN_NAME", domainName, QueryConstants.EQUAL);
                // Domain and GUID filters are ANDed onto whatever criteria already exist, so each
                // non-null argument narrows the match.
                computerObjCriteria = computerObjCriteria != null ? computerObjCriteria.and(domainCrit) : domainCrit;
            }
            if (objectGuid != null) {
                guidCrit = DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "OBJECT_GUID", objectGuid, QueryConstants.EQUAL);
                computerObjCriteria = computerObjCriteria != null ? computerObjCriteria.and(guidCrit) : guidCrit;
            }
            DataObject osObj = DataObjectUtill.getDataObjectFromCriteria("ADSMComputerGeneralDetails", computerObjCriteria);
            if (osObj == null || osObj.isEmpty()) {
                return false;
            }
            // Only the first matching row decides; if several computers match, the rest are
            // ignored.
            Row firstRow = osObj.getFirstRow("ADSMComputerGeneralDetails");
            String osname = (String) firstRow.get("OPERATING_SYSTEM");
			return isMacOS(osname);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the zip only when generatePropertyFile returns 1, yet returns true unless an
     * exception is thrown, so any other status skips zipping and still yields true.
     */
    public static Boolean generateZipFile() {
        Boolean result = true;
        try {
            String fileName = MacOsConstants.ZIP_FILENAME;
            int propertyStatus = MacOsAgentInstallTask.generatePropertyFile();
            if (propertyStatus == 1) {
                ArrayList<String> namePathArray = new ArrayList<>();
                namePathArray.add(MacOsConstants.MAC_AGENT_SERVER_INFO_PATH);
                namePathArray.add(MacOsConstants.MAC_AGENT_INSTALLER_PATH);
                // The zip named MACAgent is written into AGENT_FOLDER and bundles the server-info
                // plist with the installer package.
                ZipUtility.createZipFiles(MacOsConstants.AGENT_FOLDER, fileName, new ArrayList<String>(), namePathArray, null, false, false, false);
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    public static void updateTimeRead(String serverName, String objectGuid, long timeGenenerated) {
        try {
            // The single GUID is resolved to computer ids, and the AUDComputerEventRead rows whose
            // COMPUTER_ID is among them are loaded.
            ArrayList<String> guidList = new ArrayList<String>(Arrays.asList(objectGuid));
            ArrayList<Long> serverList = AgentUtil.getComputerIdFromObjectGuid(guidList, false, false);
            DataObject dataObject = DataObjectUtill.getDataObject("AUDComputerEventRead", "COMPUTER_ID", serverList.toArray(), QueryConstants.IN);
            if (!dataObject.isEmpty()) {
                // Only the row returned by getRow gets the new TIME_READ before the update is
                // persisted; an empty result leaves the table unchanged.
                Row row = dataObject.getRow("AUDComputerEventRead");
                row.set("TIME_READ", timeGenenerated);
                dataObject.updateRow(row);
                CommonUtil.getPersistence().update(dataObject);
            }
        } catch (Exception e) {
            // Only the server name is logged, not the exception itself.
            logger.severe("error while updating schedule time for " + serverName);
        }
    }
}
