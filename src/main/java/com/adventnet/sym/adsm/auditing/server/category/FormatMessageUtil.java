/*
 * Static helpers that turn directory object change events into a short remark and a full message,
 * using localised templates from the shared resource bundle. Both read EVENT_NUMBER from the row
 * and values from the event table, whose keys are themselves resource-bundle variable names.
 * setFormatMessage calls getObjectRow to turn a GUID into a container or organizational unit name
 * through the object cache. Each method prints exceptions instead of throwing, returning "-" when
 * no text was built, or null in the case of getObjectRow.
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;

import java.util.ArrayList;
import java.util.HashMap;

public final class FormatMessageUtil {
 private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
 private static final DirectoryObjectAPI DIRECTORY_OBJECT_API = DirectoryObjectAPI.getInstance();
 
 /**
  * Events 5139, 5137, 5141 and 5138 map straight to the moved, created, deleted and undeleted
  * remarks; other events are judged by access mask, and an exception such as a missing mask leaves
  * "-".
  */
 public static String getRemarksMsg(final HashMap<String, Object> eventTbl, final String objectStr,final Row row) {
 	String comRemarksStr = "-";
  
     try {
     	 final Integer eventNumber = (Integer)row.get("EVENT_NUMBER");
          
     	 if(eventNumber.equals(5139)){
 	        comRemarksStr=RB.handleGetObject("adap.FormatMessageUtil.objectStr___Account_Moved", new String[] {objectStr});
 	    } 	    
 	    else if(eventNumber.equals(5137)){
 	        comRemarksStr= RB.handleGetObject("adap.FormatMessageUtil.objectStr_Account_Created", new String[] {objectStr});
         }  	    
 	    else if(eventNumber.equals(5141)){
 	           comRemarksStr=RB.handleGetObject("adap.FormatMessageUtil.objectStr_Account_Deleted", new String[] {objectStr});
        } 	    
 	    else if(eventNumber.equals(5138)){
			comRemarksStr=RB.handleGetObject("adap.FormatMessageUtil.objectStr_Account_undeleted", new String[] {objectStr});
        }
        else {
            final String accessMask = (String)eventTbl.get(RB.getString("adap.AUDRuleVariables.variable_name.Access_Mask"));
			final String additionalInf2 = (String)eventTbl.get(RB.getString("adap.AUDRuleVariables.variable_name.Additional_Info2"));
            
            // With mask "0x20", a non-empty Additional_Info2 means a move and a null or empty one
            // means a rename; the two tests exclude each other.
            if (accessMask.equalsIgnoreCase("0x20") && (additionalInf2 != null && !additionalInf2.equalsIgnoreCase(""))) {
                comRemarksStr=RB.handleGetObject("adap.FormatMessageUtil.objectStr_Account_Moved", new String[] {objectStr});
            }
            if (accessMask.equalsIgnoreCase("0x20") && (additionalInf2 == null || additionalInf2.equalsIgnoreCase("")) ) {
                comRemarksStr=RB.handleGetObject("adap.FormatMessageUtil.objectStr_Account_Renamed", new String[] {objectStr});
            } 
        }
    }
     catch (Exception e) {
         e.printStackTrace();
     }
     return comRemarksStr;
 }
	/**
	 * Builds the message and then appends the caller; an exception part-way returns the text built
	 * so far, without the caller suffix.
	 */
	public static String setFormatMessage(final String domainName, final Row row,final HashMap<String, Object> eventTbl, final String objectStr) {
	   String formatMessage = "-";
	    HashMap<String, String> objectMap = null;
	   
	   try{          
	    	    final Integer eventNumber = (Integer)row.get("EVENT_NUMBER");
	    	    final String dcName = (String)row.get("SOURCE");
	            // 5139 fills one template with the old and new DNs and skips the attribute logic.
	            if(eventNumber.equals(5139)){
	                final String objectNewDN = (String)eventTbl.get(RB.getString("adap.AUDRuleVariables.variable_name.Object_New_DN"));
	                final String objectOldDN = (String)eventTbl.get(RB.getString("adap.AUDRuleVariables.variable_name.Object_Old_DN"));
	                formatMessage =  RB.handleGetObject("adap.FormatMessageUtil.objectStr_StringrowgetACCOUNT_NAME_moved_from_objectOldDN", new String[] {objectStr,(String)row.get("ACCOUNT_NAME"),objectOldDN,objectNewDN});
	            }
	            
	            else {
	               final String accessMask = (String)eventTbl.get(RB.getString("adap.AUDRuleVariables.variable_name.Access_Mask"));
	               final String additionalInf2 = (String)eventTbl.get(RB.getString("adap.AUDRuleVariables.variable_name.Additional_Info2"));
	               final String additionalInf = (String)eventTbl.get(RB.getString("adap.AUDRuleVariables.variable_name.Additional_Info"));
	               final ArrayList<String> attributeList = (ArrayList<String>) eventTbl.get(RB.getString("adap.AUDRuleVariables.variable_name.Attributes"));
	               // The base is objectStr, then ACCOUNT_NAME in single quotes and a trailing
	               // space, which the branches below extend.
	               formatMessage = new StringBuffer().append(objectStr).append(" '").append((Object)row.get("ACCOUNT_NAME")).append("' ").toString();
	               // Only when Attributes holds one of these two GUIDs is Additional_Info2
	               // resolved as an object GUID; otherwise an action phrase is appended.
	               if(attributeList != null && (attributeList.contains("bf967a0e-0de6-11d0-a285-00aa003049e2") ||  attributeList.contains("bf96793f-0de6-11d0-a285-00aa003049e2")) )
	               {
	            	   
	            	   objectMap = getObjectRow(domainName, additionalInf2, "organizationalUnit", dcName,null);
	            	   String objectName = "";
	            	   if(objectMap != null)
	            	   {
	            		   objectName = objectMap.get("NAME");
	            	   }
	            	   // The container lookup runs second and wins when it finds a map; with no
	            	   // map objectName stays "", while a map without NAME gives null.
	            	   objectMap = getObjectRow(domainName, additionalInf2, "container", dcName,null);
	            	   if(objectMap != null)
	            	   {
	            		   objectName = objectMap.get("NAME");
	            	   }
	            	   // So the additionalInf fallback is used only when a map was found without
	            	   // NAME; with no map the template receives an empty name.
	            	   if (accessMask.equalsIgnoreCase("0x20") && !additionalInf2.equalsIgnoreCase("")){
	            		   if(objectName != null){	            			   
	            			   formatMessage =  new StringBuffer().append(formatMessage).append(RB.handleGetObject("adap.FormatMessageUtil._was_moved_to_objectName", new String[] {objectName})).toString();
	            		   }
	            		   else
	            		   {
	            			   formatMessage =  new StringBuffer().append(formatMessage).append(RB.handleGetObject("adap.FormatMessageUtil._was_moved_to", new String[] {additionalInf})).toString();
	            		   }
	            	   }
	            	   // An empty Additional_Info2 replaces the whole message with a two-argument
	            	   // template rather than extending it.
	            	   if(accessMask.equalsIgnoreCase("0x20") && additionalInf2.equalsIgnoreCase("")) {
		                    formatMessage = RB.handleGetObject("adap.FormatMessageUtil.objectStr___StringrowgetACCOUNT_NAME", new String[] {objectStr,(String)row.get("ACCOUNT_NAME")});
		                } 
	               }
	               else
	               {
	                   // 5141 appends the deleted phrase, 5137 the created phrase, and every other
	                   // number the modified phrase.
	                   formatMessage =  new StringBuffer().append(formatMessage).append(   (eventNumber.intValue() == 5141)?
	                            RB.handleGetObject("adap.DSAListener._was_deleted_by"):
	                                (eventNumber.intValue() == 5137)?
	                                    RB.handleGetObject("adap.DSAListener._was_created_by"):
	                                        RB.handleGetObject("adap.DSAListener._was_modified_by")).toString(); 
	               }
	           }
	            
	            // StringBuffer appends a null domain or name as the text "null".
	            if(!formatMessage.equalsIgnoreCase("-")){
		            formatMessage =  new StringBuffer().append(formatMessage).append(" '").append((Object)row.get("CALLER_USER_DOMAIN")).
		                                                                                                            append("\\").append((Object)row.get("CALLER_USER_NAME")).append("'").toString();
		        }
	     
	    }
	    catch (Exception e) {
	          e.printStackTrace();  
	        }
	    return formatMessage;
	}
	
	
	/**
	 * Strips every "%" from the GUID text before the lookup by OBJECT_GUID and class; returns null
	 * when the lookup throws, including for a null objectGUID.
	 */
	public static HashMap getObjectRow(final String domainName,final String objectGUID,final String objectClass,final String dcName,Integer isArchive)
	{
		   HashMap<String,String> objectMap=null;
		try
		{
			String objectGUIDD = objectGUID.replace("%","");
			 if(isArchive != null)
	    	    	objectMap = ADAPObjectCacheAPI.getInstance().getObjectFromGuid(domainName, objectGUIDD, "OBJECT_GUID", objectClass, dcName);
	    	    else
	    	    	objectMap = ADAPObjectCacheAPI.getInstance().getObjectFromGuid(domainName, objectGUIDD, "OBJECT_GUID", objectClass, dcName);
			}
		catch(Exception e){
			e.printStackTrace();
		}
			  return objectMap;
		
	}

}
