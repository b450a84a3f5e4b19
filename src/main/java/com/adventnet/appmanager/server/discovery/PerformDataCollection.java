/*
 * Runs the first data collection for a newly added monitor, driven entirely by the Properties
 * passed to the constructor, and does nothing unless credentialPassed is "true".
 * Configuration-style monitors get their arguments built from a stored credential (or a
 * placeholder), merged with the passed properties, and are then marked as started with DCSTARTED 2
 * in the database, the update-query file and the cached collector. Other monitors instead load a
 * collector class by name and hand it the same properties. Afterwards, credential-synced monitors
 * that came from plugin auto-discovery get a fixed description.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.util.ArrayList;
import java.util.Properties;

public class PerformDataCollection implements Runnable {
    Properties props = null;
    CredentialManagerUtil credUtil = new CredentialManagerUtil();

    public PerformDataCollection(Properties props) {
        this.props = props;
    }

    public void run() {
        try {
            // Boolean.valueOf yields true only for "true" in any letter case, so a missing or any
            // other value skips all work.
            if (props.getProperty("credentialPassed") == null || !Boolean.valueOf(props.getProperty("credentialPassed"))) {
                // don't do anything
            } else {
                AMLog.logDiscoveryInfo("PerformDataCollection Started.");
                // Without a resID entry the resource id falls back to 0.
                int resID = props.containsKey("resID") ? Integer.parseInt(props.getProperty("resID")) : 0;
                String credType = props.getProperty("CREDENTIALTYPE");
                if ((props.getProperty("isConfMon") != null) && Boolean.valueOf(props.getProperty("isConfMon"))) {//conf mon config
                    String credentialID = props.getProperty("CREDENTIALID");
                    ArrayList args = NewMonitorUtil.getArgsforConfMon(credType);
                    Properties credProps = new Properties();
                    if(credentialID == null) {
                    	// With no credential ID, only a cmValue of -1 is supplied instead of
                    	// fields from a stored credential.
                    	credProps.put("cmValue", "-1");
                    } else {
                        credProps = credUtil.getPropertiesFromCMSelected(credentialID+"");
                    }
                    // Merging after loading means passed properties override credential entries
                    // that share a key.
                    credProps.putAll(props);

                    credUtil.updateArgumentsforResource(null, args, resID, credType, credProps);
                    try {
                        String q2 = "update AM_ManagedObject set DCSTARTED='2' where RESOURCEID="+resID;
                        AMConnectionPool.executeUpdateStmt(q2);
                        EnterpriseUtil.addUpdateQueryToFile(q2);
                        // The cached collector is looked up by the resource id as a string, so it
                        // must already be registered under that id.
                        AM_KeyValueDataCollector amkvdc = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resID));
                        amkvdc.setDCStarted(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }	
                } else {//else normal old monitor config
                    String dcClassName = props.getProperty("dcClassName");       
                    // The named class is created through its no-argument constructor, and a bad
                    // name or failed cast reaches the outer catch.
                    AMDCInf dcClass = (AMDCInf) Class.forName(dcClassName).newInstance();
                    dcClass.ScheduleDataCollection(props);
                }
                // DCSTARTED is read back from the database, so on the class-name path the
                // description changes only if that collection has already set it to 2.
                if (PluginUtil.isPlugin() && props.containsKey("source") && "PluginAutoDiscovery".equalsIgnoreCase(props.getProperty("source")) && DiscoveryUtil.CRED_SYNC_MONITORS.contains(credType) && DBUtil.getDCStarted(resID)==2){
                    DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(resID, "Added via Plugin Discovery with Credential Sync");
                    AMLog.logDiscoveryInfo("PerformDataCollection :: Updating Description for credential synced monitors : resource id  "+resID+" as it is added via Plugin Discovery with Credential Sync");
                }
            }

        }catch(Exception ex){
            // Failures are printed and swallowed, so run always returns normally.
            ex.printStackTrace();
        }
    }
}
