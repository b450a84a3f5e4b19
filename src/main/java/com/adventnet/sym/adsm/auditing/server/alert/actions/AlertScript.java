/*
 * Runs the script action of an alert profile and answers whether a profile has a script.
 * processScriptAlerts validates the configured location with AlertScriptHandler, expands it
 * against the event row into a command, and splits it with parseCommandRegex. It then launches it
 * through CommonUtil.createProcess, putting an interpreter in front for PowerShell and VBScript
 * files. Both check methods treat any non-empty script location as a script.
 */
package com.adventnet.sym.adsm.auditing.server.alert.actions;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfile;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.FormatUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

public class AlertScript {
	
	private static AlertScript alertScript = null;
	private static Logger logger = Logger.getLogger(AlertScript.class.getName());
	
	public static AlertScript getInstance() {
		if(alertScript == null) {
			synchronized(AlertScript.class) {
				alertScript = new AlertScript();
			}
		}
		return alertScript;
	}
	
    public void processScriptAlerts(AlertProfile alertProfile, Row eventRow) {
        try {

            String location = alertProfile.getScriptLocation();
           
            String command = null;
            // This validation passes no monitor list and skips the variable check; a failure is
            // only logged and leaves command null, so nothing is launched.
            JSONObject result = AlertScriptHandler.validateScriptCommand(location,null,false);
            if (result.get(AlertScriptHandler.STATUS).equals(AlertScriptHandler.FAILURE))
            {
  
                logger.info((String)result.getString(AlertScriptHandler.MESSAGE));
            } 
            else
            {

                command = FormatUtil.getCommandString(eventRow, location, true);

            }
            if (command != null)
            {
                List<String> tokens= AlertScriptHandler.parseCommandRegex(command);
                // parseCommandRegex wraps bare tokens in double quotes, so the first token ends
                // with a quote character and the extension compared is ps1 or vbs followed by that
                // quote; bat files get no prefix and run as the first token.
                if (FilenameUtils.getExtension(tokens.get(0)).equals("ps1\"")) {
                    // Inserting at index 0 and then at index 1 yields powershell.exe, -File, then
                    // the script path.
                    tokens.add(0, "powershell.exe");
                    tokens.add(1,"-File");
                } else if (FilenameUtils.getExtension(tokens.get(0)).equals("vbs\"")) {
                    tokens.add(0, "wscript");                    
                }
                CommonUtil.createProcess(command, tokens);
                
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "failed to execute script for alert profile " + alertProfile.getId() + " " + alertProfile.getName());
            ex.printStackTrace();
        }
    }
	
	public Boolean isAlertScript(String scriptLocation) {
		Boolean isScript = false;
		try {
			if(scriptLocation != null && !scriptLocation.isEmpty()) {
				isScript = true;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return isScript;
	}
	
	/**
	 * Reads the profile row straight from the AUDAlertProfile table by ID; returns false when no
	 * row matches or the query throws.
	 */
	public Boolean checkIfScriptWithAlertID(Long alertProfileId) {
		Boolean isScript = false;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDAlertProfile"));
			selectQuery.setCriteria(new Criteria(Column.getColumn("AUDAlertProfile", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL));
			selectQuery.addSelectColumn(Column.getColumn("AUDAlertProfile", "*"));
			DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
			Row alertProfileRow = dataObject.getRow("AUDAlertProfile");
			if(alertProfileRow != null) {
				isScript = isAlertScript((String)alertProfileRow.get("SCRIPT_LOCATION"));
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return isScript;
	}
}
