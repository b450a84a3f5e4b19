/*
 * Turns configured file-integrity values into per-domain lookup structures and tests event values
 * against them. manipulateInput is called once per configured value. It lowercases the value,
 * normalises it by table and type, and stores it under the domain in the caller's map. The stored
 * entry is a flat list for most types; for excluded folders it is a map from "contains",
 * "endsWith" or "equals" to lists. The is… methods read lists from the FileIntegrityManager
 * singleton by domain, or take them as an argument, and return true on the first match. Most
 * comparisons are case-sensitive against lowercase stored values, so event values with uppercase
 * letters do not match.
 */
package com.adventnet.sym.adsm.auditing.server.fileintegrity;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FIMExcludeManager  implements FIMConstants
{
	private static final FileIntegrityManager FILE_INTEGRITY_MANAGER = FileIntegrityManager.getInstance();

	/**
	 * The instance is created only when getInstance first touches this holder class.
	 */
	private static class SingletonHolder {
		public static final FIMExcludeManager INSTANCE = new FIMExcludeManager();
	}
		 
	public static FIMExcludeManager getInstance() {
		return SingletonHolder.INSTANCE;
	} 
	
	public void manipulateInput(String confValue, String confTable, Boolean exclude, String confType, String domainName, HashMap<String, Object> configuredListMap) throws Exception{
		Object configuredList  = null;
		Object returnObj = null;
		Boolean isToAddInList = true;
		configuredList = configuredListMap.get(domainName);
		if (confType.equalsIgnoreCase(FOLDER) && exclude) {
			// The first call for a domain fixes whether its entry is a map or a list. Each
			// configuredListMap must therefore hold only one of these kinds, or a later cast
			// throws ClassCastException.
			configuredList = configuredList == null ? (new HashMap<String,ArrayList>()) : configuredList;
		}else {
			configuredList = configuredList == null ? (new ArrayList<>()) : configuredList;
		}
		// Putting the container back keeps a freshly created one for the next call.
		configuredListMap.put(domainName, configuredList);	
		confValue = confValue.toLowerCase();
		
		if (confTable.equals(FIM_FILE_CONF_TABLE) && confType.equalsIgnoreCase(FILE_TYPE)) {
			// Drops only the first character, whatever it is: "doc" would become "oc", and an
			// empty value throws StringIndexOutOfBoundsException.
			returnObj = confValue.substring(1); //".doc" ==> "doc"
		}else if(confTable.equals(FIM_FILE_CONF_TABLE) && confType.equalsIgnoreCase(PROCESS)) {
			returnObj = confValue;
		}else if(confTable.equals(FIM_FILE_CONF_TABLE) && confType.equalsIgnoreCase(USER)) {
			// The swap to SAM_ACCOUNT_NAME happens only when the row's domain equals domainName
			// exactly. That name is not lowercased here; isFIMUserMatches lowercases it when
			// reading.
			Row obectRow = DirectoryObjectAPI.getInstance().getObjectRow(domainName, (String)confValue, USER);
			if(obectRow != null){
				String domain = (String)obectRow.get(FIMConstants.COL_DOMAIN_NAME);
				if(domain.equals(domainName))
				{
				confValue = (String)obectRow.get("SAM_ACCOUNT_NAME");
				}
			}
			returnObj = confValue;
		}else if (confTable.equals(FIM_FOLDER_CONF_TABLE) && !exclude && confType.equalsIgnoreCase(FOLDER)) {
			
			//"%ProgramFiles%\\123" ==> "%SystemDrive%\\Program Files\\123"
			for(int j=0;j<SYSTEM_VARIABLES.length;j++) {
				// Only a leading variable triggers the rewrite, but replace rewrites every
				// occurrence. The break stops at the first variable that matches, so
				// "%systemroot%\temp" becomes "%systemdrive%\windows\temp".
				if(confValue.startsWith(SYSTEM_VARIABLES[j].toString().toLowerCase())) {
					confValue = confValue.replace(SYSTEM_VARIABLES[j].toString().toLowerCase(), SYSTEM_VARIABLES_REPLACE_STRING[j].toString().toLowerCase());
					break;
				}
			}
			returnObj = confValue;
			
		}else if (confTable.equals(FIM_FOLDER_CONF_TABLE) && exclude && confType.equalsIgnoreCase(FOLDER)) {
			
			String fileRegexPattern = confValue;
			// The pattern goes into a keyed sub-list, so the final append to a flat list is
			// skipped.
			isToAddInList = false;
			ArrayList<String> excludeList = null;
			
			//trailing "*" ==> contains
			if(fileRegexPattern.endsWith("*")) {
				excludeList = (ArrayList)((HashMap)configuredList).get("contains");
				excludeList = excludeList == null ? (new ArrayList<>()) : excludeList;
				((HashMap)configuredList).put("contains", excludeList);
			//leading "*" ==> endsWith
			}else if(fileRegexPattern.startsWith("*")) {
				excludeList = (ArrayList)((HashMap)configuredList).get("endsWith");
				excludeList = excludeList == null ? (new ArrayList<>()) : excludeList;
				((HashMap)configuredList).put("endsWith", excludeList);
			//no "*" ==> equals
			}else if(!fileRegexPattern.contains("*")){
				excludeList = (ArrayList)((HashMap)configuredList).get("equals");
				excludeList = excludeList == null ? (new ArrayList<>()) : excludeList;
				((HashMap)configuredList).put("equals", excludeList);
			}
			
			if(excludeList != null) {
				// Every "*" is removed, so "*\temp*" is stored under "contains" as "\temp".
				excludeList.add(fileRegexPattern.replace("*", ""));
			}
		}else if (confTable.equals(FIM_FOLDER_CONF_TABLE) && confType.equalsIgnoreCase(REGEX)) {
			FileIntegrityManager.isRegexExcludeConfigured = true;
			// An invalid pattern throws PatternSyntaxException out of this method. If no branch
			// above matched, returnObj stays null and null is appended.
			returnObj =java.util.regex.Pattern.compile(confValue,java.util.regex.Pattern.CASE_INSENSITIVE);
		}
		
		if(isToAddInList){
			((ArrayList)configuredList).add(returnObj);
		}
	}
	
	public boolean isFIMEndsWith(String eventValue,String domainName, boolean isProcess) {
		// Extensions and process names both match as suffixes. For example, "doc" matches
		// "report.doc" and also "mydoc". A null list means nothing is configured for the domain.
		ArrayList<String> configuration= (ArrayList)((isProcess)?FILE_INTEGRITY_MANAGER.getConfiguredProcessList(domainName):FILE_INTEGRITY_MANAGER.getConfiguredFileTypeList(domainName));
		if(configuration == null){
			return Boolean.FALSE;
		}
		int length = configuration.size();
		for (int index = 0; index < length; index++) {
			String confValue = configuration.get(index);
			if (eventValue.endsWith(confValue)) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;	
	}
	
	/**
	 * Checks "contains", then "equals" (the only case-insensitive test), then "endsWith". Any
	 * exception is printed and counts as no match.
	 */
	public boolean isFIMFolderExclude(String eventValue,String domainName) {
		try {
			HashMap<String,ArrayList<String>> configuredFolderExclList = FILE_INTEGRITY_MANAGER.getConfiguredFolderExclList(domainName);
			ArrayList<String> configuration= null;

			if ((configuredFolderExclList != null) && configuredFolderExclList.containsKey("contains")) {
				configuration = (ArrayList)configuredFolderExclList.get("contains");
				for (int index= 0; index < configuration.size(); index++) {
					String confValue = configuration.get(index);
					if (eventValue.contains(confValue)) {
						return Boolean.TRUE;
					}
				}
			} 
			if ((configuredFolderExclList != null) && configuredFolderExclList.containsKey("equals")) {
				configuration = (ArrayList)configuredFolderExclList.get("equals");
				for (int index = 0;index < configuration.size(); index++) {
					String confValue = configuration.get(index);
					if (eventValue.equalsIgnoreCase(confValue)) {
						return Boolean.TRUE;
					}
				}
			} 
			if ((configuredFolderExclList != null) && configuredFolderExclList.containsKey("endsWith")) {
				configuration = (ArrayList)configuredFolderExclList.get("endsWith");
				for (int index = 0;index < configuration.size(); index++) {
					String confValue = configuration.get(index);
					if (eventValue.endsWith(confValue)) {
						return Boolean.TRUE;
					}
				}
			}		
		}catch(Exception e) {
			e.printStackTrace();
		}
		return Boolean.FALSE;	
	}
	
	public boolean isFIMPatternMatches(String eventValue,List<Pattern> configuration) {
		if(configuration != null){
			int length = configuration.size();
			for (int index = 0; index < length; index++) {
				Pattern pattern = configuration.get(index);
				Matcher matcher = pattern.matcher(eventValue);
				// find() accepts a match anywhere in the value, so a pattern need not cover the
				// whole path.
				if(matcher.find()){
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}
	
	public boolean isFIMIncludeMatches(String eventValue,List<String> configuration, CharSequence systemDrive) {
		if(configuration != null){
			int length = configuration.size();
			for (int index = 0; index < length; index++) {
				String confValue = configuration.get(index);
				// With systemDrive "C:", "%systemdrive%\windows\" becomes "c:\windows\". An event
				// "c:\windows\x" then matches by prefix, and "c:\windows" matches through the
				// trimmed check below.
				confValue = confValue.replace(SYSTEM_DRIVE.toLowerCase(), systemDrive).toLowerCase();
				if (eventValue.startsWith(confValue)) {
					return Boolean.TRUE;
				}else{ 
					//the event value for the include folder itself has no trailing slash
					if(confValue.endsWith("\\")){
						confValue = confValue.substring(0,confValue.length()-1);
						if(eventValue.equals(confValue)){
							return Boolean.TRUE;
						}
					}
				}
			}
		}	
		return Boolean.FALSE;
	}
	
	public boolean isFIMUserMatches(String eventValue,String domainName) {
		ArrayList<String> configuration = (ArrayList)FILE_INTEGRITY_MANAGER.getConfiguredUserList(domainName);
		if(configuration == null){
			return Boolean.FALSE;
		}
		int length = configuration.size();
		for (int index = 0; index < length; index++) {
			// The stored name is lowercased here, but eventValue is compared as given, so it must
			// already be lowercase to match.
			String confValue = configuration.get(index).toLowerCase();
			if (eventValue.equals(confValue)) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}
}
