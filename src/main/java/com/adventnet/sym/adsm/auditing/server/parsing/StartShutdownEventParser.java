/*
 * Extracts fields from a shutdown-style event's Message. Lines of the form label: value become
 * entries. The process name, user and reason are cut out of the first line using localized and
 * literal markers, and are stored under localized key names. Other input entries are copied
 * unchanged.
 */
package com.adventnet.sym.adsm.auditing.server.parsing;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class StartShutdownEventParser implements EventParser 
{
	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	
	@Override
	public HashMap<String, Object> parseEvent (Integer eventNumber, Map <String, Object> eventData) throws IOException {
		HashMap<String, Object> parsedEventData = new HashMap<String, Object>();
		
		for (String key : eventData.keySet())
		{
			if (key.equals("Message"))
			{
				String msg = (String)eventData.get(key);
				BufferedReader reader = new BufferedReader(new StringReader(msg));
				String firstLine = reader.readLine();
				parsedEventData.put( "FirstLine", firstLine.replace(':', ' '));
				String nextLine = null;
				boolean nextLineRead = false;
				while(true){
					if(nextLineRead==true){
						nextLineRead = false;
					}
					else{
						nextLine = reader.readLine();
					}
					if(nextLine == null){
						break;
					}
					if (nextLine.contains(":")){
						nextLine = nextLine.trim();
						int ind = nextLine.indexOf(":");
						String[] arr = nextLine.split(":");
						// split drops trailing empty strings, so a line such as Label: gives one
						// element and is stored with an empty value. Otherwise everything after
						// the first colon is the value.
						if(arr.length == 1){
							arr[0].trim();
							parsedEventData.put(arr[0].trim(), "");
						}
						else if(arr.length >= 2){
							parsedEventData.put(arr[0].trim(), nextLine.substring(ind+1).trim());
						}
					}
				}
				int prInd,prLInd,urInd,urLInd, rsInd;
				// The process name runs from the end of the last localized process label up to has
				// initiated the. The user runs from the end of the on-behalf-of-user label up to
				// for the following reason. The reason is the rest of the line after the reason
				// marker.
				prInd = firstLine.lastIndexOf(RB.getString("adap.AUDRuleVariables.variable_name.The_process")) + RB.getString("adap.AUDRuleVariables.variable_name.The_process").length();
				prLInd = firstLine.indexOf("has initiated the");
				urInd = firstLine.lastIndexOf(RB.getString("adap.AUDRuleVariables.variable_name.on_behalf_of_user"))+RB.getString("adap.AUDRuleVariables.variable_name.on_behalf_of_user").length();
				urLInd = firstLine.indexOf("for the following reason");
				rsInd = firstLine.lastIndexOf("for the following reason")+RB.getString("adap.AUDRuleVariables.variable_name.for_the_following_reason").length();
				parsedEventData.put(RB.getString("adap.AUDRuleVariables.variable_name.Process_Name"), firstLine.substring(prInd, prLInd).trim());
				parsedEventData.put(RB.getString("adap.AUDRuleVariables.variable_name.Shutdown_Reason"), firstLine.substring(rsInd+1,firstLine.length()).trim());
				parsedEventData.put(RB.getString("adap.AUDRuleVariables.variable_name.User_Name"), firstLine.substring(urInd, urLInd).trim());
			}
			else
			{
				parsedEventData.put(key, eventData.get(key));
			}
		}
		
		return parsedEventData;
	}
}
